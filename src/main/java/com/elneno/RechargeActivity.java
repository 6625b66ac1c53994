/*
 * Base of the recharge screens, run in one of two modes chosen by the "oprCode" extra. Without it,
 * the service type's operators are fetched through getOperatorList and shown as a three-column
 * grid of UtilityListAdapter tiles, with the form hidden. With it, the grid is hidden and the form
 * asks for a number and an amount. The subclass's buildRequest turns these into the request posted
 * under its method name. Back walks from the form to the grid and from the grid to HomePage.
 */
package com.elneno;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elneno.adapter.UtilityListAdapter;
import com.norvalia.beans.OperatorItem;
import com.norvalia.model.UserSession;
import com.norvalia.model.UtilityItem;
import com.norvalia.requests.SoapRequest;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A recharge screen (Prepaid, DTH, Postpaid). Opened from its tile it lists the operators of its
 * service type as UtilityListAdapter rows; a row opens the screen again with the operator's extras
 * (oprid, serid, oprCode, serName, ...), where the number and the amount are typed and the screen's
 * request is sent.
 */
public abstract class RechargeActivity extends BaseActivity {

    /**
     * Fixed per subclass, e.g. Prepaid passes "pr", "1" and "MobileRecharge".
     */
    private final String listType, serviceType, method;
    private final int numberHint;
    /**
     * Null in grid mode. It also decides where onBackPressed goes.
     */
    private String operatorCode;
    /**
     * Only assigned in form mode; grid mode returns before reaching them.
     */
    private EditText numberText, amountText;

    /** listType: UtilityListAdapter's type code; serviceType: the operators' ServiceType. */
    protected RechargeActivity(String listType, String serviceType, int numberHint, String method) {
        this.listType = listType;
        this.serviceType = serviceType;
        this.numberHint = numberHint;
        this.method = method;
    }

    /** The MRREQ that pays amount to number with the operator's code. */
    protected abstract String buildRequest(String number, double amount, String operatorCode);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge);
        // The extra's presence alone picks the mode; its value is passed through to buildRequest.
        operatorCode = getIntent().getStringExtra("oprCode");
        RecyclerView operatorList = findViewById(R.id.rv_operators);
        // Grid mode: each operator is copied into a UtilityItem, with its SMS code used as the
        // operator code.
        if (operatorCode == null) {
            ArrayList<UtilityItem> items = new ArrayList<>();
            // "OperatorGrid" is passed along with the service and list types; the returned
            // operators become the tiles.
            for (OperatorItem operator : getOperatorList(this, serviceType, listType, "OperatorGrid")) {
                UtilityItem item = new UtilityItem();
                item.setServiceName(operator.getServiceName());
                item.setOperatorId(operator.getOperatorId());
                item.setServiceId(operator.getServiceId());
                item.setOperatorCode(operator.getSmsCode());
                item.setPlanLink(operator.getPlanLink());
                item.setRemarks(operator.getRemarks());
                item.setServiceType(operator.getServiceType());
                items.add(item);
            }
            // Three tiles per row.
            operatorList.setLayoutManager(new GridLayoutManager(this, 3));
            // The last argument is passed as an empty string.
            operatorList.setAdapter(new UtilityListAdapter(this, R.layout.gridview_row, items, listType, ""));
            // Hiding the form and returning leaves the recharge button without a listener, so
            // recharge cannot run in this mode.
            findViewById(R.id.ll_recharge_form).setVisibility(View.GONE);
            return;
        }
        // Form mode: the operator name comes from the "serName" extra, and the number hint is the
        // subclass's string resource.
        operatorList.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.txt_operator)).setText(getIntent().getStringExtra("serName"));
        numberText = findViewById(R.id.et_number);
        numberText.setHint(numberHint);
        amountText = findViewById(R.id.et_amount);
        findViewById(R.id.btn_recharge).setOnClickListener(v -> recharge());
    }

    /**
     * Checks run in order: number, amount format, network. The first failure stops the send.
     */
    private void recharge() {
        String number = numberText.getText().toString().trim();
        String amount = amountText.getText().toString().trim();
        if (number.isEmpty()) {
            // The hint resource doubles as the error text, e.g. the mobile-number prompt for
            // Prepaid.
            numberText.setError(getString(numberHint));
            return;
        }
        // Accepts digits with an optional decimal part: "10" and "10.50" pass, while "10.", ".5",
        // "-5" and "" fail.
        if (!amount.matches("\\d+(\\.\\d+)?")) {
            amountText.setError(getString(R.string.recharge_amount));
            return;
        }
        if (!isNetworkConnected(this)) {
            showAlertDialog(this, getString(R.string.checkinternet), R.drawable.error);
            return;
        }
        // The progress dialog is shown before the request is posted.
        showProgressDialog(this);
        new SoapRequest(this) {
            @Override
            protected void onSuccess(JSONObject mrresp) {
                // Inputs are cleared only on success, so a failed attempt keeps the typed values
                // for retrying.
                numberText.setText("");
                amountText.setText("");
            }

            @Override
            protected void onDone() {
                // Status code "0" means done, which picks the success icon for the session's
                // status message.
                boolean done = "0".equals(UserSession.getStatusCode());
                showAlertDialog(RechargeActivity.this, UserSession.getStatusMessage(), done ? R.drawable.success : R.drawable.error);
            }
        }.post(buildRequest(number, Double.parseDouble(amount), operatorCode), method);
    }

    /** Back from the form to the operator list, from the list to HomePage. */
    @Override
    public void onBackPressed() {
        // From the form (operatorCode set), getClass() reopens the same subclass without extras,
        // which lands in grid mode. From the grid, HomePage opens.
        Intent intent = new Intent(this, operatorCode == null ? HomePage.class : getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage", "home");
        startActivity(intent);
        // The left-in and right-out animations play as the new screen replaces this one.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }
}
