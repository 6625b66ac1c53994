/*
 * Sends the service-list request and reads each STMSG row twice: into a ServiceItem under the
 * caller's key names, and into a table row under fixed column names that also carries the plan
 * link, remarks and UB-services value. The operator table is replaced with those rows only when
 * saveToDb is set; the callback gets the item list either way.
 */
package com.norvalia.requests;

import android.content.ContentValues;
import android.content.Context;

import com.norvalia.HelperLib.DbConstants;
import com.norvalia.MrRequestBuilder;
import com.norvalia.callbacks.ServiceListCallback;
import com.norvalia.model.ServiceItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * GetServiceList: the operators and services the member may use, read under the reply keys the
 * caller names; when saveToDb is set they replace the local operator table.
 */
public class ServiceListRequest extends SoapRequest {

    private final ServiceListCallback callback;
    private final String idKey, nameKey, smsCodeKey, typeKey, modeKey, operatorKey;
    private final boolean saveToDb;
    /**
     * Filled by onSuccess and never cleared, so each instance is meant for a single request.
     */
    private final ArrayList<ServiceItem> services = new ArrayList<>();

    public ServiceListRequest(Context context, ServiceListCallback callback, String idKey, String nameKey, String smsCodeKey,
                              String typeKey, String modeKey, String operatorKey, boolean saveToDb) {
        super(context);
        this.callback = callback;
        this.idKey = idKey;
        this.nameKey = nameKey;
        this.smsCodeKey = smsCodeKey;
        this.typeKey = typeKey;
        this.modeKey = modeKey;
        this.operatorKey = operatorKey;
        this.saveToDb = saveToDb;
    }

    public void request(String method) {
        post(MrRequestBuilder.buildServiceListRequest(), method);
    }

    @Override
    protected void onSuccess(JSONObject mrresp) throws JSONException {
        // STMSG must be an array; a single object or a string throws, which SoapRequest turns into
        // status "1" and an empty list.
        JSONArray rows = mrresp.getJSONArray("STMSG");
        ArrayList<ContentValues> table = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            ServiceItem item = new ServiceItem();
            item.setServiceId(row.optString(idKey));
            item.setName(row.optString(nameKey));
            item.setSmsCode(row.optString(smsCodeKey));
            item.setServiceType(row.optString(typeKey));
            item.setServiceMode(row.optString(modeKey));
            item.setOperatorId(row.optString(operatorKey));
            services.add(item);
            ContentValues values = new ContentValues();
            values.put("ServiceID", item.getServiceId());
            values.put("ServiceName", item.getName());
            values.put("SMSCode", item.getSmsCode());
            values.put("ServiceType", item.getServiceType());
            values.put("ServiceMode", item.getServiceMode());
            values.put("OperatorID", item.getOperatorId());
            // These three come from fixed reply keys, not caller-named ones, and go only into the
            // table, not onto the ServiceItem; optInt stores 0 when UBSERVICES is absent or not a
            // number.
            values.put("PLANS_LINK", row.optString("PLANSLINK"));
            values.put("Remarks", row.optString("REMARKS"));
            values.put("UBServices", row.optInt("UBSERVICES"));
            table.add(values);
        }
        // The rows are built even when saveToDb is false and are simply discarded then.
        if (saveToDb) {
            new DbConstants(context).replaceRows(DbConstants.OPERATOR_TABLE, table);
        }
    }

    @Override
    protected void onDone() {
        callback.onServiceListLoaded(services);
    }
}
