/*
 * Builds the XML-style request strings the app sends for each operation, using plain string
 * concatenation with no state of its own. Each static method returns one complete MRREQ element.
 * Most methods read the user's mobile number and SMS password from UserSession at call time and
 * place them right after REQTYPE, so those session values must be set before the methods are
 * called. A few builders supply or omit these fields differently: login, forgot-password,
 * change-PIN, member registration, member update and the UID/PWD status request. Element order is
 * fixed by the literal text; the methods differ in which child elements follow and in which values
 * are trimmed or HTML-encoded.
 */
package com.norvalia;

import android.text.TextUtils;

import com.norvalia.model.UserSession;

/**
 * Has only static methods and no fields, so it is never instantiated. Any trim() on a null
 * argument, or on a null session value, throws NullPointerException before a string is returned.
 * Values that are concatenated without trim() never throw; a null there is written as the text
 * null.
 */
public class MrRequestBuilder {

    /**
     * Adds the session's LOGINLOGID after the credentials. All three session values are trimmed,
     * so stored values with surrounding spaces are sent without them.
     */
    public static String buildLogoutRequest() {
        return "<MRREQ><REQTYPE>LOGOUT</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><LOGINLOGID>" + UserSession.getLoginLogId().trim() + "</LOGINLOGID></MRREQ>";
    }

    /**
     * The layout is chosen by LA alone. When LA equals the empty string, the LO, LA and GA
     * elements are left out entirely, even if LO or GA hold text; for example LA "" with LO "12"
     * sends no LO element. Otherwise all three are appended untrimmed. LA must not be null,
     * because equals is called on it. SID is inserted as given.
     */
    public static String buildDataRequest(String REQTYPE, String SID, String DATA, String LO, String LA, String GA) {
        if (LA.equals("")) {
            return "<MRREQ><REQTYPE>" + REQTYPE.trim() + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><SID>" + SID + "</SID><DATA>" + DATA.trim() + "</DATA></MRREQ>";
        } else {
            return "<MRREQ><REQTYPE>" + REQTYPE.trim() + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><SID>" + SID + "</SID><DATA>" + DATA.trim() + "</DATA><LO>" + LO + "</LO><LA>" + LA + "</LA><GA>" + GA + "</GA></MRREQ>";
        }
    }

    /**
     * Every String argument is trimmed, and the int ST is written in decimal. The output puts SMN
     * before RMN, the reverse of the parameter order, but each tag still receives the argument of
     * the same name.
     */
    public static String buildStatementRequest(String REQTYPE, String FDT, String TDT, int ST, String RMN, String SMN, String TRNID) {
        return "<MRREQ><REQTYPE>" + REQTYPE.trim() + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><FDT>" + FDT.trim() + "</FDT><TDT>" + TDT.trim() + "</TDT><ST>" + ST + "</ST><SMN>" + SMN.trim() + "</SMN><RMN>" + RMN.trim() + "</RMN><TRNID>" + TRNID.trim() + "</TRNID></MRREQ>";
    }

    /**
     * Uses the fixed type VOTP. Only the OTP comes from the caller, and it is trimmed, so a
     * trailing space or newline from a paste is removed before sending.
     */
    public static String buildVerifyOtpRequest(String OTP) {
        return "<MRREQ><REQTYPE>VOTP</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><OTP>" + OTP.trim() + "</OTP></MRREQ>";
    }

    /**
     * REQTYPE, CM, RNO, AMT, CHN and LOGID are trimmed. LO, LA and GA are appended verbatim, so a
     * null there becomes the text null rather than throwing. IIS is an int; for example 1 yields
     * <IIS>1</IIS>.
     */
    public static String buildPaymentRequest(String REQTYPE, String CM, String RNO, String AMT, String CHN, String LOGID, String LO, String LA, String GA, int IIS) {
        return "<MRREQ><REQTYPE>" + REQTYPE.trim() + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><CM>" + CM.trim() + "</CM><RNO>" + RNO.trim() + "</RNO><AMT>" + AMT.trim() + "</AMT><CHN>" + CHN.trim() + "</CHN><LOGID>" + LOGID.trim() + "</LOGID><LO>" + LO + "</LO><LA>" + LA + "</LA><GA>" + GA + "</GA><IIS>" + IIS + "</IIS></MRREQ>";
    }

    /**
     * REQTYPE, BN and ACNO are inserted without trimming, while CM, IFSC and BMN are trimmed. An
     * ACNO typed with a trailing space is therefore sent with that space. BKID is an int written
     * in decimal.
     */
    public static String buildBankAccountRequest(String REQTYPE, String CM, String BN, int BKID, String ACNO, String IFSC, String BMN) {
        return "<MRREQ><REQTYPE>" + REQTYPE + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><CM>" + CM.trim() + "</CM><BN>" + BN + "</BN><BKID>" + BKID + "</BKID><ACNO>" + ACNO + "</ACNO><IFSC>" + IFSC.trim() + "</IFSC><BMN>" + BMN.trim() + "</BMN></MRREQ>";
    }

    /**
     * Credentials-only request with the fixed type GML. It takes no parameters, so its text
     * changes only when the session values change.
     */
    public static String buildMemberListRequest() {
        return "<MRREQ><REQTYPE>GML</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD></MRREQ>";
    }

    /**
     * All six caller values are trimmed and stay Strings. AMOUNT and VDATE therefore reach the
     * output in whatever format the caller produced.
     */
    public static String buildMemberValueRequest(String MEMBERCODE, String REFNO, String AMOUNT, String VDATE, String REMARKS, String WT) {
        return "<MRREQ><REQTYPE>MVE</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><MEMBERCODE>" + MEMBERCODE.trim() + "</MEMBERCODE><REFNO>" + REFNO.trim() + "</REFNO><AMOUNT>" + AMOUNT.trim() + "</AMOUNT><VDATE>" + VDATE.trim() + "</VDATE><REMARKS>" + REMARKS.trim() + "</REMARKS><WT>" + WT.trim() + "</WT></MRREQ>";
    }

    /**
     * REQTYPE is inserted untrimmed, as in buildCmRnoCheckRequest and buildCmRnoSimpleRequest.
     * buildCmRnoQueryRequest and buildCmRnoOnlyRequest build the same elements but also trim
     * REQTYPE. CM and RNO are trimmed in all five.
     */
    public static String buildCmRnoRequest(String REQTYPE, String CM, String RNO) {
        return "<MRREQ><REQTYPE>" + REQTYPE + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><CM>" + CM.trim() + "</CM><RNO>" + RNO.trim() + "</RNO></MRREQ>";
    }

    /**
     * MEMBERCODE is not trimmed, so an empty string gives an empty element and null gives the text
     * null. WT is an int; for example 2 gives <WT>2</WT>. The output order is MEMBERCODE, FDT,
     * TDT, WT, unlike the parameter order.
     */
    public static String buildVoucherReportRequest(String FDT, String TDT, String MEMBERCODE, int WT) {
        return "<MRREQ><REQTYPE>VREP</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><MEMBERCODE>" + MEMBERCODE + "</MEMBERCODE><FDT>" + FDT.trim() + "</FDT><TDT>" + TDT.trim() + "</TDT><WT>" + WT + "</WT></MRREQ>";
    }

    /**
     * Untrimmed REQTYPE followed by a trimmed CM. buildCmOnlyRequest and buildCmTypeRequest
     * produce the same text for the same arguments.
     */
    public static String buildCmRequest(String REQTYPE, String CM) {
        return "<MRREQ><REQTYPE>" + REQTYPE + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><CM>" + CM.trim() + "</CM></MRREQ>";
    }

    /**
     * TYPE 0 leaves the TYPE element out, giving the same text as buildSimpleRequest. Any other
     * value, including a negative one, adds the element; for example TYPE 3 gives <TYPE>3</TYPE>.
     */
    public static String buildTypedRequest(String REQTYPE, int TYPE) {
        if (TYPE == 0) {
            return "<MRREQ><REQTYPE>" + REQTYPE.trim() + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD></MRREQ>";
        } else {
            return "<MRREQ><REQTYPE>" + REQTYPE.trim() + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><TYPE>" + TYPE + "</TYPE></MRREQ>";
        }
    }

    /**
     * Only OTP is trimmed here. CM, RNO and REQTYPE go in as given, so null CM or RNO becomes the
     * text null. buildCmOtpRequest and buildCmOtpVerifyRequest produce identical output.
     */
    public static String buildCmRnoOtpRequest(String REQTYPE, String CM, String RNO, String OTP) {
        return "<MRREQ><REQTYPE>" + REQTYPE + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><CM>" + CM + "</CM><RNO>" + RNO + "</RNO><OTP>" + OTP.trim() + "</OTP></MRREQ>";
    }

    /**
     * Produces only the three header elements, with REQTYPE trimmed. buildSimpleTypedRequest,
     * buildBasicRequest and buildBareRequest return the same text for the same REQTYPE.
     */
    public static String buildSimpleRequest(String REQTYPE) {
        return "<MRREQ><REQTYPE>" + REQTYPE.trim() + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD></MRREQ>";
    }

    /**
     * REQTYPE is untrimmed and TID is trimmed. buildTidQueryRequest and buildTidLookupRequest do
     * the same. buildTidCheckRequest also trims REQTYPE.
     */
    public static String buildTidRequest(String REQTYPE, String TID) {
        return "<MRREQ><REQTYPE>" + REQTYPE + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><TID>" + TID.trim() + "</TID></MRREQ>";
    }

    /**
     * The DLEDGER request is always sent with an empty MEMBERCODE element. Only the date range
     * comes from the caller, and both dates are trimmed.
     */
    public static String buildDebitLedgerRequest(String FDT, String TDT) {
        return "<MRREQ><REQTYPE>DLEDGER</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><MEMBERCODE></MEMBERCODE><FDT>" + FDT.trim() + "</FDT><TDT>" + TDT.trim() + "</TDT></MRREQ>";
    }

    /**
     * FNAME, LNAME, AD1, AD2, AD3 and CITY pass through TextUtils.htmlEncode, so A&B is sent as
     * A&amp;B and a < becomes &lt;. FNAME and LNAME are trimmed before encoding, but the address
     * lines and city are not, so their outer spaces are kept. CUSTOMERNO, PC and STATE are
     * inserted as given.
     */
    public static String buildCustomerUpdateRequest(String REQTYPE, String CUSTOMERNO, String FNAME, String LNAME, String AD1, String AD2, String AD3, String PC, String CITY, String STATE) {
        return "<MRREQ><REQTYPE>" + REQTYPE + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><CUSTOMERNO>" + CUSTOMERNO + "</CUSTOMERNO><FNAME>" + TextUtils.htmlEncode(FNAME.trim()) + "</FNAME><LNAME>" + TextUtils.htmlEncode(LNAME.trim()) + "</LNAME><AD1>" + TextUtils.htmlEncode(AD1) + "</AD1><AD2>" + TextUtils.htmlEncode(AD2) + "</AD2><AD3>" + TextUtils.htmlEncode(AD3) + "</AD3><PC>" + PC + "</PC><CITY>" + TextUtils.htmlEncode(CITY) + "</CITY><STATE>" + STATE + "</STATE></MRREQ>";
    }

    /**
     * AMOUNT is a double appended through Java's default conversion, so 250 becomes 250.0 and
     * 12345678 becomes 1.2345678E7. MEMBERCODE and REASON are trimmed, and WT is an int.
     */
    public static String buildDebitRequest(String MEMBERCODE, double AMOUNT, String REASON, int WT) {
        return "<MRREQ><REQTYPE>DEB</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><MEMBERCODE>" + MEMBERCODE.trim() + "</MEMBERCODE><AMOUNT>" + AMOUNT + "</AMOUNT><REASON>" + REASON.trim() + "</REASON><WT>" + WT + "</WT></MRREQ>";
    }

    /**
     * AMT is a trimmed String, MODE is an int, and LG, LT and GAC are appended untrimmed. CM and
     * RNO come before AMT in the output, although AMT is the second parameter.
     * buildAmountModeRequest produces identical text.
     */
    public static String buildPaymentModeRequest(String REQTYPE, String AMT, int MODE, String CM, String RNO, String LG, String LT, String GAC) {
        return "<MRREQ><REQTYPE>" + REQTYPE + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><CM>" + CM.trim() + "</CM><RNO>" + RNO.trim() + "</RNO><AMT>" + AMT.trim() + "</AMT><MODE>" + MODE + "</MODE><LG>" + LG + "</LG><LT>" + LT + "</LT><GAC>" + GAC + "</GAC></MRREQ>";
    }

    /**
     * Same layout as buildVoucherReportRequest except for the fixed type LEDGER: untrimmed
     * MEMBERCODE, trimmed dates and an int WT.
     */
    public static String buildLedgerRequest(String FDT, String TDT, String MEMBERCODE, int WT) {
        return "<MRREQ><REQTYPE>LEDGER</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><MEMBERCODE>" + MEMBERCODE + "</MEMBERCODE><FDT>" + FDT.trim() + "</FDT><TDT>" + TDT.trim() + "</TDT><WT>" + WT + "</WT></MRREQ>";
    }

    /**
     * Because REQTYPE is not trimmed, a request type passed with a stray space is sent with that
     * space inside the REQTYPE element.
     */
    public static String buildCmRnoCheckRequest(String REQTYPE, String CM, String RNO) {
        return "<MRREQ><REQTYPE>" + REQTYPE + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><CM>" + CM.trim() + "</CM><RNO>" + RNO.trim() + "</RNO></MRREQ>";
    }

    /**
     * The eighteen values after REQTYPE are inserted in parameter order with no trimming or
     * encoding. They are grouped by the prefixes PAN, AC, DL, EC and GST, and the AC group carries
     * two extra fields, ACBI and ACBE. Since none of them is trimmed, a null argument shows up as
     * the text null and only the session values can throw.
     */
    public static String buildKycRequest(String REQTYPE, String MCODE, String PAN, String PANI, String PANE, String ACN, String ACI, String ACE, String ACBI, String ACBE, String DLN, String DLI, String DLE, String ECN, String ECI, String ECE, String GST, String GSTI, String GSTE) {
        return "<MRREQ><REQTYPE>" + REQTYPE + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><MCODE>" + MCODE + "</MCODE><PAN>" + PAN + "</PAN><PANI>" + PANI + "</PANI><PANE>" + PANE + "</PANE><ACN>" + ACN + "</ACN><ACI>" + ACI + "</ACI><ACE>" + ACE + "</ACE><ACBI>" + ACBI + "</ACBI><ACBE>" + ACBE + "</ACBE><DLN>" + DLN + "</DLN><DLI>" + DLI + "</DLI><DLE>" + DLE + "</DLE><ECN>" + ECN + "</ECN><ECI>" + ECI + "</ECI><ECE>" + ECE + "</ECE><GST>" + GST + "</GST><GSTI>" + GSTI + "</GSTI><GSTE>" + GSTE + "</GSTE></MRREQ>";
    }

    /**
     * CM is trimmed and REQTYPE is not.
     */
    public static String buildCmOnlyRequest(String REQTYPE, String CM) {
        return "<MRREQ><REQTYPE>" + REQTYPE + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><CM>" + CM.trim() + "</CM></MRREQ>";
    }

    /**
     * REQTYPE is untrimmed, and TID and OTP are trimmed. buildTidOtpVerifyRequest yields the same
     * text. buildTidOtpCheckRequest differs only in also trimming REQTYPE.
     */
    public static String buildTidOtpRequest(String REQTYPE, String TID, String OTP) {
        return "<MRREQ><REQTYPE>" + REQTYPE + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><TID>" + TID.trim() + "</TID><OTP>" + OTP.trim() + "</OTP></MRREQ>";
    }

    /**
     * CM and RNO are not trimmed here, unlike in buildCmOtpOnlyRequest. Only OTP is.
     */
    public static String buildCmOtpRequest(String REQTYPE, String CM, String RNO, String OTP) {
        return "<MRREQ><REQTYPE>" + REQTYPE + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><CM>" + CM + "</CM><RNO>" + RNO + "</RNO><OTP>" + OTP.trim() + "</OTP></MRREQ>";
    }

    /**
     * Here BKID is a String and is trimmed, unlike the int BKID of the bank account builders.
     * buildBankIdOnlyRequest produces the same text.
     */
    public static String buildBankIdRequest(String REQTYPE, String BKID) {
        return "<MRREQ><REQTYPE>" + REQTYPE.trim() + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><BKID>" + BKID.trim() + "</BKID></MRREQ>";
    }

    /**
     * TID and OTP are trimmed, and the REQTYPE argument is inserted as given.
     */
    public static String buildTidOtpVerifyRequest(String REQTYPE, String TID, String OTP) {
        return "<MRREQ><REQTYPE>" + REQTYPE + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><TID>" + TID.trim() + "</TID><OTP>" + OTP.trim() + "</OTP></MRREQ>";
    }

    /**
     * Uses the fixed type GTL. MEMBERCODE and both dates are trimmed, so a null MEMBERCODE throws
     * here, whereas buildLedgerRequest would write null.
     */
    public static String buildMemberLedgerRequest(String MEMBERCODE, String FDT, String TDT) {
        return "<MRREQ><REQTYPE>GTL</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><MEMBERCODE>" + MEMBERCODE.trim() + "</MEMBERCODE><FDT>" + FDT.trim() + "</FDT><TDT>" + TDT.trim() + "</TDT></MRREQ>";
    }

    /**
     * TID is trimmed, and REQTYPE is left as passed.
     */
    public static String buildTidQueryRequest(String REQTYPE, String TID) {
        return "<MRREQ><REQTYPE>" + REQTYPE + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><TID>" + TID.trim() + "</TID></MRREQ>";
    }

    /**
     * Credentials-only request with the fixed type GTRL.
     */
    public static String buildTopupRequestListRequest() {
        return "<MRREQ><REQTYPE>GTRL</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD></MRREQ>";
    }

    /**
     * Of the CN parameters, only CN1 and CN2 appear in the output. They are trimmed, joined with
     * no separator, and the result is HTML-encoded; for example " Ab " and "Cd&" give AbCd&amp;.
     * KYC is fixed at 0, and IPID through CPN are always empty elements.
     */
    public static String buildCustomerNumberRequest(String REQTYPE, String CM, String CN1, String CN2, String CN3, String CN4, String CN5, String CN6, String CN7, String CN8) {
        return "<MRREQ><REQTYPE>" + REQTYPE + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><CM>" + CM.trim() + "</CM><CN>" + TextUtils.htmlEncode(CN1.trim() + CN2.trim()) + "</CN><KYC>0</KYC><IPID></IPID><IPVAL></IPVAL><PF1></PF1><PF2></PF2><CPF></CPF><UCN></UCN><PFN1></PFN1><PFN2></PFN2><CPN></CPN></MRREQ>";
    }

    /**
     * Always sends an empty MEMBERCODE element. The dates are trimmed, and the int ST follows
     * them.
     */
    public static String buildTransactionLedgerRequest(String FDT, String TDT, int ST) {
        return "<MRREQ><REQTYPE>TRL</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><MEMBERCODE></MEMBERCODE><FDT>" + FDT.trim() + "</FDT><TDT>" + TDT.trim() + "</TDT><ST>" + ST + "</ST></MRREQ>";
    }

    /**
     * Credentials-only request with the fixed type GNL.
     */
    public static String buildNotificationListRequest() {
        return "<MRREQ><REQTYPE>GNL</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD></MRREQ>";
    }

    /**
     * All seven caller values are trimmed and none is encoded. AMOUNT stays a String, so its
     * number format is whatever the caller passes.
     */
    public static String buildBillPaymentRequest(String OPCODE, String CUSTNO, String BILLNO, String NAME, String MOBILE, String EMAIL, String AMOUNT) {
        return "<MRREQ><REQTYPE>OBP</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><OPCODE>" + OPCODE.trim() + "</OPCODE><CUSTNO>" + CUSTNO.trim() + "</CUSTNO><BILLNO>" + BILLNO.trim() + "</BILLNO><NAME>" + NAME.trim() + "</NAME><MOBILE>" + MOBILE.trim() + "</MOBILE><EMAIL>" + EMAIL.trim() + "</EMAIL><AMOUNT>" + AMOUNT.trim() + "</AMOUNT></MRREQ>";
    }

    /**
     * The parameter order is OTP, CM, CN, but the output order is CM, CN, OTP. Only CN is
     * HTML-encoded, after trimming.
     */
    public static String buildEscOtpRequest(String OTP, String CM, String CN) {
        return "<MRREQ><REQTYPE>ESCOTP</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><CM>" + CM.trim() + "</CM><CN>" + TextUtils.htmlEncode(CN.trim()) + "</CN><OTP>" + OTP.trim() + "</OTP></MRREQ>";
    }

    /**
     * MSG is trimmed and is the only payload element.
     */
    public static String buildWalletRequest(String MSG) {
        return "<MRREQ><REQTYPE>WAREQ</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><MSG>" + MSG.trim() + "</MSG></MRREQ>";
    }

    /**
     * Credentials-only request with the fixed type GWAM.
     */
    public static String buildWalletAmountRequest() {
        return "<MRREQ><REQTYPE>GWAM</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD></MRREQ>";
    }

    /**
     * ORDID and ORDDATE are not trimmed, so null arguments appear as the text null instead of
     * throwing.
     */
    public static String buildOrderStatusRequest(String ORDID, String ORDDATE) {
        return "<MRREQ><REQTYPE>ECOS</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><ORDID>" + ORDID + "</ORDID><ORDDATE>" + ORDDATE + "</ORDDATE></MRREQ>";
    }

    /**
     * A null MCODE drops both the MCODE and WT elements, so WT is ignored in that case. An empty
     * MCODE is not null, so it still yields <MCODE></MCODE> followed by the WT element.
     */
    public static String buildMcodeRequest(String MCODE, int WT) {
        if (MCODE == null)
            return "<MRREQ><REQTYPE>MO</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD></MRREQ>";
        else
            return "<MRREQ><REQTYPE>MO</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><MCODE>" + MCODE + "</MCODE><WT>" + WT + "</WT></MRREQ>";
    }

    /**
     * Both passwords are trimmed and then HTML-encoded. A password ending in a space is sent
     * without it, and a&b is sent as a&amp;b.
     */
    public static String buildChangePasswordRequest(String OLDPWD, String NEWPWD) {
        return "<MRREQ><REQTYPE>CHPAS</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><OLDPWD>" + TextUtils.htmlEncode(OLDPWD.trim()) + "</OLDPWD><NEWPWD>" + TextUtils.htmlEncode(NEWPWD.trim()) + "</NEWPWD></MRREQ>";
    }

    /**
     * Reads nothing from UserSession. The MOBILENO and SMSPWD elements carry the trimmed
     * arguments, so this request can be built while the session values are still unset.
     */
    public static String buildForgotPasswordRequest(String MOBILENO, String SMSPWD, String EMAIL) {
        return "<MRREQ><REQTYPE>FORPAS</REQTYPE><MOBILENO>" + MOBILENO.trim() + "</MOBILENO><SMSPWD>" + SMSPWD.trim() + "</SMSPWD><EMAIL>" + EMAIL.trim() + "</EMAIL></MRREQ>";
    }

    /**
     * SDDP is an int written in decimal; for example 1 yields <SDDP>1</SDDP>.
     */
    public static String buildPlanListRequest(int SDDP) {
        return "<MRREQ><REQTYPE>GPL</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><SDDP>" + SDDP + "</SDDP></MRREQ>";
    }

    /**
     * Trims REQTYPE and sends only the header elements.
     */
    public static String buildSimpleTypedRequest(String REQTYPE) {
        return "<MRREQ><REQTYPE>" + REQTYPE.trim() + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD></MRREQ>";
    }

    /**
     * STV is fixed at 0 here, whereas buildMerchantRequest takes it from the caller. AMT is a
     * double, so 99 is sent as 99.0. OPCODE comes before CMOBNO in the output.
     */
    public static String buildPrepaidBillRequest(String CMOBNO, double AMT, String OPCODE) {
        return "<MRREQ><REQTYPE>PPB</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><OPCODE>" + OPCODE.trim() + "</OPCODE><CMOBNO>" + CMOBNO.trim() + "</CMOBNO><AMT>" + AMT + "</AMT><STV>0</STV></MRREQ>";
    }

    /**
     * The mobile number comes from UserSession, but the SMSPWD element carries the trimmed SMSPWD
     * argument instead of the stored session value. NEWPWD is trimmed and not encoded.
     */
    public static String buildChangePinRequest(String SMSPWD, String NEWPWD) {
        return "<MRREQ><REQTYPE>CHPIN</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + SMSPWD.trim() + "</SMSPWD><NEWPWD>" + NEWPWD.trim() + "</NEWPWD></MRREQ>";
    }

    /**
     * Same elements as buildPrepaidBillRequest, but STV comes from the caller and is trimmed. AMT
     * again uses the default double conversion.
     */
    public static String buildMerchantRequest(String CMOBNO, double AMT, String STV, String OPCODE) {
        return "<MRREQ><REQTYPE>MRCH</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><OPCODE>" + OPCODE.trim() + "</OPCODE><CMOBNO>" + CMOBNO.trim() + "</CMOBNO><AMT>" + AMT + "</AMT><STV>" + STV.trim() + "</STV></MRREQ>";
    }

    /**
     * FID is trimmed and is the only payload element of the UBGML request.
     */
    public static String buildUbgMemberListRequest(String FID) {
        return "<MRREQ><REQTYPE>UBGML</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><FID>" + FID.trim() + "</FID></MRREQ>";
    }

    /**
     * CATID is an int, so it cannot be null and needs no trimming.
     */
    public static String buildCategoryRequest(String REQTYPE, int CATID) {
        return "<MRREQ><REQTYPE>" + REQTYPE.trim() + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><CATID>" + CATID + "</CATID></MRREQ>";
    }

    /**
     * VNO is trimmed and sent under the fixed type DVE.
     */
    public static String buildVoucherRequest(String VNO) {
        return "<MRREQ><REQTYPE>DVE</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><VNO>" + VNO.trim() + "</VNO></MRREQ>";
    }

    /**
     * Every argument except QTY is trimmed. QTY is a String inserted as given, so " 2" keeps its
     * leading space and null becomes the text null.
     */
    public static String buildEcommerceBuyRequest(String PROID, String OFOR, String CNAME, String CMOB, String CEMAIL, String CADD, String CSADD, String QTY) {
        return "<MRREQ><REQTYPE>ECPBUY</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><PROID>" + PROID.trim() + "</PROID><OFOR>" + OFOR.trim() + "</OFOR><CNAME>" + CNAME.trim() + "</CNAME><CMOB>" + CMOB.trim() + "</CMOB><CEMAIL>" + CEMAIL.trim() + "</CEMAIL><CADD>" + CADD.trim() + "</CADD><CSADD>" + CSADD.trim() + "</CSADD><QTY>" + QTY + "</QTY></MRREQ>";
    }

    /**
     * SID is inserted untrimmed, as in the other builders that carry SID.
     */
    public static String buildAgentCloseRequest(String SID) {
        return "<MRREQ><REQTYPE>DAGBCL</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><SID>" + SID + "</SID></MRREQ>";
    }

    /**
     * Trims REQTYPE and sends only the header elements.
     */
    public static String buildBasicRequest(String REQTYPE) {
        return "<MRREQ><REQTYPE>" + REQTYPE.trim() + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD></MRREQ>";
    }

    /**
     * RNM is trimmed and then HTML-encoded, while BKID and HVT are ints. buildBeneficiaryRequest
     * takes similar values but does not encode RNM and orders the elements CM, RNM, BKID, RMNO,
     * ACNO, IFSC.
     */
    public static String buildBankAccountAddRequest(String REQTYPE, String CM, int BKID, String ACNO, String IFSC, String RNM, String RMNO, int HVT) {
        return "<MRREQ><REQTYPE>" + REQTYPE.trim() + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><CM>" + CM.trim() + "</CM><BKID>" + BKID + "</BKID><ACNO>" + ACNO.trim() + "</ACNO><IFSC>" + IFSC.trim() + "</IFSC><RNM>" + TextUtils.htmlEncode(RNM.trim()) + "</RNM><RMNO>" + RMNO.trim() + "</RMNO><HVT>" + HVT + "</HVT></MRREQ>";
    }

    /**
     * CM and RNO are trimmed, and REQTYPE is not.
     */
    public static String buildCmRnoSimpleRequest(String REQTYPE, String CM, String RNO) {
        return "<MRREQ><REQTYPE>" + REQTYPE + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><CM>" + CM.trim() + "</CM><RNO>" + RNO.trim() + "</RNO></MRREQ>";
    }

    /**
     * Trims REQTYPE and sends only the header elements.
     */
    public static String buildBareRequest(String REQTYPE) {
        return "<MRREQ><REQTYPE>" + REQTYPE.trim() + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD></MRREQ>";
    }

    /**
     * CM is trimmed, and REQTYPE is inserted as given.
     */
    public static String buildCmTypeRequest(String REQTYPE, String CM) {
        return "<MRREQ><REQTYPE>" + REQTYPE + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><CM>" + CM.trim() + "</CM></MRREQ>";
    }

    /**
     * REQTYPE is untrimmed, and every String value after it is trimmed. BKID is written between
     * RNM and RMNO, although it is the last parameter.
     */
    public static String buildBeneficiaryRequest(String REQTYPE, String CM, String RNM, String RMNO, String ACNO, String IFSC, int BKID) {
        return "<MRREQ><REQTYPE>" + REQTYPE + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><CM>" + CM.trim() + "</CM><RNM>" + RNM.trim() + "</RNM><BKID>" + BKID + "</BKID><RMNO>" + RMNO.trim() + "</RMNO><ACNO>" + ACNO.trim() + "</ACNO><IFSC>" + IFSC.trim() + "</IFSC></MRREQ>";
    }

    /**
     * Only OTP is trimmed. CM and RNO are written as given.
     */
    public static String buildCmOtpVerifyRequest(String REQTYPE, String CM, String RNO, String OTP) {
        return "<MRREQ><REQTYPE>" + REQTYPE + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><CM>" + CM + "</CM><RNO>" + RNO + "</RNO><OTP>" + OTP.trim() + "</OTP></MRREQ>";
    }

    /**
     * CM and OTP are both trimmed, and there is no RNO element.
     */
    public static String buildCmOtpOnlyRequest(String REQTYPE, String CM, String OTP) {
        return "<MRREQ><REQTYPE>" + REQTYPE + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><CM>" + CM.trim() + "</CM><OTP>" + OTP.trim() + "</OTP></MRREQ>";
    }

    /**
     * TID is trimmed, and REQTYPE is not.
     */
    public static String buildTidLookupRequest(String REQTYPE, String TID) {
        return "<MRREQ><REQTYPE>" + REQTYPE + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><TID>" + TID.trim() + "</TID></MRREQ>";
    }

    /**
     * Exactly one of CID and CDATE carries a value. An empty CID sends the trimmed CDATE with an
     * empty CID element; any other CID is trimmed and sent with an empty CDATE, and the CDATE
     * argument is discarded. A CID of only spaces is not equal to "", so it takes the second
     * branch and ends up as an empty CID element.
     */
    public static String buildCidRequest(String CID, String CDATE) {
        if (CID.equals("")) {
            return "<MRREQ><REQTYPE>CMS</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><CID></CID><CDATE>" + CDATE.trim() + "</CDATE></MRREQ>";
        } else {
            return "<MRREQ><REQTYPE>CMS</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><CID>" + CID.trim() + "</CID><CDATE></CDATE></MRREQ>";
        }
    }

    /**
     * Same elements as buildCustomerUpdateRequest, but nothing is HTML-encoded. Only FNAME and
     * LNAME are trimmed, and every other value is inserted as given.
     */
    public static String buildCustomerDetailsRequest(String REQTYPE, String CUSTOMERNO, String FNAME, String LNAME, String AD1, String AD2, String AD3, String PC, String CITY, String STATE) {
        return "<MRREQ><REQTYPE>" + REQTYPE + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><CUSTOMERNO>" + CUSTOMERNO + "</CUSTOMERNO><FNAME>" + FNAME.trim() + "</FNAME><LNAME>" + LNAME.trim() + "</LNAME><AD1>" + AD1 + "</AD1><AD2>" + AD2 + "</AD2><AD3>" + AD3 + "</AD3><PC>" + PC + "</PC><CITY>" + CITY + "</CITY><STATE>" + STATE + "</STATE></MRREQ>";
    }

    /**
     * OLDMOB and NEWMOB are both trimmed and follow the session credentials.
     */
    public static String buildChangeMobileRequest(String OLDMOB, String NEWMOB) {
        return "<MRREQ><REQTYPE>CHMOB</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><OLDMOB>" + OLDMOB.trim() + "</OLDMOB><NEWMOB>" + NEWMOB.trim() + "</NEWMOB></MRREQ>";
    }

    /**
     * CM, RNO and AMT are trimmed, MODE is an int, and LG, LT and GAC are written untrimmed.
     */
    public static String buildAmountModeRequest(String REQTYPE, String AMT, int MODE, String CM, String RNO, String LG, String LT, String GAC) {
        return "<MRREQ><REQTYPE>" + REQTYPE + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><CM>" + CM.trim() + "</CM><RNO>" + RNO.trim() + "</RNO><AMT>" + AMT.trim() + "</AMT><MODE>" + MODE + "</MODE><LG>" + LG + "</LG><LT>" + LT + "</LT><GAC>" + GAC + "</GAC></MRREQ>";
    }

    /**
     * CDTL is trimmed and then HTML-encoded, so free text with & or < is sent as entities. CTYPE
     * is only trimmed.
     */
    public static String buildComplaintRequest(String CTYPE, String CDTL) {
        return "<MRREQ><REQTYPE>CMP</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><CTYPE>" + CTYPE.trim() + "</CTYPE><CDTL>" + TextUtils.htmlEncode(CDTL.trim()) + "</CDTL></MRREQ>";
    }

    /**
     * The check uses the untrimmed REQTYPE, so "OFFTRNREC " with a trailing space does not match.
     * It gets an ORDID element, even though its REQTYPE element is written trimmed as OFFTRNREC.
     * Only the exact string OFFTRNREC puts the id into TRNID.
     */
    public static String buildTransactionStatusRequest(String REQTYPE, String ORDERID) {
        if (!REQTYPE.equals("OFFTRNREC")) {
            return "<MRREQ><REQTYPE>" + REQTYPE.trim() + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><ORDID>" + ORDERID.trim() + "</ORDID></MRREQ>";
        } else {
            return "<MRREQ><REQTYPE>" + REQTYPE.trim() + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><TRNID>" + ORDERID.trim() + "</TRNID></MRREQ>";
        }
    }

    /**
     * BKID and CID are both Strings and both trimmed.
     */
    public static String buildBankCidRequest(String REQTYPE, String BKID, String CID) {
        return "<MRREQ><REQTYPE>" + REQTYPE.trim() + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><BKID>" + BKID.trim() + "</BKID><CID>" + CID.trim() + "</CID></MRREQ>";
    }

    /**
     * REQTYPE, CM and RNO are all trimmed.
     */
    public static String buildCmRnoQueryRequest(String REQTYPE, String CM, String RNO) {
        return "<MRREQ><REQTYPE>" + REQTYPE.trim() + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><CM>" + CM.trim() + "</CM><RNO>" + RNO.trim() + "</RNO></MRREQ>";
    }

    /**
     * Like buildMerchantRequest, but CID takes the place of CMOBNO. AMT uses the default double
     * conversion, and STV and OPCODE are trimmed.
     */
    public static String buildDebitRechargeRequest(String CID, double AMT, String STV, String OPCODE) {
        return "<MRREQ><REQTYPE>DRCH</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><OPCODE>" + OPCODE.trim() + "</OPCODE><CID>" + CID.trim() + "</CID><AMT>" + AMT + "</AMT><STV>" + STV.trim() + "</STV></MRREQ>";
    }

    /**
     * AMT is a double, so 500 is sent as 500.0 and 0.1 as 0.1.
     */
    public static String buildRedeemRequest(double AMT) {
        return "<MRREQ><REQTYPE>RED</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><AMT>" + AMT + "</AMT></MRREQ>";
    }

    /**
     * SID is inserted as given, and the thirteen other values are trimmed, so a null among them
     * throws. The element order follows the parameter order.
     */
    public static String buildDataTransferRequest(String SID, String BTID, String CTID, String OID, String LID, String TC, String FN, String LN, String ADR, String PC, String CITY, String STID, String CM, String CE) {
        return "<MRREQ><REQTYPE>DATR</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><SID>" + SID + "</SID><BTID>" + BTID.trim() + "</BTID><CTID>" + CTID.trim() + "</CTID><OID>" + OID.trim() + "</OID><LID>" + LID.trim() + "</LID><TC>" + TC.trim() + "</TC><FN>" + FN.trim() + "</FN><LN>" + LN.trim() + "</LN><ADR>" + ADR.trim() + "</ADR><PC>" + PC.trim() + "</PC><CITY>" + CITY.trim() + "</CITY><STID>" + STID.trim() + "</STID><CM>" + CM.trim() + "</CM><CE>" + CE.trim() + "</CE></MRREQ>";
    }

    /**
     * REQTYPE, TID and OTP are all trimmed.
     */
    public static String buildTidOtpCheckRequest(String REQTYPE, String TID, String OTP) {
        return "<MRREQ><REQTYPE>" + REQTYPE.trim() + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><TID>" + TID.trim() + "</TID><OTP>" + OTP.trim() + "</OTP></MRREQ>";
    }

    /**
     * SID is untrimmed, and BTID and CTID are trimmed.
     */
    public static String buildAgentOnlineRequest(String SID, String BTID, String CTID) {
        return "<MRREQ><REQTYPE>DAGOL</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><SID>" + SID + "</SID><BTID>" + BTID.trim() + "</BTID><CTID>" + CTID.trim() + "</CTID></MRREQ>";
    }

    /**
     * Writes REGBY from UserSession.getRegisteredBy in place of the MOBILENO and SMSPWD header, so
     * it relies on that session value rather than the credentials. MNAME, REFMOBILE and MTYPE are
     * always empty, and SCMID is untrimmed. FIRM comes before FNAME in the output, although FNAME
     * is the first parameter.
     */
    public static String buildMemberRegistrationRequest(String FNAME, String FIRM, String LNAME, String MOBILE, String EMAIL, String GROUPID, String PATTERNID, String SCMID, String PANNO, String AADHARNO, String STID, String PC) {
        return "<MRREQ><REQTYPE>MREG</REQTYPE><REGBY>" + UserSession.getRegisteredBy().trim() + "</REGBY><FIRM>" + FIRM.trim() + "</FIRM><FNAME>" + FNAME.trim() + "</FNAME><MNAME></MNAME><LNAME>" + LNAME.trim() + "</LNAME><MOBILE>" + MOBILE.trim() + "</MOBILE><EMAIL>" + EMAIL.trim() + "</EMAIL><REFMOBILE></REFMOBILE><MTYPE></MTYPE><GROUPID>" + GROUPID.trim() + "</GROUPID><PATTERNID>" + PATTERNID.trim() + "</PATTERNID><SCMID>" + SCMID + "</SCMID><PANNO>" + PANNO.trim() + "</PANNO><AADHARNO>" + AADHARNO.trim() + "</AADHARNO><STID>" + STID.trim() + "</STID><PC>" + PC.trim() + "</PC></MRREQ>";
    }

    /**
     * REQTYPE, CM and RNO are all trimmed.
     */
    public static String buildCmRnoOnlyRequest(String REQTYPE, String CM, String RNO) {
        return "<MRREQ><REQTYPE>" + REQTYPE.trim() + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><CM>" + CM.trim() + "</CM><RNO>" + RNO.trim() + "</RNO></MRREQ>";
    }

    /**
     * SCMFOR is fixed at 3, and there are no caller parameters.
     */
    public static String buildMessageListRequest() {
        return "<MRREQ><REQTYPE>GMSL</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><SCMFOR>3</SCMFOR></MRREQ>";
    }

    /**
     * PATID is an int written in decimal.
     */
    public static String buildPatternRequest(String REQTYPE, int PATID) {
        return "<MRREQ><REQTYPE>" + REQTYPE.trim() + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><PATID>" + PATID + "</PATID></MRREQ>";
    }

    /**
     * SID is written untrimmed after the trimmed REQTYPE.
     */
    public static String buildSidRequest(String REQTYPE, String SID) {
        return "<MRREQ><REQTYPE>" + REQTYPE.trim() + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><SID>" + SID + "</SID></MRREQ>";
    }

    /**
     * Builds the same text as buildPaymentModeRequest, plus an untrimmed LOGID element at the end.
     */
    public static String buildPaymentWithLogRequest(String REQTYPE, String AMT, int MODE, String CM, String RNO, String LG, String LT, String GAC, String LOGID) {
        return "<MRREQ><REQTYPE>" + REQTYPE + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><CM>" + CM.trim() + "</CM><RNO>" + RNO.trim() + "</RNO><AMT>" + AMT.trim() + "</AMT><MODE>" + MODE + "</MODE><LG>" + LG + "</LG><LT>" + LT + "</LT><GAC>" + GAC + "</GAC><LOGID>" + LOGID + "</LOGID></MRREQ>";
    }

    /**
     * Credentials-only request with the fixed type GSL.
     */
    public static String buildServiceListRequest() {
        return "<MRREQ><REQTYPE>GSL</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD></MRREQ>";
    }

    /**
     * Uses FD and TD tags, not the FDT and TDT tags of the ledger and statement builders. Both
     * dates are trimmed.
     */
    public static String buildFromToRequest(String REQTYPE, String FD, String TD) {
        return "<MRREQ><REQTYPE>" + REQTYPE.trim() + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><FD>" + FD.trim() + "</FD><TD>" + TD.trim() + "</TD></MRREQ>";
    }

    /**
     * All eleven values are trimmed. FI is written before FT, although FT comes first in the
     * parameter list.
     */
    public static String buildTransferPaymentRequest(String PAYMODE, String AMOUNT, String BID, String REM, String WT, String OT, String ACNO, String FN, String FT, String FI, String REFNO) {
        return "<MRREQ><REQTYPE>TPR</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><PAYMODE>" + PAYMODE.trim() + "</PAYMODE><AMOUNT>" + AMOUNT.trim() + "</AMOUNT><BID>" + BID.trim() + "</BID><REM>" + REM.trim() + "</REM><WT>" + WT.trim() + "</WT><OT>" + OT.trim() + "</OT><ACNO>" + ACNO.trim() + "</ACNO><FN>" + FN.trim() + "</FN><FI>" + FI.trim() + "</FI><FT>" + FT.trim() + "</FT><REFNO>" + REFNO.trim() + "</REFNO></MRREQ>";
    }

    /**
     * FIRM, FNAME, LNAME and ADD are trimmed. CITY is always empty. PANNO, AADHARNO, STID and PC
     * are written untrimmed, in an order that differs from the parameters.
     */
    public static String buildEmployeeRequest(String FIRM, String FNAME, String LNAME, String ADD, String AADHARNO, String PANNO, String PC, String STID) {
        return "<MRREQ><REQTYPE>EMP</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><FIRM>" + FIRM.trim() + "</FIRM><FNAME>" + FNAME.trim() + "</FNAME><LNAME>" + LNAME.trim() + "</LNAME><ADD>" + ADD.trim() + "</ADD><CITY></CITY><PANNO>" + PANNO + "</PANNO><AADHARNO>" + AADHARNO + "</AADHARNO><STID>" + STID + "</STID><PC>" + PC + "</PC></MRREQ>";
    }

    /**
     * A null REM gives an empty REM element. Any other REM is trimmed, so a REM of only spaces
     * also ends up empty. ORDERID, AMOUNT, ACTION and WT are trimmed, so they must be non-null.
     */
    public static String buildTransactionActionRequest(String ORDERID, String AMOUNT, String ACTION, String WT, String REM) {
        if (REM == null)
            return "<MRREQ><REQTYPE>TRA</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><ORDERID>" + ORDERID.trim() + "</ORDERID><AMOUNT>" + AMOUNT.trim() + "</AMOUNT><ACTION>" + ACTION.trim() + "</ACTION><REM></REM><WT>" + WT.trim() + "</WT></MRREQ>";
        else
            return "<MRREQ><REQTYPE>TRA</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><ORDERID>" + ORDERID.trim() + "</ORDERID><AMOUNT>" + AMOUNT.trim() + "</AMOUNT><ACTION>" + ACTION.trim() + "</ACTION><REM>" + REM.trim() + "</REM><WT>" + WT.trim() + "</WT></MRREQ>";
    }

    /**
     * Reads nothing from UserSession and has no MOBILENO or SMSPWD elements; MTYPE follows REQTYPE
     * directly. FIRM, FNAME, LNAME, CITY and ADD are trimmed and then HTML-encoded. STID is an
     * int, and MNAME is always empty.
     */
    public static String buildMemberUpdateRequest(String REQTYPE, String FNAME, String FIRM, String LNAME, String MOBILE, String EMAIL, String REFMOBILE, String CITY, String MTYPE, int STID, String PC, String ADD) {
        return "<MRREQ><REQTYPE>" + REQTYPE + "</REQTYPE><MTYPE>" + MTYPE.trim() + "</MTYPE><FIRM>" + TextUtils.htmlEncode(FIRM.trim()) + "</FIRM><FNAME>" + TextUtils.htmlEncode(FNAME.trim()) + "</FNAME><MNAME></MNAME><LNAME>" + TextUtils.htmlEncode(LNAME.trim()) + "</LNAME><CITY>" + TextUtils.htmlEncode(CITY.trim()) + "</CITY><MOBILE>" + MOBILE.trim() + "</MOBILE><EMAIL>" + EMAIL.trim() + "</EMAIL><REFMOBILE>" + REFMOBILE.trim() + "</REFMOBILE><STID>" + STID + "</STID><ADD>" + TextUtils.htmlEncode(ADD.trim()) + "</ADD><PC>" + PC.trim() + "</PC></MRREQ>";
    }

    /**
     * AMOUNT is a double, so 1000 is sent as 1000.0. MEMBERCODE and GV are trimmed, and WT is an
     * int.
     */
    public static String buildTopupRequest(String MEMBERCODE, double AMOUNT, int WT, String GV) {
        return "<MRREQ><REQTYPE>TOPUP</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><MEMBERCODE>" + MEMBERCODE.trim() + "</MEMBERCODE><AMOUNT>" + AMOUNT + "</AMOUNT><WT>" + WT + "</WT><GV>" + GV.trim() + "</GV></MRREQ>";
    }

    /**
     * Credentials-only request with the fixed type GGL.
     */
    public static String buildGroupListRequest() {
        return "<MRREQ><REQTYPE>GGL</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD></MRREQ>";
    }

    /**
     * A null SERSMSCODE, or exactly "0", sends an empty SERSMSCODE element. Any other value is
     * trimmed and sent, so " 0" fails the equality check and goes out as 0. The dates and STATUS
     * are trimmed in both branches.
     */
    public static String buildSmsStatusRequest(String REQTYPE, String FDT, String TDT, String SERSMSCODE, String STATUS) {
        if (SERSMSCODE != null && !SERSMSCODE.equals("0")) {
            return "<MRREQ><REQTYPE>" + REQTYPE.trim() + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><SERSMSCODE>" + SERSMSCODE.trim() + "</SERSMSCODE><FDT>" + FDT.trim() + "</FDT><TDT>" + TDT.trim() + "</TDT><STATUS>" + STATUS.trim() + "</STATUS></MRREQ>";
        } else {
            return "<MRREQ><REQTYPE>" + REQTYPE.trim() + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><SERSMSCODE></SERSMSCODE><FDT>" + FDT.trim() + "</FDT><TDT>" + TDT.trim() + "</TDT><STATUS>" + STATUS.trim() + "</STATUS></MRREQ>";
        }
    }

    /**
     * PROID and ITYPE are ints written in decimal after the trimmed REQTYPE.
     */
    public static String buildProductTypeRequest(String REQTYPE, int PROID, int ITYPE) {
        return "<MRREQ><REQTYPE>" + REQTYPE.trim() + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><PROID>" + PROID + "</PROID><ITYPE>" + ITYPE + "</ITYPE></MRREQ>";
    }

    /**
     * Sends the session mobile number and SMS password under UID and PWD tags instead of MOBILENO
     * and SMSPWD. TRNNO and CNO are trimmed.
     */
    public static String buildTransactionStatusUidRequest(String TRNNO, String CNO) {
        return "<MRREQ><REQTYPE>TRNST</REQTYPE><UID>" + UserSession.getMobileNo().trim() + "</UID><PWD>" + UserSession.getSmsPwd().trim() + "</PWD><TRNNO>" + TRNNO.trim() + "</TRNNO><CNO>" + CNO.trim() + "</CNO></MRREQ>";
    }

    /**
     * REQTYPE and TID are both trimmed.
     */
    public static String buildTidCheckRequest(String REQTYPE, String TID) {
        return "<MRREQ><REQTYPE>" + REQTYPE.trim() + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><TID>" + TID.trim() + "</TID></MRREQ>";
    }

    /**
     * PGTRNID and STATUSMSG are trimmed and not encoded.
     */
    public static String buildPgStatusRequest(String PGTRNID, String STATUSMSG) {
        return "<MRREQ><REQTYPE>PGTF</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><PGTRNID>" + PGTRNID.trim() + "</PGTRNID><STATUSMSG>" + STATUSMSG.trim() + "</STATUSMSG></MRREQ>";
    }

    /**
     * Credentials-only request with the fixed type LASTRECH.
     */
    public static String buildLastRechargeRequest() {
        return "<MRREQ><REQTYPE>LASTRECH</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD></MRREQ>";
    }

    /**
     * BKID and TYPE are Strings here, and both are trimmed.
     */
    public static String buildBankTypeRequest(String BKID, String TYPE) {
        return "<MRREQ><REQTYPE>HSBTO</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><BKID>" + BKID.trim() + "</BKID><TYPE>" + TYPE.trim() + "</TYPE></MRREQ>";
    }

    /**
     * Reads nothing from UserSession. USERID and PWD are trimmed and then HTML-encoded, MODEL and
     * OS are trimmed, and VER, LONG and LAT are written as given. OTP is an int, so 0 is sent as
     * <OTP>0</OTP>.
     */
    public static String buildLoginRequest(String USERID, String PWD, String MODEL, String OS, String VER, int OTP, String LONG, String LAT) {
        return "<MRREQ><REQTYPE>LOGIN</REQTYPE><USERID>" + TextUtils.htmlEncode(USERID.trim()) + "</USERID><PWD>" + TextUtils.htmlEncode(PWD.trim()) + "</PWD><MODEL>" + MODEL.trim() + "</MODEL><OS>" + OS.trim() + "</OS><VER>" + VER + "</VER><OTP>" + OTP + "</OTP><LONG>" + LONG + "</LONG><LAT>" + LAT + "</LAT></MRREQ>";
    }

    /**
     * REQTYPE and BKID are both trimmed.
     */
    public static String buildBankIdOnlyRequest(String REQTYPE, String BKID) {
        return "<MRREQ><REQTYPE>" + REQTYPE.trim() + "</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><BKID>" + BKID.trim() + "</BKID></MRREQ>";
    }
}
