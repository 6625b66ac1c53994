/*
 * Takes a reference number and an amount and asks the service for the status of that QR
 * transaction. On submit the fields are checked, and the values are then posted as a
 * GetQRTransactionStatus SOAP request. The reply's STMSG text is shown in a dialog, with a success
 * icon for STCODE 0 and an error icon for any other code. The only state carried between clicks is
 * enteredAmount.
 */
package com.elneno;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import com.norvalia.BasePage;
import com.norvalia.model.UserSession;

import org.json.JSONObject;

public class IciciComplain extends BaseActivity
{
    Button submitButton;
    EditText amountInput, utrInput;
    /**
     * Kept across clicks and updated only when the amount field is non-empty.
     */
    int enteredAmount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icici_complain);

        setupDrawerAndViews();
        getResources().getString(R.string.txt_complaint);

        ImageView backImage = findViewById(R.id.back_img);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        // The reference number typed here is sent as BANKRRN, and the amount as AMT.
        submitButton = findViewById(R.id.button4);
        amountInput = findViewById(R.id.pAmount);
        utrInput = findViewById(R.id.editutrno);

        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Parsed before the checks below; an amount that is not a whole number in int range
                // counts as 0 and gets the correct-amount message. An empty field keeps the
                // previous value, but the empty check below catches that case first.
                if (amountInput.getText().toString().length() != 0)
                {
                    try
                    {
                        enteredAmount = Integer.parseInt(amountInput.getText().toString());
                    }
                    catch (NumberFormatException e)
                    {
                        enteredAmount = 0;
                    }
                }
                // The checks run in this order and only the first failure is reported, with focus
                // moved to that field. For example, when both fields are empty, only the
                // reference-number message appears.
                if (utrInput.getText().toString().length() == 0)
                {
                    BasePage.showAlertDialog(IciciComplain.this, getResources().getString(R.string.plsenterutr), R.drawable.error);
                    utrInput.requestFocus(0);
                }
                else if (amountInput.getText().toString().length() == 0)
                {
                    BasePage.showAlertDialog(IciciComplain.this, getResources().getString(R.string.plsenteramnt), R.drawable.error);
                    amountInput.requestFocus(0);
                }
                else if (enteredAmount > 0)
                {
                    checkTransactionStatus();
                }
                else
                {
                    BasePage.showAlertDialog(IciciComplain.this, getResources().getString(R.string.plsentercrectamnt), R.drawable.error);
                    amountInput.requestFocus(0);
                }
            }
        });

    }

    /**
     * Sends the status request and shows the server's reply. Without a network it alerts and
     * returns before any dialog is shown.
     */
    private void checkTransactionStatus()
    {
        try
        {

            if (!BasePage.isNetworkConnected(this))
            {
                BasePage.showAlertDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
                return;
            }
            // Every outcome below dismisses it: a network error, an empty reply, a parsed reply
            // and a parse failure.
            BasePage.showProgressDialog(this);
            // The UTR is HTML-encoded, but the amount is sent exactly as typed: "0050" passes the
            // check above as 50 and goes out as "0050". This request uses the registered mobile
            // number (getMobileNo).
            String requestbody = "<MRREQ><REQTYPE>GQTS</REQTYPE>" +
                    "<MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO>" +
                    "<SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD>" +
                    "<BANKRRN>" + TextUtils.htmlEncode(utrInput.getText().toString()) + "</BANKRRN>" +
                    "<AMT>" + amountInput.getText().toString() + "</AMT></MRREQ>";

            String finalrequest = buildSoapRequest(requestbody, "GetQRTransactionStatus");

            ANRequest.PostRequestBuilder builder = AndroidNetworking.post("https://www.app-host.example/wsa/Service.asmx");
            builder.setContentType("application/soap+xml");
            builder.addByteBody(finalrequest.getBytes());
            builder.setTag("GetQRTransactionStatus");
            builder.setPriority(Priority.HIGH);
            builder.build().getAsString(new StringRequestListener()
            {
                @Override
                public void onError(ANError networkError)
                {
                    BasePage.dismissProgressDialog();
                    // Network errors get only the generic message here, not the per-reason text
                    // that buildErrorMessage builds on the UPI screen.
                    BasePage.showAlertDialog(IciciComplain.this, getResources().getString(R.string.error_occured), R.drawable.error);
                }

                @Override
                public void onResponse(String response)
                {
                    if (!response.isEmpty())
                    {
                        try
                        {

                            // Same first-"{" to last-"}" cut as the UPI screen. A reply with no
                            // braces throws and ends in the catch.
                            String result = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                            JSONObject jsonObject = new JSONObject(result).getJSONObject("MRRESP");
                            int statusCode = jsonObject.getInt("STCODE");
                            BasePage.dismissProgressDialog();
                            // Here STMSG is plain text in both branches; only the icon differs.
                            if (statusCode == 0)
                            {

                                BasePage.showAlertDialog(IciciComplain.this, jsonObject.getString("STMSG"), R.drawable.success);
                            }
                            else
                            {

                                BasePage.showAlertDialog(IciciComplain.this, jsonObject.getString("STMSG"), R.drawable.error);
                            }
                            BasePage.dismissProgressDialog();
                        }
                        catch (Exception er)
                        {

                            er.printStackTrace();
                            BasePage.showAlertDialog(IciciComplain.this, getResources().getString(R.string.error_occured), R.drawable.error);
                            BasePage.dismissProgressDialog();
                        }
                    }
                    else
                    {
                        BasePage.dismissProgressDialog();
                        BasePage.showAlertDialog(IciciComplain.this, getResources().getString(R.string.error_occured), R.drawable.error);
                    }
                }
            });

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed()
    {
        finish();
        Intent i = new Intent(IciciComplain.this, HomePage.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Passes "support" as the backpage value, where the UPI screen passes "home".
        i.putExtra("backpage", "support");
        startActivity(i);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

}
