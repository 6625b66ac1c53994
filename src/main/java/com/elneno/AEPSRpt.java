/*
 * Lets the user pick a from date, a to date and a status, then posts a SOAP request carrying an
 * XML report query and lists the returned rows. onCreate wires the views, fills the status spinner
 * from two parallel resource arrays and seeds both dates with today. The date parts live in static
 * ints that the picker callbacks update and the submit handler validates. Submit checks the
 * inputs, builds the XML body with session credentials, wraps it with buildSoapRequest and posts
 * it. The reply is cut to its outer JSON braces, parsed into AepsReportItem rows and shown through
 * AepsReportAdapter.
 */
package com.elneno;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import com.norvalia.BasePage;
import com.norvalia.model.AepsReportItem;
import com.norvalia.common.AppConfig;
import com.norvalia.model.UserSession;
import com.crashlytics.android.Crashlytics;
import com.elneno.adapter.AepsReportAdapter;
import com.elneno.adapter.StateNameAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AEPSRpt extends BaseActivity {
    TextView fromDateView;
    TextView filterView;
    TextView toDateView;
    ImageView backImage;
    String fromDateValue, toDateValue;
    private DatePickerDialog fromDatePicker;
    Spinner statusSpinner;
    LinearLayout statusLayout, operatorLayout;
    private DatePickerDialog toDatePicker;
    Calendar calendar;
    String dateText;
    /**
     * Static, so every instance shares these values. Months are stored 1-based (Calendar month
     * plus one), and each picker subtracts one again when it opens.
     */
    static int fromYear;
    static int fromMonth;
    static int fromDay;

    static int toYear;
    static int toMonth;
    static int toDay;
    /**
     * Server code for the chosen status, looked up from statusIdMap on each submit and set to an
     * empty string when it is "0".
     */
    String statusId;
    /**
     * Maps a spinner title to its status id, built by pairing the two resource arrays by index.
     */
    HashMap<String, String> statusIdMap;
    Button submitButton;

    @Override
    public void onBackPressed() {
        // Starts HomePage with CLEAR_TOP rather than simply finishing, so activities above an
        // existing HomePage are closed. The "backpage" extra carries "report" to that page.
        Intent intent = new Intent(AEPSRpt.this, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage", "report");
        startActivity(intent);
        overridePendingTransition(com.elneno.R.anim.pull_in_left, com.elneno.R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.elneno.R.layout.transactionreportinput);
        setupToolbar();
        submitButton = (Button) findViewById(com.elneno.R.id.btn_trnreport);
        statusIdMap = new HashMap<String, String>();

        fromDateView = (TextView) findViewById(com.elneno.R.id.setTrnFromdate);
        toDateView = (TextView) findViewById(com.elneno.R.id.setTrnTodate);
        backImage = (ImageView) findViewById(com.elneno.R.id.back_img);
        statusSpinner = (Spinner) findViewById(com.elneno.R.id.trn_status);
        filterView = (TextView) findViewById(com.elneno.R.id.tvfilter);
        statusLayout = (LinearLayout) findViewById(com.elneno.R.id.llstatus);
        operatorLayout = (LinearLayout) findViewById(com.elneno.R.id.lloperator);
        // Declared final because the network response callback captures it to show the results.
        final ListView lv = (ListView) findViewById(com.elneno.R.id.listLastRecharge);
        String[] statuslist = getResources().getStringArray(com.elneno.R.array.statusOption);
        String[] statusidlist = getResources().getStringArray(com.elneno.R.array.statusID);

        ArrayList<String> allStatusSpinnerTitleName = new ArrayList<>(Arrays.asList(statuslist));

        // Pairs titles and ids by position, so statusID needs at least as many entries as
        // statusOption or this loop throws ArrayIndexOutOfBoundsException. If two titles repeat,
        // the later id wins.
        for (int i = 0; i < statuslist.length; i++) {
            statusIdMap.put(statuslist[i], statusidlist[i]);
        }
        StateNameAdapter adapter_status = new StateNameAdapter(AEPSRpt.this, com.elneno.R.layout.listview_raw, com.elneno.R.id.desc, allStatusSpinnerTitleName);
        statusSpinner.setAdapter(adapter_status);


        // Calendar.MONTH is 0-based, hence the plus one. For example, month index 2 with day 5 is
        // stored as month 3 and shown as "5/3/" followed by the year.
        calendar = Calendar.getInstance();
        fromYear = calendar.get(Calendar.YEAR);
        fromMonth = calendar.get(Calendar.MONTH) + 1;
        fromDay = calendar.get(Calendar.DATE);

        toYear = calendar.get(Calendar.YEAR);
        toMonth = calendar.get(Calendar.MONTH) + 1;
        toDay = calendar.get(Calendar.DATE);

        // The format is day/month/year without zero padding. The same text later becomes FDT and
        // TDT in the request, after trimming.
        dateText = fromDay + "/" + fromMonth + "/" + fromYear;
        fromDateView.setText(dateText);
        toDateView.setText(dateText);

        backImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        fromDateView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each click builds a new dialog opened at the last chosen from date. The listener
                // converts the picker's 0-based month back to 1-based.
                fromDatePicker = new DatePickerDialog(AEPSRpt.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker dp, int year, int month, int date) {
                        fromDay = date;
                        fromMonth = month + 1;
                        fromYear = year;
                        // A trailing space is appended here. trim() removes it before the value
                        // goes into the request.
                        fromDateView.setText(fromDay + "/" + fromMonth + "/" + fromYear + " ");
                    }
                }, fromYear, fromMonth - 1, fromDay);
                fromDatePicker.show();
            }
        });
        toDateView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Works the same way as the from picker, but writes the to-date fields.
                toDatePicker = new DatePickerDialog(AEPSRpt.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker dp, int year, int month, int date) {
                        toDay = date;
                        toMonth = month + 1;
                        toYear = year;
                        toDateView.setText(toDay + "/" + toMonth + "/" + toYear + " ");
                    }
                }, toYear, toMonth - 1, toDay);
                toDatePicker.show();
            }
        });
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the status row and hides the operator row and the filter link itself.
                // Nothing in this class makes them visible again.
                statusLayout.setVisibility(View.VISIBLE);
                operatorLayout.setVisibility(View.GONE);
                filterView.setVisibility(View.GONE);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against empty date text. In that case the user sees an alert, focus moves
                // to the field and nothing is sent.
                if (fromDateView.getText().toString().length() == 0) {
                    BasePage.showAlertDialog(AEPSRpt.this, getResources().getString(com.elneno.R.string.selectdate), com.elneno.R.drawable.error);
                    fromDateView.requestFocus();

                    return;
                }
                if (toDateView.getText().toString().length() == 0) {
                    BasePage.showAlertDialog(AEPSRpt.this, getResources().getString(com.elneno.R.string.selectdate), com.elneno.R.drawable.error);
                    toDateView.requestFocus();

                    return;
                }
                // getSelectedItemPosition returns -1 when nothing is selected, for example when
                // the adapter is empty.
                if (statusSpinner.getSelectedItemPosition() < 0) {
                    BasePage.showAlertDialog(AEPSRpt.this, getResources().getString(com.elneno.R.string.plsselectstatusoption), com.elneno.R.drawable.error);
                    statusSpinner.requestFocus();

                    return;
                }
                String statusValue = statusSpinner.getSelectedItem().toString();
                // The lookup is by displayed title, so this depends on the map built in onCreate.
                statusId = statusIdMap.get(statusValue);
                // status id "0" is sent as an empty status filter
                if (statusId.equals("0")) {
                    statusId = "";
                }

                // Only the displayed text is sent, while the range check below uses the numeric
                // static fields. Both are set by the same picker callbacks.
                fromDateValue = fromDateView.getText().toString();
                toDateValue = toDateView.getText().toString();

                // The request is made only when validateDateRange returns true. It is passed
                // month, year, day for each end plus a mode string.
                if (validateDateRange(AEPSRpt.this, fromMonth, fromYear, fromDay, toMonth, toYear, toDay, "validatebothFromToDate")) {
                    try {
                        // Without a connection, an alert is shown and no request is made.
                        if (BasePage.isNetworkConnected(AEPSRpt.this)) {
                            BasePage.showProgressDialog(AEPSRpt.this);
                            // Mobile number and SMS password are read from UserSession at submit
                            // time and trimmed. SERSMSCODE and CN are sent empty, and STATUS is
                            // empty for status id "0".
                            final String requestbody = "<MRREQ><REQTYPE>AER</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD><SERSMSCODE></SERSMSCODE><FDT>" + fromDateValue.trim() + "</FDT><TDT>" + toDateValue.trim() + "</TDT><STATUS>" + statusId.trim() + "</STATUS><CN></CN></MRREQ>";
                            final String requestData = buildSoapRequest(requestbody, "AEPSReport");
                            // Posts to OtherService.asmx under the configured base URL with the
                            // SOAP 1.2 media type. The wrapped request is sent as raw bytes.
                            AndroidNetworking.post(AppConfig.getBaseUrl() + "OtherService.asmx")
                                    .setContentType("application/soap+xml")
                                    .addByteBody(requestData.getBytes())
                                    .setTag("AEPSReport")
                                    .setPriority(Priority.HIGH)
                                    .build()
                                    .getAsString(new StringRequestListener() {
                                        @Override
                                        public void onResponse(String response) {
                                            // The progress dialog is dismissed first. If the
                                            // response is empty, nothing else happens and no list
                                            // or alert is shown.
                                            BasePage.dismissProgressDialog();
                                            if (!response.isEmpty()) {
                                                try {
                                                    // Keeps the text from the first '{' to the last '}',
                                                    // dropping the SOAP wrapper around the JSON. For
                                                    // example, "<r>{"a":1}</r>" becomes {"a":1}. With no
                                                    // brace, indexOf gives -1, substring throws, and the
                                                    // catch below shows the generic error.
                                                    String finalResult = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                                    JSONObject mainObjectResponse = new JSONObject(finalResult);
                                                    JSONObject jsonObjtResponse = mainObjectResponse.getJSONObject("MRRESP");
                                                    int statusCode = jsonObjtResponse.getInt("STCODE");
                                                    Log.d("DebugTag", jsonObjtResponse.toString());
                                                    // STCODE 0 means the reply holds report data. Any
                                                    // other code shows STMSG itself as the alert text.
                                                    if (statusCode == 0) {
                                                        ArrayList<AepsReportItem> reportItems = new ArrayList<>();
                                                        {
                                                            // STMSG holds either a list of rows or a single row
                                                            Object statusMsgObj = jsonObjtResponse.get("STMSG");
                                                            // If STMSG is neither an array nor an object, for
                                                            // example a plain string, reportItems stays empty
                                                            // and an empty list is shown.
                                                            if (statusMsgObj instanceof JSONArray) {
                                                                JSONArray jsonArray = jsonObjtResponse.getJSONArray("STMSG");
                                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                                    JSONObject jsonObjt = jsonArray.getJSONObject(i);
                                                                    AepsReportItem rptTrn = new AepsReportItem();
                                                                    // getString throws if any of these keys is missing.
                                                                    // That aborts the whole parse and shows the generic
                                                                    // error, so no partial list appears.
                                                                    rptTrn.setTrnNo(jsonObjt.getString("TRNNO"));
                                                                    rptTrn.setTrnDate(jsonObjt.getString("TRNDATE"));
                                                                    rptTrn.setCid(jsonObjt.getString("CID"));
                                                                    rptTrn.setAmount(jsonObjt.getString("AMT"));
                                                                    rptTrn.setStatusText(jsonObjt.getString("STATUSTEXT"));
                                                                    rptTrn.setStatusMsg(jsonObjt.getString("STATUSMSG"));
                                                                    rptTrn.setStatusCode(jsonObjt.getString("ST"));
                                                                    rptTrn.setBankRef(jsonObjt.getString("BREF"));
                                                                    rptTrn.setBc(jsonObjt.getString("BC"));
                                                                    reportItems.add(rptTrn);
                                                                }
                                                            } else if (statusMsgObj instanceof JSONObject) {

                                                                // Maps a single row with the same fields as the
                                                                // array branch.
                                                                JSONObject jsonObjt = jsonObjtResponse.getJSONObject("STMSG");
                                                                AepsReportItem rptTrn = new AepsReportItem();
                                                                rptTrn.setTrnNo(jsonObjt.getString("TRNNO"));
                                                                rptTrn.setTrnDate(jsonObjt.getString("TRNDATE"));
                                                                rptTrn.setCid(jsonObjt.getString("CID"));
                                                                rptTrn.setAmount(jsonObjt.getString("AMT"));
                                                                rptTrn.setStatusText(jsonObjt.getString("STATUSTEXT"));
                                                                rptTrn.setStatusMsg(jsonObjt.getString("STATUSMSG"));
                                                                rptTrn.setStatusCode(jsonObjt.getString("ST"));
                                                                rptTrn.setBankRef(jsonObjt.getString("BREF"));
                                                                rptTrn.setBc(jsonObjt.getString("BC"));
                                                                reportItems.add(rptTrn);

                                                            }
                                                        }
                                                        // Each successful submit replaces the list's adapter
                                                        // with a new one over the fresh rows.
                                                        lv.setVisibility(View.VISIBLE);
                                                        AepsReportAdapter adapter = new AepsReportAdapter(AEPSRpt.this, com.elneno.R.layout.aeps_report_row, reportItems);
                                                        lv.setAdapter(adapter);

                                                    } else {
                                                        BasePage.showAlertDialog(AEPSRpt.this,
                                                                jsonObjtResponse.getString("STMSG"), com.elneno.R.drawable.error);
                                                    }

                                                } catch (Exception e) {
                                                    // Any failure while parsing or mapping the JSON ends
                                                    // up here and shows the generic error alert.
                                                    e.printStackTrace();
                                                    BasePage.showAlertDialog(AEPSRpt.this,
                                                            getResources().getString(com.elneno.R.string.error_occured), com.elneno.R.drawable.error);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(ANError anError) {
                                            // Code and body are logged only when the error code is
                                            // nonzero. The detail is always logged, and the user
                                            // sees the generic error.
                                            if (anError.getErrorCode() != 0) {
                                                Log.d("DebugTag", "onError errorCode : " + anError.getErrorCode());
                                                Log.d("DebugTag", "onError errorBody : " + anError.getErrorBody());
                                            }
                                            Log.d("DebugTag", "onError errorDetail : " + anError.getErrorDetail());
                                            BasePage.showAlertDialog(AEPSRpt.this,
                                                    getResources().getString(com.elneno.R.string.error_occured), com.elneno.R.drawable.error);
                                        }
                                    });

                        } else {
                            BasePage.showAlertDialog(AEPSRpt.this,
                                    getResources().getString(com.elneno.R.string.checkinternet), com.elneno.R.drawable.error);
                        }

                    } catch (Exception e) {
                        // Failures while building or sending the request are printed and reported
                        // to Crashlytics, with no alert shown to the user.
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                }
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Closes any progress dialog still showing when the screen is paused, for example when
        // leaving mid-request.
        BasePage.dismissProgressDialog();

    }
}
