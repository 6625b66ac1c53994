package com.nornenix.common;

/** One wallet transaction of the wallet report. */
public class WalletTransaction {
    public String trnId, trnDate, mobileNo, amount, branchNo, status, statusMsg;

    /** One line of the report list. */
    @Override
    public String toString() {
        return trnId + " | " + trnDate + "\n" + mobileNo + " | \u20B9" + amount + " | " + status + "\n" + statusMsg + " | " + branchNo;
    }
}
