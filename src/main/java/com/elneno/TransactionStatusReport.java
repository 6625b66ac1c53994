/*
 * Displays the transactionreport layout with a toolbar and an options menu, and returns to
 * TransactionStatus on back. Which menu is inflated depends on comparing
 * GlobalVariables.currentLevel with requiredLevel. The recharge-status item calls
 * fetchLastRecharge, and the sign-out item calls logout. As in TransactionStatus, a CrashHandler
 * is installed when it is not already the default handler.
 */
package com.elneno;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.norvalia.GlobalVariables;
import com.norvalia.BasePage;
import com.elneno.util.CrashHandler;

public class TransactionStatusReport extends BaseActivity {

    public void onBackPressed() {
        // CLEAR_TOP brings an existing TransactionStatus to the front with the activities above it
        // removed, and finish closes this screen as well.
        Intent intent = new Intent(TransactionStatusReport.this, TransactionStatus.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactionreport);

        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        setupToolbar();


        ImageView backImage = (ImageView) findViewById(R.id.back);

        backImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // The fuller menu_rt appears only when GlobalVariables.currentLevel reaches requiredLevel;
        // otherwise just the sign-out menu is inflated.
        if (GlobalVariables.currentLevel >= GlobalVariables.requiredLevel) {
            inflater.inflate(R.menu.menu_rt, menu);
        } else {
            inflater.inflate(R.menu.menu_signout, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_recharge_status:
                fetchLastRecharge(TransactionStatusReport.this);
                return true;
            // There is no break, so this case falls through to the final return true.
            case R.id.action_signout:
                logout(TransactionStatusReport.this);
        }
        // Every item id returns true, including ids not matched above, so no selection is passed
        // on to the superclass.
        return true;
    }


    
    protected void onPause() {
        super.onPause();
        BasePage.dismissProgressDialog();
    }


}
