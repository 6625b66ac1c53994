package com.nornenix.data;

/** One of the agent's settlement bank accounts, as the partner service lists them. */
public class AgentBank {
    private int bankId;
    private String bankName;

    public void setBankId(int bankId) {
        this.bankId = bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }
}
