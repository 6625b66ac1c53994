/*
 * Holds one AEPS report row from AER as nine text fields. Each field starts as empty text, so an
 * unset value reads as a blank and not as null.
 */
package com.norvalia.model;

/** One AEPS transaction of the AEPS report (AER). */
public class AepsReportItem {

    /**
     * The transaction number is kept as text, so leading zeros survive.
     */
    private String trnNo = "";
    private String trnDate = "";
    private String cid = "";
    private String amount = "";
    /**
     * The status is held both as text and as a message; the code is kept separately below.
     */
    private String statusText = "";
    private String statusMsg = "";
    private String statusCode = "";
    /**
     * Empty until set, as with every other field here.
     */
    private String bankRef = "";
    private String bc = "";

    public String getTrnNo() { return trnNo; }
    public void setTrnNo(String trnNo) { this.trnNo = trnNo; }
    public String getTrnDate() { return trnDate; }
    public void setTrnDate(String trnDate) { this.trnDate = trnDate; }
    public String getCid() { return cid; }
    public void setCid(String cid) { this.cid = cid; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getStatusText() { return statusText; }
    public void setStatusText(String statusText) { this.statusText = statusText; }
    public String getStatusMsg() { return statusMsg; }
    public void setStatusMsg(String statusMsg) { this.statusMsg = statusMsg; }
    public void setStatusCode(String statusCode) { this.statusCode = statusCode; }
    public String getBankRef() { return bankRef; }
    public void setBankRef(String bankRef) { this.bankRef = bankRef; }
    public String getBc() { return bc; }
    public void setBc(String bc) { this.bc = bc; }
}
