package com.nornenix.common;

/** One credit-card bill payment of the credit-card report. */
public class CreditCardTransaction {
    public String trnId, trnDate, mobileNo, cardNumber, amount, ifsc, branchNo, bankName, status, statusMsg;

    /** One line of the report list. */
    @Override
    public String toString() {
        return trnId + " | " + trnDate + "\n" + cardNumber + " | " + bankName + " " + ifsc + "\n" + mobileNo + " | \u20B9" + amount
                + " | " + status + "\n" + statusMsg + " | " + branchNo;
    }
}
