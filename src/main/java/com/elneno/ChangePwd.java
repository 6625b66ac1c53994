/*
 * Lets the logged-in member change the login password. Both fields are checked for text, then a
 * ChangePassword request is posted. The new password is kept in the session only when the request
 * succeeds. The outcome is shown in a dialog built from the status the session holds after the
 * request.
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
 * ChangePwd screen: the old and the new login password (ChangePassword).
 */
public class ChangePwd extends BaseActivity {

    /**
     * The shared change_credential layout serves this screen and ChangeSmspin; only the hints
     * differ.
     */
    EditText oldInput, newInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_credential);
        oldInput = findViewById(R.id.et_old);
        newInput = findViewById(R.id.et_new);
        oldInput.setHint(R.string.old_password);
        newInput.setHint(R.string.new_password);
        findViewById(R.id.btn_submit).setOnClickListener(v -> submit());
    }

    private void submit() {
        // Trimming means a password made only of spaces counts as empty and is rejected below.
        final String oldPwd = oldInput.getText().toString().trim();
        final String newPwd = newInput.getText().toString().trim();
        // The old field is checked first, so with both empty only the old field shows an error.
        if (oldPwd.isEmpty()) {
            oldInput.setError(getString(R.string.enter_password));
            return;
        }
        if (newPwd.isEmpty()) {
            newInput.setError(getString(R.string.enter_password));
            return;
        }
        // The progress dialog stays up until onDone dismisses it.
        BasePage.showProgressDialog(this);
        new SoapRequest(this) {
            @Override
            protected void onSuccess(JSONObject mrresp) {
                // Stored only on success, so later requests that read the password from the
                // session use the new one.
                UserSession.setPassword(newPwd);
            }

            @Override
            protected void onDone() {
                // onDone runs after success and after failure alike, so the dialog is always
                // dismissed.
                BasePage.dismissProgressDialog();
                // A status code of "0" picks the success icon; any other code shows the message
                // with the error icon.
                BasePage.showAlertDialog(ChangePwd.this, UserSession.getStatusMessage(),
                        UserSession.getStatusCode().equals("0") ? R.drawable.success : R.drawable.error);
            }
        }.post(MrRequestBuilder.buildChangePasswordRequest(oldPwd, newPwd), "ChangePassword");
    }
}
