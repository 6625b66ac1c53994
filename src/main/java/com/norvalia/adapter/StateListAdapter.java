package com.norvalia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.R;
import com.norvalia.beans.StateItem;

import java.util.ArrayList;

/** The states of a spinner, each shown by its name in the given row layout (a TextView "desc"). */
public class StateListAdapter extends ArrayAdapter<StateItem> {

    public StateListAdapter(Context context, int layout, ArrayList<StateItem> states) {
        super(context, layout, R.id.desc, states);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(R.id.desc)).setText(getItem(position).getStateName());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
