package com.norvalia.b;

import android.content.Context;

import com.norvalia.interfaces.LastRechargeCallback;
import com.norvalia.requests.LastRechargeRequest;

/**
 * GetLastRecharge with the argument shape the bill-payment screen uses: four leading values, the
 * ten reply keys in that screen's order, and the service type. The request itself is
 * LastRechargeRequest's (REQTYPE LASTRECH, rows in resultList); the four leading values and the
 * service type are not sent, as LASTRECH carries neither.
 */
public class LastRechargeLoader extends LastRechargeRequest {

    public LastRechargeLoader(Context context, LastRechargeCallback callback, String first, String second,
                              String third, String fourth, String trnNoKey, String dateKey, String customerNoKey,
                              String amountKey, String statusKey, String serviceNameKey, String operatorIdKey,
                              String serviceIdKey, String serviceTypeKey, String statusMessageKey, String serviceType) {
        super(context, callback, trnNoKey, serviceNameKey, customerNoKey, amountKey, statusKey, dateKey,
                operatorIdKey, statusMessageKey, serviceIdKey, serviceTypeKey);
    }
}
