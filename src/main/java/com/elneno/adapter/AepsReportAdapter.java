/*
 * Fills each AEPS report row from its item: ArrayAdapter first builds or recycles the row, then
 * both text views get two-line strings built from the item's getters.
 */
package com.elneno.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elneno.R;
import com.norvalia.model.AepsReportItem;

import java.util.ArrayList;

/**
 * The AEPS report's rows: bank, customer, amount and status, then the transaction number, date,
 * bank reference and status message.
 */
public class AepsReportAdapter extends ArrayAdapter<AepsReportItem> {

    public AepsReportAdapter(Context context, int layout, ArrayList<AepsReportItem> items) {
        super(context, layout, R.id.aeps_title, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter inflates or recycles the row and writes the item's toString into
        // aeps_title. The next line overwrites that text, so the layout must also hold
        // aeps_detail.
        View row = super.getView(position, convertView, parent);
        AepsReportItem item = getItem(position);
        ((TextView) row.findViewById(R.id.aeps_title)).setText(item.getBc() + "  " + item.getCid() + "\nRs. "
                + item.getAmount() + "  " + item.getStatusText());
        ((TextView) row.findViewById(R.id.aeps_detail)).setText("Txn " + item.getTrnNo() + "  " + item.getTrnDate()
                + "\nRef " + item.getBankRef() + "  " + item.getStatusMsg());
        return row;
    }
}
