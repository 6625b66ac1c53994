package com.elneno.util;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Logs an uncaught exception to Crashlytics, then hands it on to the system's handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();

    public CrashHandler(Context context) {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        Log.e("CrashHandler", "Uncaught exception", error);
        Crashlytics.logException(error);
        if (next != null) {
            next.uncaughtException(thread, error);
        }
    }
}
