/*
 * Wraps one private SharedPreferences file that holds the current sender's details and service
 * flags. saveSenderDetails writes them all in one edit, while readInt and readString read single
 * values by key. Each key name is the app name plus a fixed suffix, so the keys differ per app
 * name.
 */
package com.solritra.ekomoneytransfer;

import android.content.Context;
import android.content.SharedPreferences;

public class SendPreferences {
    /**
     * Used as the preferences file name in the constructor, not as a stored key.
     */
    private static final String sendTokenKey = com.norvalia.common.AppConfig.getAppName()  + "_isSendToken";
    private static final String senderNoKey = com.norvalia.common.AppConfig.getAppName()  + "_Sender_No_KEY";
    public static final String senderMobKey = com.norvalia.common.AppConfig.getAppName()  + "_Sender_Mob_No_KEY";
    public static final String senderNameKey = com.norvalia.common.AppConfig.getAppName()  + "_Sender_Name_KEY";
    public static final String senderLimitKey = com.norvalia.common.AppConfig.getAppName()  + "_Sender_Limit_KEY";
    static final String verifyChargeKey = com.norvalia.common.AppConfig.getAppName()  + "_Verify_Charge_KEY";
    static final String impsStatusKey = com.norvalia.common.AppConfig.getAppName()  + "_IMPS_Status_KEY";
    static final String neftStatusKey = com.norvalia.common.AppConfig.getAppName()  + "_NEFT_Status_KEY";
    static final String locationEnableKey = com.norvalia.common.AppConfig.getAppName()  + "_LOCATION_Enable_KEY";
    static final String logidEnableKey = com.norvalia.common.AppConfig.getAppName()  + "_Logid_Enable_KEY";
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public SendPreferences(Context context) {
        prefs = context.getSharedPreferences(sendTokenKey, Context.MODE_PRIVATE);
    }

    /**
     * Returns defaultValue when the key is absent. EKOsenddetail passes 0, so a missing status or
     * location flag is treated as off.
     */
    int readInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public String  readString(String key,String defaultValue){
        return prefs.getString(key,defaultValue);
    }

    /**
     * All nine values go into one editor, and apply() writes them to disk in the background. Reads
     * through the same preferences object see the new values at once.
     */
    public void saveSenderDetails(int senderNo, String mobile, String sendName, String limit, String verifyChrg, int impsStatus, int neftStatus, int locationStatus, String logidNo) {
        editor = prefs.edit();
        editor.putInt(senderNoKey, senderNo);
        editor.putString(senderMobKey, mobile);
        editor.putString(senderNameKey, sendName);
        editor.putString(senderLimitKey, limit);
        editor.putString(verifyChargeKey, verifyChrg);
        editor.putInt(impsStatusKey, impsStatus);
        editor.putInt(neftStatusKey, neftStatus);
        editor.putInt(locationEnableKey, locationStatus);
        editor.putString(logidEnableKey, logidNo);
        editor.apply();
    }


}
