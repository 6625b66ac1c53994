package com.norvalia.tasks;

import android.content.Context;

import com.norvalia.BasePage;
import com.norvalia.MrRequestBuilder;
import com.norvalia.beans.LastRechargeItem;
import com.norvalia.interfaces.LastRechargeCallback;
import com.norvalia.requests.LastRechargeRequest;
import com.norvalia.requests.SoapRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * GetTransactionReport: the member's transactions between two dates, for one operator and status
 * ("" for all), read under the reply keys the caller names. The rows stay in reportList.
 */
public class TransactionReportTask extends SoapRequest {

    public static ArrayList<LastRechargeItem> reportList = new ArrayList<>();

    private final LastRechargeCallback callback;
    private final String request;
    private final String[] keys;
    private ArrayList<LastRechargeItem> rows = new ArrayList<>();

    /** keys: TRNNO, TRNDATE, customer, amount, status, service name, service id, service type, operator id, status message. */
    public TransactionReportTask(Context context, LastRechargeCallback callback, String fromDate, String toDate,
                                 String operatorId, String statusId, String... keys) {
        this(context, callback, MrRequestBuilder.buildSmsStatusRequest("TRNRPT", fromDate, toDate, operatorId, statusId), keys);
    }

    TransactionReportTask(Context context, LastRechargeCallback callback, String request, String[] keys) {
        super(context);
        this.callback = callback;
        this.request = request;
        this.keys = keys;
    }

    public void execute(String method) {
        BasePage.showProgressDialog(context);
        post(request, method);
    }

    @Override
    protected void onSuccess(JSONObject mrresp) throws JSONException {
        rows = LastRechargeRequest.readRows(mrresp, keys[0], keys[5], keys[2], keys[3], keys[4], keys[1], keys[8],
                keys.length > 9 ? keys[9] : "", keys[6], keys[7]);
        keep(rows);
    }

    /** Keeps the rows where the screens read them. */
    void keep(ArrayList<LastRechargeItem> rows) {
        reportList = rows;
    }

    @Override
    protected void onDone() {
        BasePage.dismissProgressDialog();
        callback.onResult(rows);
    }
}
