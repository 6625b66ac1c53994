/*
 * Builds the MDID request by hand from the session's trimmed mobile number and SMS password plus
 * the given device id, and returns the reply's status message to the callback; ISMAP is 1 to map
 * and 0 to unmap.
 */
package com.norvalia.requests;

import android.content.Context;

import com.norvalia.interfaces.ResponseCallback;
import com.norvalia.model.UserSession;

import org.json.JSONObject;

/**
 * MapDeviceID: maps this device to the member (or unmaps it) on the backend.
 */
public class MapDeviceId extends SoapRequest {

    private final ResponseCallback callback;
    private final String deviceId;

    public MapDeviceId(Context context, ResponseCallback callback, String deviceId) {
        super(context);
        this.callback = callback;
        this.deviceId = deviceId;
    }

    public void sendRequest(String method, boolean isMap) {
        post("<MRREQ><REQTYPE>MDID</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>"
                + UserSession.getSmsPwd().trim() + "</SMSPWD><DID>" + deviceId + "</DID><ISMAP>" + (isMap ? 1 : 0)
                + "</ISMAP></MRREQ>", method);
    }

    @Override
    protected void onSuccess(JSONObject mrresp) {
    }

    @Override
    protected void onDone() {
        callback.onResult(UserSession.getStatusMessage());
    }
}
