/*
 * Sends LASTRECH and turns the reply's STMSG rows into LastRechargeItem objects, reading each
 * field under a key name the caller supplies. readRows is static, so requests with the same row
 * shape, such as TransactionReportTask, reuse it with their own key order. The parsed list
 * replaces the static resultList, which onDone then passes to the callback.
 */
package com.norvalia.requests;

import android.content.Context;

import com.norvalia.MrRequestBuilder;
import com.norvalia.beans.LastRechargeItem;
import com.norvalia.interfaces.LastRechargeCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * GetLastRecharge: the member's last recharges, read under the reply keys the caller names.
 * The rows stay in resultList for the screens that list them.
 */
public class LastRechargeRequest extends SoapRequest {

    /**
     * Shared by every instance and replaced only on success; after a failed call onDone passes on
     * the rows of the last successful call, or the empty starting list.
     */
    public static ArrayList<LastRechargeItem> resultList = new ArrayList<>();

    private final LastRechargeCallback callback;
    private final String[] keys;

    public LastRechargeRequest(Context context, LastRechargeCallback callback, String trnNoKey, String serviceNameKey,
                               String customerNoKey, String amountKey, String statusKey, String dateKey,
                               String operatorIdKey, String statusMessageKey, String serviceIdKey, String serviceTypeKey) {
        super(context);
        this.callback = callback;
        // Stored in the constructor's parameter order, which is exactly the index order readRows
        // expects.
        this.keys = new String[]{trnNoKey, serviceNameKey, customerNoKey, amountKey, statusKey, dateKey, operatorIdKey,
                statusMessageKey, serviceIdKey, serviceTypeKey};
    }

    public void sendRequest(String method) {
        post(MrRequestBuilder.buildLastRechargeRequest(), method);
    }

    @Override
    protected void onSuccess(JSONObject mrresp) throws JSONException {
        resultList = readRows(mrresp, keys);
    }

    /** STMSG's rows (a list, or one row) read under the keys, given in the constructor's order. */
    public static ArrayList<LastRechargeItem> readRows(JSONObject mrresp, String... keys) throws JSONException {
        JSONArray rows = mrresp.optJSONArray("STMSG");
        // A reply with one row may carry STMSG as a single object instead of an array, so it is
        // wrapped to let the loop below handle both; if STMSG is neither, getJSONObject throws.
        if (rows == null) {
            rows = new JSONArray().put(mrresp.getJSONObject("STMSG"));
        }
        ArrayList<LastRechargeItem> list = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            LastRechargeItem item = new LastRechargeItem();
            item.setTransactionNo(row.optString(keys[0]));
            item.setServiceName(row.optString(keys[1]));
            item.setCustomerNo(row.optString(keys[2]));
            item.setAmount(row.optString(keys[3]));
            item.setStatus(row.optString(keys[4]));
            item.setTransactionDate(row.optString(keys[5]));
            item.setOperatorId(row.optString(keys[6]));
            item.setStatusMessage(row.optString(keys[7]));
            item.setServiceId(row.optString(keys[8]));
            item.setServiceType(row.optString(keys[9]));
            list.add(item);
        }
        return list;
    }

    @Override
    protected void onDone() {
        callback.onResult(resultList);
    }
}
