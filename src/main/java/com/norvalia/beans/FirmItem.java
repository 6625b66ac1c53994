/*
 * Holds one member's firm details for the search lists. All four values are kept as text.
 */
package com.norvalia.beans;

/** A member's firm, for the member search lists. */
public class FirmItem {

    /**
     * Every field starts as empty text, so the getters return null only if a setter was given
     * null.
     */
    private String firmName = "";
    private String mobileNumber = "";
    private String memberCode = "";
    private String balance = "";

    public String getFirmName() { return firmName; }
    public void setFirmName(String firmName) { this.firmName = firmName; }
    public String getMobileNumber() { return mobileNumber; }
    public void setMobileNumber(String mobileNumber) { this.mobileNumber = mobileNumber; }
    public String getMemberCode() { return memberCode; }
    public void setMemberCode(String memberCode) { this.memberCode = memberCode; }
    public String getBalance() { return balance; }
    public void setBalance(String balance) { this.balance = balance; }
}
