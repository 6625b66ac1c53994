/*
 * Binds home tiles from MenuItem2 titles and icon ids, and routes a tap by comparing the tile
 * title with localized string resources. Two titles are handed to the hosting screen through
 * interfaces and the rest become an Intent. Any title left without an Intent shows a toast.
 */
package com.elneno.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.elneno.R;
import com.elneno.listeners.HomeListener;
import com.elneno.model.MenuItem2;
import com.norvalia.callbacks.SessionCallback;
import com.solritra.ekomoneytransfer.EKOMTSend;

import java.util.ArrayList;

/**
 * A grid of home-screen tiles. A tap opens the tile's screen, found by its title; a title with no
 * screen in the app shows "coming soon".
 */
public class ServiceItemAdapter extends RecyclerView.Adapter<ServiceItemAdapter.TileViewHolder> {

    private final Context context;
    private final ArrayList<MenuItem2> items;

    public ServiceItemAdapter(Context context, ArrayList<MenuItem2> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public TileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gridview_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final TileViewHolder holder, int position) {
        MenuItem2 item = items.get(position);
        holder.textView.setText(item.getTitle());
        holder.imageView.setImageResource(item.iconRes);
        // The title is read at tap time from the holder's current position, not from the position
        // bound here.
        holder.itemView.setOnClickListener(v -> open(items.get(holder.getAdapterPosition()).getTitle()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Compares with the string in the current locale, so tile titles must come from the same
     * resources.
     */
    private boolean is(String title, int label) {
        return title.equals(context.getString(label));
    }

    /**
     * Checks run in order and the first match wins. AEPS and AEPS settlement return early because
     * the hosting screen handles them itself, so it must implement HomeListener or
     * SessionCallback.
     */
    private void open(String title) {
        Intent intent = null;
        if (is(title, R.string.aeps)) { ((HomeListener) context).startAeps(); return; }
        if (is(title, R.string.aeps_settelment)) { ((SessionCallback) context).onSessionReady(0); return; }
        // Bill titles go through OperatorGridAdapter.serviceIntent, which returns null for a title
        // missing from Utilitymenu. Such a tile falls through to the toast below.
        if (is(title, R.string.lbl_postpaid)) intent = new Intent(context, com.elneno.Postpaid.class);
        else if (is(title, R.string.lbl_electricity) || is(title, R.string.lbl_gas) || is(title, R.string.lbl_water)
                || is(title, R.string.educationfees) || is(title, R.string.lbl_insurance)
                || is(title, R.string.lbl_landline) || is(title, R.string.broadband))
            intent = OperatorGridAdapter.serviceIntent(context, title);
        else if (is(title, R.string.qrscan)) intent = new Intent(context, com.elneno.IcIcIUPI.class);
        else if (is(title, R.string.complaint)) intent = new Intent(context, com.elneno.IciciComplain.class);
        else if (is(title, R.string.sendmoney) || is(title, R.string.dmt)) intent = new Intent(context, EKOMTSend.class);
        else if (is(title, R.string.addtopup)) intent = new Intent(context, com.elneno.TopupRequest.class);
        else if (is(title, R.string.topuprequestlist)) intent = new Intent(context, com.elneno.TopupRequestList.class);
        // Null here means the title matched no branch or its bill service was not found.
        if (intent == null) {
            Toast.makeText(context, context.getString(R.string.comingsoon), Toast.LENGTH_SHORT).show();
            return;
        }
        // Unlike the bill-service grid, this screen is not finished, so back returns to the tiles.
        // context must be an Activity for the transition.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    static class TileViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;
        final ImageView imageView;

        TileViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.item_text);
            imageView = itemView.findViewById(R.id.item_image);
        }
    }
}
