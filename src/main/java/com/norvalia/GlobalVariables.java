package com.norvalia;

/**
 * The logged-in member's level against the level that gets the retailer's services, and the
 * request code of the partner hub.
 */
public class GlobalVariables {

    public static int requestCode = 2001;
    public static int currentLevel, requiredLevel;
}
