/*
 * Holds one Paytm UPI transaction as seven text fields. The fields are filled through setters and
 * read back only by toString, which lays them out as three lines of the report list.
 */
package com.nornenix.common;

/** One UPI transaction of the Paytm UPI report. */
public class PaytmUpiTransaction {
    /**
     * None of the fields has an initial value, so any field whose setter is never called stays
     * null.
     */
    private String transactionId, transactionDate, customerName, customerMobile, customerEmail, disc, status;

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerMobile(String customerMobile) {
        this.customerMobile = customerMobile;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public void setDisc(String disc) {
        this.disc = disc;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /** One line of the report list. */
    @Override
    public String toString() {
        // String concatenation prints an unset field as the word null, so a row with no email
        // shows "name | mobile | null" on its second line.
        return transactionId + " | " + transactionDate + "\n" + customerName + " | " + customerMobile + " | " + customerEmail
                + "\n" + disc + " | " + status;
    }
}
