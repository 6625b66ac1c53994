/*
 * Shows a two-column grid of utility operators taken from R.array.Utilitymenu and passes the
 * serviceType intent extra to OperatorGridAdapter. When serviceType equals the offlineservices
 * string, the first two menu entries are removed and back returns to HomePage with "backpage" set
 * to "home". Any other type returns with "support".
 */
package com.elneno;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elneno.adapter.OperatorGridAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class Utility_operator extends BaseActivity {


    // declaring menu item list
    ArrayList<String> menuItems;
    RecyclerView recyclerView;
    private OperatorGridAdapter adapter;
    String serviceType;

    public void onBackPressed() {
        Intent intent;
        // Both branches go to HomePage with CLEAR_TOP; only the "backpage" extra differs between
        // them.
        if (serviceType.equals(getResources().getString(R.string.offlineservices))) {
            intent = new Intent(Utility_operator.this, HomePage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("backpage","home");
        } else {
            intent = new Intent(Utility_operator.this, HomePage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("backpage","support");
        }
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.operator_list);
        // Both the back handler and the code below call equals on this value, so the activity
        // expects the "serviceType" extra to be present.
        serviceType = getIntent().getStringExtra("serviceType");

        setupToolbar();

        ImageView backImage = (ImageView) findViewById(R.id.back);
        backImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });


        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // A span count of 2 lays the operators out in two columns.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        String[] utilityList = getResources().getStringArray(R.array.Utilitymenu);
        String[] utilityIDList = getResources()
                .getStringArray(R.array.UtilitymenuID);


        menuItems = new ArrayList<>(Arrays.asList(utilityList));
        adapter = new OperatorGridAdapter(this,
                R.layout.gridview_operator_row, menuItems, serviceType);
        if (serviceType.equals(getResources().getString(R.string.offlineservices))) {
            // Removing index 0 twice drops the first two entries; for example, items A, B, C, D
            // become C, D. The removal happens after the adapter is constructed with menuItems,
            // and notifyDataSetChanged follows.
            menuItems.remove(0);
            menuItems.remove(0);
        }
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
    }

}
