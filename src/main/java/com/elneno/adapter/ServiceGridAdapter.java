/*
 * RecyclerView adapter for a grid of ServiceItem tiles, each a name and an icon resource. A click
 * compares the tile's name with four string resources. Three of them start an activity, the
 * fasttag one adding tag and service id extras. The services tile instead calls showServices(0) on
 * the context as a HomeListener. A started screen gets a slide transition and the current activity
 * is finished; a name matching none of the four does nothing.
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

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.model.ServiceItem;
import com.elneno.DTH;
import com.elneno.Prepaid;
import com.elneno.R;
import com.elneno.UtilityServices;
import com.elneno.listener.HomeListener;

import java.util.ArrayList;

public class ServiceGridAdapter extends RecyclerView.Adapter<ServiceGridAdapter.ServiceViewHolder> {

    private Context context;
    private ArrayList<ServiceItem> items;

    /**
     * The list is stored by reference, not copied.
     */
    public ServiceGridAdapter(Context context, ArrayList<ServiceItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // gridview_row must contain the item_text and item_image ids used by ServiceViewHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gridview_row, parent, false);
        return new ServiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ServiceViewHolder holder, int position) {
        final ServiceItem item = items.get(position);
        holder.textView.setText(item.getName());
        // getIconResId must be a drawable id; 0 clears the image.
        holder.imageView.setImageResource(item.getIconResId());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is read at tap time through the holder's current position, so it
                // matches the tapped tile even after the list shifts.
                String title = items.get(holder.getAdapterPosition()).getName();
                Intent intent = null;

                // The context must be an Activity for the screen branches and must implement
                // HomeListener for the services tile; otherwise the casts throw.
                if (title.equals(context.getResources().getString(R.string.lbl_prepaid))) {
                    intent = new Intent(context, Prepaid.class);
                } else if (title.equals(context.getResources().getString(R.string.lbl_dth))) {
                    intent = new Intent(context, DTH.class);
                } else if (title.equals(context.getResources().getString(R.string.fasttag))) {
                    intent = new Intent(context, UtilityServices.class);
                    // The receiving screen gets its label under "TAG" and the service id string
                    // under "src", both taken from resources.
                    intent.putExtra("TAG", context.getResources().getString(R.string.fasttag));
                    intent.putExtra("src", context.getResources().getString(R.string.fasttagserid));
                } else if (title.equals(context.getResources().getString(R.string.services))) {
                    ((HomeListener) context).showServices(0);
                    // Returning skips the start-and-finish block, so the current screen stays open
                    // for the services tile.
                    return;
                }

                if (intent != null) {
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    ((Activity) context).finish();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ServiceViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imageView;
        View itemView;

        ServiceViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.textView = itemView.findViewById(R.id.item_text);
            this.imageView = itemView.findViewById(R.id.item_image);
        }
    }
}
