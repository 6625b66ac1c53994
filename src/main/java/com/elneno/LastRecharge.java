/*
 * Shows a list of transaction rows. On creation the list is bound to the shared
 * LastRechargeRequest.resultList, and the refresh button sends a GetLastRecharge request. Its
 * callback rebinds the list when the session status is "0" and otherwise shows the status message
 * as a toast. The request is given the callback and a fixed list of field names.
 */
package com.elneno;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.norvalia.BasePage;
import com.norvalia.adapter.TrnReportAdapter;
import com.norvalia.requests.LastRechargeRequest;
import com.norvalia.interfaces.LastRechargeCallback;
import com.norvalia.beans.LastRechargeItem;
import com.norvalia.model.UserSession;
import com.crashlytics.android.Crashlytics;
import com.elneno.util.CrashHandler;

import java.util.ArrayList;

public class LastRecharge extends BaseActivity
{

    ListView reportList;

    Button cancelButton, refreshButton;

    TrnReportAdapter reportAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lastrecharge_report);
        // The instanceof check stops a second CrashHandler from being installed each time this
        // screen is created.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler))
        {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        setupToolbar();
        getResources().getString(R.string.ministatement);

        ImageView backImage = findViewById(R.id.back_img);

        backImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        getIntent().getStringExtra("backpage");
        reportList = findViewById(R.id.listLastRecharge);

        cancelButton = findViewById(R.id.btnCancel);
        refreshButton = findViewById(R.id.btnReferesh);

        // The cancel button is hidden, so refresh is the only action on this screen.
        cancelButton.setVisibility(View.GONE);
        refreshButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                loadLastRecharge();
            }
        });
        // Bound to the shared LastRechargeRequest.resultList at creation, so the screen first shows
        // whatever that list already holds.
        reportAdapter = new TrnReportAdapter(LastRecharge.this, R.layout.trnreport_custom_row, LastRechargeRequest.resultList);
        reportList.setAdapter(reportAdapter);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Dismissing on pause means no progress dialog stays up after the user leaves this screen.
        BasePage.dismissProgressDialog();
    }

    public void loadLastRecharge()
    {
        try
        {
            // Without a network only an alert is shown and the list keeps its current contents.
            if (BasePage.isNetworkConnected(this))
            {
                LastRechargeRequest reportTask = new LastRechargeRequest(LastRecharge.this, new LastRechargeCallback()
                {
                    @Override
                    public void onResult(ArrayList<LastRechargeItem> recentreportdata)
                    {
                        // Status "0" is success, and the adapter is rebuilt over
                        // LastRechargeRequest.resultList rather than the callback's argument. Any other
                        // status shows the response message as a toast.
                        if (UserSession.getStatusCode().equals("0"))
                        {
                            reportAdapter = new TrnReportAdapter(LastRecharge.this, R.layout.trnreport_custom_row, LastRechargeRequest.resultList);
                            reportList.setAdapter(reportAdapter);
                        }
                        else
                        {
                            Toast.makeText(LastRecharge.this,UserSession.getStatusMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
                }, "TRNNO", "SERNAME", "CUSTNO", "AMT", "STATUS", "TRNDATE", "OPRID", "STATUSMSG", "SERID", "SERTYPE");


                reportTask.sendRequest("GetLastRecharge");
            }
            else
            {
                BasePage.showAlertDialog(LastRecharge.this, getResources().getString(R.string.checkinternet), R.drawable.error);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // A failure is logged to Crashlytics as a non-fatal error, and the screen stays as it
            // was.
            Crashlytics.logException(ex);
        }
    }

    @Override
    public void onBackPressed()
    {
        // There is no finish() here. CLEAR_TOP removes this screen only when an existing HomePage
        // lies beneath it in the task.
        Intent i = new Intent(LastRecharge.this, HomePage.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("backpage", "home");
        startActivity(i);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
