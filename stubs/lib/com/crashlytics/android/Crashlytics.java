// Stand-in for the Fabric Crashlytics library (com.crashlytics.android), written for this project.
package com.crashlytics.android;

import android.util.Log;

/** Records reported exceptions in the log instead of sending them to a crash service. */
public final class Crashlytics {
    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
