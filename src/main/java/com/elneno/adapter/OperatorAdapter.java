/*
 * Lists operators in a RecyclerView and reports a tapped row to the listener. Each row's logo is
 * decoded from a saved JPEG on every bind. Rows keep no selection state, so the listener decides
 * what a pick means.
 */
package com.elneno.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elneno.R;
import com.elneno.listener.OperatorSelectListener;
import com.norvalia.beans.OperatorItem;
import com.norvalia.common.AppConfig;

import java.io.File;
import java.util.ArrayList;

/**
 * The operators of an operator picker, one row each (the caller's layout, with the ids opr_logo and
 * opr_name). A tap tells the listener the operator's name and service id. The logo is the one
 * BasePage saved under DCIM/<app name>/<service id>.jpg, else a placeholder.
 */
public class OperatorAdapter extends RecyclerView.Adapter<OperatorAdapter.Holder> {

    private final Context context;
    private final int layout;
    private final ArrayList<OperatorItem> operators;
    private final OperatorSelectListener listener;

    public OperatorAdapter(Context context, int layout, ArrayList<OperatorItem> operators, String selectedId,
                           OperatorSelectListener listener) {
        this.context = context;
        this.layout = layout;
        // A null list becomes empty, so getItemCount returns 0.
        this.operators = operators != null ? operators : new ArrayList<OperatorItem>();
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final OperatorItem item = operators.get(position);
        holder.name.setText(item.getServiceName());
        // The file is decoded each time a row binds, including when a recycled row scrolls back
        // into view.
        Bitmap logo = loadLogo(context, item.getServiceId());
        if (logo != null) {
            holder.logo.setImageBitmap(logo);
        } else {
            holder.logo.setImageResource(R.drawable.imagenotavailable);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // item is captured as final, so the tap reports the operator bound at this
                // position; a rebind replaces the listener.
                listener.onOperatorSelected(item.getServiceName(), item.getServiceId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return operators.size();
    }

    private static Bitmap loadLogo(Context context, String serviceId) {
        // When external storage is mounted the public DCIM folder is used, otherwise the app's
        // private files folder, so an unmounted card makes the lookup use a different place.
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) : context.getFilesDir();
        // For service id "ABC" and a mounted card this gives DCIM/<app name>/ABC.jpg.
        File file = new File(dir.getAbsoluteFile() + "/" + AppConfig.getAppName() + "/" + serviceId + ".jpg");
        // A missing file gives null, which onBindViewHolder turns into the placeholder image.
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /**
     * Looks up the logo and name views once per inflated row.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView logo;
        final TextView name;

        Holder(View view) {
            super(view);
            logo = view.findViewById(R.id.opr_logo);
            name = view.findViewById(R.id.opr_name);
        }
    }
}
