package com.elneno;

import com.norvalia.MrRequestBuilder;

/**
 * DTH screen: the DTH operators, then a recharge of the chosen one (buildDebitRechargeRequest, DRCH).
 */
public class DTH extends RechargeActivity {

    public DTH() {
        super("d", "2", R.string.recharge_customerid, "DTHRecharge");
    }

    @Override
    protected String buildRequest(String number, double amount, String operatorCode) {
        return MrRequestBuilder.buildDebitRechargeRequest(number, amount, "0", operatorCode);
    }
}
