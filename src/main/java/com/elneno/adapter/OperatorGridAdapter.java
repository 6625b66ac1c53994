/*
 * Shows bill-service titles in a RecyclerView and turns a tap into a UtilityServices launch that
 * replaces the current screen. The static serviceIntent lookup is also used by the home tiles, so
 * both paths pass the same extras.
 */
package com.elneno.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elneno.R;
import com.elneno.UtilityServices;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The bill services of Utility_operator (the Utilitymenu entries). A tap opens UtilityServices for
 * that service: TAG its title, src its service type (the UtilitymenuID entry at the same place).
 */
public class OperatorGridAdapter extends RecyclerView.Adapter<OperatorGridAdapter.Holder> {

    private final Context context;
    private final int layout;
    private final ArrayList<String> items;
    private final String serviceType;

    public OperatorGridAdapter(Context context, int layout, ArrayList<String> items, String serviceType) {
        this.context = context;
        this.layout = layout;
        this.items = items;
        this.serviceType = serviceType;
    }

    /** UtilityServices for the Utilitymenu entry with this title, or null when there is none. */
    public static Intent serviceIntent(Context context, String title) {
        // The title's index in Utilitymenu picks the service type from UtilitymenuID, so the two
        // arrays must stay in the same order. For example, the third title gets the third id.
        int i = Arrays.asList(context.getResources().getStringArray(R.array.Utilitymenu)).indexOf(title);
        // A title not found in Utilitymenu gives null, so callers must check before starting it.
        if (i < 0) {
            return null;
        }
        Intent intent = new Intent(context, UtilityServices.class);
        intent.putExtra("TAG", title);
        intent.putExtra("src", context.getResources().getStringArray(R.array.UtilitymenuID)[i]);
        return intent;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.title.setText(items.get(position));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, so the title matches what the row shows even after
            // items move.
            Intent intent = serviceIntent(context, items.get(holder.getAdapterPosition()));
            if (intent != null) {
                // context must be an Activity for the casts below. The grid screen finishes, so
                // back does not return to it.
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                ((Activity) context).finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.item_text);
        }
    }
}
