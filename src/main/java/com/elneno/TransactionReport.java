/*
 * Shows the transaction report screen with a toolbar and a back image. Both the image and the
 * system back key return to TransactionReportInput with a slide animation and then finish this
 * screen. Pausing dismisses BasePage's progress dialog.
 */
package com.elneno;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norvalia.BasePage;

public class TransactionReport extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactionreport);

        setupToolbar();


        ImageView backImage = (ImageView) findViewById(R.id.back);

        backImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });





    }

    public void onBackPressed() {
        Intent intent = new Intent(TransactionReport.this, TransactionReportInput.class);
        // CLEAR_TOP makes an existing TransactionReportInput come to the front, with the
        // activities above it removed, rather than another copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    protected void onPause() {
        super.onPause();
        BasePage.dismissProgressDialog();
    }





}
