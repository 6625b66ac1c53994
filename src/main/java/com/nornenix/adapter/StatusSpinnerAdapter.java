package com.nornenix.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** A spinner of options, each shown in the given row layout's text view. */
public class StatusSpinnerAdapter extends ArrayAdapter<String> {

    public StatusSpinnerAdapter(Context context, int resource, int textViewResourceId, List<String> options) {
        super(context, resource, textViewResourceId, options);
    }
}
