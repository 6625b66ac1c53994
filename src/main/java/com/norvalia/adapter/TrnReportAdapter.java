package com.norvalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.R;
import com.norvalia.beans.LastRechargeItem;

import java.util.ArrayList;

/**
 * The member's last recharges in a ListView, one row each: service and customer number, amount
 * and status, transaction number and date (the row's print button is the status look-up's).
 */
public class TrnReportAdapter extends ArrayAdapter<LastRechargeItem> {

    private final int layout;

    public TrnReportAdapter(Context context, int layout, ArrayList<LastRechargeItem> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        LastRechargeItem item = getItem(position);
        ((TextView) row.findViewById(R.id.trn_service)).setText(item.getServiceName() + "  " + item.getCustomerNo());
        ((TextView) row.findViewById(R.id.trn_amount)).setText("\u20B9" + item.getAmount() + "  " + item.getStatus());
        ((TextView) row.findViewById(R.id.trn_date)).setText(item.getTransactionNo() + "  " + item.getTransactionDate());
        row.findViewById(R.id.trn_print).setVisibility(View.GONE);
        return row;
    }
}
