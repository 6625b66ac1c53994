/*
 * Screen for sending money to one chosen recipient. It shows the recipient details passed in the
 * starting intent, reads an amount and an optional SMS pin, and sends two SOAP requests in
 * sequence. Pressing send first calls requestCharge; its ChargeCallback shows the charge and, once
 * confirmed through ConfirmListener, calls sendTransfer to submit the payment. Location updates
 * are requested when the stored location flag is 1, and the coordinates they deliver go into the
 * transfer request. The recipient fields and the charge string are package-visible so that
 * ChargeCallback can read and write them.
 */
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

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import com.akhgupta.easylocation.EasyLocationAppCompatActivity;
import com.akhgupta.easylocation.EasyLocationRequest;
import com.akhgupta.easylocation.EasyLocationRequestBuilder;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;
import com.norvalia.BasePage;
import com.norvalia.MrRequestBuilder;
import com.norvalia.common.AppConfig;
import com.norvalia.model.UserSession;
import com.google.android.gms.location.LocationRequest;
import com.solritra.ekomoneytransfer.listener.BeneficiaryListener;
import com.solritra.ekomoneytransfer.model.Beneficiary;

import okhttp3.OkHttpClient;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class EKOsenddetail extends EasyLocationAppCompatActivity implements BeneficiaryListener {

    /**
     * Recipient details are filled from the intent extras in onCreate. ChargeCallback reads them
     * to build its confirmation message, and recipientId is sent in both requests.
     */
    String bankName = "";
    String recipientName = "";
    String accountNo = "";
    String recipientId = "";
    String mobileNo = "";
    /**
     * The starting intent must carry a "check" extra, because onCreate calls equals on this value;
     * "1" shows the IMPS schedule checkbox.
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
     * The three location strings stay empty until onLocationReceived stores a location; sendTransfer treats all
     * three empty as having no location yet.
     */
    private String longitude = "";
    private String latitude = "";
    private String accuracy = "";
    private EasyLocationRequest locationHelper;
    /**
     * Tag for the debug logs written here and by ChargeCallback.
     */
    String logTag = EKOsenddetail.class.getSimpleName();
    EKOBasePage ekoPage;
    Button sendButton;
    AppCompatCheckBox impsScheduleCheck;
    RadioButton impsRadio;
    /**
     * Set by ChargeCallback from STMSG on success, and reset to empty when the charge request
     * reports a nonzero status.
     */
    String charge = "";

    @Override
    public void onLocationReceived(Location location) {
        // Values are kept as strings because they are passed straight into the payment request;
        // for example, a latitude of 12.5 becomes "12.5". Each new fix overwrites the previous
        // one.
        latitude = location.getLatitude() + "";
        longitude = location.getLongitude() + "";
        accuracy = location.getAccuracy() + "";
    }

    /**
     * Takes no action on grant; the location values only change when onLocationReceived runs.
     */
    @Override
    public void onLocationPermissionGranted() {
    }

    @Override
    public void onLocationProviderEnabled() {
        Toast.makeText(EKOsenddetail.this, "Provider Enabled", Toast.LENGTH_LONG).show();
    }

    /**
     * Beneficiary replies are ignored on this screen.
     */
    @Override
    public void onBeneficiaryResponse(String response, int code, String message, ArrayList<Beneficiary> beneficiaries) {
    }

    @Override
    public void onLocationPermissionDenied() {
        Toast.makeText(EKOsenddetail.this, "Permission Denied", Toast.LENGTH_LONG).show();
        // When the stored flag marks location as required, a denial triggers another request with
        // the same helper. With the flag at 0 the denial is accepted, and sendTransfer later
        // proceeds without coordinates.
        if (prefs.readInt(SendPreferences.locationEnableKey, 0) == 1) {
            requestLocationUpdates(locationHelper);
        }
    }

    @Override
    public void onLocationProviderDisabled() {
        Toast.makeText(EKOsenddetail.this, "Provider Disabled", Toast.LENGTH_LONG).show();
        // Follows the same rule as a denied permission: updates are requested again only when the
        // flag is 1.
        if (prefs.readInt(SendPreferences.locationEnableKey, 0) == 1) {
            requestLocationUpdates(locationHelper);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eko_send_detail_custom_view);

        Intent intent = getIntent();
        // Extras are read without defaults, so a missing extra leaves its field null rather than
        // the empty string it was initialised with.
        accountNo = intent.getStringExtra("RAcno");
        recipientId = intent.getStringExtra("Rid");
        bankName = intent.getStringExtra("Rbname");
        recipientName = intent.getStringExtra("Rname");
        mobileNo = intent.getStringExtra("Rmobno");
        checkFlag = intent.getStringExtra("check");

        // Preferences, EKOBasePage and BasePage are created before any view listener or location
        // callback uses them.
        prefs = new SendPreferences(EKOsenddetail.this);
        ekoPage = new EKOBasePage();
        basePage = new BasePage();

        amountInput = (EditText) findViewById(R.id.send_amount);
        pinInput = (EditText) findViewById(R.id.smsPin);
        impsRadio = (RadioButton) findViewById(R.id.radioIMPS);
        sendButton = (Button) findViewById(R.id.bottomDialog_send);

        impsScheduleCheck = (AppCompatCheckBox) findViewById(R.id.impsSchedule);

        balanceView = (TextView) findViewById(R.id.toolbar_bal);
        balanceView.setText('₹' + UserSession.getBalance());

        // The pin field is shown only when SMS pin checking is on, and the click handler applies
        // the same condition when it validates the pin.
        if (UserSession.isSmsPinEnabled())
            pinInput.setVisibility(View.VISIBLE);
        else
            pinInput.setVisibility(View.GONE);

        recipientNameView = (TextView) findViewById(R.id.summary_recepient_name);
        recipientAcnoView = (TextView) findViewById(R.id.summary_recepient_acno);
        bankSummaryView = (TextView) findViewById(R.id.bank_summary);

        // Asks for high-accuracy fixes at a 6000 ms interval. The builder below also sets a 3000
        // ms fallback time and the texts for the permission and settings dialogs.
        LocationRequest request = new LocationRequest();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        request.setInterval(6000);

        EasyLocationRequestBuilder loc = new EasyLocationRequestBuilder();
        loc.setLocationRequest(request);
        loc.setFallBackToLastLocationTime(3000);
        loc.setLocationPermissionDialogTitle(getString(R.string.location_permission_dialog_title));
        loc.setLocationPermissionDialogMessage("For The Transaction This Permission Needed");
        loc.setLocationPermissionDialogNegativeButtonText("Cancel");
        loc.setLocationPermissionDialogPositiveButtonText("Go");
        loc.setLocationSettingsDialogTitle(getString(R.string.location_services_off));
        loc.setLocationSettingsDialogMessage(getString(R.string.open_location_settings));

        // Built once here and reused by onLocationPermissionDenied() and onLocationProviderDisabled().
        locationHelper = loc.build();

        // Updates start only when the stored location flag is 1; a missing flag reads as 0, so no
        // location is requested.
        if (prefs.readInt(SendPreferences.locationEnableKey, 0) == 1) {
            requestLocationUpdates(locationHelper);
        }
        
        if (checkFlag.equals("1")) {
            impsScheduleCheck.setVisibility(View.VISIBLE);
        } else {
            impsScheduleCheck.setVisibility(View.GONE);
        }

        // Fills the summary views; sendTransfer clears them after a successful payment.
        bankSummaryView.setText(bankName);
        recipientAcnoView.setText(accountNo);
        recipientNameView.setText(recipientName);


        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sending is blocked only when both NEFT and IMPS are stored as 0, and a missing
                // key also counts as 0. If either one is 1 the user may proceed, whichever mode is
                // selected.
                if (prefs.readInt(SendPreferences.neftStatusKey, 0) == 0 && prefs.readInt(SendPreferences.impsStatusKey, 0) == 0) {
                    ekoPage.showError(EKOsenddetail.this, "Temporary Services Not Available");
                    return;
                }
                final String amount = amountInput.getText().toString();
                String pin = pinInput.getText().toString();

                // Only emptiness is checked here, so any non-empty text is passed on unchanged as
                // the amount.
                if (amount.length() <= 0) {
                    ekoPage.showError(EKOsenddetail.this, "Kindly Enter Amount");
                    return;
                } else if (UserSession.isSmsPinEnabled()) {
                    // The typed pin is compared with the session's stored SMS password. When SMS
                    // pin checking is disabled, the pin field is not checked at all.
                    if (!pin.equals(UserSession.getSmsPwd())) {
                        ekoPage.showError(EKOsenddetail.this, "Kindly Check SMS Pin");
                        return;
                    }
                }

                // 2 = IMPS, 1 = NEFT
                final int transferMode = impsRadio.isChecked() ? 2 : 1;

                // The transfer is not sent here; it waits for the charge reply and the user's
                // confirmation in the charge dialog.
                requestCharge(amount, transferMode);
            }
        });
    }

    /**
     * Called from ConfirmListener after the user accepts the charge. Builds the ETR payment
     * request with the sender mobile, recipient id, amount, mode, log id, location and schedule
     * flag, posts it as SOAP to Service.asmx, and handles the reply in an anonymous listener.
     */
    final void sendTransfer(final String amount, final int transferMode) {
        try {
            // With location required, all three values still empty means no fix has arrived yet,
            // so the transfer is refused before the progress dialog appears. A single non-empty
            // value is enough to proceed.
            if (prefs.readInt(SendPreferences.locationEnableKey, 0) == 1 && longitude.isEmpty() && latitude.isEmpty() && accuracy.isEmpty()) {
                ekoPage.showError(this, "Location detail not found");
                return;
            }

            // Loading is hidden again in the error callback, after parsing the reply, on an empty
            // reply, and in both catch blocks.
            BasePage.showProgressDialog(this);

            // The schedule flag is sent as 1 when the IMPS schedule box is checked and 0
            // otherwise.
            String requestXML = MrRequestBuilder.buildPaymentRequest("ETR", prefs.readString(SendPreferences.senderMobKey, ""), recipientId,
                    amount, String.valueOf(transferMode), prefs.readString(SendPreferences.logidEnableKey, ""), longitude, latitude, accuracy, impsScheduleCheck.isChecked() ? 1 : 0);
            String request = basePage.buildSoapRequest(requestXML, "EKO_TransactionRequest");

            // Only the transfer uses this dedicated client with three-minute connect, read and
            // write timeouts; the charge request keeps the library's default client.
            OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
            clientBuilder.connectTimeout(3, TimeUnit.MINUTES);
            clientBuilder.readTimeout(3, TimeUnit.MINUTES);
            clientBuilder.writeTimeout(3, TimeUnit.MINUTES);
            OkHttpClient okHttpClient = clientBuilder.build();

            ANRequest.PostRequestBuilder requestBuilder = AndroidNetworking.post(AppConfig.getBaseUrl() + "Service.asmx");
            requestBuilder.setContentType("application/soap+xml");
            // The SOAP envelope is sent as raw bytes from getBytes, which uses the platform
            // default charset, UTF-8 on Android.
            requestBuilder.addByteBody(request.getBytes());
            requestBuilder.setTag("EKO_TransactionRequest");
            requestBuilder.setPriority(Priority.HIGH);
            requestBuilder.setOkHttpClient(okHttpClient);

            requestBuilder.build().getAsString(new StringRequestListener() {

                @Override
                public void onError(ANError error) {
                    if (error.getErrorCode() != 0) {
                        Log.d(logTag, "onError errorCode : " + error.getErrorCode());
                        Log.d(logTag, "onError errorBody : " + error.getErrorBody());
                    }

                    Log.d(logTag, "onError errorDetail : " + error.getErrorDetail());
                    BasePage.dismissProgressDialog();
                    ekoPage.showError(EKOsenddetail.this, getResources().getString(R.string.common_error));
                }

                @Override
                public void onResponse(String response) {
                    if (!response.isEmpty()) {
                        try {
                            // Uses the same extraction as ChargeCallback: the text from the first
                            // '{' to the last '}' is parsed, and a reply with no brace makes
                            // substring throw into the catch below.
                            String jsonString = response.substring(response.indexOf("{"), (response.lastIndexOf("}") + 1));
                            JSONObject jsonObject = new JSONObject(jsonString);
                            Log.d(logTag, "" + jsonObject);
                            JSONObject jsonObj = jsonObject.getJSONObject("MRRESP");
                            int status = jsonObj.getInt("STCODE");
                            BasePage.dismissProgressDialog();
                            if (status == 0) {

                                // Balance, discount and OS are updated only when BALANCE is
                                // present. DISCOUNT and OS are then expected too, since getString
                                // throws on a missing key.
                                if (jsonObj.has("BALANCE")) {
                                    UserSession.setBalance(jsonObj.getString("BALANCE"));
                                    UserSession.setDiscount(jsonObj.getString("DISCOUNT"));
                                    UserSession.setOS(jsonObj.getString("OS"));
                                }

                                // Resets the form after success: the summary views and inputs are
                                // emptied and IMPS is selected again.
                                recipientNameView.setText("");
                                bankSummaryView.setText("");
                                recipientAcnoView.setText("");
                                impsRadio.setChecked(true);
                                amountInput.setText("");
                                pinInput.setText("");

                                // Sent after the session balance has been updated above.
                                BasePage.broadcastBalanceUpdate(EKOsenddetail.this);
                                AwesomeInfoDialog infoDialog = new AwesomeInfoDialog(EKOsenddetail.this);
                                infoDialog.setTitle(AppConfig.getAppName());
                                infoDialog.setMessage(jsonObj.getString("STMSG"));
                                infoDialog.setColoredCircle(R.color.dialogSuccessBackgroundColor);
                                infoDialog.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white);
                                infoDialog.setCancelable(true);
                                infoDialog.setPositiveButtonText(getString(R.string.dialog_yes_button));
                                infoDialog.setPositiveButtonbackgroundColor(R.color.dialogSuccessBackgroundColor);
                                infoDialog.setPositiveButtonTextColor(R.color.white);
                                infoDialog.setNegativeButtonText(getString(R.string.dialog_no_button));
                                infoDialog.setNegativeButtonbackgroundColor(R.color.dialogSuccessBackgroundColor);
                                infoDialog.setNegativeButtonTextColor(R.color.white);
                                // The positive button opens EKOMTSend; the negative one does
                                // nothing.
                                infoDialog.setPositiveButtonClick(new Closure() {
                                    @Override
                                    public void exec() {
                                        Intent intent = new Intent(EKOsenddetail.this, EKOMTSend.class);
                                        startActivity(intent);
                                    }
                                });
                                infoDialog.setNegativeButtonClick(new Closure() {
                                    @Override
                                    public void exec() {
                                    }
                                });
                                infoDialog.show();
                            } else {
                                // A nonzero STCODE shows the server's message, and the form is
                                // left filled.
                                ekoPage.showError(EKOsenddetail.this, jsonObj.getString("STMSG"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            BasePage.dismissProgressDialog();
                            ekoPage.showError(EKOsenddetail.this, getResources().getString(R.string.common_error));
                        }
                    } else {
                        BasePage.dismissProgressDialog();
                        ekoPage.showError(EKOsenddetail.this, getResources().getString(R.string.common_error));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            BasePage.dismissProgressDialog();
            ekoPage.showError(EKOsenddetail.this, getResources().getString(R.string.common_error));
        }
    }

    /**
     * Asks the server for the charge with the EGTC request, leaving its three location arguments
     * empty. The reply goes to ChargeCallback together with the same amount and mode.
     */
    private void requestCharge(final String amount, final int transferMode) {
        try {
            BasePage.showProgressDialog(this);


            String requestXML = MrRequestBuilder.buildPaymentWithLogRequest("EGTC", amount, transferMode,
                    prefs.readString(SendPreferences.senderMobKey, ""), recipientId,
                    "", "", "", prefs.readString(SendPreferences.logidEnableKey, ""));
            String request = basePage.buildSoapRequest(requestXML, "EKO_GetTransactionCharge");

            ANRequest.PostRequestBuilder requestBuilder = AndroidNetworking.post(AppConfig.getBaseUrl() + "Service.asmx");
            requestBuilder.setContentType("application/soap+xml");
            requestBuilder.addByteBody(request.getBytes());
            requestBuilder.setTag("EKO_GetTransactionCharge");
            requestBuilder.setPriority(Priority.HIGH);

            requestBuilder.build().getAsString(new ChargeCallback(this , transferMode,amount));
        } catch (Exception e) {
            BasePage.dismissProgressDialog();
            e.printStackTrace();
        }
    }
}
