package com.elneno;

import com.norvalia.MrRequestBuilder;

/**
 * Postpaid screen: the Postpaid operators, then a bill payment to the chosen one (buildPrepaidBillRequest, PPB).
 */
public class Postpaid extends RechargeActivity {

    public Postpaid() {
        super("po", "3", R.string.recharge_mobile, "PostpaidBill");
    }

    @Override
    protected String buildRequest(String number, double amount, String operatorCode) {
        return MrRequestBuilder.buildPrepaidBillRequest(number, amount, operatorCode);
    }
}
