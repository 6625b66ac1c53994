/*
 * Keeps the logged-in member's data in static fields, so there is one session per process and any
 * class reads or writes it without holding an instance. Every string starts as "" and the ints and
 * flag as 0 and false, and init puts most of them back to that state. SoapRequest writes
 * statusCode and statusMessage from each reply before calling its subclass's onDone, so a callback
 * reading them there sees that reply, and the next reply overwrites them. BalanceRequest writes
 * balance and discount, and MapDeviceId reads mobileNo and smsPwd to build its request.
 */
package com.norvalia.model;

/**
 * The logged-in member's session: filled from the LOGIN reply and read by every screen.
 * Request classes also leave the last reply's status code and message here.
 */
public class UserSession {

    /**
     * MapDeviceId calls trim() on mobileNo and smsPwd when building its request, so those two must
     * not be set to null.
     */
    private static String userId = "", password = "", mobileNo = "", smsPwd = "", loginLogId = "", registeredBy = "";
    private static String memberName = "", firstName = "", firmName = "", address = "", city = "", state = "",
            pincode = "", email = "", payeeName = "";
    private static String balance = "", outstanding = "", discount = "", os = "";
    /**
     * Status of the last reply: "0" when the backend reported success, "1" when SoapRequest hit a
     * network, parse or onSuccess error; the message is the reply's STMSG when that is a string,
     * otherwise "", or the error text.
     */
    private static String statusCode = "", statusMessage = "";
    private static String minimumVersion = "", latestVersion = "", updateUrl = "";
    private static String latitude = "", longitude = "", accuracy = "", deviceId = "";
    private static String currentLevel = "", requiredLevel = "", accessLevel = "";
    private static String firstNumericSetting = "", secondNumericSetting = "";
    private static String receiptName = "", receiptExtension = "", receiptImage = "";
    private static int notificationCount, walletMode, userStateId;
    private static boolean smsPinEnabled;

    /** Clears every value, as after a logout. */
    public static void init() {
        // Chained assignment runs right to left, so every name in a chain ends up as "". latitude,
        // longitude, accuracy and deviceId appear in no chain here, so they keep their values
        // across init.
        userId = password = mobileNo = smsPwd = loginLogId = registeredBy = "";
        memberName = firstName = firmName = address = city = state = pincode = email = payeeName = "";
        balance = outstanding = discount = os = statusCode = statusMessage = "";
        minimumVersion = latestVersion = updateUrl = currentLevel = requiredLevel = accessLevel = "";
        firstNumericSetting = secondNumericSetting = receiptName = receiptExtension = receiptImage = "";
        // Counts and modes go back to 0 and the SMS PIN flag to false, the same values the fields
        // start with.
        notificationCount = walletMode = userStateId = 0;
        smsPinEnabled = false;
    }

    public static String getUserId() { return userId; }
    public static void setUserId(String v) { userId = v; }
    public static String getPassword() { return password; }
    public static void setPassword(String v) { password = v; }
    public static String getMobileNo() { return mobileNo; }
    public static void setMobileNo(String v) { mobileNo = v; }
    public static String getSmsPwd() { return smsPwd; }
    public static void setSmsPwd(String v) { smsPwd = v; }
    public static String getLoginLogId() { return loginLogId; }
    public static void setLoginLogId(String v) { loginLogId = v; }
    public static String getRegisteredBy() { return registeredBy; }
    public static void setRegisteredBy(String v) { registeredBy = v; }
    public static String getMemberName() { return memberName; }
    public static void setMemberName(String v) { memberName = v; }
    public static String getFirstName() { return firstName; }
    public static void setFirstName(String v) { firstName = v; }
    public static String getFirmName() { return firmName; }
    public static void setFirmName(String v) { firmName = v; }
    public static String getAddress() { return address; }
    public static void setAddress(String v) { address = v; }
    public static String getCity() { return city; }
    public static void setCity(String v) { city = v; }
    public static String getState() { return state; }
    public static void setState(String v) { state = v; }
    public static String getPincode() { return pincode; }
    public static void setPincode(String v) { pincode = v; }
    public static String getEmail() { return email; }
    public static void setEmail(String v) { email = v; }
    public static String getPayeeName() { return payeeName; }
    public static void setPayeeName(String v) { payeeName = v; }
    /** "regular|dmr" when the member has two wallets, else the one balance. */
    public static String getBalance() { return balance; }
    /**
     * BalanceRequest stores here whatever the reply holds under its balance key, unparsed, so
     * splitting "regular|dmr" into its two amounts is left to whoever reads it.
     */
    public static void setBalance(String v) { balance = v; }
    public static String getOutstanding() { return outstanding; }
    public static void setOutstanding(String v) { outstanding = v; }
    public static String getDiscount() { return discount; }
    /**
     * Also written by BalanceRequest, from the reply's discount key; it becomes "" when that key
     * is absent, since optString returns "" then.
     */
    public static void setDiscount(String v) { discount = v; }
    public static String getOS() { return os; }
    public static void setOS(String v) { os = v; }
    public static String getStatusCode() { return statusCode; }
    /**
     * Written by SoapRequest for every reply or error before onDone runs, which is why
     * BalanceRequest can pass it straight to its callback.
     */
    public static void setStatusCode(String v) { statusCode = v; }
    public static String getStatusMessage() { return statusMessage; }
    /**
     * MapDeviceId hands this value to its callback as the result of the mapping call.
     */
    public static void setStatusMessage(String v) { statusMessage = v; }
    public static String getMinimumVersion() { return minimumVersion; }
    public static void setMinimumVersion(String v) { minimumVersion = v; }
    public static String getLatestVersion() { return latestVersion; }
    public static void setLatestVersion(String v) { latestVersion = v; }
    public static String getUpdateUrl() { return updateUrl; }
    public static void setUpdateUrl(String v) { updateUrl = v; }
    public static String getLatitude() { return latitude; }
    /**
     * Location values are kept as plain strings, with no parsing or range check here.
     */
    public static void setLatitude(String v) { latitude = v; }
    public static String getLongitude() { return longitude; }
    public static void setLongitude(String v) { longitude = v; }
    public static String getAccuracy() { return accuracy; }
    public static void setAccuracy(String v) { accuracy = v; }
    public static String getDeviceId() { return deviceId; }
    public static void setDeviceId(String v) { deviceId = v; }
    public static String getCurrentLevel() { return currentLevel; }
    public static void setCurrentLevel(String v) { currentLevel = v; }
    public static String getRequiredLevel() { return requiredLevel; }
    public static void setRequiredLevel(String v) { requiredLevel = v; }
    public static String getAccessLevel() { return accessLevel; }
    public static void setAccessLevel(String v) { accessLevel = v; }
    public static String getFirstNumericSetting() { return firstNumericSetting; }
    public static void setFirstNumericSetting(String v) { firstNumericSetting = v; }
    public static String getSecondNumericSetting() { return secondNumericSetting; }
    public static void setSecondNumericSetting(String v) { secondNumericSetting = v; }
    public static void setReceiptName(String v) { receiptName = v; }
    public static String getReceiptName() { return receiptName; }
    public static void setReceiptExtension(String v) { receiptExtension = v; }
    public static String getReceiptExtension() { return receiptExtension; }
    public static void setReceiptImage(String v) { receiptImage = v; }
    public static String getReceiptImage() { return receiptImage; }
    public static int getNotificationCount() { return notificationCount; }
    public static void setNotificationCount(int v) { notificationCount = v; }
    public static int getWalletMode() { return walletMode; }
    public static void setWalletMode(int v) { walletMode = v; }
    public static int getUserStateId() { return userStateId; }
    public static void setUserStateId(int v) { userStateId = v; }
    public static boolean isSmsPinEnabled() { return smsPinEnabled; }
    /**
     * None of these setters validates anything; each replaces the static value for every reader at
     * once.
     */
    public static void setSmsPinEnabled(boolean v) { smsPinEnabled = v; }
}
