/*
 * Looks up transaction status by transaction number and customer mobile and lists the results in a
 * RecyclerView. The button requires only the mobile field to be filled; the transaction number may
 * be blank and is sent as typed. A TransactionStatusTask runs the request. On status code "0", its
 * callback clears both fields, hides the keyboard and binds TransactionStatusTask.statusList; on
 * any other code, it shows the session's status message. A CrashHandler becomes the default
 * uncaught-exception handler when one is not already installed.
 */
package com.elneno;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.BasePage;
import com.norvalia.interfaces.LastRechargeCallback;
import com.norvalia.beans.LastRechargeItem;
import com.norvalia.model.UserSession;
import com.norvalia.tasks.TransactionStatusTask;
import com.crashlytics.android.Crashlytics;
import com.elneno.adapter.TrnReportAdapter;
import com.elneno.util.CrashHandler;

import java.util.ArrayList;

public class TransactionStatus extends BaseActivity {

    Button statusButton;
    EditText trnNoField;
    EditText customerMobileField;
    ImageView backImage;
    RecyclerView recyclerView;

    /**
     * Returns to HomePage with "backpage" set to "report" and finishes this screen, so it does not
     * stay on the back stack.
     */
    public void onBackPressed() {
        Intent intent = new Intent(TransactionStatus.this, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage","report");
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactionstatus);

        // The instanceof check means a handler that is already a CrashHandler is left in place
        // instead of being replaced on every onCreate.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        setupToolbar();

        trnNoField = (EditText) findViewById(R.id.trnno);
        customerMobileField = (EditText) findViewById(R.id.trn_custMob);
        backImage = (ImageView) findViewById(R.id.back_img);
        statusButton = (Button) findViewById(R.id.btn_trnstatus);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        statusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the mobile field is checked. An empty transaction number still passes.
                if (customerMobileField.getText().toString().length() == 0) {
                    showAlertDialog(TransactionStatus.this, getResources().getString(R.string.plsenteridornumber), R.drawable.error);
                }
                else {

                    try {
                        if (isNetworkConnected(TransactionStatus.this)) {
                            TransactionStatusTask task = new TransactionStatusTask(
                                    TransactionStatus.this,
                                    new LastRechargeCallback() {


                                        @Override
                                        public void onResult(ArrayList<LastRechargeItem> result) {
                                            if (UserSession.getStatusCode().equals("0")) {
                                                // The fields are cleared only on success, so after a
                                                // failed lookup the user's input stays for a retry.
                                                trnNoField.setText("");
                                                customerMobileField.setText("");
                                                // The list view is set up only when results arrive.
                                                // Each later success sets a new layout manager and
                                                // replaces the adapter.
                                                recyclerView = (RecyclerView) findViewById(R.id.listTrnReport);
                                                hideKeyboard(TransactionStatus.this);
                                                TrnReportAdapter adapter = new TrnReportAdapter(TransactionStatus.this, TransactionStatusTask
                                                        .statusList, R.layout.trnreport_custom_row);

                                                LinearLayoutManager mLayoutManager = new LinearLayoutManager(TransactionStatus.this);
                                                recyclerView.setLayoutManager(mLayoutManager);
                                                recyclerView.setItemAnimator(new DefaultItemAnimator());

                                                recyclerView.setAdapter(adapter);
                                            } else {
                                                showAlertDialog(TransactionStatus.this, UserSession
                                                        .getStatusMessage(), R.drawable.error);
                                            }
                                        }
                                    }, trnNoField.getText().toString(),
                                    customerMobileField.getText().toString(), "TRNNO", "TRNDATE", "CUSTOMERMOBILE",
                                    "AMOUNT", "STATUSTEXT", "SERVICENAME", "SERVICEID", "SERVICETYPE",
                                    "OPRID");

                            task.execute("GetTransactionStatus");

                        } else {
                            showAlertDialog(TransactionStatus.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                        }
                    } catch (Exception ex) {
                        // Exceptions are printed and reported through Crashlytics; no dialog is
                        // shown to the user.
                        ex.printStackTrace();
                        Crashlytics.logException(ex);
                    }

                }
            }
        });

    }
    /**
     * Dismisses BasePage's shared progress dialog whenever this screen is paused.
     */
    protected void onPause() {
        super.onPause();
        BasePage.dismissProgressDialog();
    }
}
