package com.norvalia.common;

/**
 * The app's fixed settings: its name, version and the backend address.
 */
public class AppConfig {

    private static final String APP_NAME = "Elneno";

    public static String getAppName() { return APP_NAME; }

    /** Folder under DCIM where service logos are kept; the same name BasePage saves them under. */
    public static String getAppFolder() { return APP_NAME; }

    public static String getVersion() { return "41.0"; }

    public static String getDialogMessage() { return "Please wait..."; }

    public static String getBaseUrl() { return "https://www.topup-api.example/servicews/"; }
}
