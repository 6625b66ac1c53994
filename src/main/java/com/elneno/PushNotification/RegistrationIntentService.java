package com.elneno.PushNotification;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvalia.HelperLib.SessionManage;
import com.crashlytics.android.Crashlytics;

/**
 * This service is started when the messaging token is updated.
 */
public class RegistrationIntentService extends IntentService {

    /**
     * Session store; its token-sent flag is cleared when the broadcast fails.
     */
    SessionManage session;

    /**
     * The name labels the worker thread.
     */
    public RegistrationIntentService() {
        super("RegIntentService");
    }

    /**
     * Sends the local "token_send" broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        try {

            // Runs on the IntentService worker thread, one intent at a time. LocalBroadcastManager
            // delivers only within this app's process, and both extras are sent as false.
            Intent tokenSent = new Intent("token_send");

            tokenSent.putExtra("success_dialog", false);
            tokenSent.putExtra("progressNeed", false);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(tokenSent);




        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            session = new SessionManage(getApplicationContext());
            session.setTokenSent(false);
        }
    }

}
