package com.norvalia.HelperLib;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * What the app keeps on the device between runs: the notification count and the device mapping.
 */
public class SessionManage {

    private final SharedPreferences prefs;
    private final Context context;

    public SessionManage(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public void setNotificationCount(int count) {
        prefs.edit().putInt("notificationCount", count).apply();
    }

    public int getNotificationCount() {
        return prefs.getInt("notificationCount", 0);
    }

    public void setDeviceMapped(boolean mapped) {
        prefs.edit().putBoolean("deviceMapped", mapped).apply();
    }

    public String getDeviceId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
