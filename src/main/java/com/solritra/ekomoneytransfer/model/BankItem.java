package com.solritra.ekomoneytransfer.model;

/** A bank of the transfer bank list: its id, name, IFSC and whether its accounts can be verified. */
public class BankItem {

    private int bankId;
    private String bankName = "";
    private String ifscCode = "";
    private int accVerification;

    public int getBankId() { return bankId; }
    public void setBankId(int bankId) { this.bankId = bankId; }
    public String getBankName() { return bankName; }
    public void setBankName(String bankName) { this.bankName = bankName; }
    public String getIfscCode() { return ifscCode; }
    public void setIfscCode(String ifscCode) { this.ifscCode = ifscCode; }
    public int getAccVerification() { return accVerification; }
    public void setAccVerification(int accVerification) { this.accVerification = accVerification; }
}
