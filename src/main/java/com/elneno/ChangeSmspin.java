/*
 * Lets the member change the SMS PIN. The old PIN must be non-empty and the new one exactly four
 * characters. A ChangeSmsPin request is then posted. On success the new PIN replaces the one held
 * in the session. Either way the session's status message is shown with a success or error icon.
 */
package com.elneno;

import android.os.Bundle;
import android.widget.EditText;

import com.norvalia.BasePage;
import com.norvalia.MrRequestBuilder;
import com.norvalia.model.UserSession;
import com.norvalia.requests.SoapRequest;

import org.json.JSONObject;

/**
 * ChangeSmspin screen: the old and the new SMS PIN (ChangeSmsPin); the new one signs the
 * requests that follow.
 */
public class ChangeSmspin extends BaseActivity {

    /**
     * These fields reuse the change_credential layout that ChangePwd also uses; only the hints
     * differ.
     */
    EditText oldInput, newInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_credential);
        oldInput = findViewById(R.id.et_old);
        newInput = findViewById(R.id.et_new);
        oldInput.setHint(R.string.old_smspin);
        newInput.setHint(R.string.new_smspin);
        findViewById(R.id.btn_submit).setOnClickListener(v -> submit());
    }

    private void submit() {
        final String oldPin = oldInput.getText().toString().trim();
        final String newPin = newInput.getText().toString().trim();
        // The old PIN only has to be non-empty; the backend decides whether it matches.
        if (oldPin.isEmpty()) {
            oldInput.setError(getString(R.string.plsentersmspin));
            return;
        }
        // The check counts trimmed characters only: "123" and "12345" are rejected here, while any
        // four characters pass.
        if (newPin.length() != 4) {
            newInput.setError(getString(R.string.plsdigitsmspin));
            return;
        }
        // The dialog stays up until onDone dismisses it.
        BasePage.showProgressDialog(this);
        new SoapRequest(this) {
            @Override
            protected void onSuccess(JSONObject mrresp) {
                // Stored only when the request succeeds, so a failed change leaves the old PIN in
                // the session.
                UserSession.setSmsPwd(newPin);
            }

            @Override
            protected void onDone() {
                BasePage.dismissProgressDialog();
                // Status code "0" selects the success icon; every other code selects the error
                // icon.
                BasePage.showAlertDialog(ChangeSmspin.this, UserSession.getStatusMessage(),
                        UserSession.getStatusCode().equals("0") ? R.drawable.success : R.drawable.error);
            }
        }.post(MrRequestBuilder.buildChangePinRequest(oldPin, newPin), "ChangeSmsPin");
    }
}
