package com.nornenix;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.nornenix.common.AppUtils;
import com.norvalia.model.UserSession;

import java.util.ArrayList;

/**
 * The partner services' hub, opened by the home screen with the partner session's extras. It keeps
 * them for the partner screens and lists those screens; a tap opens one in its place.
 */
public class NPHomePage extends AppCompatActivity {

    private static final int[] TITLES = {R.string.aadharpay, R.string.np_selfbank, R.string.np_creditcard,
            R.string.np_walletreport, R.string.np_upireport, R.string.np_creditcardreport};
    private static final Class<?>[] SCREENS = {NPAepsFAAuthentication.class, NPSelfBank.class, NPIPCreditCardActivity.class,
            NPWalletReport.class, NPPaytmUPIReport.class, NP_IPCreditcardReport.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.np_list);
        // The partner screens come back here without extras: the session from HomePage stays.
        if (getIntent().hasExtra("sesionkey")) {
            AppUtils.setSession(getIntent());
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(AppUtils.getThemeColor())));
        ArrayList<String> titles = new ArrayList<>();
        for (int title : TITLES) {
            titles.add(getString(title));
        }
        ListView list = findViewById(R.id.np_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) -> open(position));
    }

    private void open(int position) {
        Intent intent = new Intent(this, SCREENS[position]);
        if (SCREENS[position] == NPAepsFAAuthentication.class) {
            // Aadhaar Pay starts with the agent's fingerprint authentication (Method 11); the agent
            // types the Aadhaar number there.
            intent.putExtra("AANO", "");
            intent.putExtra("Mob", UserSession.getMobileNo());
            intent.putExtra("Method", "11");
            intent.putExtra("nextpagenm", getString(R.string.aadharpay));
        }
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        finish();
    }
}
