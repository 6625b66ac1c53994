/*
 * Holds the partner session and the report results in static fields, so every partner screen in
 * the process sees the same values. setSession must run before any request is sent, because the
 * session id and access key are read at request time. The report screens store their results here
 * for the list screens to read.
 */
package com.nornenix.common;

import android.content.Intent;

import java.util.ArrayList;

/**
 * What the partner screens share: the session that HomePage opens NPHomePage with (session id,
 * access key, location, service URL, colour, title) and the last report each report screen found.
 */
public final class AppUtils {
    /**
     * With empty defaults, isLoggedIn is false and the getters return empty strings until
     * setSession runs.
     */
    private static String ssnId = "", askey = "", dialogTitle = "", baseUrl = "", themeColor = "";
    private static String nplatitude = "", nplongitue = "", accuracy = "";
    private static ArrayList<PaytmUpiTransaction> upiTransactions = new ArrayList<>();
    private static ArrayList<WalletTransaction> walletTransactions = new ArrayList<>();
    private static ArrayList<CreditCardTransaction> creditCardTransactions = new ArrayList<>();

    /**
     * Only static members, so it is never instantiated.
     */
    private AppUtils() {
    }

    /** Keeps the session from the extras HomePage starts NPHomePage with. */
    public static void setSession(Intent intent) {
        // getStringExtra returns null for a missing extra, so that field then holds null instead
        // of its previous value.
        ssnId = intent.getStringExtra("sesionkey");
        askey = intent.getStringExtra("accesskey");
        dialogTitle = intent.getStringExtra("app_name");
        nplatitude = intent.getStringExtra("Latitude");
        nplongitue = intent.getStringExtra("Longitude");
        accuracy = intent.getStringExtra("Accuracy");
        baseUrl = intent.getStringExtra("URL");
        themeColor = intent.getStringExtra("Colour");
    }

    public static String getSsnId() {
        return ssnId;
    }

    public static String getAskey() {
        return askey;
    }

    public static boolean isLoggedIn() {
        return !ssnId.isEmpty();
    }

    /** HomePage opens the partner screens for no particular service, so this is always empty. */
    public static String getServiceType() {
        return "";
    }

    public static String getDialogTitle() {
        return dialogTitle;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getThemeColor() {
        return themeColor;
    }

    public static String getNplatitude() {
        return nplatitude;
    }

    public static void setNplatitude(String latitude) {
        nplatitude = latitude;
    }

    public static String getNplongitue() {
        return nplongitue;
    }

    public static void setNplongitue(String longitude) {
        nplongitue = longitude;
    }

    public static void setAccuracy(String value) {
        accuracy = value;
    }

    /**
     * Returns the held list itself, so a change made by the caller changes what the list screen
     * shows.
     */
    public static ArrayList<PaytmUpiTransaction> getUpiTransactions() {
        return upiTransactions;
    }

    /**
     * Replaces the held list rather than copying it, and NPUPIPaytm_rptlist shows whatever list
     * was saved last.
     */
    public static void saveTransactions(ArrayList<PaytmUpiTransaction> transactions) {
        upiTransactions = transactions;
    }

    public static ArrayList<WalletTransaction> getWalletTransactions() {
        return walletTransactions;
    }

    /**
     * Same replace-not-copy rule, read by NPWalletrptlist.
     */
    public static void setWalletTransactions(ArrayList<WalletTransaction> transactions) {
        walletTransactions = transactions;
    }

    public static ArrayList<CreditCardTransaction> getCreditCardTransactions() {
        return creditCardTransactions;
    }

    /**
     * Read by NPCreditReportList when it builds its rows.
     */
    public static void setCreditCardTransactions(ArrayList<CreditCardTransaction> transactions) {
        creditCardTransactions = transactions;
    }
}
