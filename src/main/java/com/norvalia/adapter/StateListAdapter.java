/*
 * Adapts a list of StateItem to a spinner. It inflates the given layout, or reuses the recycled
 * row, and writes the state's name into desc. The drop-down shares the same row code.
 */
package com.norvalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.R;
import com.norvalia.beans.StateItem;

import java.util.ArrayList;

/**
 * Spinner adapter over the states of the local state table: each row shows the state's name in
 * the row layout's R.id.desc.
 */
public class StateListAdapter extends ArrayAdapter<StateItem> {

    private final int layoutResId;

    public StateListAdapter(Context context, int layoutResId, ArrayList<StateItem> states) {
        // Passing the layout to ArrayAdapter alone is not enough, because getView below does its
        // own inflating; the field keeps the layout for that.
        super(context, layoutResId, states);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is only re-labelled and is not inflated again.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        ((TextView) row.findViewById(R.id.desc)).setText(getItem(position).getStateName());
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down rows use the same layout and text as the selected row.
        return getView(position, convertView, parent);
    }
}
