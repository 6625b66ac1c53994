/*
 * Holds one Serializable recipient record. Its String fields default to "" and its int flags ovs
 * and iis default to 0. Each field has two setters, one under a readable name and one under the
 * reply's key name, and both write the same field. Only six values have getters: id, name, mobile,
 * bank name, account number and iis.
 */
package com.solritra.ekomoneytransfer.model;

import java.io.Serializable;

/** A recipient of a sender's transfers, as the server lists it (RNO, RID, RNM, ... IIS). */
public class Beneficiary implements Serializable {
    /**
     * Fixed so that an instance written by one build can still be read by another while the fields
     * stay unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The "" defaults mean the getters return null only when a setter was given null.
     */
    private String recipientNo = "", recipientId = "", recipientName = "", recipientMobile = "", bankName = "",
            bankId = "", ifsc = "", accountNo = "";
    /**
     * iis reaches the transfer screen as the "check" extra, through BeneficiaryAdapter.send.
     */
    private int ovs, iis;

    public String getRecipientId() { return recipientId; }
    public String getRecipientName() { return recipientName; }
    public String getRecipientMobile() { return recipientMobile; }
    public String getBankName() { return bankName; }
    public String getAccountNo() { return accountNo; }
    public int getIis() { return iis; }

    public void setRecipientNo(String v) { recipientNo = v; }
    public void setRecipientId(String v) { recipientId = v; }
    public void setRecipientName(String v) { recipientName = v; }
    public void setRecipientMobile(String v) { recipientMobile = v; }
    public void setBankName(String v) { bankName = v; }
    public void setBankId(String v) { bankId = v; }
    public void setIfsc(String v) { ifsc = v; }
    public void setAccountNo(String v) { accountNo = v; }
    public void setOvs(int v) { ovs = v; }
    public void setIis(int v) { iis = v; }

    // the same fields under the reply's key names
    public void setRno(String v) { recipientNo = v; }
    public void setRid(String v) { recipientId = v; }
    public void setRnm(String v) { recipientName = v; }
    public void setRmno(String v) { recipientMobile = v; }
    public void setRbnm(String v) { bankName = v; }
    public void setRbid(String v) { bankId = v; }
    public void setRifsc(String v) { ifsc = v; }
    public void setRacno(String v) { accountNo = v; }
}
