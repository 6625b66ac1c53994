/*
 * Posts the fixed request "GPM" and reads the payment-mode list under STMSG from the reply. For
 * each entry it collects the name, keeps the name's id in BasePage.labelIds, and builds a row for
 * the payment-mode table. The table is replaced only when saveRows is true. onDone then passes the
 * collected names to the callback.
 */
package com.norvalia.asynctask;

import android.content.ContentValues;
import android.content.Context;

import com.norvalia.BasePage;
import com.norvalia.HelperLib.DbConstants;
import com.norvalia.MrRequestBuilder;
import com.norvalia.interfaces.ListCallback;
import com.norvalia.requests.SoapRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * GetPaymentMode: loads the payment modes, keeps each name's id in BasePage.labelIds, stores them in
 * DbConstants.PAYMENT_MODE_TABLE when asked to, and hands the names to the callback.
 */
public class GetListTask extends SoapRequest {

    private final ListCallback callback;
    private final String idKey, nameKey;
    private final boolean saveRows;
    /**
     * Filled only in onSuccess, so it is still empty when onDone runs after a reply that never
     * reached that method.
     */
    private final ArrayList<String> names = new ArrayList<>();

    public GetListTask(Context context, ListCallback callback, String idKey, String nameKey, boolean saveRows) {
        super(context);
        this.callback = callback;
        this.idKey = idKey;
        this.nameKey = nameKey;
        this.saveRows = saveRows;
    }

    public void callWebService(String method) {
        // The request is the same whatever idKey and nameKey were given; those keys only choose
        // how the reply is read.
        post(MrRequestBuilder.buildSimpleRequest("GPM"), method);
    }

    @Override
    protected void onSuccess(JSONObject mrresp) throws JSONException {
        // getJSONArray, getString and getInt throw JSONException when a key is missing. getInt
        // also accepts a numeric string, such as "3" read as 3.
        JSONArray list = mrresp.getJSONArray("STMSG");
        ArrayList<ContentValues> rows = new ArrayList<>();
        // The old map is replaced before the loop, so an exception partway leaves labelIds and
        // names half filled and the table untouched.
        BasePage.labelIds = new HashMap<String, Integer>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            String name = item.getString(nameKey);
            int id = item.getInt(idKey);
            names.add(name);
            // A duplicated name keeps the later id in the map but appears twice in names.
            BasePage.labelIds.put(name, id);
            ContentValues row = new ContentValues();
            row.put("ID", id);
            row.put("PaymentMode", name);
            rows.add(row);
        }
        if (saveRows) {
            // Runs inside replaceRows' transaction, so the table holds either the old rows or all
            // of the new ones.
            new DbConstants(context).replaceRows(DbConstants.PAYMENT_MODE_TABLE, rows);
        }
    }

    @Override
    protected void onDone() {
        callback.onResult(names);
    }
}
