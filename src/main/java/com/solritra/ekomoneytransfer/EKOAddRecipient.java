/*
 * An Android screen for adding a beneficiary for the sender whose mobile number is stored in
 * SendPreferences. The bank autocomplete is filled from a local database table, or from the server
 * when that table has no rows. Picking a bank sets bankId, the IFSC field and whether the verify
 * button is enabled. Verify posts the account details and fills in the returned name. Submit posts
 * the add request; the OK button on its success dialog opens an OTP bottom sheet, whose submit
 * posts the typed OTP and whose resend link asks for a new one. Every call posts a SOAP envelope
 * to Service.asmx, cuts a JSON object out of the reply text and reads MRRESP, taking the success
 * path only when STCODE is 0.
 */
package com.solritra.ekomoneytransfer;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeSuccessDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

import cn.refactor.kmpautotextview.KMPAutoComplTextView;

import com.github.javiersantos.bottomdialogs.BottomDialog;

import com.norvalia.BasePage;
import com.norvalia.HelperLib.DbConstants;
import com.norvalia.MrRequestBuilder;
import com.norvalia.common.AppConfig;
import com.solritra.ekomoneytransfer.database.DbHelper;
import com.solritra.ekomoneytransfer.model.BankItem;
import com.solritra.ekomoneytransfer.model.Beneficiary;

import okhttp3.OkHttpClient;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * showError and showSuccess are called without a qualifier and are not declared here, so they come
 * from EKOBasePage or one of its ancestors. Progress dialogs and the network check use static
 * BasePage methods instead.
 */
public class EKOAddRecipient extends EKOBasePage {

    /**
     * Log tag shared by every Log.d call in this screen, including those inside the anonymous
     * request listeners.
     */
    private String tag = EKOAddRecipient.class.getSimpleName();
    /**
     * Autocomplete whose suggestions are bankNames. Its popup listener maps the chosen name back
     * to a BankItem in bankList, which is where bankId comes from.
     */
    private KMPAutoComplTextView bankInput;
    private EditText accountNo, ifsc, recipientName, mobileInput, otpInput;
    private TextView verifyButton, chargeText, updateBankText, resendOtpText;
    private Button submitButton;
    private BottomDialog otpDialog;
    private View otpView;
    /**
     * Kept as a field rather than a local, because loadBankList later checks it for null. It is
     * non-null only when the query in onCreate returned a cursor, and in that case loadBankList
     * clears the stored table before saving the new list.
     */
    Cursor bankCursor;
    /**
     * Stays 0 until a bank is picked from the popup. Both verify and submit treat 0 as "no bank
     * chosen", even when the bank text field is not empty.
     */
    private int bankId;
    /**
     * Built in the same loop as bankNames, in the same order, by both the database load and the
     * server load; each list is cleared together with the other before a reload.
     */
    private ArrayList<BankItem> bankList;
    /**
     * Filled from the STMSG part of a successful add reply and a successful OTP reply. Each of
     * those replies replaces the contents, so the list only holds the latest server list.
     * onBackPressed hands it back to the caller.
     */
    private ArrayList<Beneficiary> beneficiaries;
    private ArrayList<String> bankNames;
    /**
     * Instance used only for buildSoapRequest; every other BasePage helper in this screen is
     * called statically.
     */
    private BasePage basePage;
    /**
     * Null until an add request succeeds, which is the only place it is assigned. Both the OTP
     * submit and the OTP resend requests send it.
     */
    private String otpReference;
    /**
     * Source of the sender mobile number used in every request, and of the verify charge shown on
     * screen.
     */
    SendPreferences session;

    /**
     * Views are looked up first, the bank list is loaded, the OTP sheet is built, and only then
     * are the click listeners attached. Because of that order, every listener can rely on the
     * lists, session and otpDialog fields already being assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eko_addrecepients);
        bankInput = findViewById(R.id.autoCompleteBank);
        // The bank field gets focus first, since a bank must be chosen before verify or submit
        // will go past their first checks.
        bankInput.requestFocus();

        accountNo = findViewById(R.id.acno);
        ifsc = findViewById(R.id.ifsc);
        recipientName = findViewById(R.id.rec_name);
        mobileInput = findViewById(R.id.rec_mobno);
        verifyButton = findViewById(R.id.btnVerify);
        submitButton = findViewById(R.id.btnSubmit);

        chargeText = findViewById(R.id.txt_verifycharge);

        updateBankText = findViewById(R.id.updateBank);

        bankList = new ArrayList<>();
        // The lists are created before the bank load below, because the cursor loop and
        // loadBankList both add to them directly.
        basePage = new BasePage();
        beneficiaries = new ArrayList<>();
        bankNames = new ArrayList<>();


        session = new SendPreferences(this);

        // The charge is read from the session as text and shown after the fixed label. If the key
        // is missing, the default "" is used, so only the label appears.
        String verifychargeString = "A/c Verify Charge Rs. " +
                session.readString(SendPreferences.verifyChargeKey, "");
        chargeText.setText(verifychargeString);


        // This helper is closed in the finally block after the cursor load. loadBankList opens its
        // own DbHelper and does not use this one.
        DbHelper db = new DbHelper(this);


        // The recipient mobile field starts with the sender's own number. The user can change it
        // before verifying or submitting.
        mobileInput.setText(session.readString(SendPreferences.senderMobKey, ""));

        try {

            // These names must match the getColumnIndex lookups in the loop below, because each
            // value is read by column name and not by position.
            String[] cols = new String[]{
                    "BankID",
                    "BankName",
                    "IFSCStatus",
                    "ACC_VER"};
            // Load bank list from stored database
            bankCursor = db.queryBankList(DbConstants.BANK_TABLE, cols,
                    null, null, "BankID ASC");


            // A cursor with at least one row fills both lists from the stored table. Otherwise
            // loadBankList fetches from the server, and the autocomplete has no suggestions until
            // that asynchronous reply arrives.
            if (bankCursor != null && bankCursor.getCount() > 0) {
                if (bankCursor.moveToFirst()) {
                    do {

                        BankItem bankItem = new BankItem();

                        // BankID and ACC_VER are read as ints, and BankName and IFSCStatus as
                        // strings. These are the same BankItem fields that loadBankList fills from
                        // the server keys BKID, VERIFICATION, BKNM and MIFSC.
                        bankItem.setBankId(bankCursor.getInt(bankCursor.getColumnIndex("BankID")));

                        bankItem.setBankName(bankCursor.getString(bankCursor.getColumnIndex(
                                "BankName")));

                        bankItem.setIfscCode(bankCursor.getString(bankCursor.getColumnIndex(
                                "IFSCStatus")));

                        bankItem.setAccVerification(bankCursor.getInt(bankCursor.getColumnIndex(
                                "ACC_VER")));

                        bankList.add(bankItem);
                        // The name is added to bankNames in the same step as the BankItem, so
                        // index i of both lists always refers to the same bank.
                        bankNames.add(bankCursor.getString(bankCursor.getColumnIndex(
                                "BankName")));
                    } while (bankCursor.moveToNext());
                }
                // Suggestions are set only after the whole cursor has been read, so the popup
                // never shows a partial list.
                bankInput.setDatas(bankNames);
            } else {
                loadBankList();
            }
            bankCursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close();
        }




        // The whole list is scanned without a break, so if two banks share a name, the last match
        // decides. For example, picking the third name copies that item's id into bankId and its
        // stored IFSC value into the IFSC field, and sets the verify button from its verification
        // flag.
        bankInput.setOnPopupItemClickListener(new KMPAutoComplTextView.OnPopupItemClickListener() {
            @Override
            public void onPopupItemClick(CharSequence c, int pos) {
                // An empty bankList skips the scan, which leaves bankId and the IFSC field as they
                // were.
                if (bankList.size() > 0) {
                    for (int i = 0; i < bankList.size(); i++) {
                        if (bankList.get(i).getBankName().equals(c)) {
                            bankId = bankList.get(i).getBankId();
                            ifsc.setText(bankList.get(i).getIfscCode());
                            // A verification flag of 0 disables the verify button. Any other value
                            // enables it, so picking another bank can turn it back on.
                            if (bankList.get(i).getAccVerification() == 0) {
                                verifyButton.setEnabled(false);
                            } else {
                                verifyButton.setEnabled(true);
                            }

                        }
                    }
                }
            }


        });


        // The OTP sheet is built once here and reused. The add-success dialog shows it again each
        // time, so the typed text must be cleared by whichever path closes it.
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    LAYOUT_INFLATER_SERVICE);
            // The layout is inflated with no parent, because it becomes the bottom dialog's custom
            // view and not part of this activity's layout.
            otpView = inflater.inflate(R.layout.eko_otp_custom_layout, null);
            Button bottomCancel = otpView.findViewById(R.id.bottomDialog_cancel);
            Button bottomSubmit = otpView.findViewById(R.id.bottomDialog_submit);
            otpInput = otpView.findViewById(R.id.benOTP);

            resendOtpText = otpView.findViewById(R.id.resendOTPTxt);
            // Because the sheet is not cancelable, it can only be closed by its own buttons or by
            // the success path of the OTP reply.
            otpDialog = new BottomDialog.Builder(this).setTitle("Add Beneficiary OTP").setCancelable(false).setCustomView(otpView).build();

            bottomCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The typed OTP is cleared before otpDialog.dismiss(), so a later submit never
                    // reuses it.
                    otpInput.setText("");
                    otpDialog.dismiss();

                }
            });

            // Sends the typed OTP to confirm the beneficiary that was just added. It relies on
            // otpReference having been set by a successful submit first.
            bottomSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String otp = otpInput.getText().toString();

                    // An empty OTP shows a prompt and sends nothing, so no progress dialog is left
                    // open.
                    if (!otp.isEmpty() && !otp.equals("")) {

                        BasePage.showProgressDialog(EKOAddRecipient.this);
                        // The request body holds the sender mobile from the session, the stored
                        // otpReference and the typed OTP. It is then wrapped in a SOAP envelope
                        // named after the server method.
                        String postString = MrRequestBuilder.buildCmOtpRequest("EAROTP",
                                session.readString(SendPreferences.senderMobKey, ""),
                                otpReference, otp);


                        String soapRequest = basePage.buildSoapRequest(postString,
                                "EKO_SubmitAROTP");

                        // All requests in this screen post to the same Service.asmx address. Only
                        // the SOAP method name and the tag differ between calls.
                        ANRequest.PostRequestBuilder builder = AndroidNetworking.post(AppConfig.getBaseUrl() + "Service.asmx");
                        builder.setContentType("application/soap+xml")
                                .addByteBody(soapRequest.getBytes())
                                .setTag("EKO_SubmitAROTP").setPriority(Priority.HIGH);

                        // The reply arrives in one of these two callbacks, and both dismiss the
                        // progress dialog shown before the call, on every path.
                        builder.build().getAsString(new StringRequestListener() {
                            @Override
                            public void onError(ANError error) {

                                // The error body is logged only when the error code is non-zero;
                                // with code 0 only the detail is logged. Either way the user sees
                                // the same generic error.
                                if (error.getErrorCode() != 0) {
                                    Log.d(tag, "onError errorCode : " + error.getErrorCode());
                                    Log.d(tag, "onError errorBody : " + error.getErrorBody());
                                    Log.d(tag, "onError errorDetail : " + error.getErrorDetail());
                                } else {
                                    Log.d(tag, "onError errorDetail : " + error.getErrorDetail());
                                }
                                BasePage.dismissProgressDialog();
                                showError(EKOAddRecipient.this, getResources().getString(R.string.common_error));
                            }

                            @Override
                            public void onResponse(String response) {
                                Log.d(tag, response);
                                // An empty body is handled like a failure: the progress dialog is
                                // dismissed and the generic error is shown.
                                if (!response.isEmpty()) {


                                    try {

                                        // The progress dialog is dismissed before parsing, so if
                                        // parsing throws, the catch block only needs to show the
                                        // error.
                                        BasePage.dismissProgressDialog();

                                        // Takes everything from the first "{" to the last "}"
                                        // inclusive, which strips the SOAP wrapper around the
                                        // JSON. For example, "<r>{\"MRRESP\":{...}}</r>" becomes
                                        // "{\"MRRESP\":{...}}". A reply with no braces makes
                                        // substring throw, and that ends in the generic error.
                                        String jsonString = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                        JSONObject jsonObject = new JSONObject(jsonString);



                                        Log.d(tag, "" + jsonObject);

                                        // STCODE 0 takes the success path. Any other code shows
                                        // STMSG as the error text, and the form and the OTP sheet
                                        // stay as they are.
                                        JSONObject responseObj = jsonObject.getJSONObject("MRRESP");
                                        if (responseObj.getInt("STCODE") == 0) {
                                            // The old list is cleared before parsing, so the reply
                                            // replaces it. If STMSG is neither an array nor an
                                            // object, the list stays empty.
                                            beneficiaries.clear();
                                            // STMSG arrives as an array when there are several
                                            // beneficiaries and as a single object when there is
                                            // one. Both shapes are read into the same Beneficiary
                                            // fields.
                                            Object stmsgObject = responseObj.get("STMSG");

                                            if (stmsgObject instanceof JSONArray) {
                                                JSONArray stmsg = responseObj.getJSONArray("STMSG");
                                                for (int i = 0; i < stmsg.length(); i++) {
                                                    JSONObject childData = stmsg.getJSONObject(i);
                                                    Beneficiary beneficiary = new Beneficiary();
                                                    // Each key is read with getString or getInt, which
                                                    // throw when a key is missing. One bad entry sends
                                                    // control to the catch, and the beneficiaries
                                                    // already added are kept.
                                                    beneficiary.setRno(childData.getString("RNO"));
                                                    beneficiary.setRid(childData.getString("RID"));
                                                    beneficiary.setRnm(childData.getString("RNM"));
                                                    beneficiary.setRmno(childData.getString("RMNO"));
                                                    beneficiary.setRbnm(childData.getString("RBNM"));
                                                    beneficiary.setRbid(childData.getString("RBID"));
                                                    beneficiary.setRifsc(childData.getString("RIFSC"));
                                                    beneficiary.setRacno(childData.getString("RACNO"));
                                                    beneficiary.setOvs(childData.getInt("OVS"));
                                                    beneficiary.setIis(childData.getInt("IIS"));
                                                    beneficiaries.add(beneficiary);
                                                }

                                            } else if (stmsgObject instanceof JSONObject) {
                                                JSONObject stmsg = responseObj.getJSONObject("STMSG");
                                                Beneficiary beneficiary = new Beneficiary();
                                                beneficiary.setRno(stmsg.getString("RNO"));
                                                beneficiary.setRid(stmsg.getString("RID"));
                                                beneficiary.setRnm(stmsg.getString("RNM"));
                                                beneficiary.setRmno(stmsg.getString("RMNO"));
                                                beneficiary.setRbnm(stmsg.getString("RBNM"));
                                                beneficiary.setRbid(stmsg.getString("RBID"));
                                                beneficiary.setRifsc(stmsg.getString("RIFSC"));
                                                beneficiary.setRacno(stmsg.getString("RACNO"));
                                                beneficiary.setOvs(stmsg.getInt("OVS"));
                                                beneficiary.setIis(stmsg.getInt("IIS"));
                                                beneficiaries.add(beneficiary);
                                            }


                                            // The form is cleared and otpDialog.dismiss() is called
                                            // before the success dialog appears, in the same order
                                            // the cancel button uses.
                                            bankInput.setText("");
                                            // All fields are emptied, including the
                                            // sender-prefilled mobile field, but bankId keeps its
                                            // last value.
                                            accountNo.setText("");
                                            ifsc.setText("");
                                            mobileInput.setText("");
                                            recipientName.setText("");
                                            otpInput.setText("");
                                            otpDialog.dismiss();

                                            AwesomeSuccessDialog successDialog = new AwesomeSuccessDialog(EKOAddRecipient.this);
                                            successDialog.setTitle(AppConfig.getAppName());
                                            successDialog.setMessage("Beneficiary added successfully");
                                            successDialog.setColoredCircle(R.color.dialogSuccessBackgroundColor);
                                            successDialog.setDialogIconAndColor(R.drawable.ic_success, R.color.white);
                                            successDialog.setCancelable(false);
                                            successDialog.setPositiveButtonText(getString(R.string.dialog_ok_button));
                                            successDialog.setPositiveButtonbackgroundColor(R.color.dialogSuccessBackgroundColor);
                                            successDialog.setPositiveButtonTextColor(R.color.white);
                                            // OK sets RESULT_OK with no Intent data and closes the
                                            // screen, so the beneficiary list is not passed back
                                            // on this path.
                                            successDialog.setPositiveButtonClick(new Closure() {
                                                @Override
                                                public void exec() {
                                                    setResult(RESULT_OK);
                                                    finish();
                                                }
                                            });
                                            successDialog.show();
                                        } else {
                                            // On a non-zero code, STMSG is read as the message
                                            // text shown to the user.
                                            showError(EKOAddRecipient.this, responseObj.getString("STMSG"));
                                        }


                                    } catch (Exception ex) {
                                        // Parse and key errors end here. The progress dialog was
                                        // already dismissed, so the generic error is all that is
                                        // needed.
                                        ex.printStackTrace();
                                        showError(EKOAddRecipient.this, getResources().getString(R.string.common_error));
                                    }


                                } else {
                                    BasePage.dismissProgressDialog();
                                    showError(EKOAddRecipient.this, getResources().getString(R.string.common_error));
                                }
                            }
                        });

                    } else {
                        showError(EKOAddRecipient.this, "Kindly Enter OTP");
                    }

                }
            });

            // Asks the server to send the OTP again, using the same sender mobile and otpReference
            // as the OTP submit.
            resendOtpText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    BasePage.showProgressDialog(EKOAddRecipient.this);
                    String postString = MrRequestBuilder.buildCmRnoCheckRequest("ERAROTP",
                            session.readString(SendPreferences.senderMobKey, ""),
                            otpReference);
                    String soapRequest = basePage.buildSoapRequest(postString,
                            "EKO_ResendAROTP");

                    ANRequest.PostRequestBuilder builder = AndroidNetworking.post(AppConfig.getBaseUrl() + "Service.asmx");
                    builder.setContentType("application/soap+xml")
                            .addByteBody(soapRequest.getBytes())
                            .setTag("EKO_ResendAROTP").setPriority(Priority.HIGH);

                    builder.build().getAsString(new StringRequestListener() {
                        @Override
                        public void onError(ANError error) {

                            if (error.getErrorCode() != 0) {
                                Log.d(tag, "onError errorCode : " + error.getErrorCode());
                                Log.d(tag, "onError errorBody : " + error.getErrorBody());
                                Log.d(tag, "onError errorDetail : " + error.getErrorDetail());
                            } else {
                                Log.d(tag, "onError errorDetail : " + error.getErrorDetail());
                            }
                            BasePage.dismissProgressDialog();
                            showError(EKOAddRecipient.this, getResources().getString(R.string.common_error));
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.d(tag, response);
                            if (!response.isEmpty()) {


                                try {

                                    BasePage.dismissProgressDialog();

                                    String jsonString = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                    JSONObject jsonObject = new JSONObject(jsonString);



                                    Log.d(tag, "" + jsonObject);

                                    JSONObject responseObj = jsonObject.getJSONObject("MRRESP");
                                    if (responseObj.getInt("STCODE") == 0) {
                                        // After one successful resend the link is disabled, and
                                        // nothing in this screen enables it again.
                                        resendOtpText.setEnabled(false);
                                    }
                                    // The server message is shown as a toast whatever STCODE is,
                                    // so failures are reported the same way as success.
                                    Toast.makeText(EKOAddRecipient.this, responseObj.getString("STMSG"), Toast.LENGTH_LONG).show();


                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    showError(EKOAddRecipient.this, getResources().getString(R.string.common_error));
                                }


                            } else {
                                BasePage.dismissProgressDialog();
                                showError(EKOAddRecipient.this, getResources().getString(R.string.common_error));
                            }
                        }
                    });

                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
            showError(this, getResources().getString(R.string.common_error));
        }


        // Lets the user reload banks from the server even when the stored table already has rows.
        updateBankText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBankList();
            }
        });

        // Checks run in this order: bank text, bankId, account number, mobile, IFSC. Only the
        // first failing check is reported, and focus moves to its field. The recipient name is not
        // required here, because a successful reply fills it in.
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String accNo = accountNo.getText().toString();
                String ifscCode = ifsc.getText().toString();
                String rname = recipientName.getText().toString();
                String mobno = mobileInput.getText().toString();
                // The bank text and bankId are both checked: text typed by hand without picking
                // from the popup leaves bankId at 0 and fails the second check.
                if (bankInput.getText().toString().isEmpty()) {
                    showError(EKOAddRecipient.this, getResources().getString(R.string.plsselectbank));
                    bankInput.requestFocus();
                } else if (bankId == 0) {
                    showError(EKOAddRecipient.this, getResources().getString(R.string.plsselectbank));
                    bankInput.requestFocus();
                } else if (accNo.length() <= 0) {
                    showError(EKOAddRecipient.this, "Please Enter Account No");
                    accountNo.requestFocus();
                } else if (mobno.length() > 0 && (mobno.length() != 10)) {
                    showError(EKOAddRecipient.this, "Please Enter Recepient Mobile No");
                    mobileInput.requestFocus();
                } else if (ifscCode.length() <= 0) {
                    showError(EKOAddRecipient.this, "Please Enter IFSC Code");
                    ifsc.requestFocus();
                } else {
                    try {
                        // When there is no network, the click does nothing further and shows no
                        // message.
                        if (BasePage.isNetworkConnected(EKOAddRecipient.this)) {
                            BasePage.showProgressDialog(EKOAddRecipient.this);
                            // The body holds, in this order: sender mobile, the typed name (which
                            // may be empty), bankId, account number, IFSC and the recipient
                            // mobile.
                            String postString = MrRequestBuilder.buildBankAccountRequest("EVR",
                                    session.readString(SendPreferences.senderMobKey, ""),
                                    rname, bankId, accNo, ifscCode, mobno);
                            String soapRequest = basePage.buildSoapRequest(postString,
                                    "EKO_VerifyRecipient");


                            // Verification can take long, so this request gets its own client with longer timeouts
                            OkHttpClient.Builder okhttpclientbuilder = new OkHttpClient().newBuilder();
                            // 3 * 60 gives 180 seconds for each of connect, read and write, set
                            // separately.
                            okhttpclientbuilder.connectTimeout(3 * 60, TimeUnit.SECONDS);
                            okhttpclientbuilder.readTimeout(3 * 60, TimeUnit.SECONDS);
                            okhttpclientbuilder.writeTimeout(3 * 60, TimeUnit.SECONDS);
                            OkHttpClient okHttpClient = okhttpclientbuilder.build();

                            // setOkHttpClient below attaches the long-timeout client to this one
                            // request; the other calls in this screen do not set a client.
                            ANRequest.PostRequestBuilder builder = AndroidNetworking.post(AppConfig.getBaseUrl() + "Service.asmx");
                            builder.setContentType("application/soap+xml")
                                    .addByteBody(soapRequest.getBytes())
                                    .setTag("EKO_VerifyRecipient")
                                    .setOkHttpClient(okHttpClient)
                                    .setPriority(Priority.HIGH);

                            builder.build().getAsString(new StringRequestListener() {
                                @Override
                                public void onError(ANError error) {

                                    if (error.getErrorCode() != 0) {
                                        Log.d(tag, "onError errorCode : " + error.getErrorCode());
                                        Log.d(tag, "onError errorBody : " + error.getErrorBody());
                                        Log.d(tag, "onError errorDetail : " + error.getErrorDetail());
                                    } else {
                                        Log.d(tag, "onError errorDetail : " + error.getErrorDetail());
                                    }
                                    BasePage.dismissProgressDialog();
                                    showError(EKOAddRecipient.this,
                                            getResources().getString(R.string.common_error));
                                }

                                @Override
                                public void onResponse(String response) {
                                    Log.d(tag, response);
                                    if (!response.isEmpty()) {


                                        try {

                                            BasePage.dismissProgressDialog();

                                            String jsonString = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                            JSONObject jsonObject = new JSONObject(jsonString);



                                            Log.d(tag, "" + jsonObject);

                                            JSONObject responseObj = jsonObject.getJSONObject("MRRESP");
                                            // On success the server message is shown, and the name
                                            // field is replaced with RNM. The IFSC field is
                                            // overwritten only when the reply has an IFSC key with
                                            // a non-empty value, so the bank's stored IFSC is kept
                                            // otherwise.
                                            if (responseObj.getInt("STCODE") == 0) {
                                                showSuccess(EKOAddRecipient.this,
                                                        responseObj.getString("STMSG"));
                                                recipientName.setText(responseObj.getString("RNM"));

                                                if (responseObj.has("IFSC")) {
                                                    if (!responseObj.getString("IFSC").equals(""))
                                                        ifsc.setText(responseObj.getString("IFSC"));
                                                }

                                            } else {
                                                // On a non-zero code the typed fields are left
                                                // untouched, so the user can correct them and verify
                                                // again.
                                                showError(EKOAddRecipient.this, responseObj.getString("STMSG"));
                                            }


                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            // Dismissing again here covers the path where the
                                            // exception happens before the first dismiss.
                                            BasePage.dismissProgressDialog();
                                            showError(EKOAddRecipient.this, getResources().getString(R.string.common_error));
                                        }


                                    } else {
                                        BasePage.dismissProgressDialog();
                                        showError(EKOAddRecipient.this, getResources().getString(R.string.common_error));
                                    }
                                }
                            });

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                }

            }
        });

        // Uses the same checks as verify, plus two stricter ones: the recipient name is required,
        // and the mobile must be exactly 10 characters, so an empty mobile that verify accepts is
        // rejected here.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String accNo = accountNo.getText().toString();
                String ifscCode = ifsc.getText().toString();
                String rname = recipientName.getText().toString();
                String mobno = mobileInput.getText().toString();
                if (bankInput.getText().toString().isEmpty()) {
                    showError(EKOAddRecipient.this, getResources().getString(R.string.plsselectbank));
                    bankInput.requestFocus();
                } else if (bankId == 0) {
                    showError(EKOAddRecipient.this, getResources().getString(R.string.plsselectbank));
                    bankInput.requestFocus();
                } else if (accNo.length() <= 0) {
                    showError(EKOAddRecipient.this, "Please Enter Account No");
                    accountNo.requestFocus();
                } else if (rname.length() <= 0) {
                    showError(EKOAddRecipient.this, "Please Enter Recepient Name");
                    recipientName.requestFocus();
                } else if (!(mobno.length() == 10)) {
                    showError(EKOAddRecipient.this, "Please Enter Recepient Mobile No");
                    mobileInput.requestFocus();
                } else if (ifscCode.length() <= 0) {
                    showError(EKOAddRecipient.this, "Please Enter IFSC Code");
                    ifsc.requestFocus();
                } else {
                    try {
                        // As in verify, with no network the click ends silently after validation.
                        if (BasePage.isNetworkConnected(EKOAddRecipient.this)) {
                            BasePage.showProgressDialog(EKOAddRecipient.this);
                            // Field order differs from the verify request: bankId comes before the
                            // account number, the name follows the IFSC, and a final 0 is passed.
                            String postString = MrRequestBuilder.buildBankAccountAddRequest("EAR",
                                    session.readString(SendPreferences.senderMobKey, ""),
                                    bankId, accNo, ifscCode, rname, mobno, 0);
                            String soapRequest = basePage.buildSoapRequest(postString,
                                    "EKO_AddRecipient");


                            ANRequest.PostRequestBuilder builder = AndroidNetworking.post(AppConfig.getBaseUrl() + "Service.asmx");
                            builder.setContentType("application/soap+xml")
                                    .addByteBody(soapRequest.getBytes())
                                    .setTag("EKO_AddRecipient").setPriority(Priority.HIGH);

                            builder.build().getAsString(new StringRequestListener() {
                                @Override
                                public void onError(ANError error) {

                                    if (error.getErrorCode() != 0) {
                                        Log.d(tag, "onError errorCode : " + error.getErrorCode());
                                        Log.d(tag, "onError errorBody : " + error.getErrorBody());
                                        Log.d(tag, "onError errorDetail : " + error.getErrorDetail());
                                    } else {
                                        Log.d(tag, "onError errorDetail : " + error.getErrorDetail());
                                    }
                                    BasePage.dismissProgressDialog();
                                    showError(EKOAddRecipient.this, getResources().getString(R.string.common_error));
                                }

                                @Override
                                public void onResponse(String response) {
                                    Log.d(tag, response);
                                    if (!response.isEmpty()) {


                                        try {

                                            BasePage.dismissProgressDialog();

                                            String jsonString = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                            JSONObject jsonObject = new JSONObject(jsonString);



                                            Log.d(tag, "" + jsonObject);

                                            JSONObject responseObj = jsonObject.getJSONObject("MRRESP");
                                            if (responseObj.getInt("STCODE") == 0) {

                                                // Set before the beneficiary list is parsed, so the
                                                // OTP sheet opened from the success dialog always
                                                // has a value to send even if parsing then throws.
                                                otpReference = "0";


                                                // Parsed the same way as in the OTP reply: the list
                                                // is replaced with STMSG as an array or as a single
                                                // object.
                                                beneficiaries.clear();
                                                Object stmsgObject = responseObj.get("STMSG");

                                                if (stmsgObject instanceof JSONArray) {
                                                    JSONArray stmsg = responseObj.getJSONArray("STMSG");
                                                    for (int i = 0; i < stmsg.length(); i++) {
                                                        JSONObject childData = stmsg.getJSONObject(i);
                                                        Beneficiary beneficiary = new Beneficiary();
                                                        beneficiary.setRno(childData.getString("RNO"));
                                                        beneficiary.setRid(childData.getString("RID"));
                                                        beneficiary.setRnm(childData.getString("RNM"));
                                                        beneficiary.setRmno(childData.getString("RMNO"));
                                                        beneficiary.setRbnm(childData.getString("RBNM"));
                                                        beneficiary.setRbid(childData.getString("RBID"));
                                                        beneficiary.setRifsc(childData.getString("RIFSC"));
                                                        beneficiary.setRacno(childData.getString("RACNO"));
                                                        beneficiary.setOvs(childData.getInt("OVS"));
                                                        beneficiary.setIis(childData.getInt("IIS"));
                                                        beneficiaries.add(beneficiary);
                                                    }

                                                } else if (stmsgObject instanceof JSONObject) {
                                                    JSONObject stmsg = responseObj.getJSONObject("STMSG");
                                                    Beneficiary beneficiary = new Beneficiary();
                                                    beneficiary.setRno(stmsg.getString("RNO"));
                                                    beneficiary.setRid(stmsg.getString("RID"));
                                                    beneficiary.setRnm(stmsg.getString("RNM"));
                                                    beneficiary.setRmno(stmsg.getString("RMNO"));
                                                    beneficiary.setRbnm(stmsg.getString("RBNM"));
                                                    beneficiary.setRbid(stmsg.getString("RBID"));
                                                    beneficiary.setRifsc(stmsg.getString("RIFSC"));
                                                    beneficiary.setRacno(stmsg.getString("RACNO"));
                                                    beneficiary.setOvs(stmsg.getInt("OVS"));
                                                    beneficiary.setIis(stmsg.getInt("IIS"));
                                                    beneficiaries.add(beneficiary);
                                                }



                                                // The form is cleared here, but the OTP sheet is
                                                // only shown later, from the success dialog's OK
                                                // button.
                                                bankInput.setText("");
                                                accountNo.setText("");
                                                ifsc.setText("");
                                                mobileInput.setText("");
                                                recipientName.setText("");
                                                // The OTP text is also cleared so the sheet opens
                                                // blank when the OK button shows it.
                                                otpInput.setText("");


                                                AwesomeSuccessDialog successDialog = new AwesomeSuccessDialog(EKOAddRecipient.this);
                                                successDialog.setTitle(AppConfig.getAppName());
                                                successDialog.setMessage("Beneficiary added successfully");
                                                successDialog.setColoredCircle(R.color.dialogSuccessBackgroundColor);
                                                successDialog.setDialogIconAndColor(R.drawable.ic_success, R.color.white);
                                                successDialog.setCancelable(false);
                                                successDialog.setPositiveButtonText(getString(R.string.dialog_ok_button));
                                                successDialog.setPositiveButtonbackgroundColor(R.color.dialogSuccessBackgroundColor);
                                                successDialog.setPositiveButtonTextColor(R.color.white);
                                                // The new beneficiary is then confirmed with the
                                                // OTP sent to the sender.
                                                successDialog.setPositiveButtonClick(new Closure() {
                                                    @Override
                                                    public void exec() {
                                                        // Opens the sheet built in onCreate. Its submit then
                                                        // sends the typed OTP with the otpReference set
                                                        // above.
                                                        otpDialog.show();
                                                    }
                                                });
                                                successDialog.show();

                                            } else {
                                                // A failed add leaves the form filled and does not
                                                // open the OTP sheet.
                                                showError(EKOAddRecipient.this, responseObj.getString("STMSG"));
                                            }


                                        } catch (Exception ex) {
                                            // The progress dialog was dismissed before parsing, so
                                            // only the generic error is shown here.
                                            ex.printStackTrace();
                                            showError(EKOAddRecipient.this, getResources().getString(R.string.common_error));
                                        }


                                    } else {
                                        BasePage.dismissProgressDialog();
                                        showError(EKOAddRecipient.this, getResources().getString(R.string.common_error));
                                    }
                                }
                            });

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                }

            }
        });

    }


    /**
     * Back press is the only path that returns the beneficiary list to the caller. A non-empty
     * list is sent with RESULT_OK under the "Beneficiary" extra, and an empty one gives
     * RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        if (beneficiaries.size() > 0) {
            Intent intent = new Intent();
            // The ArrayList is passed through putExtra, so Beneficiary objects must be
            // serializable for the Intent to carry them.
            intent.putExtra("Beneficiary", beneficiaries);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        // finish is called before the superclass handler, so the result set above is already in
        // place when the screen closes.
        finish();
        super.onBackPressed();


    }


    // Fetches the bank list from the server and replaces the stored copy
    private void loadBankList() {
        // This helper is closed in the finally block of the reply handler.
        DbHelper db = new DbHelper(this);

        // Without a network connection nothing is sent and no message is shown, so the
        // autocomplete keeps its current suggestions.
        if (BasePage.isNetworkConnected(this)) {
            BasePage.showProgressDialog(EKOAddRecipient.this);
            // The request carries no data beyond its command text, unlike the other calls, which
            // add the sender mobile.
            String postString = MrRequestBuilder.buildSimpleRequest("EGBL");
            String soapRequest = basePage.buildSoapRequest(postString,
                    "EKO_GetBankList");

            ANRequest.PostRequestBuilder builder = AndroidNetworking.post(AppConfig.getBaseUrl() + "Service.asmx");
            builder.setContentType("application/soap+xml")
                    .addByteBody(soapRequest.getBytes())
                    .setTag("EKO_GetBankList").setPriority(Priority.HIGH);

            builder.build().getAsString(new StringRequestListener() {
                @Override
                public void onError(ANError error) {

                    if (error.getErrorCode() != 0) {
                        Log.d(tag, "onError errorCode : " + error.getErrorCode());
                        Log.d(tag, "onError errorBody : " + error.getErrorBody());
                        Log.d(tag, "onError errorDetail : " + error.getErrorDetail());
                    } else {
                        Log.d(tag, "onError errorDetail : " + error.getErrorDetail());
                    }
                    BasePage.dismissProgressDialog();
                    showError(EKOAddRecipient.this, getResources().getString(R.string.common_error));
                }

                @Override
                public void onResponse(String response) {

                    // An empty reply leaves both lists and the stored table unchanged and shows
                    // the generic error.
                    if (!response.isEmpty()) {


                        try {

                            BasePage.dismissProgressDialog();

                            // Same brace-slicing as the other replies: the text from the first "{"
                            // to the last "}" is parsed as JSON.
                            String jsonString = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                            JSONObject jsonObject = new JSONObject(jsonString);



                            Log.d(tag, "" + jsonObject);

                            JSONObject responseObj = jsonObject.getJSONObject("MRRESP");

                            if (responseObj.getInt("STCODE") == 0) {

                                // Both lists are cleared only on STCODE 0, so a failed reload
                                // keeps the previous banks in the autocomplete.
                                bankNames.clear();
                                bankList.clear();
                                // STMSG is read as an array for several banks or as an object for
                                // a single bank; any other type leaves both lists empty, and that
                                // empty list is still saved.
                                Object stmsgObject = responseObj.get("STMSG");

                                if (stmsgObject instanceof JSONArray) {


                                    JSONArray stmsg = responseObj.getJSONArray("STMSG");


                                    for (int i = 0; i < stmsg.length(); i++) {

                                        JSONObject childData = stmsg.getJSONObject(i);

                                        BankItem bankItem = new BankItem();

                                        // Server keys are mapped onto the same BankItem fields
                                        // that the database columns fill in onCreate, so saved
                                        // rows can be read back by that loop.
                                        bankItem.setBankId(childData.getInt("BKID"));

                                        bankItem.setBankName(childData.getString("BKNM"));

                                        bankItem.setIfscCode(childData.getString("MIFSC"));

                                        bankItem.setAccVerification(childData.getInt("VERIFICATION"));


                                        bankList.add(bankItem);
                                        // The name is added in the same step as the item, keeping
                                        // index i of bankNames and bankList aligned.
                                        bankNames.add(childData.getString("BKNM"));

                                    }
                                } else if (stmsgObject instanceof JSONObject) {
                                    JSONObject stmsg = responseObj.getJSONObject("STMSG");
                                    BankItem bankItem = new BankItem();

                                    bankItem.setBankId(stmsg.getInt("BKID"));

                                    bankItem.setBankName(stmsg.getString("BKNM"));


                                    bankItem.setIfscCode(stmsg.getString("MIFSC"));

                                    bankItem.setAccVerification(stmsg.getInt("VERIFICATION"));

                                    bankList.add(bankItem);
                                    bankNames.add(stmsg.getString("BKNM"));
                                }


                                // The stored table is cleared only when onCreate's query returned
                                // a cursor, and only then is the whole new bankList saved. If any
                                // key is missing, an exception skips both steps and the table is
                                // left as it was.
                                if (bankCursor != null) {
                                    db.clearBankList(DbConstants.BANK_TABLE);
                                }

                                db.saveBankList(DbConstants.BANK_TABLE,
                                        bankList);

                                // The autocomplete gets the new names only after they have been
                                // saved. A bank picked before the reload keeps its bankId until
                                // another popup pick.
                                bankInput.setDatas(bankNames);

                            } else {
                                // On a non-zero code the server message is shown, and the old
                                // lists and table stay in place.
                                showError(EKOAddRecipient.this, responseObj.getString("STMSG"));
                            }


                        } catch (Exception ex) {
                            ex.printStackTrace();
                            showError(EKOAddRecipient.this, getResources().getString(R.string.common_error));
                        } finally {
                            // Runs after both success and exceptions, so the DbHelper opened at
                            // the start of this method is closed once the reply has been handled.
                            db.close();
                        }


                    } else {
                        BasePage.dismissProgressDialog();
                        showError(EKOAddRecipient.this, getResources().getString(R.string.common_error));
                    }
                }
            });

        }

    }

}
