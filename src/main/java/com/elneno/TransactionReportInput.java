/*
 * Collects a date range, a status and an operator, requests the transaction report and shows the
 * rows in an expandable list on the same screen. onCreate fills the status spinner from two
 * parallel string arrays, mapping each label to an id, and fills the operator spinner from
 * getOperatorServices. Both dates default to today. The date pickers write static day/month/year
 * fields, and the report button reads those fields to build zero-padded dd/MM/yyyy strings. After
 * validation and a network check, TransactionReportTask runs, and its callback shows either
 * TransactionReportTask.reportList or the session's error message.
 */
package com.elneno;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvalia.BasePage;
import com.norvalia.adapter.OperatorSpinnerAdapter;
import com.norvalia.interfaces.LastRechargeCallback;
import com.norvalia.beans.OperatorItem;
import com.norvalia.beans.LastRechargeItem;
import com.norvalia.model.UserSession;
import com.norvalia.tasks.TransactionReportTask;
import com.elneno.adapter.StateNameAdapter;
import com.elneno.adapter.LastRechargeAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

public class TransactionReportInput extends BaseActivity {

    /**
     * Today's date as day/month/year without zero padding. It is used only as the starting text of
     * both date views.
     */
    String currentDate;

    TextView fromDateView;
    TextView toDateView;

    private DatePickerDialog fromDatePicker;
    private DatePickerDialog toDatePicker;

    Button reportButton;

    LinearLayout reportLayout;
    LinearLayout displayLayout;
    LinearLayout statusLayout;
    LinearLayout operatorLayout;

    /**
     * Filled from the text views at report time and then overwritten by strings rebuilt from the
     * numeric date fields, so the padded form is what the task receives.
     */
    String fromDate;
    String toDate;
    String statusId;
    String operatorId;

    /**
     * Maps each status label to the id at the same index in R.array.statusID. If two labels were
     * equal, the later id would replace the earlier one.
     */
    HashMap<String, String> statusIdMap;
    Calendar calendar;
    Spinner statusSpinner;
    TextView filterView;

    /**
     * These fields are static, so every instance shares them and they outlive this activity within
     * the process. Months are kept 1-based (1 to 12), while DatePickerDialog works 0-based.
     */
    static int fromYear;
    static int fromMonth;
    static int fromDay;
    Spinner operatorSpinner;
    ImageView backImage;
    static int toYear;
    static int toMonth;
    static int toDay;

    /**
     * Built in the same order as the operator spinner's adapter, so the selected spinner position
     * indexes straight into this list.
     */
    ArrayList<OperatorItem> operatorList;

    /**
     * Returns to HomePage with the extra "backpage" set to "report", clearing activities above an
     * existing HomePage and sliding the screen out.
     */
    public void onBackPressed() {
        Intent intent = new Intent(TransactionReportInput.this, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage","report");
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactionreportinput);

        setupToolbar();

        reportButton = (Button) findViewById(R.id.btn_trnreport);

        statusIdMap = new HashMap<String, String>();
        fromDateView = (TextView) findViewById(R.id.setTrnFromdate);
        toDateView = (TextView) findViewById(R.id.setTrnTodate);
        backImage = (ImageView) findViewById(R.id.back_img);
        statusSpinner = (Spinner) findViewById(R.id.trn_status);
        operatorSpinner = (Spinner) findViewById(R.id.trn_operator);
        reportLayout = (LinearLayout) findViewById(R.id.llrechargereport);
        displayLayout = (LinearLayout) findViewById(R.id.llrechargedisplay);
        filterView = (TextView) findViewById(R.id.tvfilter);
        statusLayout = (LinearLayout) findViewById(R.id.llstatus);
        operatorLayout = (LinearLayout) findViewById(R.id.lloperator);
        // The loop reads statusIdOption at each index of statusOption, so R.array.statusID must
        // have at least as many entries as R.array.statusOption.
        String[] statusOption = getResources().getStringArray(R.array.statusOption);
        String[] statusIdOption = getResources().getStringArray(R.array.statusID);
        ArrayList<String> statusOptionList = new ArrayList<String>(Arrays.asList(statusOption));
        for (int i = 0; i < statusOption.length; i++) {
            statusIdMap.put(statusOption[i], statusIdOption[i]);

        }
        StateNameAdapter dataAdapter = new StateNameAdapter(this,
                R.layout.listview_raw,R.id.desc, statusOptionList);

        statusSpinner.setAdapter(dataAdapter);
        operatorList = new ArrayList<OperatorItem>();
        // The empty list made on the line above is replaced by the list returned from
        // getOperatorServices.
        operatorList = getOperatorServices(this);
        OperatorSpinnerAdapter operatordataAdapter = new OperatorSpinnerAdapter(this,
                R.layout.listview_raw, operatorList);

        operatorSpinner.setAdapter(operatordataAdapter);

        calendar = Calendar.getInstance();
        fromYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so the stored month is one higher; March comes back as 2
        // and is stored as 3.
        fromMonth = calendar.get(Calendar.MONTH)+1;
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);

        toYear = fromYear;
        toMonth = fromMonth;
        toDay = fromDay;

        // Day 5 of month 3 is shown as "5/3/" followed by the year, with no padding; padding is
        // added only when the request is built.
        currentDate = fromDay + "/" + fromMonth + "/" + fromYear;
        fromDateView.setText(currentDate);
        toDateView.setText(currentDate);

        backImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               onBackPressed();
            }
        });
        //From date set Listener
        fromDateView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The dialog opens on the stored from-date. fromMonth-1 converts the 1-based field
                // back to the 0-based month the dialog expects.
                fromDatePicker = new DatePickerDialog(TransactionReportInput.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view,
                                          int year, int monthOfYear, int dayOfMonth) {
                        // store the data in one string and set it to text
                        fromDay = dayOfMonth;
                        fromMonth = monthOfYear + 1;
                        fromYear = year;
                        // The text gets a trailing space. The request does not use this text,
                        // because the dates are rebuilt from the numeric fields.
                        fromDateView.setText(fromDay + "/" + fromMonth + "/" + fromYear + " ");
                    }
                }, fromYear, fromMonth-1, fromDay);
                fromDatePicker.show();
            }

        });
        // To date set Listener
        toDateView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The to-date picker works like the from-date picker but reads and writes the
                // separate static to-date fields.
                toDatePicker = new DatePickerDialog(TransactionReportInput.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view,
                                          int year, int monthOfYear, int dayOfMonth) {
                        // store the data in one string and set it to text
                        toDay = dayOfMonth;
                        toMonth = monthOfYear + 1;
                        toYear = year;
                        toDateView.setText(toDay + "/" + toMonth + "/" + toYear + " ");
                    }
                }, toYear, toMonth-1, toDay);
                toDatePicker.show();
            }

        });

        // Shows the status and operator filters again
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This reverses the collapse done after a successful report, so the user can
                // change status and operator and request again.
                statusLayout.setVisibility(View.VISIBLE);
                operatorLayout.setVisibility(View.VISIBLE);
                filterView.setVisibility(View.GONE);
            }
        });

        reportButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // Both views start with today's date, so these empty-text checks fire only if the
                // text has been cleared.
                if (fromDateView.getText().toString().length() == 0) {
                    showAlertDialog(TransactionReportInput.this, getResources().getString(R.string.selectdate), R.drawable.error);
                    fromDateView.requestFocus();


                }
                else if (toDateView.getText().toString().length() == 0) {
                    showAlertDialog(TransactionReportInput.this, getResources().getString(R.string.selectdate), R.drawable.error);
                    toDateView.requestFocus();

                }
                else {
                    // A spinner reports -1 when nothing is selected, for example when its adapter
                    // is empty. Returning here stops the request before any lookup uses that
                    // position.
                    if (statusSpinner.getSelectedItemPosition() < 0) {
                        showAlertDialog(TransactionReportInput.this, getResources().getString(R.string.plsselectstatusoption), R.drawable.error);
                        statusSpinner.requestFocus();
                        return;
                    }
                    if (operatorSpinner.getSelectedItemPosition() < 0) {
                        showAlertDialog(TransactionReportInput.this, getResources().getString(R.string.plsselectoperatoroption), R.drawable.error);
                        operatorSpinner.requestFocus();
                        return;
                    }
                    String statusLabel = statusSpinner.getSelectedItem().toString();
                    // The spinner's label is looked up in the map. A status id of "0" is sent to
                    // the task as an empty string.
                    statusId = statusIdMap.get(statusLabel);
                    if (statusId.equals("0")) {
                        statusId = "";
                    }
                    // This index is valid because the operator adapter was built from operatorList
                    // in the same order.
                    OperatorItem operator = operatorList.get(operatorSpinner.getSelectedItemPosition());
                    operatorId = operator.getOperatorId();
                    fromDate = fromDateView.getText().toString();
                    toDate = toDateView.getText().toString();

                    String justifiedDay;
                    String justifiedMonth;
                    String justifiedMonthNum;
                    DecimalFormat formatter = new DecimalFormat("00");
                    // DecimalFormat("00") pads to two digits, so 7 becomes "07" and 12 stays "12".
                    // justifiedMonthNum parses that string and formats it again, which gives the
                    // same text.
                    justifiedDay = formatter.format((double) fromDay);
                    justifiedMonth = formatter.format((double) fromMonth);
                    justifiedMonthNum = formatter.format((double) Integer.parseInt(justifiedMonth));

                    // For example, day 5 and month 3 give "05/03/" followed by the year. The
                    // to-date is rebuilt from its fields the same way.
                    fromDate = justifiedDay + "/" + justifiedMonthNum + "/" + fromYear;
                    toDate = formatter.format((double) toDay) + "/" + formatter.format((double) toMonth) + "/" + toYear;

                    // The months passed here are 1-based. When the method returns false, this
                    // handler does nothing further.
                    if (validateDateRange(TransactionReportInput.this, fromMonth, fromYear, fromDay, toMonth, toYear, toDay,
                            "validatebothFromToDate")) {

                        try {
                            if (isNetworkConnected(TransactionReportInput.this)) {


                                // The task receives the two padded dates, the operator id and the
                                // status id, followed by a fixed list of field-name strings.
                                TransactionReportTask task = new TransactionReportTask(
                                        TransactionReportInput.this,
                                        new LastRechargeCallback() {

                                            @Override
                                            public void onResult(ArrayList<LastRechargeItem> result) {
                                                // The list is shown only when UserSession.getStatusCode()
                                                // returns "0". Any other value shows UserSession.getStatusMessage()
                                                // in an error dialog instead.
                                                if (UserSession.getStatusCode().equals("0")) {
                                                    // The adapter is built from the static
                                                    // TransactionReportTask.reportList, not from the
                                                    // callback's result parameter.
                                                    ExpandableListView expandableList = (ExpandableListView) findViewById(R.id.exp_list);
                                                    LastRechargeAdapter adapter = new
                                                            LastRechargeAdapter(TransactionReportInput.this, TransactionReportTask.reportList);
                                                    expandableList.setAdapter(adapter);

                                                    displayLayout.setVisibility(View.VISIBLE);
                                                    reportLayout.setVisibility(View.VISIBLE);
                                                    // on a successful report the filter layouts are hidden
                                                    filterView.setVisibility(View.VISIBLE);
                                                    // The status and operator filters are collapsed, and
                                                    // filterView becomes the way to reopen them.
                                                    operatorLayout.setVisibility(View.GONE);
                                                    statusLayout.setVisibility(View.GONE);
                                                } else {
                                                    showAlertDialog(
                                                            TransactionReportInput.this,
                                                            UserSession.getStatusMessage(),
                                                            R.drawable.error);
                                                }
                                            }
                                        }, fromDate, toDate, operatorId, statusId, "TRNNO", "TRNDATE", "CUSTOMERMOBILE",
                                        "AMOUNT", "STATUSTEXT", "SERVICENAME", "SERVICEID", "SERVICETYPE",
                                        "OPRID", "STATUSMSG");

                                // The request runs asynchronously, so the results are handled only
                                // in the callback above and not after this call.
                                task.execute("GetTransactionReport");
                            } else {
                                showAlertDialog(
                                        TransactionReportInput.this,
                                        getResources().getString(R.string.checkinternet),
                                        R.drawable.error);
                            }
                        } catch (Exception ex) {
                            // Exceptions are only printed; the user sees no dialog.
                            ex.printStackTrace();
                        }
                    }
                }

            }
        });

    }


    /**
     * BasePage's static progress dialog is dismissed whenever this screen is paused, for example
     * when leaving while a request is running.
     */
    protected void onPause() {
        super.onPause();
        BasePage.dismissProgressDialog();
    }


}
