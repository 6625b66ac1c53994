package com.norvalia.requests;

import android.content.Context;

import com.norvalia.beans.LastRechargeItem;
import com.norvalia.interfaces.LastRechargeCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * GetLastRecharge with the argument shape the bill-payment screen uses: four leading values, the
 * ten reply keys in that screen's order, and the service type. The request itself is
 * LastRechargeRequest's (REQTYPE LASTRECH, rows in resultList); the four leading values are not
 * sent, as LASTRECH carries none, and the rows are kept only for the given service type.
 */
public class LastRechargeLoader extends LastRechargeRequest {

    private final String serviceType;

    public LastRechargeLoader(Context context, LastRechargeCallback callback, String first, String second,
                              String third, String fourth, String trnNoKey, String dateKey, String customerNoKey,
                              String amountKey, String statusKey, String serviceNameKey, String operatorIdKey,
                              String serviceIdKey, String serviceTypeKey, String statusMessageKey, String serviceType) {
        super(context, callback, trnNoKey, serviceNameKey, customerNoKey, amountKey, statusKey, dateKey,
                operatorIdKey, statusMessageKey, serviceIdKey, serviceTypeKey);
        this.serviceType = serviceType;
    }

    @Override
    protected void onSuccess(JSONObject mrresp) throws JSONException {
        super.onSuccess(mrresp);
        for (Iterator<LastRechargeItem> rows = resultList.iterator(); serviceType != null && rows.hasNext(); ) {
            if (!serviceType.equals(rows.next().getServiceType())) {
                rows.remove();
            }
        }
    }
}
