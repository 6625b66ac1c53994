package com.elneno;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.Locale;

/**
 * Looks up the postal address of a place with the Geocoder, off the UI thread.
 */
public class LocationHelper {

    /**
     * Posts what=1 to the handler with the Bundle keys "address" (the street lines), "city",
     * "state", "pc" (postal code) and "fnm" (feature name). Nothing is posted when no address is
     * found.
     */
    public static void lookupAddress(final double latitude, final double longitude, final Context context, final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                try {
                    List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                    if (addresses == null || addresses.isEmpty()) {
                        return;
                    }
                    Address found = addresses.get(0);
                    StringBuilder lines = new StringBuilder();
                    for (int i = 0; i <= found.getMaxAddressLineIndex(); i++) {
                        lines.append(i == 0 ? "" : ",").append(found.getAddressLine(i));
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("address", lines.toString());
                    bundle.putString("city", found.getLocality());
                    bundle.putString("state", found.getAdminArea());
                    bundle.putString("pc", found.getPostalCode());
                    bundle.putString("fnm", found.getFeatureName());
                    Message message = Message.obtain(handler, 1);
                    message.setData(bundle);
                    message.sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
