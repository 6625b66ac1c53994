/*
 * Sends the BAL request and, on success, copies two values from the reply's STMSG object into
 * UserSession under the key names given to the constructor, then reports the stored status code to
 * the callback.
 */
package com.norvalia.requests;

import android.content.Context;

import com.norvalia.MrRequestBuilder;
import com.norvalia.interfaces.ResponseCallback;
import com.norvalia.model.UserSession;

import org.json.JSONObject;

/**
 * GetBalance: puts the member's balance (and discount) in UserSession.
 */
public class BalanceRequest extends SoapRequest {

    private final ResponseCallback callback;
    private final String balanceKey, discountKey;

    public BalanceRequest(Context context, ResponseCallback callback, String memberCode, double amount, int walletType,
                          String remarks, String reference, String balanceKey, String discountKey, String showBalance) {
        super(context);
        this.callback = callback;
        this.balanceKey = balanceKey;
        this.discountKey = discountKey;
    }

    public void sendRequest(String method) {
        post(MrRequestBuilder.buildSimpleRequest("BAL"), method);
    }

    @Override
    protected void onSuccess(JSONObject mrresp) {
        // STMSG must be an object here; if it came back as a string, balance is null, the next
        // line throws, and SoapRequest turns that into status "1" with the exception's message.
        JSONObject balance = mrresp.optJSONObject("STMSG");
        UserSession.setBalance(balance.optString(balanceKey));
        UserSession.setDiscount(balance.optString(discountKey));
    }

    @Override
    protected void onDone() {
        callback.onResult(UserSession.getStatusCode());
    }
}
