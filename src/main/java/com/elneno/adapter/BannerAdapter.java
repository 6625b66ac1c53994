/*
 * RecyclerView adapter that shows a list of BannerItem entries, each as a title with an optional
 * image inside a card. onCreateViewHolder inflates the layout id given to the constructor, and the
 * holder looks up its three views once. onBindViewHolder then fills them from the item, loads the
 * image through Picasso and attaches a tap handler to the image. A tap opens the item's link in a
 * viewer when the link contains "http", and otherwise shows a toast saying why nothing opened.
 */
package com.elneno.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.model.BannerItem;
import com.elneno.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerViewHolder> {

    private Context context;
    /**
     * Row layout inflated for every holder; it must contain the textView2, image and card_view ids
     * that BannerViewHolder looks up.
     */
    private int layoutResId;
    private List<BannerItem> items;

    /**
     * The list is stored by reference, not copied, so the caller's later changes show only after
     * the adapter is notified.
     */
    public BannerAdapter(Context context, List<BannerItem> items, int resourceId) {
        new BannerHelper();
        this.items = items;
        this.context = context;
        this.layoutResId = resourceId;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(BannerViewHolder holder, int position) {
        // Reads the item through the holder's current adapter position rather than the position
        // argument; the two normally agree while binding.
        final BannerItem item = items.get(holder.getAdapterPosition());

        holder.titleView.setText(item.getTitle());

        // An empty URL hides the image and card. getImageUrl must not return null, or equals throws.
        if (!item.getImageUrl().equals("")) {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.cardView.setVisibility(View.VISIBLE);

            // fit() sizes the bitmap to the ImageView's measured bounds, so the load waits for
            // layout. The same drawable is used as the placeholder while loading and as the image
            // on error.
            RequestCreator picasso = Picasso.get()
                    .load(item.getImageUrl());
            picasso.fit();
            picasso.placeholder(R.drawable.imagenotavailable);
            picasso.error(R.drawable.imagenotavailable);
            picasso.into(holder.imageView);
        } else {
            holder.imageView.setVisibility(View.GONE);
            holder.cardView.setVisibility(View.GONE);
        }

        // The listener sits on the image only, and the image is GONE for items with an empty URL,
        // so only rows that show a picture respond to taps.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                String msg = "";
                // getLink must not return null, since equals is called on it.
                if (!item.getLink().equals("")) {
                    if (item.getLink().contains("http")) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(item.getLink()));
                        context.startActivity(intent);
                        // Returning here skips the toast below, which is reached only for empty or
                        // non-http links.
                        return;
                    }
                    msg = "Invalid link";
                } else {
                    msg = "Link is not available";
                }
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new BannerViewHolder(view);
    }

    static class BannerViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView imageView;
        CardView cardView;

        BannerViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.textView2);
            this.imageView = itemView.findViewById(R.id.image);
            this.cardView = itemView.findViewById(R.id.card_view);
        }
    }
}
