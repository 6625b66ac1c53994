package com.nornenix.common;

/** A bank of the partner service's bank lists: its IIN (AEPS list) or id (settlement list), and its name. */
public class BankInfo {
    private long iin;
    private long bankId;
    private String bankName;

    public long getIin() {
        return iin;
    }

    public void setIin(long iin) {
        this.iin = iin;
    }

    public long getBankId() {
        return bankId;
    }

    public void setBankId(long bankId) {
        this.bankId = bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    /** The name, as a bank field shows and filters it. */
    @Override
    public String toString() {
        return bankName;
    }
}
