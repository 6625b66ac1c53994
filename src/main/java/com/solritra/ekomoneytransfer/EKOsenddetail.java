package com.solritra.ekomoneytransfer;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import c.b.g.p;

import com.akhgupta.easylocation.b_2;
import com.akhgupta.easylocation.e_2;
import com.akhgupta.easylocation.f_2;
import com.norvalia.AllModuleIdRes;
import com.norvalia.BasePage;
import com.norvalia.MrRequestBuilder;
import com.norvalia.common.AppConfig;
import com.norvalia.common.UserSession;
import com.google.android.gms.location.LocationRequest;
import com.solritra.ekomoneytransfer.listener.BeneficiaryListener;
import com.solritra.ekomoneytransfer.model.Beneficiary;

import i.x;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Screen for sending money to one beneficiary chosen earlier; the recipient details arrive as
 * intent extras. A transfer takes two requests: the Send click leads to requestCharge,
 * ChargeCallback shows the quoted charge, and only the Yes button there (ConfirmListener) calls
 * sendTransfer.
 */
public class EKOsenddetail extends b_2 implements BeneficiaryListener {

    String bankName = "";
    String recipientName = "";
    String accountNo = "";
    String recipientId = "";
    String mobileNo = "";
    /**
     * "1" shows the schedule checkbox; any other value hides it, and the box then stays unchecked,
     * so the schedule flag is sent as 0.
     */
    String checkFlag = "";
    private EditText amountInput;
    private EditText pinInput;
    private BasePage basePage;
    private SendPreferences prefs;
    TextView balanceView;
    private TextView recipientNameView;
    private TextView recipientAcnoView;
    private TextView bankSummaryView;
    /**
     * The three location strings stay empty until B stores a location; sendTransfer treats all
     * three empty as having no location yet.
     */
    private String longitude = "";
    private String latitude = "";
    private String accuracy = "";
    private e_2 locationHelper;
    String logTag = EKOsenddetail.class.getSimpleName();
    EKOBasePage ekoPage;
    Button sendButton;
    AppCompatCheckBox impsScheduleCheck;
    RadioButton impsRadio;
    /**
     * Set by ChargeCallback from STMSG when the quote succeeds and cleared to "" when it fails.
     */
    String charge = "";

    @Override
    public void B(Location location) {
        // Kept as strings because they go straight into the payment request text. All three are
        // set together, so they are either all empty or all filled.
        latitude = location.getLatitude() + "";
        longitude = location.getLongitude() + "";
        accuracy = location.getAccuracy() + "";
    }

    @Override
    public void G() {
    }

    @Override
    public void H() {
        Toast.makeText(EKOsenddetail.this, "Provider Enabled", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBeneficiaryResponse(String response, int code, String message, ArrayList<Beneficiary> beneficiaries) {
    }

    @Override
    public void l() {
        Toast.makeText(EKOsenddetail.this, "Permission Denied", Toast.LENGTH_LONG).show();
        // The call from onCreate is repeated only when the saved location flag is 1; with 0 or no
        // saved value nothing more happens.
        if (prefs.readInt(SendPreferences.locationEnableKey, 0) == 1) {
            m0(locationHelper);
        }
    }

    @Override
    public void o() {
        Toast.makeText(EKOsenddetail.this, "Provider Disabled", Toast.LENGTH_LONG).show();
        if (prefs.readInt(SendPreferences.locationEnableKey, 0) == 1) {
            m0(locationHelper);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.eko_send_detail_custom_view);

        Intent iin = getIntent();
        // These keys must match the extras the launching screen puts; getStringExtra returns null
        // for an absent key.
        accountNo = iin.getStringExtra("RAcno");
        recipientId = iin.getStringExtra("Rid");
        bankName = iin.getStringExtra("Rbname");
        recipientName = iin.getStringExtra("Rname");
        mobileNo = iin.getStringExtra("Rmobno");
        checkFlag = iin.getStringExtra("check");

        prefs = new SendPreferences(EKOsenddetail.this);
        ekoPage = new EKOBasePage();
        basePage = new BasePage();

        amountInput = (EditText) findViewById(IdRes.send_amount);
        pinInput = (EditText) findViewById(IdRes.smsPin);
        RadioButton neftRadio = (RadioButton) findViewById(IdRes.radioNEFT);
        impsRadio = (RadioButton) findViewById(IdRes.radioIMPS);
        sendButton = (Button) findViewById(IdRes.bottomDialog_send);

        impsScheduleCheck = (AppCompatCheckBox) findViewById(IdRes.impsSchedule);

        balanceView = (TextView) findViewById(AllModuleIdRes.toolbar_bal);
        balanceView.setText('₹' + UserSession.getBalance());

        // The click handler checks the same session flag, so a hidden PIN field is never compared.
        if (UserSession.isSmsPinEnabled())
            pinInput.setVisibility(View.VISIBLE);
        else
            pinInput.setVisibility(View.GONE);

        recipientNameView = (TextView) findViewById(IdRes.summary_recepient_name);
        recipientAcnoView = (TextView) findViewById(IdRes.summary_recepient_acno);
        bankSummaryView = (TextView) findViewById(IdRes.bank_summary);

        LocationRequest request = new LocationRequest();
        request.f(LocationRequest.PRIORITY_HIGH_ACCURACY);
        request.e(6000);

        f_2 loc = new f_2();
        loc.g(request);
        loc.b(3000);
        loc.f(getString(StringRes.location_permission_dialog_title));
        loc.c("For The Transaction This Permission Needed");
        loc.d("Cancel");
        loc.e("Go");
        loc.i(getString(StringRes.location_services_off));
        loc.h(getString(StringRes.open_location_settings));

        // Built once here and reused by l() and o().
        locationHelper = loc.a();

        // With the flag at 0 or unset, the coordinates stay empty and sendTransfer does not
        // require them.
        if (prefs.readInt(SendPreferences.locationEnableKey, 0) == 1) {
            m0(locationHelper);
        }
        
        if (checkFlag.equals("1")) {
            impsScheduleCheck.setVisibility(View.VISIBLE);
        } else {
            impsScheduleCheck.setVisibility(View.GONE);
        }

        bankSummaryView.setText(bankName);
        recipientAcnoView.setText(accountNo);
        recipientNameView.setText(recipientName);


        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Blocks only when both saved statuses are 0 or absent; if either is 1 the click
                // goes on, whichever radio button is chosen.
                if (prefs.readInt(SendPreferences.neftStatusKey, 0) == 0 && prefs.readInt(SendPreferences.impsStatusKey, 0) == 0) {
                    ekoPage.showError(EKOsenddetail.this, "Temporary Services Not Available");
                    return;
                }
                final String amount = amountInput.getText().toString();
                String pin = pinInput.getText().toString();

                // Only emptiness is checked: "0" or "1.5" passes and is sent as typed.
                if (amount.length() <= 0) {
                    ekoPage.showError(EKOsenddetail.this, "Kindly Enter Amount");
                    return;
                } else if (UserSession.isSmsPinEnabled()) {
                    // The PIN is compared with the session value on the device and is not part of
                    // either request.
                    if (!pin.equals(UserSession.getSmsPin())) {
                        ekoPage.showError(EKOsenddetail.this, "Kindly Check SMS Pin");
                        return;
                    }
                }

                // 2 = IMPS, 1 = NEFT
                final int transferMode = impsRadio.isChecked() ? 2 : 1;

                // Nothing is sent yet; the transfer waits for the user to accept the charge
                // dialog.
                requestCharge(amount, transferMode);
            }
        });
    }

    /**
     * Package-private so that ConfirmListener can call it with the amount and mode that were
     * quoted. The schedule flag is sent as 1 only when the checkbox is checked.
     */
    final void sendTransfer(final String amount, final int transferMode) {
        try {
            // Blocks only when location is required and all three values are still empty.
            if (prefs.readInt(SendPreferences.locationEnableKey, 0) == 1 && longitude.isEmpty() && latitude.isEmpty() && accuracy.isEmpty()) {
                ekoPage.showError(this, "Location detail not found");
                return;
            }

            // Loading is hidden again in the error callback, after parsing the reply, and in both
            // catch blocks.
            BasePage.showLoading(this);

            // Mode goes as "1" or "2". The saved logid is passed as is, or "" when none was saved.
            String requestXML = MrRequestBuilder.buildPaymentRequest("ETR", prefs.readString(SendPreferences.senderMobKey, ""), recipientId,
                    amount, String.valueOf(transferMode), prefs.readString(SendPreferences.logidEnableKey, ""), longitude, latitude, accuracy, impsScheduleCheck.isChecked() ? 1 : 0);
            String request = basePage.buildSoapRequest(requestXML, "EKO_TransactionRequest");

            // Only the transfer request builds this client with three-minute settings on three
            // calls; requestCharge sets no client.
            x.b_2 clientBuilder = new x().s();
            clientBuilder.d(3, TimeUnit.MINUTES);
            clientBuilder.e(3, TimeUnit.MINUTES);
            clientBuilder.f(3, TimeUnit.MINUTES);
            x okHttpClient = clientBuilder.b();

            c.b.c.a_2.j_2 requestBuilder = c.b.a_2.b(AppConfig.getBaseUrl() + "Service.asmx");
            requestBuilder.w("application/soap+xml");
            // getBytes uses the platform default charset.
            requestBuilder.u(request.getBytes());
            requestBuilder.z("EKO_TransactionRequest");
            requestBuilder.y(c.b.c.e_2.HIGH);
            requestBuilder.x(okHttpClient);

            requestBuilder.v().p(new p() {

                @Override
                public void a(c.b.e.a_2 error) {
                    if (error.b() != 0) {
                        Log.d(logTag, "onError errorCode : " + error.b());
                        Log.d(logTag, "onError errorBody : " + error.a());
                    }

                    Log.d(logTag, "onError errorDetail : " + error.c());
                    BasePage.hideLoading();
                    ekoPage.showError(EKOsenddetail.this, getResources().getString(StringRes.common_error));
                }

                @Override
                public void b(String response) {
                    if (!response.isEmpty()) {
                        try {
                            // The JSON is cut from the first "{" to the last "}", dropping the
                            // SOAP wrapper: "<r>{"MRRESP":{..}}</r>" gives {"MRRESP":{..}}. With
                            // no brace, indexOf returns -1, substring throws, and the catch shows
                            // the common error.
                            String xmlResponse = response.substring(response.indexOf("{"), (response.lastIndexOf("}") + 1));
                            JSONObject jsonObject = new JSONObject(xmlResponse);
                            Log.d(logTag, "" + jsonObject);
                            JSONObject jsonObj = jsonObject.getJSONObject("MRRESP");
                            int status = jsonObj.getInt("STCODE");
                            BasePage.hideLoading();
                            // STCODE 0 means success; any other code shows the server's STMSG.
                            if (status == 0) {

                                // BALANCE decides whether the other two are read. If it is
                                // present, DISCOUNT and OS must be too, or getString throws and
                                // the catch shows the common error even though STCODE was 0.
                                if (jsonObj.has("BALANCE")) {
                                    UserSession.setBalance(jsonObj.getString("BALANCE"));
                                    UserSession.setDiscount(jsonObj.getString("DISCOUNT"));
                                    UserSession.setOS(jsonObj.getString("OS"));
                                }

                                // Clearing the amount means a second tap fails the empty-amount
                                // check until a new amount is typed; recipientId itself is kept.
                                recipientNameView.setText("");
                                bankSummaryView.setText("");
                                recipientAcnoView.setText("");
                                // Puts the mode back to IMPS, the value 2.
                                impsRadio.setChecked(true);
                                amountInput.setText("");
                                pinInput.setText("");

                                BasePage.onTransactionSuccess(EKOsenddetail.this);
                                c.c.a.a.c_2 sweetAlertDialog = new c.c.a.a.c_2(EKOsenddetail.this);
                                sweetAlertDialog.n(AppConfig.getAppName());
                                sweetAlertDialog.k(jsonObj.getString("STMSG"));
                                sweetAlertDialog.h(ColorRes.dialogSuccessBackgroundColor);
                                sweetAlertDialog.j(DrawableRes.ic_dialog_info, ColorRes.white);
                                sweetAlertDialog.g(true);
                                sweetAlertDialog.v(getString(StringRes.dialog_yes_button));
                                sweetAlertDialog.x(ColorRes.dialogSuccessBackgroundColor);
                                sweetAlertDialog.w(ColorRes.white);
                                sweetAlertDialog.r(getString(StringRes.dialog_no_button));
                                sweetAlertDialog.t(ColorRes.dialogSuccessBackgroundColor);
                                sweetAlertDialog.s(ColorRes.white);
                                // The listener given to u opens EKOMTSend; the one given to q does
                                // nothing.
                                sweetAlertDialog.u(new c.c.a.a.k.a_2() {
                                    @Override
                                    public void a() {
                                        Intent iin = new Intent(EKOsenddetail.this, EKOMTSend.class);
                                        startActivity(iin);
                                    }
                                });
                                sweetAlertDialog.q(new c.c.a.a.k.a_2() {
                                    @Override
                                    public void a() {
                                    }
                                });
                                sweetAlertDialog.o();
                            } else {
                                ekoPage.showError(EKOsenddetail.this, jsonObj.getString("STMSG"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            BasePage.hideLoading();
                            ekoPage.showError(EKOsenddetail.this, getResources().getString(StringRes.common_error));
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            BasePage.hideLoading();
            ekoPage.showError(EKOsenddetail.this, getResources().getString(StringRes.common_error));
        }
    }

    /**
     * Quotes the charge with operation "EGTC". The mode goes as an int and three empty strings
     * take the place of the location values. On an exception, loading is hidden but no message is
     * shown.
     */
    private void requestCharge(final String amount, final int transferMode) {
        try {
            BasePage.showLoading(this);


            String requestXML = MrRequestBuilder.buildPaymentWithLogRequest("EGTC", amount, transferMode,
                    prefs.readString(SendPreferences.senderMobKey, ""), recipientId,
                    "", "", "", prefs.readString(SendPreferences.logidEnableKey, ""));
            String request = basePage.buildSoapRequest(requestXML, "EKO_GetTransactionCharge");

            c.b.c.a_2.j_2 requestBuilder = c.b.a_2.b(AppConfig.getBaseUrl() + "Service.asmx");
            requestBuilder.w("application/soap+xml");
            requestBuilder.u(request.getBytes());
            requestBuilder.z("EKO_GetTransactionCharge");
            requestBuilder.y(c.b.c.e_2.HIGH);

            // The callback keeps amount and mode so that the confirm step sends exactly what was
            // quoted.
            requestBuilder.v().p(new ChargeCallback(this , transferMode,amount));
        } catch (Exception e) {
            BasePage.hideLoading();
            e.printStackTrace();
        }
    }
}
