/*
 * Lists the top-up requests addressed to this member, loaded with a GetTopupRequestList request.
 * Each STMSG row is kept as a JSONObject and shown as a three-line text row. Tapping a row opens
 * TopupDialog with that row's amount, order id and wallet type. Acting as the
 * BalanceUpdateListener, the screen broadcasts a balance update and loads the list again after
 * each accept or reject.
 */
package com.elneno;

import android.os.Bundle;
import android.widget.ListView;

import com.elneno.adapter.StateNameAdapter;
import com.norvalia.BasePage;
import com.norvalia.MrRequestBuilder;
import com.norvalia.interfaces.BalanceUpdateListener;
import com.norvalia.model.UserSession;
import com.norvalia.requests.SoapRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The top-up requests made to this member (GTRL); tapping one opens TopupDialog to accept or reject it.
 */
public class TopupRequestList extends BaseActivity implements BalanceUpdateListener {

    /**
     * The raw rows, kept so a tapped position can be mapped back to its request; both the click
     * handler and loadRequests use this list.
     */
    private final ArrayList<JSONObject> requests = new ArrayList<>();
    private ListView requestList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topup_request_list);
        requestList = findViewById(R.id.topup_list);
        // The position indexes requests directly, because onDone builds the display rows in the
        // same order.
        requestList.setOnItemClickListener((parent, view, position, id) -> {
            JSONObject request = requests.get(position);
            // Arguments are AMOUNT, ORDERID and WT, in that order; a missing key yields "".
            new TopupDialog(this, request.optString("AMOUNT"), request.optString("ORDERID"), request.optString("WT"))
                    .show(getFragmentManager(), "TopupDialog");
        });
        loadRequests();
    }

    private void loadRequests() {
        // Clearing first keeps a reload from updateBalance from appending the same requests twice.
        requests.clear();
        showProgressDialog(this);
        new SoapRequest(this) {
            @Override
            protected void onSuccess(JSONObject mrresp) throws JSONException {
                // getJSONArray throws JSONException when STMSG is missing or not an array.
                JSONArray list = mrresp.getJSONArray("STMSG");
                for (int i = 0; i < list.length(); i++) {
                    requests.add(list.getJSONObject(i));
                }
            }

            @Override
            protected void onDone() {
                dismissProgressDialog();
                // The adapter is set even when the request fails, so the list shows whatever rows
                // were collected, possibly none.
                ArrayList<String> rows = new ArrayList<>();
                for (JSONObject r : requests) {
                    // Each row reads, e.g., "Shop (98xxxxxxxx)" on the first line, then "₹500 CASH
                    // <date>", then the order id.
                    rows.add(r.optString("FIRMNAME") + " (" + r.optString("MOBILENO") + ")\n\u20B9" + r.optString("AMOUNT")
                            + " " + r.optString("PAYMODE") + "  " + r.optString("TRNDATE") + "\n" + r.optString("ORDERID"));
                }
                requestList.setAdapter(new StateNameAdapter(TopupRequestList.this, R.layout.listview_raw, R.id.desc, rows));
                // The error alert appears on top of the list after it has been set.
                if (!"0".equals(UserSession.getStatusCode())) {
                    showAlertDialog(TopupRequestList.this, UserSession.getStatusMessage(), R.drawable.error);
                }
            }
        }.post(MrRequestBuilder.buildTopupRequestListRequest(), "GetTopupRequestList");
    }

    /** After an accept or reject: the toolbar shows the new balance and the list is loaded again. */
    @Override
    public void updateBalance() {
        // The broadcast comes first so other screens refresh the balance. The reload then drops
        // the request that was just handled.
        BasePage.broadcastBalanceUpdate(this);
        loadRequests();
    }
}
