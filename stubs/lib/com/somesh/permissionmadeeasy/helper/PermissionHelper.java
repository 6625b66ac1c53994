// Stand-in for PermissionMadeEasy's PermissionHelper (com.somesh.permissionmadeeasy.helper), written for this project.
package com.somesh.permissionmadeeasy.helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.somesh.permissionmadeeasy.enums.Permission;
import com.somesh.permissionmadeeasy.intefaces.PermissionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Asks for permission groups through ActivityCompat.requestPermissions. The answer is read with
 * ContextCompat.checkSelfPermission when the activity resumes after the system dialog (or at once
 * when everything is already granted) and reported to the listener.
 */
public class PermissionHelper {
    private final Activity activity;
    private final int requestCode;
    private final PermissionListener listener;
    private final String[] permissions;
    private final String rationalMessage;

    private PermissionHelper(Builder b) {
        activity = b.activity;
        requestCode = b.requestCode;
        listener = b.listener;
        rationalMessage = b.rationalMessage;
        Set<String> all = new LinkedHashSet<>();
        for (Permission p : b.askFor) {
            all.addAll(Arrays.asList(p.getPermissions()));
        }
        permissions = all.toArray(new String[0]);
    }

    public static IWith Builder() {
        return new Builder();
    }

    public void requestPermissions() {
        boolean allGranted = true;
        boolean showRationale = false;
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, p);
            }
        }
        if (allGranted) {
            report();
        } else if (showRationale && rationalMessage != null) {
            new AlertDialog.Builder(activity).setMessage(rationalMessage)
                    .setPositiveButton(android.R.string.ok, (d, w) -> ask())
                    .setNegativeButton(android.R.string.cancel, (d, w) -> report())
                    .show();
        } else {
            ask();
        }
    }

    private void ask() {
        Set<String> toAsk = new LinkedHashSet<>(Arrays.asList(permissions));
        // From Android 12 fine location is only granted when asked together with coarse.
        if (toAsk.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            toAsk.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        final Application app = activity.getApplication();
        // The platform delivers the answer to the activity's onRequestPermissionsResult, which
        // this stub does not use. Instead it waits for the activity to pause while the system
        // dialog is shown and then resume, and re-reads each permission with checkSelfPermission.
        // If the activity is destroyed first, the callback is removed and the listener hears
        // nothing.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private boolean paused;

            @Override
            public void onActivityPaused(Activity a) {
                if (a == activity) {
                    paused = true;
                }
            }

            @Override
            public void onActivityResumed(Activity a) {
                if (a == activity && paused) {
                    app.unregisterActivityLifecycleCallbacks(this);
                    report();
                }
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    app.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle b) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }
        });
        ActivityCompat.requestPermissions(activity, toAsk.toArray(new String[0]), requestCode);
    }

    private void report() {
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED) {
                granted.add(p);
            } else {
                denied.add(p);
            }
        }
        if (listener == null) {
            return;
        }
        if (!granted.isEmpty()) {
            listener.onPermissionsGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            listener.onPermissionsDenied(requestCode, denied);
        }
    }

    public interface IWith {
        IRequestCode with(Activity activity);
    }

    public interface IRequestCode {
        IResultCallback requestCode(int requestCode);
    }

    public interface IResultCallback {
        IAskFor setPermissionResultCallback(PermissionListener listener);
    }

    public interface IAskFor {
        IBuild askFor(Permission... permissions);
    }

    public interface IBuild {
        IBuild rationalMessage(String message);

        PermissionHelper build();
    }

    private static final class Builder implements IWith, IRequestCode, IResultCallback, IAskFor, IBuild {
        private Activity activity;
        private int requestCode;
        private PermissionListener listener;
        private Permission[] askFor = new Permission[0];
        private String rationalMessage;

        @Override
        public IRequestCode with(Activity activity) {
            this.activity = activity;
            return this;
        }

        @Override
        public IResultCallback requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        @Override
        public IAskFor setPermissionResultCallback(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public IBuild askFor(Permission... permissions) {
            this.askFor = permissions;
            return this;
        }

        @Override
        public IBuild rationalMessage(String message) {
            this.rationalMessage = message;
            return this;
        }

        @Override
        public PermissionHelper build() {
            return new PermissionHelper(this);
        }
    }
}
