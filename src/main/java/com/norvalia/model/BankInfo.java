/*
 * Holds a bank account or UPI id that a top-up is paid into. All four values are text and start
 * empty, so an entry may carry an account number, a UPI id, or both.
 */
package com.norvalia.model;

/** A bank account (or UPI id) that a top-up is paid into. */
public class BankInfo {

    /**
     * Unlike com.nornenix.common.BankInfo, the id is text here and not a long.
     */
    private String bankId = "", bankName = "", accountNo = "", upiId = "";

    public String getBankId() { return bankId; }
    public void setBankId(String bankId) { this.bankId = bankId; }
    public String getBankName() { return bankName; }
    public void setBankName(String bankName) { this.bankName = bankName; }
    public String getAccountNo() { return accountNo; }
    public void setAccountNo(String accountNo) { this.accountNo = accountNo; }
    public String getUpiId() { return upiId; }
    public void setUpiId(String upiId) { this.upiId = upiId; }
}
