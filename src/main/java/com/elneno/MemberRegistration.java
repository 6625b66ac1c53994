/*
 * Collects firm, first and last name, mobile, address, city, pincode, an optional referral mobile
 * and email, and a state, then posts them with Volley as one sRequest form field to the
 * MemberSignup service. The state spinner is filled from the local state table when that table has
 * rows, or else from two paired string-array resources, and submission resolves the state id from
 * whichever source was used. Location permissions are asked for in onCreate and checked again on
 * each resume. Once they are granted, fetchLastLocation either looks up an address at once or
 * starts a location request, and both routes reach lookupAddressFromGps and AddressHandler, which
 * pre-fill the form. A success reply clears the form and moves to LoginActivity.
 */
package com.elneno;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.somesh.permissionmadeeasy.enums.Permission;
import com.somesh.permissionmadeeasy.helper.PermissionHelper;
import com.somesh.permissionmadeeasy.intefaces.PermissionListener;

import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.DbConstants;
import com.norvalia.MrRequestBuilder;
import com.norvalia.adapter.StateListAdapter;
import com.norvalia.common.AppConfig;
import com.norvalia.beans.StateItem;
import com.norvalia.model.UserSession;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.elneno.adapter.StateNameAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is its own PermissionListener, so grants asked for by PermissionHelper in
 * startLocationRequest come back to onPermissionsGranted.
 */
public class MemberRegistration extends BaseActivity implements PermissionListener{

    /**
     * These fields hold a copy of the form, taken in the submit handler before validation, and it
     * is these copies that go to MrRequestBuilder. The checks themselves read the EditTexts again.
     */
    String firstName = "";
    String lastName = "";
    String mobileNumber = "";
    String email = "";
    String firmName = "";
    String city = "";
    String referralMobile="";
    String address="";
    String pincode="";
   /**
    * onResume and onRequestPermissionsResult use this array as the gate before calling
    * fetchLastLocation, and onPermissionsGranted compares the granted count against its length.
    */
   private String [] requiredPermissions;
   private PermissionHelper permissionRequest;
   /**
    * fetchLastLocation replaces this helper each time no cached location exists. onDestroy calls
    * k() on it only if one was ever created.
    */
   private c.d.a.b.a_2 locationHelper;
    /**
     * This map is built only on the resource fallback path in onCreate and stays null otherwise.
     * Submission reads it only when stateList is empty, which is the same condition.
     */
    HashMap<String, String> stateIdMap;
    GpsHelper gpsHelper;
    EditText firstNameInput;
    EditText lastNameInput;
    EditText mobileInput;
    EditText emailInput;
    EditText firmInput;
    EditText referralMobileInput;
    EditText cityInput;
    EditText addressInput;
    EditText pincodeInput;
    Button submitButton;
    BaseActivity baseActivity;
    ArrayList<StateItem> stateList;
    StateListAdapter stateAdapter;
    /**
     * These are stored as strings from the Location passed to the b callback in
     * startLocationRequest.
     */
    String latitude,longitude,accuracy;
    Spinner stateSpinner;
    /**
     * The field is static, so each onCreate overwrites it with the view of the newest instance.
     */
    public static TextView enquiryTypeView;
    /**
     * Nothing happens unless both fine and coarse location are granted. The provider is chosen for
     * coarse accuracy with no cost allowed, and getBestProvider with false may also return a
     * disabled provider. The cached location only decides the branch: when one exists,
     * lookupAddressFromGps reads its own fix from gpsHelper instead.
     */
    private void fetchLastLocation() {

        if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            Criteria criteria = new Criteria();

            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setCostAllowed(false);
            String provider = locationManager.getBestProvider(criteria, false);
            Location location = locationManager.getLastKnownLocation(provider);

            if (location != null) {
                lookupAddressFromGps();
            }else {
                // Any earlier helper gets k() before it is replaced, because onResume can reach
                // this branch on every resume.
                if (locationHelper != null) locationHelper.k();
                locationHelper = new c.d.a.b.a_2(this);
                // This narrows requiredPermissions from two entries to one. onResume,
                // onRequestPermissionsResult and onPermissionsGranted all read whichever array was assigned last.
                requiredPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                startLocationRequest(requiredPermissions);
            }

        }

    }

    /**
     * A single call either asks for permissions or starts a location request, never both. Request
     * code 5000 with this activity as callback sends a grant to onPermissionsGranted, which calls
     * this method again.
     */
    private void startLocationRequest(String [] permissions) {
        // When a permission is still missing, the request goes through permissionRequest and no
        // fix is asked for.
        if ( !BasePage.hasPermissions(this,permissions)){
            PermissionHelper.IBuild builder = PermissionHelper.Builder()
                    .with(this).requestCode(5000)
                    .setPermissionResultCallback(this)
                    .askFor(Permission.LOCATION);
            builder.rationalMessage("Permissions are required for app to work properly");
            permissionRequest = builder.build();
            permissionRequest.requestPermissions();
        }
        else if (locationHelper.i()){
            locationHelper.g(1);
            locationHelper.h(new c.d.a.b.b_2() {

                @Override
                public void a(String message) {

                }

                // The fix is stored as strings and the address lookup runs before k() is called on
                // the helper.
                @Override
                public void b(android.location.Location location) {
                    longitude=String.valueOf(location.getLongitude());
                    latitude =String.valueOf(location.getLatitude());
                    accuracy = String.valueOf(location.getAccuracy());
                    lookupAddressFromGps();
                    locationHelper.k();
                }
            }) ;
        }

    }

    /**
     * The GPS provider's location from gpsHelper is what gets looked up. Its coordinates go to
     * LocationHelper.lookupAddress with a new AddressHandler for the reply. If gpsHelper returns
     * no location, no lookup happens and the form stays as typed.
     */
    public void lookupAddressFromGps(){
        gpsHelper.getLocation(LocationManager.GPS_PROVIDER);
        Location locObj = gpsHelper.getLocation(LocationManager.GPS_PROVIDER);
        if ( locObj != null) {
            LocationHelper.lookupAddress(locObj.getLatitude(), locObj.getLongitude(), getApplicationContext(), new AddressHandler());
        }
    }

    /**
     * The adapter is built over stateList and index 1, the second entry, is preselected. Any
     * exception is printed and sent to Crashlytics, and the spinner keeps whatever adapter it had.
     */
    public void populateStateSpinner(){
        try {
            if (stateList != null) {

                stateAdapter = new StateListAdapter(this, R.layout.listview_raw, stateList);
                stateAdapter.notifyDataSetChanged();
                stateSpinner.setAdapter(stateAdapter);
                stateSpinner.setSelection(1);
            }
        }catch (Exception e){
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    // Fills address, city, pincode and state from the looked-up location
    public class AddressHandler extends Handler {


        /**
         * Only what == 1 is handled, reading address, city, state, pc and fnm from the bundle.
         * Each missing value leaves its field untouched, and for any other what the toast gets a
         * null result.
         */
        @Override
        public void handleMessage(Message message) {
            String result = null;
            if (message.what == 1) {

                Bundle bundle = message.getData();
                String address = bundle.getString("address");
                String city =  bundle.getString("city");
                String state =  bundle.getString("state");
                String pc = bundle.getString("pc");
                String fnm =  bundle.getString("fnm");
                if (pc!=null){
                    pincodeInput.setText(pc);
                }
                if (address != null) {
                    // At most the first three comma-separated parts are kept. For example, "12
                    // Main Rd, Sector 5, Springfield, Region, 123456" becomes "12 Main Rd, Sector
                    // 5, Springfield", and the spaces after each comma survive the rejoin. A
                    // string made only of commas splits into zero parts and is left unchanged.
                    String[] addressParts = address.split(",");
                    if (addressParts.length>2){
                        address = addressParts[0] + "," + addressParts[1] + "," + addressParts[2];
                    }
                    else if (addressParts.length==2){
                        address = addressParts[0] + "," +addressParts[1];
                    }
                    else if (addressParts.length==1){
                        address = addressParts[0];
                    }
                    // fnm is added after a comma whether or not the address was shortened.
                    if (fnm!=null){
                        address = address+","+fnm;
                    }
                    addressInput.setText(address);
                }
                if (city!=null){
                    cityInput.setText(city);
                }
                // The search is a case-insensitive substring match, and the first matching entry
                // wins. For example, state "north" matches an entry named "North Region" at index
                // 4, so index 4 is selected. No match, a null state or an empty stateList (the
                // resource fallback) leaves position 0.
                int statePosition=0;
                boolean stateFound=false;
                for (int i=0;i<stateList.size();i++){
                    if(state!=null) {
                        if (stateList.get(i).getStateName().toLowerCase().contains(state.toLowerCase())){
                            statePosition=i;
                            stateFound=true;
                        }
                    }
                    if(stateFound==true)
                        break;
                }
                stateSpinner.setSelection(statePosition);
                result = address;
            }

            // On success the toast shows the same shortened address that was written to
            // addressInput.
            Toast.makeText(MemberRegistration.this, result, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Back does not return to the previous screen. The activity finishes and a fresh LoginActivity
     * starts with a left-slide transition.
     */
    @Override
    public void onBackPressed()
    {
        finish();
        Intent intent = new Intent(MemberRegistration.this, LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memberregistration);
        gpsHelper = new GpsHelper(MemberRegistration.this);
        enquiryTypeView=(TextView)findViewById(R.id.enquiry_mtype);
        firstNameInput = (EditText) findViewById((R.id.fname));
        lastNameInput = (EditText) findViewById((R.id.lname));
        firmInput = (EditText) findViewById((R.id.firm));
        emailInput = (EditText) findViewById((R.id.email));
        mobileInput = (EditText) findViewById((R.id.mobile));
        referralMobileInput = (EditText) findViewById((R.id.ref_mobile));
        cityInput = (EditText) findViewById(R.id.city);
        addressInput = (EditText) findViewById(R.id.address);
        pincodeInput = (EditText) findViewById(R.id.pincode);
        stateSpinner = (Spinner) findViewById((R.id.sState));
        submitButton = (Button) findViewById((R.id.btnSubmit));
        LinearLayout toolbar = (LinearLayout) findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);
        // Storage and location are requested with code 1 only if any of them is missing.
        // onRequestPermissionsResult ignores that code and checks requiredPermissions instead.
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION};
        if ( !BasePage.hasPermissions(this,perms)){
            ActivityCompat.requestPermissions(this, perms,1);
        }
        baseActivity = new BaseActivity();
        stateList=new ArrayList<StateItem>();
        // This array starts with both location permissions, matching the check at the top of
        // fetchLastLocation.
        requiredPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION , Manifest.permission.ACCESS_COARSE_LOCATION};
        // The empty list made above is replaced right away by the table contents. Its size decides
        // which adapter the spinner gets here and, later, how submission finds the state id.
        stateList = baseActivity.getStateList(this, DbConstants.STATE_TABLE);
        if ( stateList.size() >0 ){
            populateStateSpinner();
        }else{
            String[] stateName; //Will contain the list of names

            stateName = getResources().getStringArray(R.array.stateOption); //Pulls the strings from the array that was created in the XML and populates the list objects.
            stateIdMap = new HashMap<>();
            // stateOption and stateID are paired by index, so stateID needs at least as many
            // entries as stateOption. A repeated name keeps the id of its last occurrence.
            String[] stateID= getResources().getStringArray(R.array.stateID);
            ArrayList<String> stateNameList = new ArrayList(Arrays.asList(stateName));
            StateNameAdapter stateNameAdapter ;
            stateNameAdapter = new StateNameAdapter(this, R.layout.listview_raw, R.id.desc, stateNameList);
            stateSpinner.setAdapter(stateNameAdapter);
            // On this path the third entry, index 2, is preselected, whereas populateStateSpinner
            // selects index 1.
            stateSpinner.setSelection(2);
            for(int i = 0; i< stateName.length; i++){
                stateIdMap.put(stateName[i], stateID[i]);
            }
        }




        enquiryTypeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog is shown through the platform FragmentManager, not the support one.
                android.app.FragmentManager manager =getFragmentManager();
                EnquiryTypeDialog dialog = new EnquiryTypeDialog();
                dialog.show(manager, "dialog");
            }
        });



        // The checks run in a fixed order and stop at the first failure, showing an alert and
        // focusing that field. The order is: firm, first name, last name, mobile (present, then
        // exactly 10 characters), address of at least 3, city, pincode of at least 6, referral
        // mobile of exactly 10 if given, email format if given, and finally a state selection.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int stateid = 0;
                firstName = firstNameInput.getText().toString();
                lastName = lastNameInput.getText().toString();
                firmName = firmInput.getText().toString();
                email = emailInput.getText().toString();
                mobileNumber = mobileInput.getText().toString();
                referralMobile =referralMobileInput.getText().toString();
                city = cityInput.getText().toString();
                address = addressInput.getText().toString();
                pincode = pincodeInput.getText().toString();

                if (firmInput.getText().toString().length() == 0) {

                    BasePage.showAlertDialog(MemberRegistration.this,getResources().getString(R.string.plsenterfirm), R.drawable.error);

                    firmInput.requestFocus();
                    return;
                }
                if (firstNameInput.getText().toString().length() == 0) {

                    BasePage.showAlertDialog(MemberRegistration.this,getResources().getString(R.string.plsenterfname), R.drawable.error);

                    firstNameInput.requestFocus();
                    return;
                }
                if (lastNameInput.getText().toString().length() == 0) {

                   BasePage.showAlertDialog(MemberRegistration.this,getResources().getString(R.string.plsenterlname), R.drawable.error);

                    lastNameInput.requestFocus();
                    return;
                }
                if (mobileInput.getText().toString().length() == 0) {

                    BasePage.showAlertDialog(MemberRegistration.this,getResources().getString(R.string.plsentermobileno), R.drawable.error);

                    mobileInput.requestFocus();
                    return;
                }
                else if (mobileInput.getText().toString().length() !=10) {

                    BasePage.showAlertDialog(MemberRegistration.this,getResources().getString(R.string.mobilelength), R.drawable.error);

                    mobileInput.requestFocus();
                    return;
                }
                // Only lengths are checked here, so any characters count. For example, "abc" meets
                // the address minimum and "123456" meets the pincode minimum.
                if (addressInput.getText().toString().length() <3 ) {

                    BasePage.showAlertDialog(MemberRegistration.this,getResources().getString(R.string.plsenteraddress), R.drawable.error);

                    addressInput.requestFocus();
                    return;
                }
                if (cityInput.getText().toString().length() == 0 ) {

                    BasePage.showAlertDialog(MemberRegistration.this,getResources().getString(R.string.plsentercity), R.drawable.error);

                    cityInput.requestFocus();
                    return;
                }
                if (pincodeInput.getText().toString().length() < 6) {

                    BasePage.showAlertDialog(MemberRegistration.this , getResources().getString(R.string.plsenterpincode), R.drawable.error);

                    pincodeInput.requestFocus();
                    return;
                }
                if (referralMobileInput.getText().toString().length() >0 ) {
                    if (referralMobileInput.getText().toString().length() != 10) {
                        BasePage.showAlertDialog(MemberRegistration.this, getResources().getString(R.string.mobilelength), R.drawable.error);
                        referralMobileInput.requestFocus();
                        return;
                    }
                }
                if (emailInput.getText().toString().length() > 0) {
                    Boolean result = BasePage.isValidEmail(email);
                    Log.d("reesult", result.toString());
                    if (!result) {

                        BasePage.showAlertDialog(MemberRegistration.this,getResources().getString(R.string.plsenteremailformat), R.drawable.error);
                        emailInput.requestFocus();
                        return;
                    }
                }
                // getSelectedItemPosition returns -1 only when nothing is selected, which the
                // preselection in onCreate normally prevents.
                if (stateSpinner.getSelectedItemPosition() < 0) {
                    stateSpinner.requestFocus();

                    BasePage.showAlertDialog(MemberRegistration.this,"Please Select State",R.drawable.error);
                    return;

                }


                // The id source must match the adapter installed in onCreate. On the fallback, the
                // shown name is mapped through stateIdMap and a missing or empty id becomes 0, so
                // "7" gives 7. Otherwise the selected position indexes stateList directly.
                if (stateList.size()==0){
                    String stateName ;
                    stateName = stateSpinner.getSelectedItem().toString();
                    String stateIdStr = stateIdMap.get(stateName);
                    stateid = (stateIdStr!=null&&!stateIdStr.equals(""))?Integer.parseInt(stateIdStr):0;
                }else {
                    stateid = stateList.get(stateSpinner.getSelectedItemPosition()).getStateId();
                }

                try {
                        // The progress dialog opens before the request is queued. It is closed on
                        // a "0" status, on a parse failure and in the error listener.
                        baseActivity.showProgressDialog(MemberRegistration.this);
                        String sURL = AppConfig.getBaseUrl() + "service.asmx/MemberSignup";


                        // All fields go into one string built with the fixed "MSUP" and "3"
                        // arguments, and the state id is passed as an int.
                        final String requestBody = MrRequestBuilder.buildMemberUpdateRequest("MSUP" ,firstName ,firmName ,lastName ,mobileNumber ,email ,referralMobile ,city ,"3" ,stateid ,pincode ,address);

                        StringRequest jsonReq = new StringRequest(Request.Method.POST, sURL,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        Log.d("MemberRegistration", response.toString());
                                        // Once any reply arrives, every other queued request under
                                        // the same tag is cancelled.
                                        AppController.getInstance().getRequestQueue().cancelAll("Enquiry_Req");
                                        try {

                                            // The text from the first '{' to the last '}'
                                            // inclusive is parsed, so wrapped JSON such as
                                            // "<string>{"MRRESP":{...}}</string>" yields the inner
                                            // object. A reply with no '{' makes substring throw,
                                            // which lands in the catch below.
                                            JSONObject jsonObject = new JSONObject(response.substring(response.indexOf("{"),response.lastIndexOf("}") + 1));
                                            Log.d("jsonObject",""+jsonObject);
                                            JSONObject jObj = jsonObject.getJSONObject("MRRESP");
                                            // The status is stored in UserSession first, and the
                                            // success test reads it back from there. STCODE "0"
                                            // means success.
                                            UserSession.setStatusMessage(jObj.getString("STMSG"));
                                            UserSession.setStatusCode(jObj.getString("STCODE"));

                                            if (UserSession.getStatusCode().equals("0")) {
                                                BasePage.dismissProgressDialog();
                                                AlertDialog.Builder builder = new AlertDialog.Builder(MemberRegistration.this);
                                                builder.setTitle(R.string.app_name);
                                                builder.setMessage(jObj.getString("STMSG"));
                                                // Pressing OK clears every input and resets the
                                                // spinner, then finishes this screen and opens
                                                // LoginActivity.
                                                builder.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        emailInput.setText("");
                                                        firmInput.setText("");
                                                        firstNameInput.setText("");
                                                        lastNameInput.setText("");
                                                        mobileInput.setText("");
                                                        referralMobileInput.setText("");
                                                        cityInput.setText("");
                                                        pincodeInput.setText("");
                                                        addressInput.setText("");
                                                        firmInput.requestFocus();
                                                        stateSpinner.setSelection(0);
                                                        finish();
                                                        Intent intent = new Intent(MemberRegistration.this, LoginActivity.class);
                                                        startActivity(intent);
                                                        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                                                        dialog.dismiss();

                                                    }
                                                });
                                                builder.show();


                                            } else {

                                                // Any other status code shows the server's STMSG as
                                                // an error.
                                                BasePage.showAlertDialog(MemberRegistration.this,UserSession.getStatusMessage(), R.drawable.error);
                                            }

                                        } catch (Exception e) {
                                            // A malformed body or a missing MRRESP, STMSG or
                                            // STCODE key ends here with a generic message.
                                            BasePage.dismissProgressDialog();
                                            e.printStackTrace();

                                            Crashlytics.logException(e);
                                            BasePage.showAlertDialog(MemberRegistration.this,"MemberRegistration  Sorry for the inconvenience. \n Please Try Later", R.drawable.error);
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                VolleyLog.d("MemberRegistration", "Error: " + error.getMessage());
                                Crashlytics.logException(error);
                                BasePage.dismissProgressDialog();
                                // In Volley, NoConnectionError extends NetworkError, so it has to
                                // be tested first to get its own message. The final else covers
                                // errors such as parse failures.
                                if (error instanceof TimeoutError) {
                                    BasePage.showAlertDialog(MemberRegistration.this,"MemberRegistration  "+getResources().getString(R.string.timeout) + " " + getResources().getString(R.string.tryAgain),R.drawable.error);
                                } else if (error instanceof NoConnectionError) {
                                    BasePage.showAlertDialog(MemberRegistration.this,"MemberRegistration  "+getResources().getString(R.string.checkinternet),R.drawable.error);
                                } else if (error instanceof AuthFailureError) {
                                    BasePage.showAlertDialog(MemberRegistration.this,"MemberRegistration  "+getResources().getString(R.string.networkAuth) + " " + getResources().getString(R.string.tryAgain),R.drawable.error);
                                } else if (error instanceof ServerError) {
                                    BasePage.showAlertDialog(MemberRegistration.this,"MemberRegistration  "+getResources().getString(R.string.serverError) + " " + getResources().getString(R.string.tryAgain),R.drawable.error);
                                } else if (error instanceof NetworkError) {
                                    BasePage.showAlertDialog(MemberRegistration.this,"MemberRegistration  "+getResources().getString(R.string.networkError) + " " + getResources().getString(R.string.tryAgain),R.drawable.error);
                                } else {
                                    BasePage.showAlertDialog(MemberRegistration.this,"MemberRegistration  "+getResources().getString(R.string.error_occured) + " " + getResources().getString(R.string.tryAgain),R.drawable.error);
                                }

                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("sRequest", requestBody);
                                return params;
                            }
                        };

                        // The request allows one retry. Volley grows the timeout by the current
                        // timeout times the multiplier, so with 1.0 the retry waits twice as long;
                        // a requestTimeout of 30000 ms would give 60000 ms.
                        jsonReq.setRetryPolicy(new DefaultRetryPolicy(BasePage.requestTimeout,
                                1,
                                1.0f));
                        // Adding request to request queue
                        AppController.getInstance().addToRequestQueue(jsonReq, "Enquiry_Req");
                } catch (Exception e) {
                    // Failures while building or queuing the request are only printed and logged,
                    // and no alert is shown.
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both request code 1 from onCreate and any other code are handled alike. grantResults is
        // ignored and requiredPermissions is checked again instead.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (BasePage.hasPermissions(this,requiredPermissions)) {

            fetchLastLocation();
        }
    }
    @Override
    protected void onResume() {
        // This runs on every return to the screen, so a permission granted elsewhere restarts the
        // location flow. When there is no cached location, that also means a new locationHelper
        // each time.
        if (BasePage.hasPermissions(this,requiredPermissions)) {

            fetchLastLocation();
        }
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // locationHelper is null here if the fallback request in fetchLastLocation never ran.
        if (locationHelper != null) locationHelper.k();
        super.onDestroy();
    }

    @Override
    public void onPermissionsGranted(int requestCode, ArrayList<String> perms) {
        // startLocationRequest is called again only when the number of granted permissions equals
        // the length of requiredPermissions. For example, 1 granted against the fine-only array
        // matches, while 1 granted against the two-entry array does nothing.
        if (requiredPermissions.length == perms.size() ){
            startLocationRequest(requiredPermissions);
        }
    }

}
