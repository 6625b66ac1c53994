package com.elneno;

import com.norvalia.MrRequestBuilder;

/**
 * Prepaid screen: the Prepaid operators, then a recharge of the chosen one (buildMerchantRequest, MRCH).
 */
public class Prepaid extends RechargeActivity {

    public Prepaid() {
        super("pr", "1", R.string.recharge_mobile, "MobileRecharge");
    }

    @Override
    protected String buildRequest(String number, double amount, String operatorCode) {
        return MrRequestBuilder.buildMerchantRequest(number, amount, "0", operatorCode);
    }
}
