/*
 * Runs the sender-lookup screen of a money-transfer flow. Typing a ten-digit sender mobile number
 * triggers a SOAP customer-login call, and its JSON reply decides whether to show the sender's
 * details and beneficiaries, ask for a customer OTP, or open registration. Every call posts a SOAP
 * envelope built by BasePage.buildSoapRequest to the configured base URL, then cuts the embedded
 * JSON object out of the reply text. otpState lets the automatic lookup fire only while it is 0.
 * Results from the add-recipient and registration screens clear the shared recipientList and
 * repeat the lookup so the list is rebuilt.
 */
package com.solritra.ekomoneytransfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import com.norvalia.BasePage;
import com.norvalia.RequestCodes;
import com.norvalia.MrRequestBuilder;
import com.norvalia.common.AppConfig;
import com.solritra.ekomoneytransfer.listener.BeneficiaryListener;
import com.solritra.ekomoneytransfer.model.Beneficiary;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that owns the sender form, the OTP step and the sender-detail panel, switching their
 * visibility as each server reply arrives; the BeneficiaryListener callback is implemented but
 * left empty.
 */
public class EKOMTSend extends EKOBasePage implements BeneficiaryListener {

    /**
     * Package-private and hidden until a lookup asks for an OTP; it then submits the OTP typed
     * into senderOtpInput.
     */
    Button submitButton;
    private EditText senderMobileInput, senderOtpInput;
    private LinearLayout senderInputLayout, senderDetailLayout, sendMoneyLayout, addBeneficiaryLayout;
    private TextView senderNameView, senderMobileView, senderLimitView, senderUsedView, senderCurrView, senderStatusView, noFoundView, resendOtpView;
    /**
     * Instance used only to build SOAP envelopes; the progress-dialog helpers are called
     * statically on BasePage.
     */
    private BasePage basePage;
    /**
     * Holds the sender details saved by checkCustomerLogin; the OTP submit later reads the saved
     * sender name from here.
     */
    private SendPreferences senderPrefs;
    // 0 = not checked yet, 1 = customer logged in, 2 = waiting for customer OTP
    private int otpState = 0;
    private String logTag = EKOMTSend.class.getSimpleName();
    /**
     * Public and static, so the list outlives this instance and other classes can reach it.
     * onCreate replaces it with a new empty list, and each lookup appends to it, which is why
     * onActivityResult clears it before repeating a lookup.
     */
    public static ArrayList<Beneficiary> recipientList;
    /**
     * Set to "1" after a recipient is added successfully, so the next lookup that yields
     * recipients opens EKOSendMoney straight away.
     */
    private String pendingSendMoney = "0";
    /**
     * True until a lookup shows sender details; while true, onCreateOptionsMenu hides every menu
     * item.
     */
    private boolean hideMenuItems = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eko_mt_sendmoney);

        senderMobileInput = findViewById(R.id.senderMob);
        senderInputLayout = findViewById(R.id.senderInputLayout);
        senderDetailLayout = findViewById(R.id.senderDetailLayout);
        submitButton = findViewById(R.id.button4);
        sendMoneyLayout = findViewById(R.id.llsendmoney);
        addBeneficiaryLayout = findViewById(R.id.lladdbeneficiary);

        senderNameView = findViewById(R.id.sender_name);
        senderMobileView = findViewById(R.id.sender_mobile);
        senderLimitView = findViewById(R.id.sender_limit);
        senderUsedView = findViewById(R.id.sender_used);
        senderCurrView = findViewById(R.id.sender_curr);
        senderStatusView = findViewById(R.id.sender_status);
        noFoundView = findViewById(R.id.nofound);
        senderOtpInput = findViewById(R.id.senderOTP);
        resendOtpView = findViewById(R.id.resendOTPTxt);
        basePage = new BasePage();
        senderPrefs = new SendPreferences(this);
        recipientList = new ArrayList<>();

        // Opens EKOAddRecipient for a result; a RESULT_OK reply is handled in onActivityResult
        // under ADD_RECIPIENT_REQUEST.
        addBeneficiaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent recepientIntent = new Intent(EKOMTSend.this, EKOAddRecipient.class);
                startActivityForResult(recepientIntent, RequestCodes.ADD_RECIPIENT_REQUEST);
            }
        });
        // Opens EKOSendMoney without waiting for a result.
        sendMoneyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent senderIntent = new Intent(EKOMTSend.this, EKOSendMoney.class);
                startActivity(senderIntent);
            }
        });
        senderMobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, but a lookup starts only when the text is exactly 10
                // characters long and otpState is 0. For example, typing the tenth digit starts
                // it, while an eleventh digit (length 11) does not. After a successful lookup
                // otpState is 1 or 2, so editing the number does not start another lookup.
                if (senderMobileInput.getText().toString().length() == 10) {
                    String senderMobile = senderMobileInput.getText().toString();
                    if (senderMobile.isEmpty() || senderMobile.equals("")) {
                        showErrorMessage(EKOMTSend.this, "Kindly Provide Sender Mobile No.");
                    } else {
                        if (otpState == 0) {
                            checkCustomerLogin(senderMobile);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting needs both a 10-character mobile number and a non-empty OTP; each
                // missing input gets its own error message.
                if (senderMobileInput.getText().toString().length() == 10) {
                    String senderMobile = senderMobileInput.getText().toString();
                    if (senderMobile.isEmpty() || senderMobile.equals("")) {
                        showErrorMessage(EKOMTSend.this, "Kindly Provide Sender Mobile No.");
                    } else {
                        if (senderOtpInput.getText().toString().length() != 0) {
                            // The request combines the typed OTP, the typed mobile number and the
                            // sender name saved by the earlier lookup, or "" if no name has been
                            // saved.
                            String ekoSubmitOtprequest = MrRequestBuilder.buildEscOtpRequest(senderOtpInput.getText().toString(), senderMobileInput.getText().toString(), senderPrefs.readString(SendPreferences.senderNameKey, ""));
                            String soapRequest = basePage.buildSoapRequest(ekoSubmitOtprequest, "EKO_SubmitCOTP");
                            ANRequest.PostRequestBuilder request = AndroidNetworking.post(AppConfig.getBaseUrl() + "Service.asmx");
                            request.setContentType("application/soap+xml");
                            request.addByteBody(soapRequest.getBytes());
                            request.setTag("EKO_SubmitCOTP");
                            request.setPriority(Priority.HIGH);
                            request.build().getAsString(new StringRequestListener() {
                                @Override
                                public void onError(ANError networkError) {
                                    // A non-zero error code means the server sent a response, so
                                    // the code and body are logged only in that case; the detail
                                    // is always logged.
                                    if (networkError.getErrorCode() != 0) {
                                        Log.d(logTag, "onError errorCode : " + networkError.getErrorCode());
                                        Log.d(logTag, "onError errorBody : " + networkError.getErrorBody());
                                    }
                                    Log.d(logTag, "onError errorDetail : " + networkError.getErrorDetail());

                                    BasePage.dismissProgressDialog();
                                    showErrorMessage(EKOMTSend.this, getResources().getString(R.string.common_error));

                                }

                                @Override
                                public void onResponse(String response) {
                                    String result;
                                    Log.d(logTag, response);

                                    if (!response.isEmpty()) {
                                        try {
                                            BasePage.dismissProgressDialog();
                                            // The JSON runs from the first "{" to the last "}"
                                            // inclusive. For a reply such as
                                            // <Result>{"MRRESP":{...}}</Result> the substring is
                                            // the whole object. If no "{" is present, indexOf
                                            // gives -1 and endIndex gives 0, so substring throws
                                            // and the catch shows the common error.
                                            int beginIndex = response.indexOf("{");
                                            int endIndex = response.lastIndexOf("}") + 1;
                                            result = response.substring(beginIndex, endIndex);

                                            JSONObject object = new JSONObject(result);
                                            JSONObject response_msg = object.getJSONObject("MRRESP");
                                            int stcode = response_msg.getInt("STCODE");
                                            // STCODE 0 means the OTP was accepted. The OTP widgets
                                            // are hidden and the lookup is run again so the
                                            // verified sender's details and recipients load.
                                            if (stcode == 0) {
                                                showSuccessMessage(EKOMTSend.this, response_msg.getString("STMSG"));
                                                senderOtpInput.setVisibility(View.GONE);
                                                resendOtpView.setVisibility(View.GONE);
                                                submitButton.setVisibility(View.GONE);
                                                checkCustomerLogin(senderMobileInput.getText().toString());
                                            } else {
                                                showErrorMessage(EKOMTSend.this, response_msg.getString("STMSG"));
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            showErrorMessage(EKOMTSend.this, getResources().getString(R.string.common_error));
                                            BasePage.dismissProgressDialog();
                                        }
                                    }
                                }
                            });

                        } else {
                            showErrorMessage(EKOMTSend.this, "Kindly Provide OTP");
                        }
                    }
                } else {
                    showErrorMessage(EKOMTSend.this, "Kindly Provide Sender Mobile No.");
                }
            }
        });
        // Requests a new customer OTP for the typed number through sendSoapRequest, which fills
        // the OTP field with the reply.
        resendOtpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ekoResnedOtprequest = MrRequestBuilder.buildCmOnlyRequest("ERCOTP", senderMobileInput.getText().toString());
                String soapRequest = basePage.buildSoapRequest(ekoResnedOtprequest, "EKO_ResendCOTP");
                sendSoapRequest(soapRequest, "EKO_ResendCOTP");

            }
        });
    }

    /**
     * Shows a progress dialog and posts an ECSL request for the given number, then branches on
     * STCODE: 0 loads the sender, 2 opens EKORegistration, and any other value shows STMSG and
     * restores the input form. Every branch, every parse failure, an empty reply and a network
     * error all dismiss the dialog. The failure paths also reset otpState to 0 so the next
     * ten-digit edit retries.
     */
    private void checkCustomerLogin(final String senderMobileNumber) {
        BasePage.showProgressDialog(EKOMTSend.this);
        String ekoCustLogin_request = MrRequestBuilder.buildCmOnlyRequest("ECSL", senderMobileNumber);
        String soapRequest = basePage.buildSoapRequest(ekoCustLogin_request, "EKO_CustomerLogin");
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(AppConfig.getBaseUrl() + "service.asmx");
        request.setContentType("application/soap+xml");
        request.addByteBody(soapRequest.getBytes());
        request.setTag("EKO_CustomerLogin");
        request.setPriority(Priority.HIGH);
        request.build().getAsString(new StringRequestListener() {
            @Override
            public void onError(ANError networkError) {
                if (networkError.getErrorCode() != 0) {
                    Log.d(logTag, "onError errorCode : " + networkError.getErrorCode());
                    Log.d(logTag, "onError errorBody : " + networkError.getErrorBody());
                }
                Log.d(logTag, "onError errorDetail : " + networkError.getErrorDetail());
                showErrorMessage(EKOMTSend.this, getResources().getString(R.string.common_error));
                // Back to 0 so the text watcher can start the lookup again.
                otpState = 0;
                BasePage.dismissProgressDialog();
            }

            @Override
            public void onResponse(String response) {
                String result;

                if (!response.isEmpty()) {
                    try {
                        // the JSON payload is wrapped inside the SOAP envelope
                        int beginIndex = response.indexOf("{");
                        int endIndex = response.lastIndexOf("}") + 1;
                        result = response.substring(beginIndex, endIndex);

                        JSONObject object = new JSONObject(result);
                        Log.d(logTag,""+object);
                        JSONObject responseJsonObject = object.getJSONObject("MRRESP");
                        int requestStCode = responseJsonObject.getInt("STCODE");
                        if (requestStCode == 0) {
                            // Set to 1 first; it becomes 2 below when the customer still needs OTP
                            // verification.
                            otpState = 1;
                            // Hides the soft keyboard from whichever view has focus;
                            // getCurrentFocus can return null, so the check avoids using a missing
                            // window token.
                            View view = EKOMTSend.this.getCurrentFocus();
                            if (view != null) {
                                InputMethodManager imm = (InputMethodManager) EKOMTSend.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                            JSONObject response_msg = responseJsonObject.getJSONObject("STMSG");
                            // The sender details are saved before CST is checked, so the name is
                            // already stored when the OTP submit reads it.
                            senderPrefs.saveSenderDetails(response_msg.getInt("CNO"), response_msg.getString("CMNO"), response_msg.getString("CNM"), response_msg.getString("LIMIT"), response_msg.getString("RVC"), 1, 1, 1, response_msg.getString("LOGID"));
                            int stcode = response_msg.getInt("CST");
                            // CST 1 shows the OTP field, resend link and submit button, sets
                            // otpState to 2, shows CSTD as a message and immediately requests an
                            // OTP. Any other CST fills the detail views and loads recipients
                            // instead.
                            if (stcode == 1) {
                                senderOtpInput.setVisibility(View.VISIBLE);
                                resendOtpView.setVisibility(View.VISIBLE);
                                submitButton.setVisibility(View.VISIBLE);
                                otpState = 2;
                                showErrorMessage(EKOMTSend.this, response_msg.getString("CSTD"));
                                String ekoResnedOtprequest = MrRequestBuilder.buildCmOnlyRequest("ERCOTP", senderMobileInput.getText().toString());
                                String soapRequest = basePage.buildSoapRequest(ekoResnedOtprequest, "EKO_ResendCOTP");
                                sendSoapRequest(soapRequest, "EKO_ResendCOTP");

                            } else {
                                senderNameView.setText(response_msg.getString("CNM"));
                                senderMobileView.setText(response_msg.getString("CMNO"));
                                senderLimitView.setText(response_msg.getString("LIMIT"));
                                senderUsedView.setText(response_msg.getString("USED"));
                                senderCurrView.setText(response_msg.getString("CURR"));
                                senderStatusView.setText(response_msg.getString("CSTD"));
                                // RECP may be an array, a single object or absent. Each entry is
                                // mapped to a Beneficiary from the same ten keys and appended, so
                                // one recipient object gives one list entry. A RECP of any other
                                // type adds nothing.
                                if (response_msg.has("RECP")) {
                                    Object recpObject = response_msg.get("RECP");
                                    if (recpObject instanceof JSONArray) {
                                        JSONArray recipientsArray = response_msg.getJSONArray("RECP");
                                        for (int i = 0; i < recipientsArray.length(); i++) {
                                            JSONObject jsonObject = recipientsArray.getJSONObject(i);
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
                                    } else if (recpObject instanceof JSONObject) {
                                        JSONObject jsonObject = response_msg.getJSONObject("RECP");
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
                                    // This check runs only when RECP was present. An empty result
                                    // gives a toast; otherwise pendingSendMoney decides whether to
                                    // jump to EKOSendMoney.
                                    if (recipientList == null || recipientList.size() <= 0) {
                                        Toast.makeText(EKOMTSend.this, "Beneficiay List Not Found ", Toast.LENGTH_LONG).show();
                                    } else {
                                        if (pendingSendMoney.equals("1")) {
                                            Intent recepientIntent = new Intent(EKOMTSend.this, EKOSendMoney.class);
                                            startActivity(recepientIntent);
                                        }
                                    }
                                }
                                // Clearing the flag and calling invalidateOptionsMenu makes
                                // onCreateOptionsMenu run again with the items left visible.
                                hideMenuItems = false;
                                EKOMTSend.this.invalidateOptionsMenu();
                                senderInputLayout.setVisibility(View.GONE);
                                senderDetailLayout.setVisibility(View.VISIBLE);
                            }

                        } else if (requestStCode == 2) {
                            // Passes the looked-up number as the "mobno" extra; a RESULT_OK reply
                            // under REGISTRATION_REQUEST reruns the lookup.
                            Intent intent = new Intent(EKOMTSend.this, EKORegistration.class);
                            intent.putExtra("mobno", senderMobileNumber);
                            EKOMTSend.this.startActivityForResult(intent, RequestCodes.REGISTRATION_REQUEST);
                        } else {
                            // In this branch STMSG is read as a plain string, while in the STCODE
                            // 0 branch it is an object.
                            showErrorMessage(EKOMTSend.this, responseJsonObject.getString("STMSG"));
                            senderInputLayout.setVisibility(View.VISIBLE);
                            senderDetailLayout.setVisibility(View.GONE);
                        }
                        BasePage.dismissProgressDialog();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        showErrorMessage(EKOMTSend.this, getResources().getString(R.string.common_error));
                        otpState = 0;
                        BasePage.dismissProgressDialog();
                    }
                } else {
                    showErrorMessage(EKOMTSend.this, getResources().getString(R.string.common_error));
                    otpState = 0;
                    BasePage.dismissProgressDialog();
                }
            }
        });
    }

    /**
     * Posts a prebuilt SOAP envelope, tagged with the given method name, and treats the reply as
     * an OTP response. STCODE 0 disables noFoundView and enables the resend link. Whatever the
     * STCODE, the OTP field gets the reply's OTP value and STMSG is shown as a toast. The outer
     * catch covers failures while building or queuing the request.
     */
    private void sendSoapRequest(String soapRequest, String method) {
        try {
            ANRequest.PostRequestBuilder request = AndroidNetworking.post(AppConfig.getBaseUrl() + "Service.asmx");
            request.setContentType("application/soap+xml");
            request.addByteBody(soapRequest.getBytes());
            request.setTag(method);
            request.setPriority(Priority.HIGH);
            request.build().getAsString(new StringRequestListener() {
                @Override
                public void onError(ANError networkError) {
                    if (networkError.getErrorCode() != 0) {
                        Log.d(logTag, "onError errorCode : " + networkError.getErrorCode());
                        Log.d(logTag, "onError errorBody : " + networkError.getErrorBody());
                    }
                    Log.d(logTag, "onError errorDetail : " + networkError.getErrorDetail());
                    BasePage.dismissProgressDialog();
                    showErrorMessage(EKOMTSend.this, getResources().getString(R.string.common_error));
                }

                @Override
                public void onResponse(String response) {
                    String result;
                    Log.d(logTag, response);

                    if (!response.isEmpty()) {
                        try {
                            BasePage.dismissProgressDialog();
                            int beginIndex = response.indexOf("{");
                            int endIndex = response.lastIndexOf("}") + 1;
                            result = response.substring(beginIndex, endIndex);

                            JSONObject object = new JSONObject(result);
                            Log.d(logTag,""+object);
                            JSONObject response_message = object.getJSONObject("MRRESP");
                            int stcode = response_message.getInt("STCODE");
                            if (stcode == 0) {
                                if (noFoundView != null)
                                    noFoundView.setEnabled(false);
                                resendOtpView.setEnabled(true);
                            }
                            // Defaults to "", so the OTP field is cleared when the reply carries
                            // no OTP key.
                            String otp = "";
                            if (response_message.has("OTP"))
                                otp = response_message.getString("OTP");
                            senderOtpInput.setText(otp);
                            Toast.makeText(EKOMTSend.this, response_message.getString("STMSG"), Toast.LENGTH_LONG).show();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            BasePage.dismissProgressDialog();
                            showErrorMessage(EKOMTSend.this, getResources().getString(R.string.common_error));
                        }
                    }
                }
            });
        } catch (Exception ex) {
            BasePage.dismissProgressDialog();
            ex.printStackTrace();
            showErrorMessage(EKOMTSend.this, getResources().getString(R.string.common_error));

        }
    }

    /**
     * Handles a RESULT_OK from either child screen by clearing recipientList and then calling
     * checkCustomerLogin directly, without the otpState gate; clearing first stops the lookup's
     * appends from duplicating entries. Other result codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCodes.REGISTRATION_REQUEST) {
            if (resultCode == RESULT_OK) {
                recipientList.clear();
                checkCustomerLogin(senderMobileInput.getText().toString());
            }
        } else if (requestCode == RequestCodes.ADD_RECIPIENT_REQUEST) {
            if (resultCode == RESULT_OK) {
                recipientList.clear();
                // Makes the reload below forward to EKOSendMoney once recipients are present.
                pendingSendMoney = "1";
                checkCustomerLogin(senderMobileInput.getText().toString());
            }
        }
    }

    /**
     * Does nothing here; the recipient list is built in checkCustomerLogin instead.
     */
    @Override
    public void onRecipientListReady(String customerMob, int recipientCount, String customerName, ArrayList<Beneficiary> beneficiaries) {

    }

    /**
     * Replaces the default back behaviour by starting the activity whose action is the package
     * name plus ".HomePage", with backpage=home and a slide animation.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getPackageName() + ".HomePage");
        intent.putExtra("backpage", "home");
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * Inflates the menu and hides every item while hideMenuItems is true. Returning true keeps the
     * menu available once the items become visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.npp_add_menu, menu);
        if (hideMenuItems) {
            for (int i = 0; i < menu.size(); i++)
                menu.getItem(i).setVisible(false);
        }
        return true;
    }

    /**
     * The add-beneficiary item does the same as tapping addBeneficiaryLayout. Returning true
     * reports every selection as handled, including ids this method does not check.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_add_beneficiary) {
            Intent recepientIntent = new Intent(EKOMTSend.this, EKOAddRecipient.class);
            startActivityForResult(recepientIntent, RequestCodes.ADD_RECIPIENT_REQUEST);
        }
        return true;
    }
}
