/*
 * Runs a sender enrollment screen: a form collects mobile number, name, address, pincode, city and
 * state, and an OTP step confirms it. onCreate fills the state spinner from local storage, builds
 * one OTP bottom dialog for reuse, and wires the buttons. Register checks the fields and posts a
 * SOAP enrollment request; when it succeeds, the success dialog's OK button opens the OTP dialog,
 * whose submit posts the OTP and finishes with RESULT_OK, while its resend link asks for a new
 * OTP. All three replies are read the same way, by cutting out the JSON between the first '{' and
 * the last '}' and checking MRRESP.STCODE. The mobileNumber field carries the number from the
 * register step into the OTP and resend calls.
 */
package com.solritra.ekomoneytransfer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeDialogBuilder;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeSuccessDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;
import com.github.javiersantos.bottomdialogs.BottomDialog;

import com.norvalia.BasePage;
import com.norvalia.HelperLib.DbConstants;
import com.norvalia.MrRequestBuilder;
import com.norvalia.adapter.StateListAdapter;
import com.norvalia.common.AppConfig;
import com.norvalia.beans.StateItem;
import com.norvalia.model.UserSession;
import com.solritra.ekomoneytransfer.model.Beneficiary;

import java.util.ArrayList;

import org.json.JSONObject;

public class EKORegistration extends EKOBasePage {
    private EditText mobileInput;
    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText address1Input;
    private EditText address2Input;
    private EditText address3Input;
    private EditText pincodeInput;
    private EditText cityInput;
    private Spinner stateSpinner;
    Button registerButton;
    Button cancelButton;

    /**
     * Built once in onCreate, shown only from the enrollment success dialog, and closed by its
     * cancel button or by a successful OTP submit.
     */
    private BottomDialog otpDialog;

    private int pendingStatus;

    private View otpView;
    private EditText otpInput;
    private TextView resendOtpText;

    /**
     * A plain instance used for getStateList and buildSoapRequest; the progress-dialog and network
     * helpers are called statically on BasePage instead.
     */
    private BasePage basePage;

    /**
     * Created empty in onCreate; onBackPressed sends it back as the "Beneficiary" extra only when
     * it has entries.
     */
    private ArrayList<Beneficiary> beneficiaries;
    private ArrayList<StateItem> states;

    private String logTag = EKORegistration.class.getSimpleName();

    /**
     * Starts as the "mobno" intent extra and is replaced by the typed number when register is
     * tapped, so OTP submit and resend always send the number from the last register attempt.
     */
    String mobileNumber = "";


    @Override
    public void onBackPressed() {
        // Any entries mean RESULT_OK with the list attached; an empty list means RESULT_CANCELED
        // with no data.
        if (beneficiaries.size() > 0) {
            Intent intent = new Intent();
            intent.putExtra("Beneficiary", beneficiaries);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eko_registration_custom_layout);

        // Prefills the mobile field below; the user may edit it before registering.
        mobileNumber = getIntent().getStringExtra("mobno");
        states = new ArrayList<>();

        basePage = new BasePage();

        mobileInput = (EditText) findViewById(R.id.SenderMob);
        firstNameInput = (EditText) findViewById(R.id.SenderFName);
        lastNameInput = (EditText) findViewById(R.id.SenderLName);
        address1Input = (EditText) findViewById(R.id.SenderAddr1);
        address2Input = (EditText) findViewById(R.id.SenderAddr2);
        address3Input = (EditText) findViewById(R.id.SenderAddr3);
        pincodeInput = (EditText) findViewById(R.id.SenderPincode);
        cityInput = (EditText) findViewById(R.id.SenderCity);
        stateSpinner = (Spinner) findViewById(R.id.senderState);
        registerButton = (Button) findViewById(R.id.bottomDialog_register);
        cancelButton = (Button) findViewById(R.id.bottomDialog_cancel);

        beneficiaries = new ArrayList<>();

        // The state list comes from local storage under STATE_TABLE. The adapter and the
        // user-state lookup both work on this list.
        states = basePage.getStateList(this, DbConstants.STATE_TABLE);
        // The adapter wraps the same list the lookup loop below indexes, so a loop index is also a
        // spinner position.
        final StateListAdapter stateAdapter = new StateListAdapter(this, R.layout.listview_raw, states);
        stateAdapter.notifyDataSetChanged();
        stateSpinner.setAdapter(stateAdapter);

        // Selects the first state whose id matches the session's state id and copies its name into
        // the third address line. For example, with ids [5, 9, 12] and a session id of 9, position
        // 1 is selected and the loop stops. If nothing matches, the spinner keeps its default
        // selection and that line stays blank.
        boolean isFound = false;
        for (int i = 0; i < states.size(); i++) {
            if (states.get(i).getStateId() == UserSession.getUserStateId()) {
                address3Input.setText(states.get(i).getStateName());
                stateSpinner.setSelection(i);
                isFound = true;
            }

            if (isFound) {
                break;
            }
        }

        mobileInput.setText(mobileNumber);


        // Any failure while inflating or wiring the OTP dialog shows the generic error; the cancel
        // and register listeners below are set outside this try, so the form still gets wired.
        try {
            LayoutInflater layoutInflater =
                    (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent because BottomDialog takes the view as its custom content.
            otpView = layoutInflater.inflate(R.layout.eko_otp_custom_layout, null);
            Button cancelOTPDialog = (Button) otpView.findViewById(R.id.bottomDialog_cancel);
            Button submitOTPDialog = (Button) otpView.findViewById(R.id.bottomDialog_submit);
            otpInput = (EditText) otpView.findViewById(R.id.benOTP);
            resendOtpText = (TextView) otpView.findViewById(R.id.resendOTPTxt);
            // Not cancelable, so only the cancel button or a successful submit closes it.
            otpDialog = new BottomDialog.Builder(this).setTitle("Sender OTP").setCancelable(false).setCustomView(otpView).build();
            cancelOTPDialog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clears the OTP field so the dialog is blank when enrollment opens it again.
                    otpInput.setText("");
                    otpDialog.dismiss();
                }

            });


            submitOTPDialog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String otp = otpInput.getText().toString();

                    String firstName = firstNameInput.getText().toString();
                    String lastName = lastNameInput.getText().toString();


                    // An empty OTP stops here with a message, and no request is sent.
                    if (otp.isEmpty() || otp.equals("")) {
                        showMessage(EKORegistration.this, "Kindly Enter OTP");
                    } else {
                        BasePage.showProgressDialog(EKORegistration.this);
                        // The name is first and last name joined with no separator, so "A" and "B"
                        // are sent as "AB".
                        String mr = MrRequestBuilder.buildEscOtpRequest(otp, mobileNumber, firstName + lastName);
                        String soapRequest = basePage.buildSoapRequest(mr, "EKO_SubmitCOTP");

                        // Each request in this screen is a POST to the base URL plus
                        // "Service.asmx", with a SOAP body and a tag naming the operation.
                        ANRequest.PostRequestBuilder builder = AndroidNetworking.post(AppConfig.getBaseUrl() + "Service.asmx");

                        builder.setContentType("application/soap+xml");
                        builder.addByteBody(soapRequest.getBytes());
                        builder.setTag("EKO_SubmitCOTP");
                        builder.setPriority(Priority.HIGH);

                        builder.build().getAsString(new StringRequestListener() {
                            @Override
                            public void onError(ANError networkError) {
                                // The code and body are logged only when the error carries a
                                // non-zero code; the detail is logged in every case.
                                if (networkError.getErrorCode() != 0) {
                                    Log.d(logTag, "onError errorCode : " + networkError.getErrorCode());
                                    Log.d(logTag, "onError errorBody : " + networkError.getErrorBody());
                                }
                                Log.d(logTag, "onError errorDetail : " + networkError.getErrorDetail());

                                BasePage.dismissProgressDialog();
                                showMessage(EKORegistration.this, getResources().getString(R.string.common_error));
                            }

                            @Override
                            public void onResponse(String response) {
                                Log.d(logTag, response);
                                // An empty reply closes the progress dialog and shows the generic
                                // error, as an unreadable one does.
                                if (response.isEmpty()) {
                                    BasePage.dismissProgressDialog();
                                    showMessage(EKORegistration.this, getResources().getString(R.string.common_error));
                                } else {

                                    try {
                                        // The progress dialog is closed before parsing, so it also
                                        // closes when parsing throws into the catch below.
                                        BasePage.dismissProgressDialog();

                                        // the JSON payload is embedded in the SOAP response
                                        int startIndex = response.indexOf("{");
                                        int endIndex = response.lastIndexOf("}") + 1;
                                        String jsonString = response.substring(startIndex, endIndex);

                                        JSONObject root = new JSONObject(jsonString);
                                        Log.d(logTag, root + "");

                                        final JSONObject data = root.getJSONObject("MRRESP");
                                        // STCODE 0 counts as success; any other code shows the
                                        // server's STMSG text.
                                        int code = data.getInt("STCODE");

                                        if (code == 0) {
                                            // The OTP dialog is cleared and closed before the
                                            // success dialog appears, so the two never overlap.
                                            otpInput.setText("");
                                            otpDialog.dismiss();

                                            AwesomeDialogBuilder<AwesomeSuccessDialog> builder = new AwesomeSuccessDialog(EKORegistration.this);
                                            builder.setTitle(AppConfig.getAppName());
                                            builder.setMessage(data.getString("STMSG"));
                                            builder.setColoredCircle(R.color.dialogSuccessBackgroundColor);
                                            builder.setDialogIconAndColor(R.drawable.ic_success, R.color.white);
                                            // Because the dialog cannot be cancelled, OK is the
                                            // only way out. OK sets RESULT_OK with no data, unlike
                                            // the back-button path.
                                            builder.setCancelable(false);
                                            ((AwesomeSuccessDialog) builder).setPositiveButtonText(getString(R.string.dialog_ok_button));
                                            ((AwesomeSuccessDialog) builder).setPositiveButtonbackgroundColor(R.color.dialogSuccessBackgroundColor);
                                            ((AwesomeSuccessDialog) builder).setPositiveButtonTextColor(R.color.white);

                                            ((AwesomeSuccessDialog) builder).setPositiveButtonClick(new Closure() {
                                                @Override
                                                public void exec() {
                                                    setResult(RESULT_OK);
                                                    finish();
                                                }
                                            });


                                            builder.show();

                                        } else {
                                            // A rejected OTP keeps the OTP dialog open for another try.
                                            showMessage(EKORegistration.this, data.getString("STMSG"));
                                        }

                                    } catch (Exception ex) {
                                        // A missing MRRESP, STCODE or STMSG key, or malformed
                                        // JSON, lands here as the generic error.
                                        ex.printStackTrace();
                                        showMessage(EKORegistration.this, getResources().getString(R.string.common_error));
                                    }
                                }
                            }

                        });
                    }
                }

            });

            resendOtpText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BasePage.showProgressDialog(EKORegistration.this);
                    // The resend request carries only the operation code and the current
                    // mobileNumber.
                    String mr = MrRequestBuilder.buildCmOnlyRequest("ERCOTP", mobileNumber);
                    String soapRequest = basePage.buildSoapRequest(mr, "EKO_ResendCOTP");

                    ANRequest.PostRequestBuilder builder = AndroidNetworking.post(AppConfig.getBaseUrl() + "Service.asmx");

                    builder.setContentType("application/soap+xml");
                    builder.addByteBody(soapRequest.getBytes());
                    builder.setTag("EKO_ResendCOTP");
                    builder.setPriority(Priority.HIGH);

                    builder.build().getAsString(new StringRequestListener() {
                        @Override
                        public void onError(ANError networkError) {
                            if (networkError.getErrorCode() != 0) {
                                Log.d(logTag, "onError errorCode : " + networkError.getErrorCode());
                                Log.d(logTag, "onError errorBody : " + networkError.getErrorBody());
                            }
                            Log.d(logTag, "onError errorDetail : " + networkError.getErrorDetail());

                            BasePage.dismissProgressDialog();
                            showMessage(EKORegistration.this, getResources().getString(R.string.common_error));
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.d(logTag, response);
                            if (response.isEmpty()) {
                                BasePage.dismissProgressDialog();
                                showMessage(EKORegistration.this, getResources().getString(R.string.common_error));
                            } else {

                                try {
                                    BasePage.dismissProgressDialog();

                                    // the JSON payload is embedded in the SOAP response
                                    int startIndex = response.indexOf("{");
                                    int endIndex = response.lastIndexOf("}") + 1;
                                    String jsonString = response.substring(startIndex, endIndex);

                                    JSONObject root = new JSONObject(jsonString);
                                    Log.d(logTag, root + "");

                                    final JSONObject data = root.getJSONObject("MRRESP");
                                    int code = data.getInt("STCODE");

                                    // After one successful resend the link stays disabled for the
                                    // life of this screen, because the same dialog view is reused.
                                    // The server message is toasted whatever the code.
                                    if (code == 0) {
                                        resendOtpText.setEnabled(false);
                                    }
                                    Toast.makeText(EKORegistration.this, data.getString("STMSG"), Toast.LENGTH_LONG).show();


                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    showMessage(EKORegistration.this, getResources().getString(R.string.common_error));
                                }
                            }
                        }

                    });
                }

            });
        } catch (Exception ex) {
            ex.printStackTrace();
            showMessage(EKORegistration.this, getResources().getString(R.string.common_error));
        }


        // Clears every field, resets the spinner to its first entry and opens EKOMTSend with a
        // slide animation; this screen is not finished.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobileInput.setText("");
                firstNameInput.setText("");
                lastNameInput.setText("");
                address1Input.setText("");
                address2Input.setText("");
                address3Input.setText("");
                pincodeInput.setText("");
                cityInput.setText("");
                stateSpinner.setSelection(0);
                Intent intent = new Intent(EKORegistration.this, EKOMTSend.class);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                pendingStatus = 0;
            }


        });


        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set by the first failed check; that field receives focus after the message is
                // shown.
                View focusView = null;

                String senderFirstName = firstNameInput.getText().toString();
                String senderLastName = lastNameInput.getText().toString();
                String senderAddress1 = address1Input.getText().toString();
                String senderAddress2 = address2Input.getText().toString();
                String senderAddress3 = address3Input.getText().toString();
                String senderPincode = pincodeInput.getText().toString();
                String senderCity = cityInput.getText().toString();
                mobileNumber = mobileInput.getText().toString();

                // The checks stop at the first failure, in this order: mobile present, mobile
                // exactly 10 characters, first name, last name. For example, "98765" fails the
                // length check. Only the length is checked here, not whether the characters are
                // digits.
                if (mobileNumber.isEmpty()) {
                    showMessage(EKORegistration.this, "Kindly Provide Sender Mobile No.");
                    focusView = mobileInput;
                } else if (mobileNumber.length() != 10) {
                    showMessage(EKORegistration.this, "Kindly Provide 10 Digit Sender Mobile No.");
                    focusView = mobileInput;
                } else if (senderFirstName.isEmpty()) {
                    showMessage(EKORegistration.this, "Kindly Provide Sender Name");
                    focusView = firstNameInput;
                } else if (senderLastName.isEmpty()) {
                    showMessage(EKORegistration.this, "Kindly Provide Sender Name");
                    focusView = lastNameInput;
                } else {
                    try {
                        // When no network is detected, the request is skipped and no message is
                        // shown.
                        if (BasePage.isNetworkConnected(EKORegistration.this)) {
                            BasePage.showProgressDialog(EKORegistration.this);
                            String mr = MrRequestBuilder.buildCustomerNumberRequest("ECENR", mobileNumber, senderFirstName, senderLastName, senderAddress1, senderAddress2, senderAddress3, senderPincode, senderCity, "");
                            String soapRequest = basePage.buildSoapRequest(mr, "EKO_CustomerEnroll");

                            ANRequest.PostRequestBuilder builder = AndroidNetworking.post(AppConfig.getBaseUrl() + "Service.asmx");

                            builder.setContentType("application/soap+xml");
                            builder.addByteBody(soapRequest.getBytes());
                            builder.setTag("EKO_CustomerEnroll");
                            builder.setPriority(Priority.HIGH);

                            builder.build().getAsString(new StringRequestListener() {
                                @Override
                                public void onError(ANError networkError) {
                                    if (networkError.getErrorCode() != 0) {
                                        Log.d(logTag, "onError errorCode : " + networkError.getErrorCode());
                                        Log.d(logTag, "onError errorBody : " + networkError.getErrorBody());
                                    }
                                    Log.d(logTag, "onError errorDetail : " + networkError.getErrorDetail());
                                    BasePage.dismissProgressDialog();
                                    showMessage(EKORegistration.this, getResources().getString(R.string.common_error));
                                }

                                @Override
                                public void onResponse(String response) {
                                    Log.d(logTag, response);
                                    if (response.isEmpty()) {
                                        BasePage.dismissProgressDialog();
                                        showMessage(EKORegistration.this, getResources().getString(R.string.common_error));
                                    } else {

                                        try {
                                            BasePage.dismissProgressDialog();

                                            // the JSON payload is embedded in the SOAP response
                                            int startIndex = response.indexOf("{");
                                            int endIndex = response.lastIndexOf("}") + 1;
                                            String jsonString = response.substring(startIndex, endIndex);

                                            JSONObject root = new JSONObject(jsonString);
                                            Log.d(logTag, root + "");

                                            final JSONObject data = root.getJSONObject("MRRESP");
                                            int code = data.getInt("STCODE");

                                            // Only a successful enrollment leads to the OTP step,
                                            // through this dialog's OK button.
                                            if (code == 0) {

                                                AwesomeDialogBuilder<AwesomeSuccessDialog> builder = new AwesomeSuccessDialog(EKORegistration.this);
                                                builder.setTitle(AppConfig.getAppName());
                                                builder.setMessage(data.getString("STMSG"));
                                                builder.setColoredCircle(R.color.dialogSuccessBackgroundColor);
                                                builder.setDialogIconAndColor(R.drawable.ic_success, R.color.white);
                                                builder.setCancelable(false);
                                                ((AwesomeSuccessDialog) builder).setPositiveButtonText(getString(R.string.dialog_ok_button));
                                                ((AwesomeSuccessDialog) builder).setPositiveButtonbackgroundColor(R.color.dialogSuccessBackgroundColor);
                                                ((AwesomeSuccessDialog) builder).setPositiveButtonTextColor(R.color.white);

                                                ((AwesomeSuccessDialog) builder).setPositiveButtonClick(new Closure() {
                                                    @Override
                                                    public void exec() {
                                                        // Opens the dialog built in onCreate. Its OTP submit
                                                        // and resend use mobileNumber, which was set when
                                                        // register was tapped.
                                                        otpDialog.show();
                                                    }
                                                });


                                                builder.show();

                                            } else {
                                                showMessage(EKORegistration.this, data.getString("STMSG"));
                                            }


                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            showMessage(EKORegistration.this, getResources().getString(R.string.common_error));
                                        }
                                    }
                                }

                            });
                        }
                    } catch (Exception ex) {
                        // Exceptions while building or sending the request are only printed here;
                        // no message is shown to the user.
                        ex.printStackTrace();
                    }
                }

                // Focus moves only after a failed check; on the network path focusView is still
                // null.
                if (focusView != null) {
                    focusView.requestFocus();
                }
            }


        });
    }

}
