/*
 * Adapts a list of OperatorItem to a spinner. ArrayAdapter inflates each row, and named() then
 * writes the operator's service name into the row's desc TextView. The same naming is used for
 * both the closed view and the drop-down.
 */
package com.norvalia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elneno.R;
import com.norvalia.beans.OperatorItem;

import java.util.ArrayList;

/**
 * A spinner of operators, in the list's order; each row (the caller's layout, with the TextView
 * desc) shows the service name.
 */
public class OperatorSpinnerAdapter extends ArrayAdapter<OperatorItem> {

    public OperatorSpinnerAdapter(Context context, int layout, ArrayList<OperatorItem> operators) {
        // ArrayAdapter first fills desc with each item's toString(); named() overwrites that text
        // with the service name.
        super(context, layout, R.id.desc, operators);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return named(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return named(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * The caller's layout must contain R.id.desc, or findViewById returns null here.
     */
    private View named(View row, int position) {
        ((TextView) row.findViewById(R.id.desc)).setText(getItem(position).getServiceName());
        return row;
    }
}
