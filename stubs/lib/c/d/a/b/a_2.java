// Stand-in for an unidentified location-helper library (obfuscated c.d.a.b; names kept as the app calls them), written for this project.
package c.d.a.b;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * Location updates through android.location.LocationManager.
 * i(): is a location provider enabled; g(mode): 1 prefers GPS, otherwise the network provider
 * comes first; h(listener): start updates; k(): stop them.
 */
public class a_2 {
    private static final long MIN_TIME_MS = 1000;

    private final Activity activity;
    private final LocationManager manager;
    private int mode = 1;
    private LocationListener active;

    public a_2(Activity activity) {
        this.activity = activity;
        this.manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean i() {
        return provider() != null;
    }

    public void g(int mode) {
        this.mode = mode;
    }

    public void h(final b_2 listener) {
        k();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            listener.a("Location permission not granted");
            return;
        }
        String provider = provider();
        if (provider == null) {
            listener.a("Location services are off");
            return;
        }
        active = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.b(location);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onStatusChanged(String p, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String p) {
            }

            @Override
            public void onProviderDisabled(String p) {
                listener.a("Location provider " + p + " disabled");
            }
        };
        try {
            manager.requestLocationUpdates(provider, MIN_TIME_MS, 0f, active, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            active = null;
            listener.a(String.valueOf(e.getMessage()));
        }
    }

    public void k() {
        if (active != null) {
            manager.removeUpdates(active);
            active = null;
        }
    }

    private String provider() {
        if (manager == null) {
            return null;
        }
        String first = mode == 1 ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        String second = mode == 1 ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        for (String p : new String[]{first, second}) {
            try {
                if (manager.isProviderEnabled(p)) {
                    return p;
                }
            } catch (IllegalArgumentException ignored) {
                // provider absent on this device
            }
        }
        return null;
    }
}
