// Stand-in for EasyLocation's EasyLocationAppCompatActivity (com.akhgupta.easylocation), written for this project.
package com.akhgupta.easylocation;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationRequest;

/**
 * An activity that gets location updates through android.location.LocationManager. It asks for
 * the location permission (with an explaining dialog), sends the user to the location settings
 * when no provider is on, and reports each step to the subclass's callbacks.
 */
public abstract class EasyLocationAppCompatActivity extends AppCompatActivity {
    private static final int PERMISSION_REQUEST_CODE = 5121;
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationManager locationManager;
    private EasyLocationRequest pending;
    private boolean waitingForSettings;
    private boolean received;
    private LocationListener listener;

    public abstract void onLocationPermissionGranted();

    public abstract void onLocationPermissionDenied();

    public abstract void onLocationReceived(Location location);

    public abstract void onLocationProviderEnabled();

    public abstract void onLocationProviderDisabled();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    protected void requestLocationUpdates(EasyLocationRequest request) {
        pending = request;
        if (hasPermission()) {
            startWhenProviderOn();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSIONS[0])) {
            new AlertDialog.Builder(this)
                    .setTitle(request.permissionDialogTitle)
                    .setMessage(request.permissionDialogMessage)
                    .setPositiveButton(request.permissionDialogPositiveButtonText,
                            (d, w) -> ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST_CODE))
                    .setNegativeButton(request.permissionDialogNegativeButtonText, (d, w) -> onLocationPermissionDenied())
                    .setCancelable(false)
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        if (hasPermission()) {
            onLocationPermissionGranted();
            startWhenProviderOn();
        } else {
            onLocationPermissionDenied();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (waitingForSettings) {
            waitingForSettings = false;
            if (provider() != null) {
                onLocationProviderEnabled();
                startWhenProviderOn();
            } else {
                onLocationProviderDisabled();
            }
        }
    }

    @Override
    protected void onDestroy() {
        stopUpdates();
        super.onDestroy();
    }

    private void startWhenProviderOn() {
        final EasyLocationRequest request = pending;
        if (request == null) {
            return;
        }
        String provider = provider();
        if (provider == null) {
            new AlertDialog.Builder(this)
                    .setTitle(request.settingsDialogTitle)
                    .setMessage(request.settingsDialogMessage)
                    .setPositiveButton(android.R.string.ok, (d, w) -> {
                        waitingForSettings = true;
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    })
                    .setNegativeButton(android.R.string.cancel, (d, w) -> onLocationProviderDisabled())
                    .setCancelable(false)
                    .show();
            return;
        }
        stopUpdates();
        received = false;
        long interval = request.locationRequest != null ? request.locationRequest.getInterval() : 5000;
        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                received = true;
                onLocationReceived(location);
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
            }
        };
        try {
            // Fixes come from the platform LocationManager for the one provider picked above, with
            // a minimum distance of 0 and the request's interval (5000 ms when no LocationRequest
            // was set). EasyLocation instead gets them from the fused location provider of Google
            // Play Services.
            locationManager.requestLocationUpdates(provider, interval, 0f, listener, Looper.getMainLooper());
        } catch (SecurityException e) {
            onLocationPermissionDenied();
            return;
        }
        if (request.fallBackToLastLocationTime > 0) {
            handler.postDelayed(() -> {
                if (!received && hasPermission()) {
                    try {
                        Location last = locationManager.getLastKnownLocation(provider);
                        if (last != null) {
                            onLocationReceived(last);
                        }
                    } catch (SecurityException ignored) {
                        // permission withdrawn meanwhile
                    }
                }
            }, request.fallBackToLastLocationTime);
        }
    }

    private void stopUpdates() {
        handler.removeCallbacksAndMessages(null);
        if (listener != null && locationManager != null) {
            locationManager.removeUpdates(listener);
            listener = null;
        }
    }

    private boolean hasPermission() {
        for (String p : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, p) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /** GPS first when the request asks for high accuracy, else the network provider first. */
    private String provider() {
        if (locationManager == null) {
            return null;
        }
        boolean highAccuracy = pending != null && pending.locationRequest != null
                && pending.locationRequest.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY;
        String[] order = highAccuracy
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
        for (String p : order) {
            try {
                if (locationManager.isProviderEnabled(p)) {
                    return p;
                }
            } catch (IllegalArgumentException ignored) {
                // provider absent on this device
            }
        }
        return null;
    }
}
