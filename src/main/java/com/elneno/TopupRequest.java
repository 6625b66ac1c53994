/*
 * Runs a wallet top-up screen with two panels: a request form that sends a SOAP top-up request for
 * a chosen payment mode, amount and recipient, and a QR panel that fetches a UPI payment link with
 * amount limits and opens it in any app that can handle it. onCreate fills the spinners and wires
 * listeners; the payment-mode listener loads the bank or UPI-id list, and the submit button
 * validates, confirms and calls submitTopupRequest. In UPI mode a successful request returns an
 * order id, the user picks a UPI app, launchUpiIntent starts it, and onActivityResult reports its
 * outcome through updateTopupRequest. Shared fields carry state between these steps: bankList
 * stays aligned with the bank spinner, upiLink and the min/max limits come from the QR loaders,
 * and orderId links a request to its later update. Each server reply is read by cutting out the
 * JSON between the first '{' and the last '}' and checking MRRESP.STCODE, where 0 means success.
 */
package com.elneno;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.DbConstants;
import com.norvalia.MrRequestBuilder;
import com.norvalia.asynctask.GetListTask;
import com.norvalia.interfaces.ListCallback;
import com.norvalia.model.BankInfo;
import com.norvalia.model.UserSession;
import com.elneno.adapter.BankAdapter;
import com.elneno.adapter.IconArrayAdapter;
import com.elneno.adapter.StateNameAdapter;
import com.elneno.util.CrashHandler;
import com.elneno.interfaces.HomeListener;
import com.elneno.model.MenuItem2;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for sending a wallet top-up request to the distributor or the company,
 * and for paying a top-up directly through a UPI QR code.
 */
public class TopupRequest extends BaseActivity implements HomeListener {
    /**
     * Log tag for the bank-list request, also passed to buildErrorMessage so its error text can
     * name this screen.
     */
    private static final String TAG = "TopupRequest";

    /**
     * Static, so every instance of this activity shares it; it is rebuilt over the new bankList
     * each time loadBankList gets a successful reply.
     */
    static BankAdapter bankAdapter;
    /**
     * Sent as FN, FI and FT in the top-up request; each payment-mode change and each success reset
     * sets all three back to empty strings.
     */
    static String payerName, fundInfo, fundType;
    /**
     * walletType is the label shown in the confirmation; selectedUpi is the UPI id of the chosen
     * bank entry; orderId is the OID returned by a successful top-up request and is reused as the
     * UPI transaction reference and in the update request.
     */
    String walletType, selectedUpi, orderId;
    DbConstants database;
    /**
     * Payment mode names in spinner order; a name's position here is the position the mode
     * listener and upiModeIndex compare against.
     */
    ArrayList<String> paymentModes;
    /**
     * Entries behind the bank spinner, index for index, so a spinner position can be used directly
     * as an index into this list.
     */
    ArrayList<BankInfo> bankList;
    /**
     * Kept so the radio listener and the reset handlers can put the same payment-mode list back on
     * the spinner.
     */
    static StateNameAdapter paymentAdapter;
    Button submitButton;
    EditText amountInput, remarksInput, referenceNo, smsPinInput,upiAmountInput;
    Spinner spinnerPayMode, bankSpinner,walletSpinner,qrSpinner;
    TextView bankLabel;
    RadioButton distributorRadio, adminRadio;
    LinearLayout uploadLayout,upiLayout, upiPaymentView,topupLayout,buttonUpiLayout,buttonTopupLayout;
    ImageView receiptImage;
    /**
     * Request codes that onActivityResult tells apart: 236 for the receipt picker and 0 for the
     * UPI app; the QR chooser uses the literal 123.
     */
    int imageRequestCode = 236;
    int upiRequestCode = 0;
    /**
     * Stays empty until a QR load succeeds; the pay button does nothing while it is empty.
     */
    String upiLink = "", selectedQrType;
    Cursor paymentModeCursor = null;
    /**
     * requestTo is the recipient shown in the confirmation; submit sets it together with
     * requestTypeCode, which is sent as OT.
     */
    String paymentModeName, requestTo = "Company";
    String accountNo = "";
    String requestTypeCode = "2";
    /**
     * paymentMode is the numeric ID sent as PAYMODE, looked up by mode name; minAmount and
     * maxAmount are the QR limits, both 0 until a QR load succeeds.
     */
    int paymentMode = 1, amountValue=0, bankId = 0, paymentModeId, minAmount=0, maxAmount=0;
    /**
     * Position of the "UPI Transfer" entry; 8 is kept only when no entry has that name.
     */
    private int upiModeIndex = 8;
    boolean isBankRequired;
    ArrayList<MenuItem2> productList;
    IconArrayAdapter productAdapter;
    /**
     * Sent as App in the update request; set when one of the first two apps is picked in
     * showUpiAppPicker, empty before that.
     */
    private String appCode ="";

    /**
     * Each maps a display name to the id at the same index in its paired string array; filled in
     * onCreate.
     */
    HashMap<String, String> walletIdMap;
    HashMap<String, String> qrIdMap;

    /**
     * Closes any progress dialog when the screen goes to the background, so one opened for a
     * request does not stay up.
     */
    @Override
    protected void onPause() {
        super.onPause();
        dismissProgressDialog();
    }

    @Override
    public void onBackPressed() {
        // The screen is finished before the home page starts, so it does not remain in the back
        // stack.
        finish();
        Intent nextScreen = new Intent(this, HomePage.class);
        // CLEAR_TOP brings an existing home page to the front and removes the activities above it
        // instead of stacking a new one.
        nextScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        nextScreen.putExtra("backpage", "home");
        startActivity(nextScreen);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * Required by HomeListener; this screen does nothing on the callback.
     */
    @Override
    public void onCallback() {

    }

    /**
     * Builds the form, loads payment modes from the local table or from the server, and attaches
     * every listener; the spinner selections made here decide which controls are visible first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topup_request);
        // The instanceof check installs the crash handler only once per process, so recreating the
        // activity does not wrap it again.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        setupDrawerAndViews();

        ImageView ibBack = (ImageView)findViewById(R.id.back_img);
        ibBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Starts on wallet 1; the wallet spinner and the wallet-type dialog can change it, and the
        // QR requests send it as WT.
        walletCode = 1;
        database = new DbConstants(this);
        paymentModes = new ArrayList<String>();
        bankList = new ArrayList<BankInfo>();
        walletSpinner = (Spinner) findViewById(R.id.walletOption);
        qrSpinner = (Spinner)findViewById(R.id.spiinnerqr);
        buttonUpiLayout = (LinearLayout)findViewById(R.id.linly_upi);
        buttonTopupLayout= (LinearLayout)findViewById(R.id.linly_topup);
        upiLayout = (LinearLayout)findViewById(R.id.llupi);
        topupLayout = (LinearLayout)findViewById(R.id.lltouprequest);
        spinnerPayMode = (Spinner) findViewById(R.id.paymentOption);
        bankSpinner = (Spinner) findViewById(R.id.bankOption);

        amountInput = (EditText) findViewById(R.id.amount);
        remarksInput = (EditText) findViewById(R.id.remarks);
        submitButton = (Button) findViewById(R.id.buttonSubmit);
        bankLabel = (TextView)findViewById(R.id.txtbankOption);
        distributorRadio = (RadioButton)findViewById(R.id.rd_parent);
        adminRadio = (RadioButton)findViewById(R.id.rd_admin);
        uploadLayout = (LinearLayout)findViewById(R.id.upload_layout);
        smsPinInput = (EditText) findViewById(R.id.et_smspin);
        LinearLayout radioGroupLayout = (LinearLayout)findViewById(R.id.radioGroup);
        receiptImage = (ImageView)findViewById(R.id.receipt_image);
        upiAmountInput = (EditText)findViewById(R.id.et_amount);
        upiPaymentView = (LinearLayout)findViewById(R.id.layout_upi);
        final Button upiPaymentButton = (Button)findViewById(R.id.btnupipayment);
        // Storage permissions are requested with code 1 only when hasPermissions reports that one
        // of them is missing.
        String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE"};
        int permsRequestCode = 1;
        if (!hasPermissions(this, perms))
            ActivityCompat.requestPermissions(this, perms, permsRequestCode);
        referenceNo = (EditText) findViewById(R.id.RefNo);

        // Rows of the local payment-mode table; read into the lists below and closed straight
        // after.
        paymentModeCursor = database.getAllRows(DbConstants.PAYMENT_MODE_TABLE);

        // show the SMS pin field only when the pin is enabled for the user
        if (UserSession.isSmsPinEnabled()) {
            smsPinInput.setVisibility(View.VISIBLE);
        } else {
            smsPinInput.setVisibility(View.GONE);
        }


        upiPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent();
                String upiAmount = "";
                // Checks run in the order QR, wallet, amount, and the first failure stops the tap;
                // position 0 of each spinner counts as no choice.
                if(qrSpinner.getSelectedItemPosition() == 0)
                {
                    BasePage.showAlertDialog(TopupRequest.this, "Select QR", R.drawable.error);
                    qrSpinner.requestFocus();

                    return;
                }
                if(walletSpinner.getSelectedItemPosition() == 0)
                {
                    BasePage.showAlertDialog(TopupRequest.this, "Select Wallet", R.drawable.error);
                    walletSpinner.requestFocus();

                    return;
                }
                if(upiAmountInput.getText().toString().length() == 0)
                {
                    BasePage.showAlertDialog(TopupRequest.this, getResources().getString(R.string.plsenteramnt), R.drawable.error);
                    return;
                }
                upiAmount = upiAmountInput.getText().toString();
                int enteredAmount;
                // Text that is not a whole number or is outside int range becomes minAmount, which
                // the strict range check below always rejects.
                try {
                    enteredAmount = Integer.parseInt(upiAmount);
                } catch (NumberFormatException e) {
                    enteredAmount = minAmount; // not a whole number in int range: out of the limits
                }
                // Both bounds are exclusive: with a minimum of 100 and a maximum of 5000, 100 and
                // 5000 are rejected while 101 and 4999 pass; before any QR has loaded both limits
                // are 0, so every amount is rejected.
                if ((enteredAmount > minAmount) && (enteredAmount < maxAmount)) {

                    // With no link loaded yet, the tap does nothing and shows no message.
                    if (!upiLink.equals("")) {
                        // put the entered amount into the link's am parameter
                        String payLink = upiLink.replace("&am=", "&am=" + upiAmount);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(payLink));
                        Intent chooser = Intent.createChooser(intent, "Pay with...");
                        // On return from this chooser, onActivityResult clears the UPI amount
                        // field whatever the result.
                        startActivityForResult(chooser, 123);
                    }
                } else {
                    BasePage.showAlertDialog(TopupRequest.this, getResources().getString(R.string.plsentervalidamnt) + " " + String.valueOf(minAmount) + " and " + String.valueOf(maxAmount), R.drawable.error);
                }
            }
        });

        // This button and the top-up button below switch between the UPI panel and the top-up form
        // by toggling which layout is visible.
        buttonUpiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upiLayout.setVisibility(View.VISIBLE);
                upiPaymentView.setVisibility(View.VISIBLE);
                topupLayout.setVisibility(View.GONE);
            }
        });

        String[] walletnames = getResources().getStringArray(R.array.walletOption);
        String[] walletId = getResources().getStringArray(R.array.walletID);
        ArrayList<String> walletNameList = new ArrayList<>(Arrays.asList(walletnames));
        walletIdMap = new HashMap<String, String>();
        // Pairs the i-th name with the i-th id, so the id array must be at least as long as the
        // name array; a repeated name keeps the later id.
        for (int i = 0; i < walletnames.length; i++) {
            walletIdMap.put(walletnames[i], walletId[i]);
        }
        StateNameAdapter walletAdapter = new StateNameAdapter(this, R.layout.listview_raw_itemselect, R.id.desc, walletNameList);
        walletSpinner.setAdapter(walletAdapter);

        String[] qrnames = getResources().getStringArray(R.array.qroption);
        String[] qrId = getResources().getStringArray(R.array.qrID);
        ArrayList<String> qrNameList = new ArrayList<>(Arrays.asList(qrnames));
        qrIdMap = new HashMap<String, String>();
        // Same pairing as for wallets, over the QR name and id arrays.
        for (int i = 0; i < qrnames.length; i++) {
            qrIdMap.put(qrnames[i], qrId[i]);
        }
        StateNameAdapter qrAdapter = new StateNameAdapter(this, R.layout.listview_raw_itemselect, R.id.desc, qrNameList);
        qrSpinner.setAdapter(qrAdapter);

        buttonTopupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upiLayout.setVisibility(View.GONE);
                upiPaymentView.setVisibility(View.GONE);
                topupLayout.setVisibility(View.VISIBLE);
            }
        });


        // Uses the local table when it has rows, recording each mode's ID by name so submit can
        // send it; otherwise loadPaymentModes asks the server and replaces the list and adapter
        // when its result arrives.
        if (paymentModeCursor != null && paymentModeCursor.getCount() > 0) {
            labelIds = new HashMap<String, Integer>();
            paymentModeCursor.moveToFirst();
            do {
                paymentModeId = paymentModeCursor.getInt(paymentModeCursor.getColumnIndex("ID"));
                paymentModeName = paymentModeCursor.getString(paymentModeCursor.getColumnIndex("PaymentMode"));
                paymentModes.add(paymentModeName);
                labelIds.put(paymentModeName, paymentModeId);
            } while (paymentModeCursor.moveToNext());
        } else {
            loadPaymentModes();
        }
        // Closed whether or not it had rows; the rows have already been copied into the lists
        // above.
        if (paymentModeCursor != null)
            paymentModeCursor.close();

        // Built over the list as filled so far; loadPaymentModes swaps in a new adapter if it
        // runs.
        paymentAdapter = new StateNameAdapter(this, R.layout.listview_raw, R.id.desc, paymentModes);
        spinnerPayMode.setAdapter(paymentAdapter);
        // Bank controls start hidden; the mode listener shows them for modes that need a bank or
        // UPI id.
        bankLabel.setVisibility(View.GONE);
        bankSpinner.setVisibility(View.GONE);
        // Preselects "UPI Transfer" and records its position; the loop does not stop at the first
        // match, so with repeated names the last one wins.
        for (int i = 0; i< paymentModes.size(); i++) {
            if (paymentModes.get(i).equals("UPI Transfer")) {
                spinnerPayMode.setSelection(i);
                upiModeIndex = i;
            }
        }
        // Prefilled with the user's mobile number, and reset to it after each successful request.
        referenceNo.setText(UserSession.getMobileNo());
        // Opens any image picker through ACTION_GET_CONTENT; the chosen image comes back to
        // onActivityResult under imageRequestCode.
        receiptImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), imageRequestCode);
            }
        });

        // Decides from the chosen position whether a bank or UPI-id list is needed, with which
        // flag it is loaded, and whether the receipt upload is shown.
        spinnerPayMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {

                // The UPI position is checked first and returns early, so the position rules below
                // never apply to it even if it is 0, 1 or 7; the bank spinner then lists UPI ids
                // and the upload area stays hidden.
                if (position == upiModeIndex) {
                    isBankRequired = true;
                    bankLabel.setVisibility(View.VISIBLE);
                    bankSpinner.setVisibility(View.VISIBLE);
                    uploadLayout.setVisibility(View.GONE);
                    int flag;
                    // Users whose access level is "1" always use flag 13; everyone else gets 13 or
                    // 14 depending on the admin radio.
                    if (UserSession.getAccessLevel().equals("1")) {
                        flag = 13;
                    } else {
                        flag = adminRadio.isChecked() ? 13 : 14;
                    }
                    loadBankList(flag);
                    payerName = "";
                    fundInfo = "";
                    fundType = "";
                    return;
                }

                // Positions 0, 1 and 7 need no bank: the controls are hidden and bankList is
                // emptied.
                if ((position == 7) || (position <= 1)) {
                    isBankRequired = false;
                    bankLabel.setVisibility(View.GONE);
                    bankSpinner.setVisibility(View.GONE);
                    uploadLayout.setVisibility(View.GONE);
                    payerName = "";
                    fundInfo = "";
                    fundType = "";
                    bankList.clear();
                } else {
                    isBankRequired = true;
                    bankLabel.setVisibility(View.VISIBLE);
                    bankSpinner.setVisibility(View.VISIBLE);
                    uploadLayout.setVisibility(View.VISIBLE);
                    int flag = 2;

                    if (adminRadio.isChecked()){
                        flag = 3;
                    }
                    loadBankList(flag);
                    payerName = "";
                    fundInfo = "";
                    fundType = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });


        // Positions 1 and 2 each fetch a QR link and its limits and show the pay controls; any
        // other position hides them.
        qrSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {

                if (position == 1 || position ==2 ) {
                    if (position == 1 ) {
                        // The type name set here is what the wallet listener compares the selected
                        // QR text against.
                        selectedQrType = "ICICI";
                        loadIciciQrCode();
                    }
                    if (position ==2 ) {
                        selectedQrType = "HDFC";
                        loadHdfcQrCode();
                    }
                    upiPaymentButton.setVisibility(View.VISIBLE);
                    upiAmountInput.setVisibility(View.VISIBLE);
                    upiPaymentView.setVisibility(View.VISIBLE);
                    return;
                } else {
                    upiPaymentButton.setVisibility(View.GONE);
                    upiAmountInput.setVisibility(View.GONE);
                    upiPaymentView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Resets the QR type to the placeholder text and hides the pay controls.
                selectedQrType = "Select QR";
                upiPaymentButton.setVisibility(View.GONE);
                upiAmountInput.setVisibility(View.GONE);
                upiPaymentView.setVisibility(View.GONE);
            }

        });

        // The wallet choice changes walletCode, and the QR link is fetched again because each QR
        // request sends the wallet as WT.
        walletSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                // Read from the QR spinner's selected text; a reload happens below only when that
                // text is exactly "ICICI" or "HDFC".
                selectedQrType = qrSpinner.getSelectedItem().toString();
                if (position == 1 || position ==2 ) {
                    // Position 1 selects wallet 1 and position 2 wallet 2.
                    if (position == 1)
                        walletCode = 1;
                    else
                        walletCode = 2;

                    if (selectedQrType.equals("ICICI")) {
                        loadIciciQrCode();
                        upiPaymentButton.setVisibility(View.VISIBLE);
                        upiAmountInput.setVisibility(View.VISIBLE);
                        upiPaymentView.setVisibility(View.VISIBLE);
                    } else if (selectedQrType.equals("HDFC")) {
                        loadHdfcQrCode();
                        upiPaymentButton.setVisibility(View.VISIBLE);
                        upiAmountInput.setVisibility(View.VISIBLE);
                        upiPaymentView.setVisibility(View.VISIBLE);
                    } else {
                        // With no QR chosen, only the amount field and panel are shown; the pay
                        // button stays as it was.
                        upiAmountInput.setVisibility(View.VISIBLE);
                        upiPaymentView.setVisibility(View.VISIBLE);
                    }


                } else {
                    // Any other wallet position falls back to wallet 1 and hides the pay controls.
                    walletCode = 1;
                    upiPaymentButton.setVisibility(View.GONE);
                    upiAmountInput.setVisibility(View.GONE);
                    upiPaymentView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                walletCode = 1;
                upiPaymentButton.setVisibility(View.GONE);
                upiAmountInput.setVisibility(View.GONE);
                upiPaymentView.setVisibility(View.GONE);
            }

        });


        // Fires for checking and unchecking alike; the adapter is reset and the UPI position
        // reselected because the bank-list flag depends on which recipient radio is checked.
        distributorRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                spinnerPayMode.setAdapter(paymentAdapter);
                spinnerPayMode.setSelection(upiModeIndex);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty field leaves the previous amountValue in place, but the empty-text
                // check below catches that case first; text that does not parse becomes 0 and
                // fails the positive-amount check.
                if (amountInput.getText().toString().length() != 0) {
                    try {
                        amountValue = Integer.parseInt(amountInput.getText().toString());
                    } catch (NumberFormatException e) {
                        amountValue = 0;
                    }
                }

                // Each check shows its own alert and stops; position 0 of the mode spinner counts
                // as no method chosen.
                if (spinnerPayMode.getSelectedItemPosition() <= 0) {
                    BasePage.showAlertDialog(TopupRequest.this, getResources().getString(R.string.plsselectpaymethod), R.drawable.error);
                    spinnerPayMode.requestFocus();
                } else if (amountInput.getText().toString().length() == 0) {
                    BasePage.showAlertDialog(TopupRequest.this, getResources().getString(R.string.plsenteramnt), R.drawable.error);
                    amountInput.requestFocus();
                } else if (amountValue <= 0) {
                    BasePage.showAlertDialog(TopupRequest.this, getResources().getString(R.string.plsentercrectamnt), R.drawable.error);
                    amountInput.requestFocus();
                } else if (!adminRadio.isChecked() && !distributorRadio.isChecked()) {
                    BasePage.showAlertDialog(TopupRequest.this, "Please Select Request Person", R.drawable.error);
                } else if (UserSession.isSmsPinEnabled() && !validateMpin(TopupRequest.this, smsPinInput.getText().toString())) {
                    BasePage.showAlertDialog(TopupRequest.this, BasePage.pinErrorMessage, R.drawable.error);
                    smsPinInput.requestFocus();
                } else if (bankSpinner.getVisibility() == View.VISIBLE && bankSpinner.getSelectedItemPosition() <= 0) {
                    String strMessage = "Please Select Bank";
                    if (spinnerPayMode.getSelectedItemPosition() == upiModeIndex)
                        strMessage = "Please Select UPI ID";

                    BasePage.showAlertDialog(TopupRequest.this, strMessage, R.drawable.error);
                    bankSpinner.requestFocus();
                } else {


                    String selectedMode = null;
                    BankInfo bnk;
                    // Reads the bank entry at the spinner's position; in UPI mode its UPI id is
                    // sent as ACNO, otherwise its account number.
                    if (bankSpinner.getVisibility() == View.VISIBLE) {
                        bnk = bankList.get(bankSpinner.getSelectedItemPosition());
                        bankId = Integer.parseInt(bnk.getBankId());
                        if (spinnerPayMode.getSelectedItemPosition() == upiModeIndex) {
                            selectedUpi = bnk.getUpiId();
                            accountNo = selectedUpi;
                        } else
                            accountNo = bnk.getAccountNo();
                    }

                    // The distributor radio sends OT "1" to the distributor; anything else sends
                    // "2" to the company.
                    if(distributorRadio.isChecked()) {
                        requestTypeCode = "1";
                        requestTo = "Distributor";
                    } else {
                        requestTypeCode = "2";
                        requestTo = "Company";
                    }
                    selectedMode = spinnerPayMode.getSelectedItem().toString();

                    // Converts the shown mode name into the numeric ID that is sent as PAYMODE.
                    paymentMode = labelIds.get(selectedMode);
                    try {
                        // In wallet mode 2 the user picks between two wallets in
                        // showWalletTypeDialog; otherwise wallet 1 is fixed and the confirmation
                        // opens at once.
                        if(UserSession.getWalletMode() == 2) {
                            final CharSequence[] items = {"Regular Wallet", "DMR Wallet"};
                             showWalletTypeDialog(TopupRequest.this,items);
                        }
                        else{
                            walletCode = 1;
                            showConfirmDialog(walletCode);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Shows the amount, wallet, recipient and matching balance for confirmation, reading the
     * walletCode field. The session balance holds both wallets split by '|': for "1500.00|320.50",
     * wallet 2 shows 320.50 and wallet 1 shows 1500.00. With no '|', indexOf gives -1, so wallet 2
     * takes the substring from 0 and both wallets show the whole string. Confirm dismisses the
     * dialog and sends the request; because the dialog is not cancelable, only its two buttons
     * close it.
     */
    @Override
    public void showConfirmDialog(int walletType)
    {
        try {
            String message = "", currBal = "";
            currBal = UserSession.getBalance();
            if (walletCode == 2) {
                this.walletType = getResources().getString(R.string.dmr_bal);
                currBal = currBal.substring(currBal.indexOf("|")+1);
            } else {
                this.walletType = "Regular";
                if(currBal.contains("|")) {
                    currBal = currBal.substring(0, currBal.indexOf("|"));
                }
            }
            message = "Are you sure you want to send topup request? " + "\nTopup Amount : " + amountInput.getText().toString()
                    + "\nWallet Type : " + this.walletType + "\nRequest To : " + requestTo + "\nCurrent Bal : " + currBal;
            AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
            aBuilder.setIcon(R.drawable.confirmation);
            aBuilder.setTitle(R.string.app_name);
            aBuilder.setMessage(message);
            aBuilder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    try {
                         submitTopupRequest(TopupRequest.this, walletCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            aBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            });

            aBuilder.setCancelable(false);
            aBuilder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the first QR's UPI link with the GQC request for the current wallet. On STCODE 0 it
     * stores the link and its limits for the pay button, turning each "$$" into "&", so
     * "pa=x$$am=" becomes "pa=x&am="; otherwise STMSG is shown as the error. The reply is handled
     * asynchronously, so upiLink stays as before until it arrives.
     */
    private void loadIciciQrCode() {
        try {
            if (!BasePage.isNetworkConnected(TopupRequest.this)) {
                BasePage.showAlertDialog(TopupRequest.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                return;
            }
            BasePage.showProgressDialog(TopupRequest.this);


            // Mobile number and SMS password are trimmed before being placed in the request.
            String rqXML = "<MRREQ><REQTYPE>GQC</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><WT>" + walletCode + "</WT></MRREQ>";
            String soapData = buildSoapRequest(rqXML, "GetQRCode");
            final String url = "https://www.topup-api.example/servicews/OtherService.asmx";
            ANRequest.PostRequestBuilder requstBuilder = AndroidNetworking.post(url);
            requstBuilder.setContentType("application/soap+xml");
            requstBuilder.addByteBody(soapData.getBytes());
            requstBuilder.setTag("GetQRCode");
            requstBuilder.setPriority(Priority.HIGH);
            requstBuilder.build().getAsString(new StringRequestListener() {

                @Override
                public void onResponse(final String response) {
                    // An empty body is ignored and leaves the stored link and limits unchanged.
                    if (response.isEmpty()) {
                        return;
                    }
                    BasePage.dismissProgressDialog();
                    JSONObject jsonObject = null;
                    try {
                        // The reply wraps the JSON in the SOAP envelope; a reply with no braces
                        // makes substring throw, which the catch turns into the generic error
                        // alert.
                        int idxStart = response.indexOf("{");
                        int idxEnd = response.lastIndexOf("}");
                        String jsonString = response.substring(idxStart, idxEnd + 1);
                        jsonObject = new JSONObject(jsonString);
                        jsonObject = jsonObject.getJSONObject("MRRESP");
                        int statusCode = jsonObject.getInt("STCODE");
                        BasePage.dismissProgressDialog();
                        if (statusCode == 0) {
                            JSONObject jsonStMsg =  jsonObject.getJSONObject("STMSG");
                            upiLink = jsonStMsg.getString("UPI");
                            // Any reply on success replaces both limits, so switching QR or wallet
                            // also changes the range the pay button accepts.
                            minAmount = jsonStMsg.getInt("MINAMT");
                            maxAmount = jsonStMsg.getInt("MAXAMT");

                            if (!upiLink.equals("")) {
                                upiLink = upiLink.replace("$$", "&");

                            }

                        } else {
                            BasePage.showAlertDialog(TopupRequest.this, jsonObject.getString("STMSG"), R.drawable.error);
                        }
                        BasePage.dismissProgressDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                        BasePage.showAlertDialog(TopupRequest.this, getResources().getString(R.string.error_occured), R.drawable.error);
                        BasePage.dismissProgressDialog();
                    }
                }

                @Override
                public void onError(ANError error) {
                    BasePage.dismissProgressDialog();
                    BasePage.showAlertDialog(TopupRequest.this, getResources().getString(R.string.error_occured), R.drawable.error);
                }
            });
        } catch (Exception e) {
            BasePage.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Same exchange as the first QR loader but with the GHQC request type; both write the same
     * fields, so whichever reply arrives last decides the link and limits in use.
     */
    private void loadHdfcQrCode() {
        try {
            if (!BasePage.isNetworkConnected(TopupRequest.this)) {
                BasePage.showAlertDialog(TopupRequest.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                return;
            }
            BasePage.showProgressDialog(TopupRequest.this);


            String rqXML = "<MRREQ><REQTYPE>GHQC</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><WT>" + walletCode + "</WT></MRREQ>";
            String soapData = buildSoapRequest(rqXML, "GetHDFCQRCode");
            // Posted as a SOAP request through Fast Android Networking with high priority and its
            // own tag.
            final String url = "https://www.topup-api.example/servicews/OtherService.asmx";
            ANRequest.PostRequestBuilder requstBuilder = AndroidNetworking.post(url);
            requstBuilder.setContentType("application/soap+xml");
            requstBuilder.addByteBody(soapData.getBytes());
            requstBuilder.setTag("GetHDFCQRCode");
            requstBuilder.setPriority(Priority.HIGH);
            requstBuilder.build().getAsString(new StringRequestListener() {

                @Override
                public void onResponse(final String response) {
                    if (response.isEmpty()) {
                        return;
                    }
                    BasePage.dismissProgressDialog();
                    JSONObject jsonObject = null;
                    try {
                        int idxStart = response.indexOf("{");
                        int idxEnd = response.lastIndexOf("}");
                        String jsonString = response.substring(idxStart, idxEnd + 1);
                        jsonObject = new JSONObject(jsonString);
                        jsonObject = jsonObject.getJSONObject("MRRESP");
                        int statusCode = jsonObject.getInt("STCODE");
                        BasePage.dismissProgressDialog();
                        if (statusCode == 0) {
                            JSONObject jsonStMsg =  jsonObject.getJSONObject("STMSG");
                            upiLink = jsonStMsg.getString("UPI");
                            minAmount = jsonStMsg.getInt("MINAMT");
                            maxAmount = jsonStMsg.getInt("MAXAMT");

                            if (!upiLink.equals("")) {
                                upiLink = upiLink.replace("$$", "&");

                            }

                        } else {
                            BasePage.showAlertDialog(TopupRequest.this, jsonObject.getString("STMSG"), R.drawable.error);
                        }
                        BasePage.dismissProgressDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                        BasePage.showAlertDialog(TopupRequest.this, getResources().getString(R.string.error_occured), R.drawable.error);
                        BasePage.dismissProgressDialog();
                    }
                }

                @Override
                public void onError(ANError error) {
                    BasePage.dismissProgressDialog();
                    BasePage.showAlertDialog(TopupRequest.this, getResources().getString(R.string.error_occured), R.drawable.error);
                }});
        } catch (Exception e) {
            BasePage.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Reports a UPI app's outcome for the stored orderId with the UTR request: ST is the activity
     * result code, REM the HTML-encoded status text and App the picked app's code. On STCODE 0 the
     * server message is shown and its OK button resets the form; otherwise STMSG is shown as an
     * error. String.valueOf turns a null remark into the text "null".
     */
    private void updateTopupRequest(int status,String remark) {
        try {
            if (!BasePage.isNetworkConnected(this)) {
                BasePage.showAlertDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
                return;
            }
            BasePage.showProgressDialog(this);

            // Unlike the QR requests, the mobile number and password are not trimmed here.
            String rqXML = "<MRREQ><REQTYPE>UTR</REQTYPE><MOBILENO>" + UserSession.getMobileNo() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd() + "</SMSPWD><OID>" + orderId + "</OID><ST>" + status + "</ST><REM>" + TextUtils.htmlEncode(String.valueOf(remark)) + "</REM><App>" + appCode + "</App></MRREQ>";
            String soapData = buildSoapRequest(rqXML, "UpdateTopupRequest");
            final String url = "https://www.topup-api.example/servicews/Service.asmx";
            ANRequest.PostRequestBuilder requstBuilder = AndroidNetworking.post(url);
            requstBuilder.setContentType("application/soap+xml");
            requstBuilder.addByteBody(soapData.getBytes());
            requstBuilder.setTag("UpdateTopupRequest");
            requstBuilder.setPriority(Priority.HIGH);
            requstBuilder.build().getAsString(new StringRequestListener() {

                @Override
                public void onResponse(final String response) {
                    // An empty reply is ignored and no dialog appears.
                    if (response.isEmpty()) {
                        return;
                    }
                    JSONObject jsonObject = null;
                    try {
                        int idxStart = response.indexOf("{");
                        int idxEnd = response.lastIndexOf("}");
                        String jsonString = response.substring(idxStart, idxEnd + 1);
                        jsonObject = new JSONObject(jsonString);
                        jsonObject = jsonObject.getJSONObject("MRRESP");
                        int statusCode = jsonObject.getInt("STCODE");

                        if (statusCode == 0) {

                            AlertDialog.Builder aBuilder = new AlertDialog.Builder(TopupRequest.this);
                            aBuilder.setTitle(R.string.app_name);
                            aBuilder.setMessage(jsonObject.getString("STMSG"));
                            aBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                // Resets the form to its start state: amounts cleared, wallet 1,
                                // admin recipient, the UPI mode reselected and the receipt
                                // placeholder restored.
                                public void onClick(DialogInterface dialog, int which) {
                                    amountInput.setText("");
                                    remarksInput.setText("");
                                    bankLabel.setVisibility(View.VISIBLE);
                                    bankSpinner.setVisibility(View.GONE);
                                    walletCode = 1;
                                    amountInput.requestFocus();
                                    isBankRequired = false;
                                    payerName = "";
                                    fundInfo = "";
                                    fundType = "";
                                    referenceNo.setText(UserSession.getMobileNo());
                                    adminRadio.setChecked(true);
                                    spinnerPayMode.setAdapter(paymentAdapter);
                                    spinnerPayMode.setSelection(upiModeIndex);
                                    uploadLayout.setVisibility(View.GONE);
                                    // The two-argument getDrawable exists only from Lollipop, so
                                    // older devices use the single-argument form.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        receiptImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery, null));
                                    } else {
                                        receiptImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery));
                                    }
                                    dialog.dismiss();


                                }
                            });
                            aBuilder.show();

                        } else {
                            BasePage.showAlertDialog(TopupRequest.this, jsonObject.getString("STMSG"), R.drawable.error);
                        }
                        BasePage.dismissProgressDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                        BasePage.dismissProgressDialog();
                    }
                }

                @Override
                public void onError(ANError error) {
                    // A failed request only closes the progress dialog; no message is shown.
                    BasePage.dismissProgressDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the bank or UPI-id list through Volley under the tag "BankList_Req" and rebuilds the
     * bank spinner from it. buildTypedRequest is given the GBL type and the flag, and the SOAP
     * body and content type are supplied by overriding getBody and getBodyContentType.
     */
    private void loadBankList(final int flag) { // flag selects which bank or UPI list the server returns

        try {
            BasePage.showProgressDialog(TopupRequest.this);
            String rqXML = MrRequestBuilder.buildTypedRequest("GBL", flag);
            final String soapData = buildSoapRequest(rqXML, "GetBankList");
            final String url = "https://www.topup-api.example/servicews/service.asmx";
            Request<String> stringReq = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, response.toString());
                            // Cancels the other requests with this tag, so when the mode changes
                            // quickly only the first reply to arrive fills the spinner.
                            AppController.getInstance().getRequestQueue().cancelAll("BankList_Req");
                            try {
                                String s = response.toString();
                                int idxStart = s.indexOf("{");
                                int idxEnd = s.lastIndexOf("}");
                                String jsonString = s.substring(idxStart, idxEnd + 1).toString();
                                JSONObject jsonObject = new JSONObject(jsonString);
                                Log.d("jsonObject", "" + jsonObject);

                                jsonObject = jsonObject.getJSONObject("MRRESP");

                                // The code is stored in the session and read back; "0" means a
                                // list follows in STMSG.
                                UserSession.setStatusCode(jsonObject.getString("STCODE"));

                                if (UserSession.getStatusCode().equals("0")) {
                                    JSONArray jsonArray;
                                    // A fresh list replaces the old one, and the adapter below is
                                    // built over it, which keeps the spinner and bankList aligned.
                                    bankList.clear();
                                    bankList = new ArrayList<BankInfo>();

                                    // STMSG can be an array of banks, a single bank object, or
                                    // anything else, which is kept as the session message and adds
                                    // no entry; UPIID is copied only when present.
                                    if (jsonObject.get("STMSG") instanceof JSONArray) {
                                        jsonArray = jsonObject.getJSONArray("STMSG");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject bankDetail = jsonArray.getJSONObject(i);
                                            BankInfo bnk = new BankInfo();
                                            bnk.setBankId(bankDetail.getString("BANKID"));
                                            bnk.setBankName(bankDetail.getString("BANKNAME"));
                                            bnk.setAccountNo(bankDetail.getString("ACNO"));
                                            if (bankDetail.has("UPIID")) {
                                                bnk.setUpiId(bankDetail.getString("UPIID"));
                                            }
                                            bankList.add(bnk);
                                        }
                                    } else if (jsonObject.get("STMSG") instanceof JSONObject) {
                                        JSONObject jObj = jsonObject.getJSONObject("STMSG");

                                        BankInfo bnk = new BankInfo();
                                        bnk.setBankId(jObj.getString("BANKID"));
                                        bnk.setBankName(jObj.getString("BANKNAME"));
                                        bnk.setAccountNo(jObj.getString("ACNO"));
                                        if (jObj.has("UPIID")) {
                                            bnk.setUpiId(jObj.getString("UPIID"));
                                        }
                                        bankList.add(bnk);
                                    } else {
                                        UserSession.setStatusMessage(jsonObject.getString("STMSG"));
                                    }

                                    if (bankList != null) {
                                        bankAdapter = new BankAdapter(TopupRequest.this, R.layout.listview_raw, bankList);
                                        bankSpinner.setAdapter(bankAdapter);
                                        // With more than one entry, position 1 is preselected, so
                                        // three entries start on the second; position 0 counts as
                                        // no choice at submit.
                                        if (bankList.size() > 1)
                                            bankSpinner.setSelection(1);
                                    }

                                    BasePage.dismissProgressDialog();
                                    return;
                                } else {
                                    UserSession.setStatusMessage(jsonObject.getString("STMSG"));
                                    BasePage.dismissProgressDialog();
                                    BasePage.showAlertDialog(TopupRequest.this, UserSession.getStatusMessage(), R.drawable.error);
                                    return;
                                }

                            } catch (JSONException e) {
                                BasePage.dismissProgressDialog();
                                e.printStackTrace();
                            } catch (Exception e) {
                                BasePage.dismissProgressDialog();
                                e.printStackTrace();
                            }
                            // Reached only after a parsing exception, since both status branches
                            // return earlier.
                            BasePage.showAlertDialog(TopupRequest.this, "TopupRequest  Sorry for the inconvenience. \n Please Try Later", R.drawable.error);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d(TAG, "Error: " + error.getMessage());
                    BasePage.dismissProgressDialog();
                    BasePage.showAlertDialog(TopupRequest.this, buildErrorMessage(TopupRequest.this, TAG, error), R.drawable.error);
                }
            }) {
                @Override
                public byte[] getBody() {
                    return soapData.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }
            };
            // One retry after a timeout of BasePage.requestTimeout, with a backoff multiplier of
            // 1.0 so the retry uses the same timeout.
            stringReq.setRetryPolicy(new DefaultRetryPolicy(
                    BasePage.requestTimeout,
                    1,
                    1.0f));

            AppController.getInstance().addToRequestQueue(stringReq, "BankList_Req");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a slide-in list of UPI apps; tapping one maps its title to an index, the index to
     * launch arguments, and then closes the dialog. The entries are built here each time, with
     * titles and codes used by IconArrayAdapter.
     */
    private void showUpiAppPicker() {
        final Dialog dialog = new Dialog(this,R.style.DialogSlideAnim);
        productList = new ArrayList<>();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.product_fragment_layout);
        dialog.setCancelable(true);
        ListView lvProductList = (ListView) dialog.findViewById(R.id.product_listview);
        lvProductList.setDividerHeight(1);

        MenuItem2 menuItem = new MenuItem2(0, "");
        menuItem.setTitle("Paytm");
        menuItem.setCode( "paytm" );
        productList.add(menuItem);

        menuItem = new MenuItem2(0, "");
        menuItem.setTitle("Google Pay");
        menuItem.setCode( "googlepay" );
        productList.add(menuItem);

        productAdapter = new IconArrayAdapter(this, R.layout.listview_item_row, productList.toArray(new MenuItem2[0]) );
        lvProductList.setAdapter(productAdapter);

        lvProductList.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                int i=-1;
                // Titles are matched exactly; a title not in the switch leaves the index at -1 and
                // only closes the dialog.
                switch (productAdapter.getItem(position).getTitle()) {
                    case "Paytm":
                        i=0;
                        break;
                    case "Google Pay":
                        i=1;
                        break;
                    case "Bhim":
                        i=2;
                        break;
                    case "Phone Pe":
                        i=3;
                        break;
                }

                switch(i) {
                    case 0:
                        TopupRequest.this.appCode = "PT";
                        // The first app gets the order id as transaction reference and app code
                        // "PT"; the second gets no order id and code "GP", which makes
                        // launchUpiIntent build its link without tr.
                        launchUpiIntent(selectedUpi, UserSession.getPayeeName(), null, orderId,  remarksInput.getText().toString(), amountInput.getText().toString(), "net.one97.paytm");
                        break;
                    case 1:
                        TopupRequest.this.appCode = "GP";
                        launchUpiIntent(selectedUpi, UserSession.getPayeeName(), null, null, remarksInput.getText().toString(), amountInput.getText().toString(),  "com.google.android.apps.nbu.paisa.user");
                        break;
                    case 2:
                        launchUpiIntent(selectedUpi, UserSession.getPayeeName(), "0000", orderId,  remarksInput.getText().toString(), amountInput.getText().toString(), "in.org.npci.upiapp");
                        break;
                    case 3:
                        launchUpiIntent(selectedUpi, UserSession.getPayeeName(), null, orderId,  remarksInput.getText().toString(), amountInput.getText().toString(), "com.phonepe.app");
                        break;
                }
                dialog.dismiss();

            }
        });

        lvProductList.setTextFilterEnabled(true);
        dialog.show();
    }

    private void launchUpiIntent(String upi, String name, String mCode, String orderId, String note, String rs, String app) {

        Uri uri;

        // the transaction reference (tr) is only sent when an order id is given
        if (orderId == null) {
            uri = Uri.parse("upi://pay").buildUpon()
                    .appendQueryParameter("pa", upi)
                    .appendQueryParameter("pn", name)
                    .appendQueryParameter("tn", note)
                    .appendQueryParameter("am", rs)
                    .appendQueryParameter("mode", "04")
                    .appendQueryParameter("url", "https://www.topup-api.example")
                    .build();
        } else {
            uri = Uri.parse("upi://pay").buildUpon()
                    .appendQueryParameter("pa", upi)
                    .appendQueryParameter("pn", name)
                    .appendQueryParameter("tr", orderId)
                    .appendQueryParameter("tn", note)
                    .appendQueryParameter("am", rs)
                    .appendQueryParameter("mode", "04")
                    .build();
        }

        // The currency is appended last to both link forms, so each link ends with cu=INR.
        uri = uri.buildUpon().appendQueryParameter("cu", "INR").build();

        Intent upiPayIntent = new Intent(Intent.ACTION_VIEW);
        upiPayIntent.setData(uri);

        // Restricting to one package means resolveActivity returns null when that app is not
        // installed, which leads to the toast instead of a crash.
        upiPayIntent.setPackage(app);
        // check if intent resolves
        if (null != upiPayIntent.resolveActivity(getPackageManager())) {
            // Request code 0; onActivityResult turns the result into an update request for the
            // stored orderId.
            startActivityForResult(upiPayIntent, upiRequestCode);
        } else {
            Toast.makeText(this, "No Upi App Found", Toast.LENGTH_LONG).show();
        }
    }





    /**
     * Sends the TPR top-up request built from the form fields and the values fixed at submit. On
     * STCODE 0 in UPI mode it keeps the returned order id and opens the UPI app picker; in other
     * modes it shows the server message and resets the form on OK. A non-zero status shows STMSG,
     * and a failed request shows the generic error.
     */
    private void submitTopupRequest(Context context, int wallet_code) {

        String transId = "";
        if (referenceNo.getText().length() > 0) {
            transId = referenceNo.getText().toString();
        }

        if (BasePage.isNetworkConnected(context)) {
            // Only the remarks are HTML-encoded; the amount is trimmed, and the other values are
            // inserted as they are.
            String rqXML = "<MRREQ><REQTYPE>TPR</REQTYPE><MOBILENO>" + UserSession.getMobileNo() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd() + "</SMSPWD><PAYMODE>" + paymentMode + "</PAYMODE><AMOUNT>" + amountInput.getText().toString().trim() + "</AMOUNT><BID>" + bankId + "</BID><REM>" + TextUtils.htmlEncode(remarksInput.getText().toString().trim()) + "</REM><WT>" + wallet_code + "</WT><OT>" + requestTypeCode + "</OT><ACNO>" + accountNo + "</ACNO><FN>" + payerName + "</FN><FI>" + fundInfo + "</FI><FT>" + fundType + "</FT></MRREQ>";
            try {
                String soapData = buildSoapRequest(rqXML, "TopupRequest");
                String url = "https://www.topup-api.example/servicews/Service.asmx";
                ANRequest.PostRequestBuilder requstBuilder = AndroidNetworking.post(url);
                requstBuilder.setContentType("application/soap+xml");
                requstBuilder.addByteBody(soapData.getBytes());
                requstBuilder.setPriority(Priority.HIGH);
                requstBuilder.setTag("TopupRequest");
                requstBuilder.build().getAsString(new StringRequestListener() {

                    @Override
                    public void onError(final ANError error) {
                        BasePage.showAlertDialog(TopupRequest.this, getResources().getString(R.string.error_occured), R.drawable.error);
                        BasePage.dismissProgressDialog();
                    }

                    @Override
                    public void onResponse(final String response) {

                        JSONObject jsonObject = null;

                        try {
                            // When the JSON cannot be cut out or parsed, the error alert is shown
                            // and jsonObject stays null, so nothing else runs.
                            int idxStart = response.indexOf("{");
                            int idxEnd = response.lastIndexOf("}");
                            String jsonString = response.substring(idxStart, idxEnd + 1);
                            jsonObject = new JSONObject(jsonString);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            BasePage.showAlertDialog(TopupRequest.this, getResources().getString(R.string.error_occured), R.drawable.error);
                        }

                        if (jsonObject != null) {
                            try {

                                jsonObject = jsonObject.getJSONObject("MRRESP");
                                int statusCode = jsonObject.getInt("STCODE");

                                if (statusCode == 0) {
                                    // Kept in the field because the app picker and the later
                                    // update request both need it.
                                    orderId = jsonObject.getString("OID");
                                    if(spinnerPayMode.getSelectedItemPosition() == upiModeIndex) {
                                        // The UPI id is read again from the bank entry at the
                                        // spinner's current position.
                                        BankInfo bnk = bankList.get(bankSpinner.getSelectedItemPosition());
                                        selectedUpi = bnk.getUpiId();
                                        // The picker opens only when both the UPI id and the order
                                        // id are non-empty.
                                        if (!selectedUpi.equals("") && !orderId.equals(""))
                                            showUpiAppPicker();
                                    }
                                    else {
                                        AlertDialog.Builder aBuilder = new AlertDialog.Builder(TopupRequest.this);
                                        aBuilder.setTitle(R.string.app_name);
                                        aBuilder.setMessage(jsonObject.getString("STMSG"));

                                        aBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                spinnerPayMode.setAdapter(paymentAdapter);
                                                spinnerPayMode.setSelection(upiModeIndex);
                                                amountInput.setText("");
                                                remarksInput.setText("");
                                                adminRadio.setChecked(true);
                                                bankLabel.setVisibility(View.VISIBLE);
                                                bankSpinner.setVisibility(View.GONE);
                                                walletCode = 1;
                                                amountInput.requestFocus();
                                                isBankRequired = false;
                                                payerName = "";
                                                referenceNo.setText(UserSession.getMobileNo());
                                                fundInfo = "";
                                                fundType = "";
                                                uploadLayout.setVisibility(View.GONE);
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                                    receiptImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery, null));
                                                else
                                                    receiptImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery));
                                                dialog.dismiss();

                                            }
                                        });
                                        aBuilder.show();
                                    }
                                } else {

                                    BasePage.showAlertDialog(TopupRequest.this, jsonObject.getString("STMSG"), R.drawable.error);
                                }
                                BasePage.dismissProgressDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                                BasePage.dismissProgressDialog();
                            }
                        }
                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            BasePage.showAlertDialog(TopupRequest.this, getResources().getString(R.string.checkinternet), R.drawable.error);
        }
    }

    /**
     * Splits the picked file's name into base and extension for the session by matching substrings
     * in the order jpg, png, jpeg, where a later match overwrites an earlier one. "a.jpg" gives
     * "a" and "jpg", "a.jpeg" gives "a" and "jpeg", and "jpgfile.png" matches both jpg and png,
     * ending as "jpgfile" and "png". A name matching none of the three leaves the session values
     * unchanged.
     */
    public void saveReceiptImage(Context context, Uri imageuri)
    {
        String fName = getFileNameFromUri(imageuri, this);

        if(fName.contains("jpg")) {
            getFileNameFromUri(imageuri, this).substring(0, fName.length() - 4);
            UserSession.setReceiptName(fName.substring(0, fName.length() - 4));
            UserSession.setReceiptExtension("jpg");
        }
        if(fName.contains("png")) {
            getFileNameFromUri(imageuri, this).substring(0, fName.length() - 4);
            UserSession.setReceiptName(fName.substring(0, fName.length() - 4));
            UserSession.setReceiptExtension("png");
        }
        if(fName.contains("jpeg")) {
            getFileNameFromUri(imageuri, this).substring(0, fName.length() - 5);
            UserSession.setReceiptName(fName.substring(0, fName.length() - 5));
            UserSession.setReceiptExtension("jpeg");
        }
    }

    /**
     * Asks the server for payment modes through GetListTask with the ID and NAME fields; its
     * callback replaces the list and adapter and finds the "UPI Transfer" position again. If
     * setting up the task throws, the crash handler is installed again.
     */
    void loadPaymentModes() {

        try {
            GetListTask task = new GetListTask(this, new ListCallback() {
                @Override
                public void onResult(ArrayList<String> payModes) {
                    paymentModes = payModes;
                    paymentAdapter = new StateNameAdapter(TopupRequest.this, R.layout.listview_raw, R.id.desc, paymentModes);
                    spinnerPayMode.setAdapter(paymentAdapter);
                    for (int i=0; i< paymentModes.size();i++)
                    {
                        if (paymentModes.get(i).equals("UPI Transfer")) {
                            spinnerPayMode.setSelection(i);
                            upiModeIndex = i;
                        }
                    }
                }
            }, "ID", "NAME", true);
            task.callWebService("GetPaymentMode");
        } catch (Exception e) {
            e.printStackTrace();
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
    }

    /**
     * Tells results apart by request code: the receipt image, the UPI app (code 0) and the QR
     * chooser (123); any other code shows a toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == imageRequestCode) {
            if (resultCode == RESULT_OK) {
                // The picked image is decoded, stored in the session as JPEG base64 at quality 40,
                // its name split by saveReceiptImage, and shown by Picasso cropped to fill the
                // view.
                Uri imageuri = data.getData();
                InputStream imageStream = null;
                try {
                    imageStream = getContentResolver().openInputStream(imageuri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                Bitmap fullBitmap = BitmapFactory.decodeStream(imageStream);
                String encodedImageTemp = encodeBitmapToBase64(fullBitmap, Bitmap.CompressFormat.JPEG, 40);
                UserSession.setReceiptImage(encodedImageTemp);
                saveReceiptImage(TopupRequest.this, imageuri);

                Picasso pic = Picasso.get();
                RequestCreator req = pic.load(imageuri);
                req.noFade();
                req.centerCrop();
                req.fit();
                req.into(receiptImage);
            }
        }
        else if (requestCode == upiRequestCode) {
            // Status text by case: OK with data gives the "response" extra, OK without data gives
            // "Empty Data", any other result without data gives "Cancel Transaction", and other
            // data gives the extra or "unknown". For example, backing out of the app with no data
            // sends ST 0 (RESULT_CANCELED) with "Cancel Transaction".
            String status =  "unknown";
            if (RESULT_OK == resultCode) {
                if (data == null)
                    status = "Empty Data";
                else
                    status = data.getStringExtra("response");
            }
            else if (data == null )
                status = "Cancel Transaction";
            else {
                if (!data.hasExtra("response"))
                    status = "unknown";
                else
                    status = data.getStringExtra("response");
            }

            // The raw result code is sent as the status, so RESULT_OK arrives as -1.
            updateTopupRequest(resultCode, status);
        } else if (requestCode == 123) {
            // Only the UPI amount is cleared; the stored link and limits stay for another payment.
            upiAmountInput.setText("");
        }else {
            Toast.makeText(this, "Error Occer", Toast.LENGTH_LONG).show();
        }
    }

}
