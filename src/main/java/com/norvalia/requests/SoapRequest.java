/*
 * Wraps an MRREQ string in a SOAP body, posts it through the app's Volley queue, and pulls the
 * JSON MRRESP object out of the reply. STCODE and a string STMSG go into UserSession, onSuccess
 * runs only for STCODE "0", and onDone runs once afterwards whether the call succeeded, failed or
 * threw. Subclasses therefore fill their results in onSuccess and hand them to callbacks in
 * onDone.
 */
package com.norvalia.requests;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.common.AppConfig;
import com.norvalia.model.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts one MRREQ to the backend's service.asmx as a SOAP call and leaves the reply's STCODE and
 * message in UserSession; subclasses read what a successful reply carries.
 */
public abstract class SoapRequest {

    protected final Context context;

    public SoapRequest(Context context) {
        this.context = context;
    }

    /** Reads a successful reply (STCODE "0"); MRRESP is the reply's main object. */
    protected abstract void onSuccess(JSONObject mrresp) throws JSONException;

    /** Called once the reply, or the error, is in UserSession. */
    protected abstract void onDone();

    public void post(String mrRequest, String method) {
        final String body = new BasePage().buildSoapRequest(mrRequest, method);
        StringRequest request = new StringRequest(StringRequest.Method.POST, AppConfig.getBaseUrl() + "service.asmx",
                response -> {
                    try {
                        // The JSON sits inside the SOAP envelope, so everything from the first "{"
                        // to the last "}" is parsed; with no brace, substring throws and the catch
                        // below sets status "1".
                        JSONObject mrresp = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1))
                                .getJSONObject("MRRESP");
                        UserSession.setStatusCode(mrresp.getString("STCODE"));
                        Object message = mrresp.get("STMSG");
                        UserSession.setStatusMessage(message instanceof String ? (String) message : "");
                        if ("0".equals(UserSession.getStatusCode())) {
                            onSuccess(mrresp);
                        }
                    } catch (Exception e) {
                        UserSession.setStatusCode("1");
                        UserSession.setStatusMessage(e.getMessage());
                    }
                    onDone();
                },
                error -> {
                    UserSession.setStatusCode("1");
                    UserSession.setStatusMessage(new BasePage().buildErrorMessage(context, method, error));
                    onDone();
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return body.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/soap+xml";
            }
        };
        // The timeout comes from BasePage, with one retry and a backoff multiplier of 1, so the
        // retry waits with the same timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(BasePage.requestTimeout, 1, 1.0F));
        AppController.getInstance().addToRequestQueue(request, method);
    }
}
