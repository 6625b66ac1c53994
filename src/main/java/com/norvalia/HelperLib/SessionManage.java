package com.norvalia.HelperLib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * What the app keeps on the device between runs: the notification count and the device mapping.
 */
public class SessionManage {

    private final SharedPreferences prefs;

    public SessionManage(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences("session", Context.MODE_PRIVATE);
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

    public void setTokenSent(boolean sent) {
        prefs.edit().putBoolean("tokenSent", sent).apply();
    }

    /** This install's id, made once and kept. */
    public String getDeviceId() {
        String id = prefs.getString("deviceId", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("deviceId", id).apply();
        }
        return id;
    }
}
