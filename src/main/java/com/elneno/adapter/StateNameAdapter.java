package com.elneno.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Spinner adapter over a list of names, each shown in the given TextView of the row layout.
 */
public class StateNameAdapter extends ArrayAdapter<String> {

    public StateNameAdapter(Context context, int layoutResId, int textViewResId, ArrayList<String> names) {
        super(context, layoutResId, textViewResId, names);
    }
}
