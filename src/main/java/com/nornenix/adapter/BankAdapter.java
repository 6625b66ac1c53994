package com.nornenix.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.nornenix.R;
import com.nornenix.common.BankInfo;

import java.util.ArrayList;

/** The banks a bank field suggests as the user types, by name. */
public class BankAdapter extends ArrayAdapter<BankInfo> {

    public BankAdapter(Context context, int resource, ArrayList<BankInfo> banks) {
        super(context, resource, R.id.desc, banks);
    }
}
