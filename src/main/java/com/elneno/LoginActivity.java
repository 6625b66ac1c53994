/*
 * The app's launcher screen. It validates the user id and password, checks the network, and posts
 * a Login request with device and location details. On success it copies the reply's STMSG profile
 * fields into UserSession. onDone then opens HomePage if the status code is "0", or shows the
 * status message. The sign-up link opens MemberRegistration instead.
 */
package com.elneno;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.norvalia.BasePage;
import com.norvalia.HelperLib.SessionManage;
import com.norvalia.MrRequestBuilder;
import com.norvalia.model.UserSession;
import com.norvalia.requests.SoapRequest;

import org.json.JSONObject;

/**
 * The launcher: logs the member in with user id and password, fills the session from the reply
 * and opens the home screen; the sign-up link opens MemberRegistration.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Inputs are read and trimmed only when the login button is tapped.
     */
    EditText userIdInput, passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        userIdInput = findViewById(R.id.et_userid);
        passwordInput = findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(v -> login());
        findViewById(R.id.txt_signup).setOnClickListener(v -> startActivity(new Intent(this, MemberRegistration.class)));
    }

    /**
     * Checks run in order: empty user id, empty password, no network. Only the first failing check
     * is reported, and no request is sent.
     */
    private void login() {
        final String userId = userIdInput.getText().toString().trim();
        final String password = passwordInput.getText().toString().trim();
        if (userId.isEmpty()) {
            userIdInput.setError(getString(R.string.enter_userid));
            return;
        }
        if (password.isEmpty()) {
            passwordInput.setError(getString(R.string.enter_password));
            return;
        }
        // Checked before the progress dialog appears, so an offline tap shows only the alert.
        if (!BasePage.isNetworkConnected(this)) {
            BasePage.showAlertDialog(this, getString(R.string.checkinternet), R.drawable.error);
            return;
        }
        // The progress dialog is dismissed in onDone, whatever the outcome.
        BasePage.showProgressDialog(this);
        new SoapRequest(this) {
            @Override
            protected void onSuccess(JSONObject mrresp) {
                // STMSG carries the member's profile. Each optString below yields "" for a missing
                // key instead of throwing.
                JSONObject m = mrresp.optJSONObject("STMSG");
                // The typed credentials, not values from the reply, are stored as the session's
                // user id and password.
                UserSession.setUserId(userId);
                UserSession.setPassword(password);
                UserSession.setMobileNo(m.optString("MOBILENO"));
                UserSession.setSmsPwd(m.optString("SMSPWD"));
                UserSession.setMemberName(m.optString("MEMBERNAME"));
                UserSession.setFirstName(m.optString("FNAME"));
                UserSession.setFirmName(m.optString("FIRMNAME"));
                UserSession.setEmail(m.optString("EMAIL"));
                UserSession.setAddress(m.optString("ADDRESS"));
                UserSession.setCity(m.optString("CITY"));
                UserSession.setState(m.optString("STATE"));
                // optInt yields 0 when STATEID is missing or not a number.
                UserSession.setUserStateId(m.optInt("STATEID"));
                UserSession.setPincode(m.optString("PINCODE"));
                UserSession.setRegisteredBy(m.optString("MEMBERCODE"));
                UserSession.setBalance(m.optString("BAL"));
                UserSession.setOutstanding(m.optString("OUTSTANDING"));
                // LEVEL and BASELEVEL are later parsed as integers by BaseActivity.initActivity,
                // which falls back to 0 if either is not numeric.
                UserSession.setCurrentLevel(m.optString("LEVEL"));
                UserSession.setRequiredLevel(m.optString("BASELEVEL"));
                UserSession.setMinimumVersion(m.optString("MINVER"));
                UserSession.setLatestVersion(m.optString("LATVER"));
                UserSession.setUpdateUrl(m.optString("UPDURL"));
                UserSession.setLoginLogId(m.optString("LOGINLOGID"));
                UserSession.setNotificationCount(m.optInt("NOTIFCOUNT"));
                UserSession.setWalletMode(m.optInt("WALLETMODE"));
                // Only the exact string "1" enables the SMS PIN; any other value, including a
                // missing key, disables it.
                UserSession.setSmsPinEnabled("1".equals(m.optString("SMSPIN")));
                UserSession.setAccessLevel(m.optString("ACCESSLEVEL"));
                UserSession.setPayeeName(m.optString("PAYEENAME"));
                // The device id kept by SessionManage goes into the session. The reply's
                // notification count is written back to SessionManage.
                SessionManage sessionManage = new SessionManage(LoginActivity.this);
                UserSession.setDeviceId(sessionManage.getDeviceId());
                sessionManage.setNotificationCount(UserSession.getNotificationCount());
            }

            @Override
            protected void onDone() {
                BasePage.dismissProgressDialog();
                // Comparing from the literal avoids a NullPointerException when no status code is
                // set.
                if ("0".equals(UserSession.getStatusCode())) {
                    // Resetting both flags makes the home screen load the service and member lists
                    // again for this login.
                    BaseActivity.serviceListPending = BaseActivity.memberListPending = true;
                    Intent intent = new Intent(LoginActivity.this, HomePage.class);
                    intent.putExtra("backpage", "home");
                    startActivity(intent);
                    // Finishing removes the login screen, so Back from HomePage does not return
                    // here.
                    finish();
                } else {
                    // A rejected login keeps the user here with the typed values still in place.
                    BasePage.showAlertDialog(LoginActivity.this, UserSession.getStatusMessage(), R.drawable.error);
                }
            }
        }.post(MrRequestBuilder.buildLoginRequest(userId, password, android.os.Build.MODEL, "Android",
                com.norvalia.common.AppConfig.getVersion(), 0, UserSession.getLongitude(), UserSession.getLatitude()), "Login");
    }
}
