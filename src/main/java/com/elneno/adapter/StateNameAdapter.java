package com.elneno.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/** A spinner or list of plain names, each shown in the row layout's text view. */
public class StateNameAdapter extends ArrayAdapter<String> {

    public StateNameAdapter(Context context, int layoutResourceId, int textViewResourceId, ArrayList<String> names) {
        super(context, layoutResourceId, textViewResourceId, names);
    }
}
