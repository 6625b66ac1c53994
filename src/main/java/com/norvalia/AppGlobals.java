package com.norvalia;

/**
 * App-wide values shared between screens: menu labels, numeric settings, the member's levels
 * and the one alert dialog on screen.
 */
public class AppGlobals {

    public static String registrationLabel, topupLabel, topupRequestListLabel, voucherLabel, voucherSummaryLabel,
            memberDebitLabel, walletTransferLabel, lowBalanceMemberListLabel;
    public static String prepaidLabel, dthLabel, fastagLabel, servicesLabel;
    public static int firstNumericSetting, secondNumericSetting;
    public static int memberLevel, baseLevel;
    public static android.app.AlertDialog alertDialog;
}
