/*
 * Runs the main home screen: a bottom-navigation activity that swaps four fragments into one
 * container, shows a news ticker and launches two external flows through SOAP requests. onCreate
 * installs the crash handler, asks for permissions, loads the service or member list according to
 * the user's level and wires up the navigation. Location comes from loadLastLocation and
 * requestLocationPermission and is copied into UserSession. fetchAccessKey runs from
 * onSessionReady once statusBarColor is set and opens NPHomePage with the returned tokens;
 * startAeps fetches AEPS parameters in the same way, and onActivityResult then refreshes the
 * balance. News goes from loadNews as a local broadcast to balanceReceiver, which fills the static
 * newsTicker.
 */
package com.elneno;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norvalia.BasePage;
import com.norvalia.GlobalVariables;
import com.norvalia.HelperLib.DbConstants;
import com.norvalia.callbacks.ActionCallback;
import com.norvalia.callbacks.MemberListCallback;
import com.norvalia.callbacks.NewsCallback;
import com.norvalia.callbacks.ServiceListCallback;
import com.norvalia.callbacks.SessionCallback;
import com.norvalia.common.AppConfig;
import com.norvalia.model.MemberItem;
import com.norvalia.model.ServiceItem;
import com.norvalia.model.UserSession;
import com.norvalia.requests.MemberListRequest;
import com.norvalia.requests.NewsRequest;
import com.norvalia.requests.ServiceListRequest;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nornenix.NPHomePage;
import com.elneno.util.CrashHandler;
import com.elneno.fragments.HomeFragment;
import com.elneno.fragments.ProfileFragment;
import com.elneno.fragments.ReportFragment;
import com.elneno.fragments.SupportFragment;
import com.elneno.listeners.HomeListener;

import in.co.eko.ekopay.EkoPayActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class HomePage extends BaseActivity implements ActionCallback, SessionCallback, HomeListener, com.elneno.listener.HomeListener, com.somesh.permissionmadeeasy.intefaces.PermissionListener, com.norvalia.listeners.BackKeyListener {

    // News ticker view at the bottom of the home screen
    static TextView newsTicker;

    /**
     * Set to 41 in onCreate and passed to checkAppVersion alongside the service or member list
     * request; because it is static, every HomePage instance shares one value.
     */
    static double appVersion;

    // Bottom navigation view
    private BottomNavigationView bottomNavigation;

    // Variables for session/access info
    String sessionId, accessKey, accessToken;
    /**
     * Stays null until onSessionReady sets it; fetchAccessKey opens NPHomePage only when it is
     * non-null, so onSessionReady must run before that path can succeed.
     */
    Integer statusBarColor;

    /** Flag to control back-press exit logic */
    String exitOnBack = "1";

    /** Permissions required */
    String[] permissions;

    /** Request code for Eko AEPS */
    int eaepsRequestCode = 10923;

    /** Location helper/permission helper */
    private c.d.a.b.a_2 locationHelper;
    /**
     * Built only when requestLocationPermission finds permissions missing; with this activity as
     * the result callback, the outcome arrives in onPermissionsGranted under request code 5000.
     */
    private com.somesh.permissionmadeeasy.helper.PermissionHelper permissionHelper;

    /** Location details */
    private String longitude = "", latitude = "", accuracy = "";

    /** BroadcastReceiver to listen for balance updates or news updates */
    public BroadcastReceiver balanceReceiver = new BroadcastReceiver() {
        // Only intents with isNews set to true change anything: the ticker text is replaced and
        // the ticker made visible, because onCreate hides it with GONE when no news is cached.
        // Other intents on the same action are ignored here.
        @Override
        public void onReceive(Context context, Intent intent) {
            // When a news update comes in, update the news ticker view
            if (intent.getBooleanExtra("isNews", false)) {
                newsTicker.setText(intent.getStringExtra("news"));
                newsTicker.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Fetch access key from server and open NPHomePage with it.
     */
    private void fetchAccessKey() {
        // Get current user session data such as lat, long, and accuracy
        final String lat = UserSession.getLatitude();
        // lat, lng and acc are final copies read before loadLastLocation runs; the NPHomePage
        // extras below use these copies, not any values loadLastLocation stores afterwards.
        final String lng = UserSession.getLongitude();
        final String acc = UserSession.getAccuracy();

        // If location not fetched, try fetching last known location
        if (lat.equals("") && lng.equals("") && acc.equals("")) {
            // The lookup runs only when all three values are empty; a partly filled location, such
            // as a latitude with no accuracy, is passed on as it is.
            loadLastLocation();
        }

        // Construct the XML request string to fetch access key from server
        final String requestbody = "<MRREQ><REQTYPE>NWGAK</REQTYPE><MOBILENO>" + UserSession.getMobileNo() + "</MOBILENO>"
                + "<SMSPWD>" + UserSession.getSmsPwd() + "</SMSPWD><DID>" + UserSession.getDeviceId() + "</DID></MRREQ>";
        try {
            // With no network no request is made and no message is shown; the outer catch prints
            // only exceptions thrown while building or queueing the request, not those thrown
            // inside the callbacks.
            if (BasePage.isNetworkConnected(HomePage.this)) {
                // The progress dialog shown here is dismissed in onError, in onResponse, and also
                // by onPause if the activity leaves the foreground first.
                BasePage.showProgressDialog(HomePage.this);

                // Wrap the request in SOAP
                String soapRequest = buildSoapRequest(requestbody, "NWLA_GetAccessKey");

                // Build and send the SOAP request
                com.androidnetworking.common.ANRequest.PostRequestBuilder requestBuilder = com.androidnetworking.AndroidNetworking.post(AppConfig.getBaseUrl() + "OtherService.asmx");
                requestBuilder.setContentType("application/soap+xml");
                requestBuilder.addByteBody(soapRequest.getBytes());
                requestBuilder.setTag("NWLA_GetAccessKey");
                requestBuilder.setPriority(com.androidnetworking.common.Priority.HIGH);
                // Both callbacks run after this method has returned, so every change to the UI
                // that depends on the result happens inside them.
                requestBuilder.build().getAsString(new com.androidnetworking.interfaces.StringRequestListener() {
                            @Override
                            public void onError(com.androidnetworking.error.ANError networkError) {
                                // Code and body are logged only for a non-zero error code; the
                                // detail is logged every time, then the dialog is closed and a
                                // generic error alert is shown.
                                if (networkError.getErrorCode() != 0) {
                                    Log.d("PayUMoneySDK Sample", "onError errorCode : " + networkError.getErrorCode());
                                    Log.d("PayUMoneySDK Sample", "onError errorBody : " + networkError.getErrorBody());
                                }
                                Log.d("PayUMoneySDK Sample", "onError errorDetail : " + networkError.getErrorDetail());
                                BasePage.dismissProgressDialog();
                                BasePage.showAlertDialog(HomePage.this,
                                        HomePage.this.getResources().getString(R.string.error_occured),
                                        R.drawable.error);
                            }

                            @Override
                            public void onResponse(String response) {
                                BasePage.dismissProgressDialog();
                                // An empty body only closes the progress dialog, with no alert.
                                if (!response.isEmpty()) {
                                    try {
                                        // Extract JSON from response
                                        String str_resp = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                        // The JSON is cut out of the SOAP envelope from the first
                                        // '{' to the last '}', inclusive; for a body such as
                                        // <env>{"MRRESP":{"STCODE":0}}</env> this gives
                                        // {"MRRESP":{"STCODE":0}}. With no '{' at all,
                                        // substring(-1, 0) throws and the catch shows the generic
                                        // error.
                                        JSONObject jObj = new JSONObject(str_resp);

                                        JSONObject jMain = jObj.getJSONObject("MRRESP");
                                        // STCODE 0 means success; any other value shows the
                                        // server's STMSG as the error text. A missing key makes
                                        // the getter throw JSONException, which is handled by the
                                        // catch below.
                                        int statusCode = jMain.getInt("STCODE");

                                        if (statusCode == 0) { // Success
                                            String statusMsg = jMain.getString("STMSG");
                                            // The three tokens are kept in fields, so they outlive
                                            // this callback and are overwritten by each successful
                                            // call.
                                            sessionId = jMain.getString("SESSIONID");
                                            accessKey = jMain.getString("ACCESSKEY");
                                            accessToken = jMain.getString("ACCESSTO");

                                            // After receiving tokens, start NPHomePage if all parameters exist
                                            if (sessionId != null && accessKey != null && accessToken != null && statusBarColor != null) {
                                                // The result comes back under
                                                // GlobalVariables.requestCode; onActivityResult in
                                                // this class acts only on eaepsRequestCode.
                                                Intent intent = new Intent(HomePage.this, NPHomePage.class);
                                                intent.putExtra("sesionkey", sessionId);
                                                intent.putExtra("app_name", getResources().getString(R.string.app_name));
                                                intent.putExtra("accesskey", accessKey);
                                                intent.putExtra("Latitude", lat);
                                                intent.putExtra("Longitude", lng);
                                                intent.putExtra("Accuracy", acc);
                                                intent.putExtra("URL", "https://api.rechargehub.example/NPWAPI/");
                                                intent.putExtra("Colour", "#2d56bf");
                                                startActivityForResult(intent, GlobalVariables.requestCode);
                                            } else {
                                                // Reached when any of the four values is null, for
                                                // example when fetchAccessKey ran before
                                                // onSessionReady set statusBarColor.
                                                BasePage.showAlertDialog(HomePage.this, "Empty Response", R.drawable.error);
                                            }

                                        } else {
                                            // Failure response
                                            String statusMsg = jMain.getString("STMSG");
                                            BasePage.showAlertDialog(HomePage.this, statusMsg, R.drawable.error);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // Parse errors, missing keys and the substring exception
                                        // all end here with the generic error alert.
                                        BasePage.showAlertDialog(HomePage.this,
                                                HomePage.this.getResources().getString(R.string.error_occured),
                                                R.drawable.error);
                                    }
                                }
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries to fetch last known location from the best provider if permission granted
     */
    private void loadLastLocation() {
        // Both fine and coarse permission must be granted; if either is missing the method returns
        // without touching the location fields, and permission prompts are left to the callers in
        // onCreate and startAeps.
        if (ContextCompat.checkSelfPermission(HomePage.this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(HomePage.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return; // Location permissions not granted
        }

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // The provider is chosen with coarse accuracy and no cost allowed; passing false to
        // getBestProvider lets it return a provider that is currently disabled, whose last fix may
        // be null.
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setCostAllowed(false);
        String provider = locationManager.getBestProvider(criteria, false);
        // getLastKnownLocation returns only a cached fix and does not start a new lookup, so a
        // device with no recent fix gets null and takes the else branch.
        Location location = locationManager.getLastKnownLocation(provider);

        if (location != null) { // Location found
            // Values are stored as decimal strings (a latitude of 12.5 becomes "12.5") both in the
            // fields and in UserSession, which is where fetchAccessKey reads them.
            latitude = location.getLatitude() + "";
            longitude = location.getLongitude() + "";
            accuracy = location.getAccuracy() + "";
            UserSession.setLatitude(latitude);
            UserSession.setLongitude(longitude);
            UserSession.setAccuracy(accuracy);
        } else {
            // If not found, request permissions and try location helper
            locationHelper.k();
            locationHelper = new c.d.a.b.a_2(this);
            // Only fine location is requested here. This also replaces the permissions field that
            // onRequestPermissionsResult and onPermissionsGranted() check later.
            permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            requestLocationPermission(permissions);
        }
    }

    /** Fragment navigation helpers */
    private void showSupportFragment() {
        // Each tab helper creates a new fragment and replaces whatever is in R.id.container
        // without adding to the back stack, so the back key goes to onBackPressed instead of
        // returning to the previous tab.
        SupportFragment fragment = new SupportFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commit();
    }

    private void showHomeFragment() {
        // Each selection starts from a new HomeFragment instance, so the previous tab's fragment
        // is discarded.
        HomeFragment fragment = new HomeFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commit();
    }

    private void showProfileFragment() {
        ProfileFragment fragment = new ProfileFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commit();
    }

    private void showReportsFragment() {
        ReportFragment fragment = new ReportFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commit();
    }

    /** Request location permissions if not granted, otherwise start listening for a location */
    private void requestLocationPermission(String[] permissions) {

        // When permissions are missing, the library asks for the LOCATION group under request code
        // 5000 with a rationale message, and the answer arrives in onPermissionsGranted; when they
        // are present, the helper branch below listens for a location fix instead.
        if (!BasePage.hasPermissions(this, permissions)) {
            com.somesh.permissionmadeeasy.helper.PermissionHelper.IBuild request = com.somesh.permissionmadeeasy.helper.PermissionHelper.Builder().with(this)
                    .requestCode(5000)
                    .setPermissionResultCallback(this)
                    .askFor(com.somesh.permissionmadeeasy.enums.Permission.LOCATION);
            request.rationalMessage("Permissions are required for app to work properly");
            permissionHelper = request.build();
            permissionHelper.requestPermissions();
        } else {
            // Nothing happens in this branch unless i() returns true on the current
            // locationHelper.
            if (locationHelper.i()) {
                locationHelper.g(1);
                locationHelper.h(new c.d.a.b.b_2() {
                    @Override
                    public void b(Location location) {
                        // Each fix received here overwrites the three location fields and
                        // UserSession, and k() is called on the helper from inside its own
                        // callback.
                        longitude = String.valueOf(location.getLongitude());
                        latitude = String.valueOf(location.getLatitude());
                        accuracy = String.valueOf(location.getAccuracy());
                        locationHelper.k();
                        UserSession.setLatitude(latitude);
                        UserSession.setLongitude(longitude);
                        UserSession.setAccuracy(accuracy);
                    }

                    // This string callback is empty, so that path changes no state.
                    @Override
                    public void a(String s) {
                    }
                });
            }
        }
    }

    /**
     * Setup bottom navigation and fragment switching listeners
     */
    @SuppressLint("RestrictedApi")
    private void setupBottomNavigation() {
        // The listener must be registered before onCreate calls setSelectedItemId for the backpage
        // extra, because that call goes through this listener to load the fragment; the
        // RestrictedApi suppression covers the library's internal menu view classes used below.
        BottomNavigationHelper.disableShiftMode(bottomNavigation);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Returning true marks the tapped item as selected; an unknown id returns false
                // and leaves both the selection and the fragment unchanged.
                switch (item.getItemId()) {
                    case R.id.nav_home:
                        showHomeFragment();
                        return true;
                    case R.id.nav_support:
                        showSupportFragment();
                        return true;
                    case R.id.nav_reports:
                        showReportsFragment();
                        return true;
                    case R.id.nav_profile:
                        showProfileFragment();
                        return true;
                }
                return false;
            }
        });

        // Clear the checked state of all bottom menu items
        BottomNavigationMenuView menuView =
                (BottomNavigationMenuView) bottomNavigation.getChildAt(0);

        // The menu view is child 0 of the navigation view; after this loop no tab shows as checked
        // until the user taps one or onCreate selects one from the backpage extra.
        for (int i = 0; i < menuView.getChildCount(); i++) {
            BottomNavigationItemView item =
                    (BottomNavigationItemView) menuView.getChildAt(i);
            item.setChecked(false);
        }
    }

    /** Show status or error dialog based on UserSession values */
    @Override
    public void showStatusMessage() {
        // When the last request stored status "0" in UserSession, its message is shown in a plain
        // dialog and a balance update is broadcast before the dialog opens; any other code shows
        // the same message as an error alert.
        if (UserSession.getStatusCode().equals("0")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name);
            builder.setMessage(UserSession.getStatusMessage());
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            BasePage.broadcastBalanceUpdate(this);
            builder.show();
        } else {
            BasePage.showAlertDialog(this, UserSession.getStatusMessage(), R.drawable.error);
        }
    }

    /**
     * Starts AEPS transaction by fetching secure AEPS parameters from server
     * and launching EKO SDK activity.
     */
    @Override
    public void startAeps() {
        // The checks run in order: network, platform level (below LOLLIPOP stops with an alert),
        // then location permissions. The first failure shows an alert or a permission prompt and
        // returns, so the server is called only when all three pass.
        if (!BasePage.isNetworkConnected(HomePage.this)) {
            // Show alert if no internet connection
            BasePage.showAlertDialog(HomePage.this,
                    HomePage.this.getResources().getString(R.string.checkinternet),
                    R.drawable.error);
            return;
        }

        // Minimum Android version check for AEPS
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            BasePage.showAlertDialog(HomePage.this,
                    "Minimum Android Version 7 (Nougat) is required for use AEPS",
                    R.drawable.error);
            return;
        }

        String[] locationPermissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };

        // The prompt uses request code 1, the same code onCreate uses; onRequestPermissionsResult
        // ignores the code and never calls startAeps, so after granting, the user has to start
        // AEPS again.
        if (!BasePage.hasPermissions(this, locationPermissions)) {
            // Request location permission before proceeding
            ActivityCompat.requestPermissions(this, locationPermissions, 1);
            return;
        }

        // Build XML request to get AEPS parameters from server
        final String requestbody = "<MRREQ><REQTYPE>AEP</REQTYPE><MOBILENO>" + UserSession.getMobileNo() + "</MOBILENO>"
                + "<SMSPWD>" + UserSession.getSmsPwd() + "</SMSPWD></MRREQ>";
        // Unlike the access-key request, this body carries no device id.
        BasePage.showProgressDialog(this);

        String soapRequest = buildSoapRequest(requestbody, "AEPSParameter");

        com.androidnetworking.common.ANRequest.PostRequestBuilder requestBuilder = com.androidnetworking.AndroidNetworking.post(AppConfig.getBaseUrl() + "OtherService.asmx");
        requestBuilder.setContentType("application/soap+xml");
        requestBuilder.addByteBody(soapRequest.getBytes());
        requestBuilder.setTag("AEPSParameter");
        requestBuilder.setPriority(com.androidnetworking.common.Priority.HIGH);
        requestBuilder.build().getAsString(new com.androidnetworking.interfaces.StringRequestListener() {
                    @Override
                    public void onError(com.androidnetworking.error.ANError networkError) {
                        // Same logging rule as fetchAccessKey: the code and body are logged only
                        // when the error code is non-zero.
                        if (networkError.getErrorCode() != 0) {
                            Log.d("AepsDebug", "onError errorCode : " + networkError.getErrorCode());
                            Log.d("AepsDebug", "onError errorBody : " + networkError.getErrorBody());
                        }
                        Log.d("AepsDebug", "onError errorDetail : " + networkError.getErrorDetail());
                        BasePage.showAlertDialog(HomePage.this,
                                "Error Occured, Please try again later",
                                R.drawable.error);
                    }

                    @Override
                    public void onResponse(String response) {
                        BasePage.dismissProgressDialog();
                        if (!response.isEmpty()) {
                            try {
                                // Same extraction as fetchAccessKey: the text from the first '{'
                                // to the last '}' is parsed as JSON.
                                String str_resp = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);

                                JSONObject jObj = new JSONObject(str_resp);
                                JSONObject jMain = jObj.getJSONObject("MRRESP");
                                int statusCode = jMain.getInt("STCODE");

                                // On success STMSG is a nested object holding the parameters; on
                                // failure it is a plain string and is shown as the error text.
                                if (statusCode == 0) {
                                    // Case: AEPS parameters received successfully
                                    JSONObject parametersJson = jMain.getJSONObject("STMSG");

                                    // Launch Eko SDK for AEPS
                                    Intent intent = new Intent(HomePage.this, EkoPayActivity.class);
                                    // Each short server key maps to one bundle key, for example
                                    // SKT to secret_key_timestamp and DK to developer_key. Any
                                    // missing key throws JSONException before
                                    // startActivityForResult, so the catch shows the retry alert
                                    // and no activity is started with a partial bundle.
                                    Bundle aepsBundle = new Bundle();
                                    // Environment and product are fixed; only the values taken
                                    // from the response change between calls.
                                    aepsBundle.putString("environment", "production");
                                    aepsBundle.putString("product", "aeps");
                                    aepsBundle.putString("secret_key_timestamp", parametersJson.getString("SKT"));
                                    aepsBundle.putString("secret_key", parametersJson.getString("SK"));
                                    aepsBundle.putString("developer_key", parametersJson.getString("DK"));
                                    aepsBundle.putString("initiator_id", parametersJson.getString("IID"));
                                    aepsBundle.putString("callback_url", parametersJson.getString("ACBU"));
                                    aepsBundle.putString("user_code", parametersJson.getString("UC"));
                                    aepsBundle.putString("initiator_logo_url", parametersJson.getString("ILU"));
                                    aepsBundle.putString("partner_name", parametersJson.getString("SN"));
                                    aepsBundle.putString("language", parametersJson.getString("LNG"));

                                    intent.putExtras(aepsBundle);
                                    // eaepsRequestCode links this launch to the branch in
                                    // onActivityResult that refreshes the balance.
                                    startActivityForResult(intent, eaepsRequestCode);

                                } else {
                                    String statusMsg = jMain.getString("STMSG");
                                    BasePage.showAlertDialog(HomePage.this, statusMsg, R.drawable.error);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                BasePage.showAlertDialog(HomePage.this,
                                        "Error Occured, Please try again later",
                                        R.drawable.error);
                            }
                        }
                    }
                });
    }

    /**
     * Receives result from EKO AEPS activity after completion
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so that results for request codes handled elsewhere, such as by
        // fragments, are still passed on.
        super.onActivityResult(requestCode, resultCode, data);

        // For the AEPS request code the balance is refreshed after the result handling below;
        // other request codes do nothing in this class.
        if (requestCode == eaepsRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // AEPS transaction was successful; result contains data
                String result = data.getStringExtra("result");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // AEPS flow was cancelled
                String message = null;
                // A cancelled result shows the toast "data is blank" when no intent came back and
                // "response is blank" when the result extra is null or empty; a cancelled result
                // with a non-empty result extra shows no toast.
                if (data == null) {
                    message = "data is blank";
                } else {
                    String result = data.getStringExtra("result");
                    if (result == null || result.equalsIgnoreCase("")) {
                        message = "response is blank";
                    }
                }
                if (message != null) {
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            }

            // Refresh balance after AEPS transaction
            fetchBalance();
        }
    }

    /**
     * Back button press handling - show exit confirmation dialog (if enabled)
     */
    @Override
    public void onBackPressed() {
        // exitOnBack works as a one-shot switch. onHomeSelected sets it to "0" so the next back
        // press skips the dialog, and the reset below turns the dialog back on. Example: the back
        // key on Reports calls onHomeSelected ("0"); the next press shows nothing and sets "1";
        // the press after that asks whether to exit. super.onBackPressed is never called.
        if (exitOnBack.equals("1")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(HomePage.this);
            builder.setTitle(R.string.app_name);
            builder.setMessage("Do you want to exit?");
            builder.setNegativeButton(android.R.string.no, null);
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The app exits only through exitApp when Yes is pressed; No closes the dialog
                    // and leaves the activity running.
                    exitApp(HomePage.this);
                }
            });
            builder.create().show();
        }
        exitOnBack = "1";
    }

    /**
     * Activity entry point - sets up crash handler, permissions, fragments, navigation, receivers, etc.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage);

        // Setup default crash handler
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // A CrashHandler is installed only when the current default handler is not already one, so
        // recreating the activity does not install a second handler.
        if (!(defaultHandler instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        // Initialize and request runtime permissions (location, storage, notifications, etc.)
        locationHelper = new c.d.a.b.a_2(this);
        // POST_NOTIFICATIONS exists only from API 33 (TIRAMISU), so it is requested only on those
        // versions, where the storage permissions are never granted and so are not asked for.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.POST_NOTIFICATIONS
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
        }

        // When everything is already granted, the last known location is read straight away;
        // otherwise onRequestPermissionsResult reads it after the user answers.
        if (!BasePage.hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        } else {
            loadLastLocation();
        }

        initActivity(this);

        new DbConstants(this);
        // appVersion must be set before the list requests below pass it to checkAppVersion.
        appVersion = 41.000000;

        // The ticker is looked up before the receiver is registered because the receiver writes to
        // it.
        newsTicker = findViewById(R.id.home_foter);
        bottomNavigation = findViewById(R.id.bottomNavigation);

        // Register broadcast receiver for balance/news update
        BasePage.registerBalanceReceiver(this, balanceReceiver, "home_bal_update");

        // Prepare current and required level for services
        try {
            // Levels are parsed only when both strings are non-empty; otherwise GlobalVariables
            // keeps its earlier values. If the current level parses and the required one does not,
            // only currentLevel is updated and the toast reports the format error.
            if (!UserSession.getCurrentLevel().equalsIgnoreCase("") &&
                    !UserSession.getRequiredLevel().equalsIgnoreCase("")) {
                GlobalVariables.currentLevel = Integer.parseInt(UserSession.getCurrentLevel());
                GlobalVariables.requiredLevel = Integer.parseInt(UserSession.getRequiredLevel());
            }
        } catch (NumberFormatException num) {
            num.printStackTrace();
            Crashlytics.logException(num);
            Toast.makeText(this, this.getResources().getString(R.string.numberformaterror), Toast.LENGTH_LONG).show();
        }

        // Load service list or member list depending on level
        try {
            // Example: a current level of 3 against a required level of 2 gives 3 >= 2, so the
            // service list is requested; 1 against 2 requests the member list instead. Each
            // pending flag is cleared once its request is sent, so a recreated HomePage does not
            // request the same list again or repeat checkAppVersion.
            if (GlobalVariables.currentLevel >= GlobalVariables.requiredLevel) {
                if (serviceListPending) {
                    ServiceListRequest serviceListRequest = new ServiceListRequest(this, new ServiceListCallback() {
                        @Override
                        public void onServiceListLoaded(ArrayList<ServiceItem> serviceList) {
                            refreshScreen(HomePage.this);
                        }
                    }, "SERVICEID", "SERVICENAME", "SMSCODE", "SERVICETYPE", "SERVICEMODE", "OPERATORID", true);
                    serviceListRequest.request("GetServiceList");
                    checkAppVersion(HomePage.this, appVersion);
                    serviceListPending = false;
                }
            } else {
                if (memberListPending) {
                    try {
                        // Errors while building or sending the member list request are logged to
                        // Crashlytics, and checkAppVersion still runs afterwards.
                        MemberListRequest memRequest = new MemberListRequest(this, new MemberListCallback() {
                            @Override
                            public void onMemberListLoaded(ArrayList<MemberItem> memberList) {
                                refreshScreen((HomePage.this));
                            }
                        }, "FIRMNAME", "MEMBERNAME", "MOBILENO", "COMMISSION", "BALANCE", "MEMBERID", "MEMBERCODE", "DMRBAL");
                        memRequest.request("GetMemberList");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                    checkAppVersion(HomePage.this, appVersion);
                    memberListPending = false;
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
            Crashlytics.logException(ee);
        }

        // Display or hide news ticker if latest news exists
        if (newsText.equals("")) {
            // With no cached news, the ticker stays hidden until the broadcast from loadNews
            // reaches balanceReceiver; cached text is shown at once on a single line.
            newsTicker.setVisibility(View.GONE);
            loadNews();
        } else {
            newsTicker.setSelected(true);
            newsTicker.setSingleLine(true);
            newsTicker.setText(newsText);
        }

        setupBottomNavigation();

        // Load possible remote states
        try {
            // Any exception from loading the states is printed and otherwise ignored, so the rest
            // of the setup still runs.
            loadStatesFromServer(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Click listener on news ticker to open news in a detail activity
        newsTicker.setOnClickListener(new View.OnClickListener() {
            // A tap fetches the news again instead of reusing newsText; taps while offline do
            // nothing.
            public void onClick(View view) {
                try {
                    if (BasePage.isNetworkConnected(HomePage.this)) {
                        NewsRequest newsRequest = new NewsRequest(HomePage.this, new NewsCallback() {
                            public void onNewsLoaded(String strNewsText) {
                                BasePage.dismissProgressDialog();
                                // On status "0" the new text is cached in newsText,
                                // NewsTickerActivity opens with a slide animation, and this
                                // HomePage finishes.
                                if (UserSession.getStatusCode().equals("0")) {
                                    newsText = strNewsText;
                                    Intent intent = new Intent(HomePage.this, NewsTickerActivity.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                    finish();
                                } else {
                                    try {
                                        BasePage.showAlertDialog(HomePage.this, UserSession.getStatusMessage(), R.drawable.error);
                                    } catch (NullPointerException npe) {
                                        npe.printStackTrace();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        });
                        // The dialog is shown just before the request is sent; onNewsLoaded
                        // dismisses it as its first step.
                        BasePage.showProgressDialog(HomePage.this);
                        newsRequest.request("GetNewsList");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        });

        // Handle tab menu selection from Intent parameter "backpage"
        String selectedMenu = getIntent().getStringExtra("backpage");
        // A missing or unknown backpage value selects no tab and leaves the container as the
        // layout defines it; a known value goes through the selection listener, which loads that
        // tab's fragment.
        if (selectedMenu != null) {
            switch (selectedMenu) {
                case "home":
                    bottomNavigation.setSelectedItemId(R.id.nav_home);
                    break;
                case "report":
                    bottomNavigation.setSelectedItemId(R.id.nav_reports);
                    break;
                case "profile":
                    bottomNavigation.setSelectedItemId(R.id.nav_profile);
                    break;
                case "support":
                    bottomNavigation.setSelectedItemId(R.id.nav_support);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver registered in onCreate is unregistered before super.onDestroy, and k() is
        // called on the current helper, which may be the instance loadLastLocation created.
        BasePage.unregisterBalanceReceiver(this, balanceReceiver);
        locationHelper.k();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Any progress dialog from a pending request is closed when the activity pauses; that
        // request's callbacks can still run later.
        BasePage.dismissProgressDialog();
        super.onPause();
    }

    /**
     * Handle permissions request results (e.g., all required permissions granted or not)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both the request code and the incoming permissions array are ignored. The check uses the
        // permissions field (hence this.), as last set by onCreate or loadLastLocation, so
        // location is read only once every permission in that field is granted, for example
        // POST_NOTIFICATIONS as well on API 33 and above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (BasePage.hasPermissions(this, this.permissions)) {
            loadLastLocation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /** The Reports tab hands on the back key: back to the Home tab, without the exit dialog. */
    @Override
    public void onBackKey() {
        onHomeSelected();
    }

    /** Loads the news (GetNewsList) and hands it to the ticker through the home_bal_update receiver. */
    private void loadNews() {
        // Unlike the ticker click, this shows no progress dialog and does nothing on a non-zero
        // status; on success the text is sent as a local broadcast on home_bal_update with isNews
        // set to true, which balanceReceiver turns into ticker text.
        new NewsRequest(this, new NewsCallback() {
            public void onNewsLoaded(String strNewsText) {
                if (UserSession.getStatusCode().equals("0")) {
                    newsText = strNewsText;
                    Intent intent = new Intent("home_bal_update");
                    intent.putExtra("isNews", true);
                    intent.putExtra("news", newsText);
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(HomePage.this).sendBroadcast(intent);
                }
            }
        }).request("GetNewsList");
    }

    /**
     * HomeListener callback interface - Selects Home tab in bottom navigation
     */
    @Override
    public void onHomeSelected() {
        // setSelectedItemId goes through the selection listener, so a new HomeFragment is loaded,
        // and the "0" makes the next back press skip the exit dialog.
        bottomNavigation.setSelectedItemId(R.id.nav_home);
        exitOnBack = "0";
    }

    /** The recharge grid's "services" tile. */
    @Override
    public void showServices(int position) {
        // The position argument is not used; every call opens Utility_operator with the services
        // label as its serviceType extra.
        startActivity(new Intent(this, Utility_operator.class).putExtra("serviceType", getString(R.string.services)));
    }

    /**
     * Called when session data is ready - fetches the access key and opens NPHomePage.
     * @param s - unused status int
     */
    @Override
    public void onSessionReady(int s) {
        // statusBarColor must be set before fetchAccessKey runs, because that method opens
        // NPHomePage only when it is non-null. The int argument is not used.
        statusBarColor = this.getResources().getColor(R.color.statusBarColor);
        fetchAccessKey();
    }

    /**
     * Permission library callback: when the list holds every required permission, request them again.
     */
    @Override
    public void onPermissionsGranted(int requestCode, ArrayList<String> acceptedPermissionList) {
        // Only the counts are compared. With the one-element array set by loadLastLocation, a
        // single accepted permission matches and requestLocationPermission runs again, taking the
        // helper branch if hasPermissions now passes; a list of any other size does nothing.
        if (permissions.length == acceptedPermissionList.size()) {
            requestLocationPermission(permissions);
        }
    }
}
