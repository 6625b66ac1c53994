/*
 * RecyclerView adapter for UtilityItem operators or billers. The type string given to the
 * constructor decides three things for every row: the label suffix, how the logo is found, and
 * which screen a tap opens. A logo comes first from a bundled drawable, then from a cached .jpg in
 * the folder chosen at construction; failing both, Picasso shows a placeholder and
 * BasePage.fetchServiceLogo is called with the service id and image name. A tap packs the row's
 * fields into extras, adds its service type as "src", starts the chosen activity with a slide
 * transition and finishes the current one.
 */
package com.elneno.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.BasePage;
import com.norvalia.common.AppConfig;
import com.norvalia.model.UtilityItem;
import com.elneno.DTH;
import com.elneno.Postpaid;
import com.elneno.Prepaid;
import com.elneno.R;
import com.elneno.UtilityServices;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;

public class UtilityListAdapter extends RecyclerView.Adapter<UtilityListAdapter.UtilityViewHolder> {

    /**
     * Scratch value rewritten by every onBindViewHolder call, so outside a bind it holds the path
     * of the last row bound.
     */
    File imageFile;
    private File imageDir;
    int layoutResId;
    /**
     * Drawable name tried for the logo; it is rewritten on each bind, like imageFile.
     */
    String imageName;
    Context context;
    ArrayList<UtilityItem> items = null;
    /**
     * Set on each tap from the tapped row just before it is put into the intent.
     */
    String serviceId;
    /**
     * Compared case-insensitively. The codes used are roffer, pr, po, d, ele, gas, wat, emi, int,
     * ins, land, os and ot; any other value, roffer and d included, opens the DTH screen on tap.
     */
    private String type = "";
    /**
     * Shared helper used both for the storage check in the constructor and for logo fetches during
     * binds.
     */
    private BasePage page;

    /**
     * The list is stored by reference. The constructor must run with a live context, since the
     * files-directory fallback calls it.
     */
    public UtilityListAdapter(Context context, int layoutResourceId, ArrayList<UtilityItem> items, String type, String gridMode) {
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = items;
        this.type = type;
        page = new BasePage();

        // Logo folder: the public DCIM directory when external storage is mounted, otherwise the
        // app's files directory.
        if (page.isExternalStorageMounted()) {
            imageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        } else {
            imageDir = context.getFilesDir();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(UtilityViewHolder holder, int position) {
        UtilityItem item = items.get(position);

        // For example, type "ROffer" and service name "Airtel" give the label "Airtel R-Offer".
        if (type.equalsIgnoreCase("roffer")) {
            holder.textView.setText(item.getServiceName() + " R-Offer");
        } else {
            holder.textView.setText(item.getServiceName());
        }

        // For the recharge types the logo is keyed by type plus operator id: type "pr" with
        // operator id "12" gives the drawable name "pr12" and the file <imageDir>/<app
        // folder>/pr12.jpg.
        if (type.equalsIgnoreCase("pr") || type.equalsIgnoreCase("po") || type.equalsIgnoreCase("d")) {
            imageFile = new File(imageDir.getAbsoluteFile() + "/" + AppConfig.getAppFolder() + "/" + type + item.getOperatorId() + ".jpg");
            imageName = type + item.getOperatorId();
        } else {
            // Other types key the cached file by service id, so service id "45" gives .../45.jpg,
            // and the drawable name is the fixed "0".
            imageFile = new File(imageDir.getAbsoluteFile() + "/" + AppConfig.getAppFolder() + "/" + item.getServiceId() + ".jpg");
            imageName = "0";
        }

        // A result of 0 means no bundled drawable has that name, and the code falls through to the
        // cached file.
        int imgid = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
        RequestCreator picasso = null;

        // A bundled drawable wins over a cached file, and a cached file wins over a fetch.
        if (imgid != 0) {
            picasso = Picasso.get().load(imgid);
        } else if (imageFile.exists()) {
            picasso = Picasso.get().load(imageFile);
        } else {
            // No bundled or cached logo: show the placeholder and fetch the logo
            try {
                RequestCreator placeholder = Picasso.get().load(R.drawable.imagenotavailable);
                placeholder.resize(80, 80);
                placeholder.centerCrop();
                placeholder.placeholder(R.drawable.imagenotavailable);
                placeholder.error(R.drawable.imagenotavailable);
                placeholder.into(holder.imageView);
                // This runs on every bind that finds neither a drawable nor a file at imageFile's
                // path. Once a file exists there, later binds load it through the branch above
                // instead.
                page.fetchServiceLogo(context, item.getServiceId(), imageName, "960");
            } catch (Exception e) {
                // Any exception from the placeholder load or the fetch is only printed, and the
                // row keeps whatever image the request left.
                e.printStackTrace();
            }
        }

        // picasso is set only by the drawable and file branches; the fallback branch has already
        // issued its own request.
        if (picasso != null) {
            // centerCrop needs a target size, so it comes after resize. The image is scaled to
            // cover 80x80 pixels and the overflow is cropped.
            picasso.resize(80, 80);
            picasso.centerCrop();
            picasso.placeholder(R.drawable.imagenotavailable);
            picasso.error(R.drawable.imagenotavailable);
            picasso.into(holder.imageView);
        }

        // A new listener is set on each bind. It reads every value through the holder's current
        // position at tap time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String operatorId = items.get(holder.getAdapterPosition()).getOperatorId();
                serviceId = items.get(holder.getAdapterPosition()).getServiceId();
                String opCode = items.get(holder.getAdapterPosition()).getOperatorCode();
                String serName = items.get(holder.getAdapterPosition()).getServiceName();
                String planlink = items.get(holder.getAdapterPosition()).getPlanLink();
                String remarks = items.get(holder.getAdapterPosition()).getRemarks();
                String serviceType = items.get(holder.getAdapterPosition()).getServiceType();
                Intent intent;

                // pr, po and the default DTH branch use the keys oprid, serName, oprCode and
                // planLink. The bill branches use sernm, opcode and planlink, add a "pre" label
                // and send no oprid. Each receiving screen reads its own set, so renaming a key
                // breaks it.
                if (type.equalsIgnoreCase("pr")) {
                    intent = new Intent(context, Prepaid.class);
                    intent.putExtra("oprid", operatorId);
                    intent.putExtra("serid", serviceId);
                    intent.putExtra("oprCode", opCode);
                    intent.putExtra("serName", serName);
                    intent.putExtra("planLink", planlink);
                    intent.putExtra("position", holder.getAdapterPosition());
                    intent.putExtra("remarks", remarks);
                } else if (type.equalsIgnoreCase("po")) {
                    intent = new Intent(context, Postpaid.class);
                    intent.putExtra("oprid", operatorId);
                    intent.putExtra("serid", serviceId);
                    intent.putExtra("serName", serName);
                    intent.putExtra("oprCode", opCode);
                    intent.putExtra("planLink", planlink);
                    intent.putExtra("position", holder.getAdapterPosition());
                    intent.putExtra("remarks", remarks);
                } else if (type.equalsIgnoreCase("ele")) {
                    intent = new Intent(context, UtilityServices.class);
                    intent.putExtra("pre", "Electricity Bill");
                    intent.putExtra("serid", serviceId);
                    intent.putExtra("sernm", serName);
                    intent.putExtra("planlink", planlink);
                    intent.putExtra("opcode", opCode);
                    intent.putExtra("position", holder.getAdapterPosition());
                    intent.putExtra("remarks", remarks);
                } else if (type.equalsIgnoreCase("gas")) {
                    intent = new Intent(context, UtilityServices.class);
                    intent.putExtra("pre", "Gas Bill");
                    intent.putExtra("serid", serviceId);
                    intent.putExtra("sernm", serName);
                    intent.putExtra("planlink", planlink);
                    intent.putExtra("opcode", opCode);
                    intent.putExtra("position", holder.getAdapterPosition());
                    intent.putExtra("remarks", remarks);
                } else if (type.equalsIgnoreCase("wat")) {
                    intent = new Intent(context, UtilityServices.class);
                    intent.putExtra("pre", "Water Bill");
                    intent.putExtra("serid", serviceId);
                    intent.putExtra("sernm", serName);
                    intent.putExtra("planlink", planlink);
                    intent.putExtra("opcode", opCode);
                    intent.putExtra("position", holder.getAdapterPosition());
                    intent.putExtra("remarks", remarks);
                } else if (type.equalsIgnoreCase("emi")) {
                    intent = new Intent(context, UtilityServices.class);
                    intent.putExtra("pre", "EMI Collection");
                    intent.putExtra("serid", serviceId);
                    intent.putExtra("sernm", serName);
                    intent.putExtra("planlink", planlink);
                    intent.putExtra("opcode", opCode);
                    intent.putExtra("position", holder.getAdapterPosition());
                    intent.putExtra("remarks", remarks);
                } else if (type.equalsIgnoreCase("int")) {
                    intent = new Intent(context, UtilityServices.class);
                    intent.putExtra("pre", context.getResources().getString(R.string.lbl_internet));
                    intent.putExtra("serid", serviceId);
                    intent.putExtra("sernm", serName);
                    intent.putExtra("planlink", planlink);
                    intent.putExtra("opcode", opCode);
                    intent.putExtra("position", holder.getAdapterPosition());
                    intent.putExtra("remarks", remarks);
                } else if (type.equalsIgnoreCase("ins")) {
                    intent = new Intent(context, UtilityServices.class);
                    intent.putExtra("pre", "Insurance");
                    intent.putExtra("serid", serviceId);
                    intent.putExtra("sernm", serName);
                    intent.putExtra("planlink", planlink);
                    intent.putExtra("opcode", opCode);
                    intent.putExtra("position", holder.getAdapterPosition());
                    intent.putExtra("remarks", remarks);
                } else if (type.equalsIgnoreCase("land")) {
                    intent = new Intent(context, UtilityServices.class);
                    intent.putExtra("pre", "Landline Bill");
                    intent.putExtra("serid", serviceId);
                    intent.putExtra("sernm", serName);
                    intent.putExtra("planlink", planlink);
                    intent.putExtra("opcode", opCode);
                    intent.putExtra("position", holder.getAdapterPosition());
                    intent.putExtra("remarks", remarks);
                } else if (type.equalsIgnoreCase("os")) {
                    intent = new Intent(context, UtilityServices.class);
                    intent.putExtra("pre", context.getString(R.string.lbl_otherservice));
                    intent.putExtra("serid", serviceId);
                    intent.putExtra("sernm", serName);
                    intent.putExtra("planlink", planlink);
                    intent.putExtra("opcode", opCode);
                    intent.putExtra("position", holder.getAdapterPosition());
                    intent.putExtra("remarks", remarks);
                } else if (type.equalsIgnoreCase("ot")) {
                    intent = new Intent(context, UtilityServices.class);
                    intent.putExtra("pre", context.getString(R.string.lbl_otherutility));
                    intent.putExtra("serid", serviceId);
                    intent.putExtra("sernm", serName);
                    intent.putExtra("planlink", planlink);
                    intent.putExtra("opcode", opCode);
                    intent.putExtra("position", holder.getAdapterPosition());
                    intent.putExtra("remarks", remarks);
                } else {
                    intent = new Intent(context, DTH.class);
                    intent.putExtra("oprid", operatorId);
                    intent.putExtra("serid", serviceId);
                    intent.putExtra("oprCode", opCode);
                    intent.putExtra("serName", serName);
                    intent.putExtra("planLink", planlink);
                    intent.putExtra("position", holder.getAdapterPosition());
                    intent.putExtra("remarks", remarks);
                }

                // Added after the branch so that every target screen receives the row's service
                // type.
                intent.putExtra("src", serviceType);
                // The context must be an Activity, both for the transition and finish casts and so
                // that startActivity needs no new-task flag.
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                ((Activity) context).finish();
            }
        });
    }

    @Override
    public UtilityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The supplied layout must contain item_text and item_image.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new UtilityViewHolder(view);
    }

    /**
     * An inner class rather than a static one, so each holder keeps a reference to the adapter.
     */
    class UtilityViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imageView;

        UtilityViewHolder(View itemView) {
            super(itemView);
            this.textView = itemView.findViewById(R.id.item_text);
            this.imageView = itemView.findViewById(R.id.item_image);
        }
    }
}
