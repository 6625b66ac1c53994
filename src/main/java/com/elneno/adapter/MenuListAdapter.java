/*
 * RecyclerView adapter for MenuItem2 rows, each with a title and an icon found by drawable name.
 * Each bind resolves the icon and sets a click listener. On click, the tapped row's title is
 * compared in turn with five string resources, and the first match picks the activity to start.
 * Starting one plays a slide transition and closes the current screen.
 */
package com.elneno.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.elneno.AEPSRpt;
import com.elneno.ChangePwd;
import com.elneno.ChangeSmspin;
import com.elneno.R;
import com.elneno.TransactionReportInput;
import com.elneno.TransactionStatus;
import com.elneno.model.MenuItem2;

import java.util.ArrayList;

/**
 * Menu list. The change-password, change-SMS-PIN and report rows open a screen, matched by their
 * title text against string resources.
 */
public class MenuListAdapter extends RecyclerView.Adapter<MenuListAdapter.MenuViewHolder> {

    private Context context;
    private ArrayList<MenuItem2> items;

    public MenuListAdapter(Context context, ArrayList<MenuItem2> items) {
        // The list is kept by reference; getItemCount reads its live size, so a null list throws
        // there.
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        MenuItem2 item = items.get(position);

        holder.titleView.setText(item.getTitle());
        // getIdentifier returns 0 when no drawable has that name. getIconName must not be null,
        // because contains is called on it next.
        int identifier = context.getResources().getIdentifier(item.getIconName(), "drawable", context.getPackageName());

        // Only names containing "ic_" set an icon; any other name leaves the image view unchanged.
        // A name with "ic_" but no matching drawable gives identifier 0, and setImageResource(0)
        // clears the image.
        if (item.getIconName().contains("ic_")) {
            holder.iconView.setImageResource(identifier);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title is read at tap time from the holder's current position, not captured
                // when binding, so it follows the row the user actually tapped.
                String selectedTitle = items.get(holder.getAdapterPosition()).getTitle();
                Intent intent = null;

                // The matches are exact and case-sensitive. The strings are fetched from resources
                // on each tap, so they follow the current locale, as the displayed titles
                // presumably do.
                if (selectedTitle.equals(context.getResources().getString(R.string.txt_changepwd))) {
                    Log.d("Item3 ", "" + selectedTitle);
                    intent = new Intent(context, ChangePwd.class);
                } else if (selectedTitle.equals(context.getResources().getString(R.string.txt_changesmspin))) {
                    Log.d("Item2 ", "" + selectedTitle);
                    intent = new Intent(context, ChangeSmspin.class);
                } else if (selectedTitle.equals(context.getResources().getString(R.string.transactionstatus))) {
                    intent = new Intent(context, TransactionStatus.class);
                } else if (selectedTitle.equals(context.getResources().getString(R.string.trnreport))) {
                    intent = new Intent(context, TransactionReportInput.class);
                } else if (selectedTitle.equals(context.getResources().getString(R.string.aeps_rpt))) {
                    intent = new Intent(context, AEPSRpt.class);
                }

                // A title matching none of these strings shows "coming soon". A match finishes the
                // current screen, so the context must be an Activity.
                if (intent != null) {
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    ((Activity) context).finish();
                } else {
                    Toast.makeText(context, context.getString(R.string.comingsoon), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is fixed here, unlike BannerAdapter, and must contain imgIcon and txtTitle.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_row, parent, false);
        return new MenuViewHolder(view);
    }

    static class MenuViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        /**
         * This field holds the same view that the superclass's public itemView already holds.
         */
        View itemView;

        MenuViewHolder(View itemView) {
            super(itemView);
            this.iconView = (ImageView) itemView.findViewById(R.id.imgIcon);
            this.titleView = (TextView) itemView.findViewById(R.id.txtTitle);
            this.itemView = itemView;
        }
    }
}
