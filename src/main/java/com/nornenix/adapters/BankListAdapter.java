/*
 * Lists agent bank names in a RecyclerView, and its rows have no click handling.
 */
package com.nornenix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nornenix.R;
import com.nornenix.data.AgentBank;

import java.util.ArrayList;

/** The agent's settlement bank accounts, one name a row. */
public class BankListAdapter extends RecyclerView.Adapter<BankListAdapter.BankHolder> {
    private final Context context;
    private final ArrayList<AgentBank> banks;

    public BankListAdapter(Context context, ArrayList<AgentBank> banks) {
        this.context = context;
        // The caller's list is kept as given, so updates show only after the adapter is notified.
        this.banks = banks;
    }

    @Override
    public BankHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // np_listview_raw must contain a view with id desc, which the holder binds.
        return new BankHolder(LayoutInflater.from(context).inflate(R.layout.np_listview_raw, parent, false));
    }

    @Override
    public void onBindViewHolder(BankHolder holder, int position) {
        // Only the bank name is shown, and other AgentBank fields stay out of the row.
        holder.name.setText(banks.get(position).getBankName());
    }

    @Override
    public int getItemCount() {
        return banks.size();
    }

    /**
     * Caches the desc text view once per inflated row.
     */
    static class BankHolder extends RecyclerView.ViewHolder {
        final TextView name;

        BankHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.desc);
        }
    }
}
