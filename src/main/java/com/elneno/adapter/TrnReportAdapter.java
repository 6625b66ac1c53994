/*
 * Binds each looked-up transaction into three text lines and a print button that asks the hosting
 * BasePage to show a receipt. The adapter keeps the caller's list as given and reads it on each
 * bind.
 */
package com.elneno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elneno.R;
import com.norvalia.BasePage;
import com.norvalia.beans.LastRechargeItem;

import java.util.ArrayList;

/**
 * Transactions found by the status look-up, one row each (the caller's layout, with the ids
 * trn_service, trn_amount, trn_date and trn_print); print shows the transaction's payment receipt
 * for printing.
 */
public class TrnReportAdapter extends RecyclerView.Adapter<TrnReportAdapter.Holder> {

    private final Context context;
    private final ArrayList<LastRechargeItem> items;
    private final int layout;

    public TrnReportAdapter(Context context, ArrayList<LastRechargeItem> items, int layout) {
        this.context = context;
        // The list is held, not copied, so changes the caller makes show only after the adapter is
        // notified.
        this.items = items;
        this.layout = layout;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Final so that the click listener prints the transaction bound to this row.
        final LastRechargeItem item = items.get(position);
        holder.service.setText(item.getServiceName() + "  " + item.getCustomerNo());
        holder.amount.setText("Rs. " + item.getAmount() + "  " + item.getStatus());
        holder.date.setText("Txn " + item.getTransactionNo() + "  " + item.getTransactionDate() + "  Operator Id "
                + item.getOperatorId());
        // context must be a BasePage. The receipt gets transaction number, date, service, customer
        // number, status and amount, in that order.
        holder.print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BasePage) context).showPaymentReceipt(context, item.getTransactionNo(), item.getTransactionDate(),
                        item.getServiceName(), item.getCustomerNo(), item.getStatus(), item.getAmount());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds the four views once per inflated row. A layout without one of the ids leaves that
     * field null.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView service;
        final TextView amount;
        final TextView date;
        final Button print;

        Holder(View view) {
            super(view);
            service = (TextView) view.findViewById(R.id.trn_service);
            amount = (TextView) view.findViewById(R.id.trn_amount);
            date = (TextView) view.findViewById(R.id.trn_date);
            print = (Button) view.findViewById(R.id.trn_print);
        }
    }
}
