/*
 * A dialog that lets the user accept or reject a pending topup: it shows the amount and order id,
 * takes remarks, and sends the decision to the server. Accept sends action "1" and reject sends
 * action "9" through sendTopupRequest, which wraps an XML request in a SOAP envelope and posts it
 * with Volley. On a success status it stores the new balance, dismisses itself and asks the host
 * activity, which must implement BalanceUpdateListener, to refresh; any other status shows the
 * server's message. onCreateView must run before onActivityCreated, since the latter fills and
 * wires the views the former binds.
 */
package com.elneno;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.common.AppConfig;
import com.norvalia.model.UserSession;
import com.norvalia.interfaces.BalanceUpdateListener;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;

import org.json.JSONObject;

/**
 * Responsible for topupdialog view.
 */
@SuppressLint("ValidFragment")
public class TopupDialog extends DialogFragment {


    /**
     * Values come through the constructor and are kept in fields and in the fragment arguments,
     * from which onCreate reads them back when the system recreates the dialog.
     */
    Context context;
    Button acceptButton, rejectButton;
    EditText etRemarks;
    TextView dialogOid, topupAmnt;
    /**
     * wt is only echoed into the WT element of each request.
     */
    String amount, remarks, wt,orderId;
    /**
     * Created in onCreateView and used only for its SOAP-building and error-message helpers, so a
     * request can be sent only after the view exists.
     */
    BaseActivity baseActivity;

    /**
     * The context is not stored in the arguments; after recreation onCreate falls back to the
     * hosting activity.
     */
    public TopupDialog(Context context, String amount, String orderId, String wt) {
        this.context = context;
        this.amount = amount;
        this.orderId = orderId;
        this.wt = wt;
        Bundle args = new Bundle();
        args.putString("amount", amount);
        args.putString("orderId", orderId);
        args.putString("wt", wt);
        setArguments(args);

    }

    /**
     * Used by the system to recreate the dialog, after a rotation or a process restore.
     */
    public TopupDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null context marks an instance built by the no-argument constructor, so each value is
        // read back from the arguments.
        if (context == null) {
            context = getActivity();
            amount = getArguments().getString("amount");
            orderId = getArguments().getString("orderId");
            wt = getArguments().getString("wt");
        }
    }

    /**
     * Sends servicecall to TopUp Api and handles the response.
     */
    public void sendTopupRequest(final String amount, final String orderId, String remark, final String action) {

        try {
            // When offline, no request is built and an alert asks the user to check the
            // connection.
            if (BasePage.isNetworkConnected(getActivity())) {

                String rqXML;
                // A null remark still sends an empty REM element. Only the remark is HTML-encoded,
                // so characters such as '<' or '&' typed by the user cannot break the XML; the
                // other values go in trimmed but unencoded.
                if (remark == null) {
                    rqXML = "<MRREQ><REQTYPE>TRA</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>"
                            + UserSession.getSmsPwd().trim() + "</SMSPWD><ORDERID>" + orderId.trim()
                            + "</ORDERID><AMOUNT>" + amount.trim() + "</AMOUNT><ACTION>" + action.trim() + "</ACTION><REM></REM><WT>" + wt.trim() + "</WT></MRREQ>";
                } else {
                    rqXML = "<MRREQ><REQTYPE>TRA</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>"
                            + UserSession.getSmsPwd().trim() + "</SMSPWD><ORDERID>" + orderId.trim()
                            + "</ORDERID><AMOUNT>" + amount.trim() + "</AMOUNT><ACTION>" + action.trim() + "</ACTION><REM>" + TextUtils.htmlEncode(remark.trim()) + "</REM><WT>" + wt.trim() + "</WT></MRREQ>";
                }

                // Wraps the XML for the TopupRequestAction operation; soapData is final so the
                // anonymous request below can return it from getBody.
                final String soapData = baseActivity.buildSoapRequest(rqXML, "TopupRequestAction");

                String URL = AppConfig.getBaseUrl() + "service.asmx";
                try {
                    StringRequest stringrequest = new StringRequest(Request.Method.POST, URL,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.d("821", response);


                                    // Cancels every other queued request tagged TaskCmn_Req, the
                                    // tag this request is queued under, so a duplicate from a
                                    // second tap delivers no second response.
                                    AppController.getInstance().getRequestQueue().cancelAll("TaskCmn_Req");

                                    // A null or empty body is ignored: no alert is shown and the
                                    // progress dialog is left as it is.
                                    if ((response != null) && (!response.isEmpty())) {
                                        try {

                                            // Cuts the JSON out of the SOAP envelope, from the
                                            // first '{' to the last '}' inclusive:
                                            // "<Result>{"MRRESP":{...}}</Result>" gives
                                            // "{"MRRESP":{...}}". With no '{' the substring call
                                            // throws, and the catch below shows the generic error.
                                            response = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);

                                            JSONObject jsonObject = new JSONObject(response);

                                            Log.d("jsonObject asynctask2", "" + jsonObject);

                                            JSONObject mainObject = jsonObject.getJSONObject("MRRESP");
                                            String stcode = mainObject.getString("STCODE");
                                            // The status message and code are stored before
                                            // branching, so they hold the outcome whether or not
                                            // it succeeded.
                                            UserSession.setStatusMessage(mainObject.getString("STMSG"));
                                            UserSession.setStatusCode(stcode);
                                            BasePage.dismissProgressDialog();
                                            // "0" is the only success code; the toast reads back
                                            // the message just stored in UserSession.
                                            if (stcode.equals("0")) {

                                                UserSession.setBalance(mainObject.getString("BALANCE"));

                                                Toast.makeText(context, UserSession.getStatusMessage(), Toast.LENGTH_LONG).show();

                                                // Dismissed before the host is told. A host that is
                                                // not a BalanceUpdateListener makes the cast throw,
                                                // which lands in the catch and shows the error
                                                // alert.
                                                TopupDialog.this.getDialog().dismiss();

                                                ((BalanceUpdateListener) getActivity()).updateBalance() /* Update amount on Main Thread. */;

                                            } else {
                                                // On failure the dialog stays open, showing the
                                                // server's own message.
                                                BasePage.showAlertDialog(context, mainObject.getString("STMSG"), R.drawable.error);
                                            }


                                        } catch (Exception e) {
                                            e.printStackTrace();

                                            e.printStackTrace();
                                            Crashlytics.logException(e);
                                            BasePage.dismissProgressDialog();
                                            // Parse failures show the generic error text prefixed
                                            // with "821", the same code that tags this request's
                                            // logs and network errors.
                                            BasePage.showAlertDialog(context, "821  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                                        }
                                    }
                                }

                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    VolleyLog.d("821", "Error: "
                                            + error.getMessage());
                                    // Network errors, including a timeout after the single retry,
                                    // end here.
                                    Crashlytics.logException(error);
                                    BasePage.dismissProgressDialog();
                                    BasePage.showAlertDialog(context, baseActivity.buildErrorMessage(context, "821", error),
                                            R.drawable.error);
                                }
                            }) {
                        @Override
                        public byte[] getBody() {
                            // The SOAP envelope is the raw POST body, encoded in the platform
                            // default charset.
                            return soapData.getBytes();
                        }

                        @Override
                        public String getBodyContentType() {
                            // The SOAP 1.2 media type, with no charset stated.
                            return "application/soap+xml";
                        }


                    };
                    // One retry with multiplier 1.0, so there are at most two attempts, each with
                    // the same requestTimeout.
                    stringrequest.setRetryPolicy(new DefaultRetryPolicy(
                            BasePage.requestTimeout, 1, 1.0F));

                    // Queued under the tag that onResponse cancels.
                    AppController.getInstance().addToRequestQueue(stringrequest, "TaskCmn_Req");

                } catch (Exception e) {
                    // Exceptions while building or queueing the request are only logged, so the
                    // user sees no alert.
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }

            } else
                BasePage.showAlertDialog(getActivity(), getResources().getString(R.string.checkinternet), R.drawable.error);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // amount and orderId come from the constructor or, after recreation, from the arguments
        // read in onCreate.
        topupAmnt.setText(amount);
        dialogOid.setText(orderId);

        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remarks = etRemarks.getText().toString();
                // "9" is the reject action; the remarks typed so far are sent with it.
                sendTopupRequest(amount, orderId, remarks, "9");
            }
        });

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remarks = etRemarks.getText().toString();
                // "1" is the accept action, sent with the same remarks field.
                sendTopupRequest(amount, orderId, remarks, "1");
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, since the dialog window hosts the view.
        View view = inflater.inflate(R.layout.trl_customdialoglayout, null, false);


        etRemarks = (EditText) view.findViewById(R.id.remarks);

        dialogOid = (TextView) view.findViewById(R.id.dialog_oid);
        topupAmnt = (TextView) view.findViewById(R.id.topup_amnt);

        acceptButton = (Button) view.findViewById(R.id.btnAccept);
        rejectButton = (Button) view.findViewById(R.id.btnReject);

        // A BaseActivity constructed directly rather than started by the system, used only for its
        // helper methods.
        baseActivity = new BaseActivity();

        etRemarks.setHint("Remarks");
        // getDialog() already returns the dialog here, because DialogFragment creates it before
        // calling onCreateView.
        getDialog().setTitle("Topup");

        return view;
    }

}
