/*
 * Builds one-line bank labels for a spinner and uses the same row for the closed spinner and for
 * its drop-down list.
 */
package com.elneno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elneno.R;
import com.norvalia.model.BankInfo;

import java.util.ArrayList;

/** A spinner of banks: the bank's name, with its UPI id or account number when it has one. */
public class BankAdapter extends ArrayAdapter<BankInfo> {

    private final int layoutResId;

    public BankAdapter(Context context, int layoutResourceId, ArrayList<BankInfo> banks) {
        super(context, layoutResourceId, banks);
        this.layoutResId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        BankInfo bank = getItem(position);
        // The UPI id wins over the account number, and with both empty only the name shows. For
        // example, name "X", UPI id "" and account "123" give "X - 123".
        String detail = !bank.getUpiId().isEmpty() ? bank.getUpiId() : bank.getAccountNo();
        ((TextView) row.findViewById(R.id.desc)).setText(detail.isEmpty() ? bank.getBankName() : bank.getBankName() + " - " + detail);
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Returning the same row makes the drop-down entries look like the selected view.
        return getView(position, convertView, parent);
    }
}
