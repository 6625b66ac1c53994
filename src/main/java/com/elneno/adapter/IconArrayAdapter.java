/*
 * ArrayAdapter for a fixed array of MenuItem2 rows, each an icon and a title. getView reuses the
 * row it is handed when there is one, and keeps the row's two child views in an IconViewHolder
 * stored as the row's tag. findViewById therefore runs only when a row is first inflated; later
 * calls take the holder back from getTag.
 */
package com.elneno.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneno.R;
import com.elneno.model.MenuItem2;

public class IconArrayAdapter extends ArrayAdapter<MenuItem2> {

    Context context;
    int layoutResId;
    MenuItem2[] items = null;

    public IconArrayAdapter(Context context, int layoutResourceId, MenuItem2[] items) {
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        IconViewHolder customHolder;

        if (row == null) {
            // The cast means the adapter must be built with an Activity, not an application
            // context, or this line throws ClassCastException.
            row = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
            customHolder = new IconViewHolder();
            customHolder.iconView = row.findViewById(R.id.imgIcon);
            customHolder.titleView = row.findViewById(R.id.txtTitle);
            row.setTag(customHolder);
        } else {
            customHolder = (IconViewHolder) row.getTag();
        }

        MenuItem2 item = items[position];
        customHolder.titleView.setText(item.title);
        // iconRes must be a drawable id; a value of 0 clears the image.
        customHolder.iconView.setImageResource(item.iconRes);

        return row;
    }

    static class IconViewHolder {
        TextView titleView;
        ImageView iconView;
    }
}
