package com.nornenix;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.nornenix.common.AppUtils;

import java.util.List;

/** The wallet transactions that NPWalletReport found, one a row; the other report lists show theirs alike. */
public class NPWalletrptlist extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.np_list);
        ((ListView) findViewById(R.id.np_list)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows()));
    }

    protected List<?> rows() {
        return AppUtils.getWalletTransactions();
    }
}
