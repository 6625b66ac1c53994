/*
 * Shows the shared beneficiary list held in EKOMTSend.recipientList, and handles deleting a
 * beneficiary, with an OTP step when needed. The adapter is built with this activity as its
 * BeneficiaryListener, and handleDeleteResult receives each delete outcome. When an OTP is needed,
 * it stores recipientId and opens a bottom dialog that wraps the otpView inflated in onCreate.
 * Submit and resend each POST a SOAP envelope to Service.asmx and read the JSON embedded in the
 * reply; a successful submit replaces the shared list and redraws the screen. onCreate must run
 * before handleDeleteResult, because the dialog's views are only set there, and the back button
 * hands the current shared list to the calling activity.
 */
package com.solritra.ekomoneytransfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.github.javiersantos.bottomdialogs.BottomDialog;

import com.norvalia.BasePage;
import com.norvalia.MrRequestBuilder;
import com.norvalia.common.AppConfig;
import com.solritra.ekomoneytransfer.adapter.BeneficiaryAdapter;
import com.solritra.ekomoneytransfer.listener.BeneficiaryListener;
import com.solritra.ekomoneytransfer.model.Beneficiary;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the views, the OTP dialog state and the recipient id that the delete callback, the dialog
 * buttons and the network callbacks below all share.
 */
public class EKOSendMoney extends EKOBasePage implements BeneficiaryListener {
    RecyclerView recyclerView;
    TextView noRecordsText;
    BeneficiaryAdapter beneficiaryAdapter;
    /**
     * Used only by the resend listener to wrap its request in a SOAP envelope.
     */
    private BasePage basePage = new BasePage();
    /**
     * Every Log.d call in this class uses this tag, so its log lines appear under
     * EKOAddRecipient's simple name.
     */
    private String tag =EKOAddRecipient.class.getSimpleName();
    /**
     * Rebuilt by handleDeleteResult each time an OTP is required; cancel and a successful submit
     * dismiss whichever dialog was built last.
     */
    private BottomDialog otpDialog;
    private SendPreferences sessionPrefs;
    /**
     * Inflated once in onCreate and set as the custom view of every OTP dialog; otpInput and
     * resendOtpText are children of it.
     */
    private View otpView;
    /**
     * Set by handleDeleteResult and read later by the submit and resend listeners, so both act on
     * the beneficiary from the most recent delete callback.
     */
    private String recipientId;
    private TextView resendOtpText;
     private EditText otpInput;

    /**
     * Sends a prebuilt SOAP envelope and handles the reply to a resend-OTP request. Every outcome
     * path, including the outer catch, dismisses the progress dialog, so the caller is expected to
     * have shown it first.
     */
    private void sendSoapRequest(String soaprequest, String method)
    {
        try {
            ANRequest.PostRequestBuilder requestBuilder = AndroidNetworking
                    .post(AppConfig.getBaseUrl() + "Service.asmx");

            requestBuilder.setContentType("application/soap+xml");
            // getBytes() without an argument encodes the envelope in the platform default charset.
            requestBuilder.addByteBody(soaprequest.getBytes());
            // Tagging by method name lets AndroidNetworking cancel this request by that tag.
            requestBuilder.setTag(method);

            requestBuilder.setPriority(Priority.HIGH);
            requestBuilder.build().getAsString(new StringRequestListener() {
                @Override
                public void onError(ANError error) {
                    // An error code of 0 means no HTTP response came back, so only the detail is
                    // logged; otherwise the server status and body are logged too.
                    if (error.getErrorCode() != 0) {
                        Log.d(tag, "onError errorCode : " + error.getErrorCode());
                        Log.d(tag, "onError errorBody : " + error.getErrorBody());
                        Log.d(tag, "onError errorDetail : " + error.getErrorDetail());
                    } else {
                        Log.d(tag, "onError errorDetail : " + error.getErrorDetail());

                    }
                    BasePage.dismissProgressDialog();
                    showError(EKOSendMoney.this, getResources().getString(R.string.common_error));
                }

                @Override
                public void onResponse(String response) {
                    Log.d(tag, response);
                    if (!response.isEmpty()) {
                        try {
                            BasePage.dismissProgressDialog();
                            // The JSON sits inside the SOAP XML, so the text from the first '{' to
                            // the last '}' is cut out; with no brace, indexOf gives -1 and
                            // substring(-1, 0) throws, which lands in the catch below.
                            String jsonString = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                            JSONObject json = new JSONObject(jsonString);
                            Log.d(tag, "" + json);
                            json = json.getJSONObject("MRRESP");
                            // STCODE must be numeric; it is read as an int and turned into text,
                            // so 0 becomes "0", and a non-numeric value throws into the catch.
                            String status = json.getInt("STCODE") + "";
                            // On success the resend link is disabled, so only one resend goes out
                            // per dialog until handleDeleteResult enables it again.
                            if (status.equals("0")) {
                                if(resendOtpText!=null) {
                                    resendOtpText.setEnabled(false);
                                }
                            }
                            // Runs whatever the status: the OTP field is prefilled when the reply
                            // carries one and is cleared when it does not.
                            otpInput.setText(json.has("OTP")?json.getString("OTP"):"");
                            // STMSG is shown for success and failure alike; if it is missing, a
                            // JSONException sends control to the catch.
                            Toast.makeText(EKOSendMoney.this, json.getString("STMSG"), Toast.LENGTH_LONG).show();
                        }  catch (Exception ex) {
                            ex.printStackTrace();
                            BasePage.dismissProgressDialog();
                            showError(EKOSendMoney.this, getResources().getString(R.string.common_error));
                        }
                    } else {
                        BasePage.dismissProgressDialog();
                        showError(EKOSendMoney.this, getResources().getString(R.string.common_error));
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            BasePage.dismissProgressDialog();
            showError(EKOSendMoney.this, getResources().getString(R.string.common_error));
        }
    }

    /**
     * An isOtpRequired of 1 opens the OTP dialog; any other value treats the delete as finished
     * and takes recipientList as the beneficiaries that remain. Exceptions are only printed, so
     * the screen is left as it was.
     */
    @Override
    public void handleDeleteResult(String recipientId,int isOtpRequired,String otpReference,ArrayList<Beneficiary>recipientList) {
        try {
            this.recipientId = recipientId;
            if (isOtpRequired == 1) {
                // The OTP field is prefilled with the otpReference from the delete callback.
                otpInput.setText(otpReference);
                // Re-enables resend, which a successful earlier resend may have disabled.
                resendOtpText.setEnabled(true);
                BottomDialog.Builder builder = new BottomDialog.Builder(this);
                builder.setTitle("Delete Beneficiary OTP");
                builder.setContent(AppConfig.getDialogMessage());
                builder.setCancelable(false);
                builder.setCustomView(otpView);
                otpDialog = builder.build();
                otpDialog.show();
            } else {
                showSuccess(EKOSendMoney.this, "Beneficiary Deleted Successfully");
                // A null list and an empty list are handled alike: the shared list is emptied and
                // the no-records text is shown.
                if (recipientList != null && recipientList.size() > 0) {
                // Refresh the list
                EKOMTSend.recipientList.clear();
                // The shared list is cleared and refilled rather than replaced, so other code that
                // holds EKOMTSend.recipientList sees the new contents.
                EKOMTSend.recipientList.addAll(recipientList);
                beneficiaryAdapter.clearList();
                // The adapter is handed the shared list itself, not a copy.
                beneficiaryAdapter.setList(EKOMTSend.recipientList);
                noRecordsText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                }else {
                    EKOMTSend.recipientList.clear();
                    noRecordsText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the shared list as the "Beneficiary" extra with RESULT_OK when it is not empty;
     * otherwise it returns RESULT_CANCELED, so the caller can tell that every beneficiary was
     * removed.
     */
    @Override
    public void onBackPressed() {
        // Create an Intent to pass data back to the calling activity
        if (EKOMTSend.recipientList.size()>0) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("Beneficiary", EKOMTSend.recipientList);
            setResult(RESULT_OK, resultIntent); // Set result code and data
        } else {
            setResult(RESULT_CANCELED); // Set result to canceled
        }
        // setResult runs before finish so that the result is delivered to the calling activity.
        finish(); // Close the activity
        super.onBackPressed();
    }


    /**
     * Sets up the list or the empty state, then inflates the OTP view and wires its cancel, submit
     * and resend actions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_recycler_view);
        recyclerView = findViewById(R.id.recycler_view_recycler_view);
        noRecordsText = findViewById(R.id.nofound);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is only created when the shared list already has entries at startup;
        // otherwise just the no-records text is shown.
        if (EKOMTSend.recipientList!=null && EKOMTSend.recipientList.size()>0) {
            beneficiaryAdapter = new BeneficiaryAdapter(EKOSendMoney.this);
            recyclerView.setAdapter(beneficiaryAdapter);
            beneficiaryAdapter.setList(EKOMTSend.recipientList);
            beneficiaryAdapter.initList();
            beneficiaryAdapter.initActions();
            noRecordsText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        else {
            noRecordsText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        // Supplies the sender mobile number read by the resend listener.
        sessionPrefs = new SendPreferences(EKOSendMoney.this);
        try {
            LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent because it is attached later as the bottom dialog's custom
            // view.
            otpView = layoutInflater.inflate(R.layout.eko_otp_custom_layout, null);
            Button cancelOTPAuth = otpView.findViewById(R.id.bottomDialog_cancel);
            Button submitOTPAuth = otpView.findViewById(R.id.bottomDialog_submit);
            otpInput = otpView.findViewById(R.id.benOTP);
            resendOtpText = otpView.findViewById(R.id.resendOTPTxt);
            // Cancel sends no request; it clears the field and closes the dialog, and recipientId
            // keeps its value.
            cancelOTPAuth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    otpInput.setText("");
                    otpDialog.dismiss();
                }
            });

            submitOTPAuth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BasePage basePage = new BasePage();
                    SendPreferences sendPrefs = new SendPreferences(EKOSendMoney.this);
                    String otp = otpInput.getText().toString();
                    // An empty OTP is rejected here, before the progress dialog is shown.
                    if (otp.isEmpty() ||otp.equals("")) {
                        new EKOBasePage().showError(EKOSendMoney.this, "Kindly Enter OTP");
                        return;
                    }
                    BasePage.showProgressDialog(EKOSendMoney.this);
                    // The body carries the sender mobile from preferences (empty if none is
                    // stored), the stored recipientId and the typed OTP, and is then wrapped in a
                    // SOAP envelope for EKO_SubmitDROTP.
                    String soaprequest = MrRequestBuilder.buildCmOtpRequest("EDROTP",
                            sendPrefs.readString(SendPreferences.senderMobKey, ""), recipientId, otp);
                    soaprequest = basePage.buildSoapRequest(soaprequest, "EKO_SubmitDROTP");
                    ANRequest.PostRequestBuilder requestBuilder = AndroidNetworking
                            .post(AppConfig.getBaseUrl() + "Service.asmx");

                    requestBuilder.setContentType("application/soap+xml");
                    requestBuilder.addByteBody(soaprequest.getBytes());
                    requestBuilder.setTag("EKO_SubmitDROTP");

                    requestBuilder.setPriority(Priority.HIGH);
                    requestBuilder.build().getAsString(new StringRequestListener() {
                        @Override
                        public void onError(ANError error) {
                            // As in sendSoapRequest, code 0 means no HTTP response came back, so
                            // only the detail is logged.
                            if (error.getErrorCode() != 0) {
                                Log.d(tag, "onError errorCode : " + error.getErrorCode());
                                Log.d(tag, "onError errorBody : " + error.getErrorBody());
                                Log.d(tag, "onError errorDetail : " + error.getErrorDetail());
                            } else {
                                Log.d(tag, "onError errorDetail : " + error.getErrorDetail());

                            }
                            BasePage.dismissProgressDialog();
                            new EKOBasePage().showError(EKOSendMoney.this, getResources().getString(R.string.common_error));
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.d(tag, response);
                            if (!response.isEmpty()) {
                                try {
                                    // The progress dialog is closed before parsing starts, so the
                                    // catch below only has to show the error.
                                    BasePage.dismissProgressDialog();
                                    // Cuts the JSON out of the SOAP reply in the same way as
                                    // sendSoapRequest.
                                    String jsonString = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                    JSONObject json = new JSONObject(jsonString);
                                    Log.d(tag, "" + json);
                                    json = json.getJSONObject("MRRESP");
                                    String status = json.getInt("STCODE") + "";
                                    // A non-zero STCODE shows STMSG as the error and leaves the
                                    // OTP dialog open, so the user can correct the OTP and submit
                                    // again.
                                    if (!status.equals("0")) {
                                        new EKOBasePage().showError(EKOSendMoney.this, json.getString("STMSG"));
                                    } else {
                                        ArrayList<Beneficiary> recipientList = new ArrayList<>();
                                        // On success STMSG holds the remaining beneficiaries, as
                                        // an array or as a single object; any other type leaves
                                        // recipientList empty, and the screen then shows the
                                        // no-records state.
                                        Object stmsgObject = json.get("STMSG");
                                        if (stmsgObject instanceof JSONArray) {
                                            // If STMSG is an array
                                            JSONArray jsonArray = json.getJSONArray("STMSG");
                                            // Each element becomes a Beneficiary; a missing key or
                                            // a non-numeric OVS or IIS throws into the catch, and
                                            // the shared list and the dialog stay unchanged.
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                Beneficiary beneficiary = new Beneficiary();
                                                beneficiary.setRecipientNo(jsonObject.getString("RNO"));
                                                beneficiary.setRecipientId(jsonObject.getString("RID"));
                                                beneficiary.setRecipientName(jsonObject.getString("RNM"));
                                                beneficiary.setRecipientMobile(jsonObject.getString("RMNO"));
                                                beneficiary.setBankName(jsonObject.getString("RBNM"));
                                                beneficiary.setBankId(jsonObject.getString("RBID"));
                                                beneficiary.setIfsc(jsonObject.getString("RIFSC"));
                                                beneficiary.setAccountNo(jsonObject.getString("RACNO"));
                                                beneficiary.setOvs(jsonObject.getInt("OVS"));
                                                beneficiary.setIis(jsonObject.getInt("IIS"));

                                                recipientList.add(beneficiary);
                                            }
                                        } else if (stmsgObject instanceof JSONObject) {
                                            // If STMSG is a single object
                                            JSONObject jsonObject = json.getJSONObject("STMSG");
                                            Beneficiary beneficiary = new Beneficiary();
                                            beneficiary.setRecipientNo(jsonObject.getString("RNO"));
                                            beneficiary.setRecipientId(jsonObject.getString("RID"));
                                            beneficiary.setRecipientName(jsonObject.getString("RNM"));
                                            beneficiary.setRecipientMobile(jsonObject.getString("RMNO"));
                                            beneficiary.setBankName(jsonObject.getString("RBNM"));
                                            beneficiary.setBankId(jsonObject.getString("RBID"));
                                            beneficiary.setIfsc(jsonObject.getString("RIFSC"));
                                            beneficiary.setAccountNo(jsonObject.getString("RACNO"));
                                            beneficiary.setOvs(jsonObject.getInt("OVS"));
                                            beneficiary.setIis(jsonObject.getInt("IIS"));

                                            recipientList.add(beneficiary);
                                        }
                                        // The dialog is only dismissed after the whole reply has
                                        // parsed without error.
                                        otpInput.setText("");
                                        otpDialog.dismiss();
                                        otpInput.setText("");
                                        showSuccess(EKOSendMoney.this,"Beneficiary Deleted Successfully");
                                        // Refilling the shared list in place means onBackPressed
                                        // later returns the list as it stands after this delete.
                                        EKOMTSend.recipientList.clear();
                                        EKOMTSend.recipientList.addAll(recipientList);
                                        if (recipientList.size() > 0) {
                                            noRecordsText.setVisibility(View.GONE); // Hide No Records View
                                            beneficiaryAdapter.clearList(); // Clear existing data
                                            // Here the adapter receives the local list built from
                                            // the reply, whereas handleDeleteResult gives it the
                                            // shared list.
                                            beneficiaryAdapter.setList(recipientList); // Update adapter with new list
                                            beneficiaryAdapter.refreshList(); // Refresh the adapter
                                            recyclerView.setVisibility(View.VISIBLE); // Show RecyclerView
                                        } else {
                                            // Two entries deleted down to zero gives an empty
                                            // reply list, so the empty-state text replaces the
                                            // RecyclerView.
                                            noRecordsText.setVisibility(View.VISIBLE); // Show No Records View
                                            recyclerView.setVisibility(View.GONE); // Hide RecyclerView
                                        }

                                    }

                                }  catch (Exception ex) {
                                    ex.printStackTrace();
                                    new EKOBasePage().showError(EKOSendMoney.this, getResources().getString(R.string.common_error));
                                }
                            } else {
                                BasePage.dismissProgressDialog();
                                new EKOBasePage().showError(EKOSendMoney.this, getResources().getString(R.string.common_error));
                            }
                        }
                    });

                }
            });
            // Resend asks for a new OTP for the current recipientId, using the sender mobile from
            // sessionPrefs; sendSoapRequest handles the reply and disables this link when STCODE
            // is 0.
            resendOtpText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BasePage.showProgressDialog(EKOSendMoney.this);
                    String soaprequest = MrRequestBuilder.buildCmRnoCheckRequest("ERDROTP",
                            sessionPrefs.readString(SendPreferences.senderMobKey, ""), recipientId);
                    soaprequest = basePage.buildSoapRequest(soaprequest, "EKO_ResendDROTP");
                    // The SOAP method name is also used as the request tag inside sendSoapRequest.
                    sendSoapRequest(soaprequest, "EKO_ResendDROTP");
                }
            });

        } catch (Exception ex) {
            // Any exception while wiring the OTP view is printed and a common error is shown; the
            // list setup above has already taken effect.
            ex.printStackTrace();
            new EKOBasePage().showError(EKOSendMoney.this, getResources().getString(R.string.common_error));
        }
    }
}
