/*
 * Collects an Aadhaar number, a mobile number and a fingerprint device type, then runs a two-step
 * exchange with the selected device app before posting an authentication request to a web service.
 * A confirm click checks the form and sends an RD service INFO intent to the chosen package.
 * onActivityResult routes that reply to handleServiceInfo, which sends a CAPTURE intent; the
 * capture reply goes to handleCaptureResult, which asks the user to confirm before
 * submitAuthentication encodes and posts the request. The fields aadhaarNo, mobileNo, method,
 * servicePackage and pidData carry state between these steps. A success reply sent with a method
 * other than "11" switches method to "11" and posts again, while success on "11" can move on to
 * the NPAdharpay screen.
 */
package com.nornenix;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog;
import com.androidnetworking.interfaces.StringRequestListener;

import com.nornenix.adapter.StatusSpinnerAdapter;
import com.nornenix.callback.ApiCallback;
import com.nornenix.common.AppUtils;

import kotlin.text.StringsKt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class NPAepsFAAuthentication extends MainActivity {
   /**
    * Each startActivityForResult call below uses one of these two codes, and onActivityResult
    * picks its branch from them, so the two values must stay different.
    */
   private final int serviceDiscoveryRequestCode = 7006;
   private final int captureRequestCode = 7000;
   /**
    * Package of the selected device app, set by the spinner's selection listener and used by both
    * the INFO intent and the CAPTURE intent.
    */
   private String servicePackage = "";
   /**
    * Capture output from the PID_DATA extra. handleCaptureResult HTML-escapes it, and it stays
    * escaped when it is sent as RDCI, including on the automatic method 11 resend.
    */
   private String pidData = "";
   private String aadhaarNo = "";
   private String mobileNo = "";
   /**
    * Method code sent in both the JSON body and the query string. onCreate shows a message for
    * "10" and "11", and a success reply on any other value sets it to "11".
    */
   private String method = "";
   /**
    * Display names for the spinner, taken from the NPRDserviceType array and matched by index with
    * the package array.
    */
   private ArrayList<String> serviceTypes = new ArrayList<>();
   public ProgressDialog progressDialog;
   private Spinner spinner;
   /**
    * Views found by findCachedViewById, keyed by resource id, so each id is searched in the layout
    * only once while it is found.
    */
   public Map<Integer, View> viewCache = new LinkedHashMap<>();

   /**
    * Base64.DEFAULT wraps long output and ends it with a newline. For example,
    * "ab" encodes to "YWI=\n".
    */
   public final String base64Encode(String encodeMe) {
      // Encoding as UTF-8 means the bytes do not depend on the device's default charset before
      // Base64 runs.
      byte[] bytes = encodeMe.getBytes(StandardCharsets.UTF_8);
      return Base64.encodeToString(bytes, Base64.DEFAULT);
   }

   public final String getAadhaarNo() {
      return this.aadhaarNo;
   }

   public final String getMethod() {
      return this.method;
   }

   public final String getMobileNo() {
      return this.mobileNo;
   }

   public final String getPidData() {
      return this.pidData;
   }

   public final String getServicePackage() {
      return this.servicePackage;
   }

   /**
    * Reads PID_DATA from the capture reply. A null extras bundle does nothing, and an empty
    * capture shows an error. Otherwise the data is HTML-escaped and a confirmation dialog shows
    * the Aadhaar and mobile numbers; its OK button calls submitAuthentication.
    */
   private final void handleCaptureResult(Intent data) {
      Bundle b = data.getExtras();
      if (b != null) {
         String msg = "";
         this.pidData = b.getString("PID_DATA", "");
         if (!this.pidData.equals("") && this.pidData.length() != 0) {
            try {
               // The literal carries its own line breaks and leading spaces, so the dialog shows
               // each value on its own indented line.
               msg = "Please Confirm Authentication \n                AadhaarNo : " + this.aadhaarNo + "\n                MobileNo : " + this.mobileNo + "\n                 ";
            } catch (NullPointerException ex) {
               ex.printStackTrace();
               this.showMessage(this, this.getResources().getString(R.string.nperror_occured), R.drawable.nperror);
            }

            // htmlEncode escapes characters such as <, >, & and quotes, so "<PidData>" becomes
            // "&lt;PidData&gt;". That escaped form is what submitAuthentication trims and sends as
            // RDCI.
            this.pidData = TextUtils.htmlEncode(this.pidData);
            AwesomeInfoDialog dialog = new AwesomeInfoDialog(this);
            dialog.setTitle(AppUtils.getDialogTitle());
            dialog.setMessage(msg);
            dialog.setColoredCircle(R.color.dialogInfoBackgroundColor);
            dialog.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white);
            dialog.setCancelable(true);
            dialog.setPositiveButtonText(this.getString(R.string.dialog_ok_button));
            dialog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor);
            dialog.setPositiveButtonTextColor(R.color.white);
            // OK reads aadhaarNo, mobileNo, method and pidData as they stand at the moment of the
            // click, not when the dialog was built.
            dialog.setPositiveButtonClick(() -> this.submitAuthentication());
            dialog.show();
         } else {
            this.showMessage(this, "Empty data capture , please try again", R.drawable.nperror);
         }
      }

   }

   /**
    * Copies both text fields into aadhaarNo and mobileNo, then checks in order: a non-empty
    * Aadhaar number, a device type past the spinner's first entry, and a mobile number of exactly
    * 10 characters. The first failing check shows a message and focuses its field. When all three
    * pass, an INFO intent is sent to servicePackage.
    */
   private final void onConfirmClick(View it) {
      this.aadhaarNo = ((EditText) this.findCachedViewById(R.id.npet_uid)).getText().toString();
      this.mobileNo = ((EditText) this.findCachedViewById(R.id.npet_mobile)).getText().toString();
      if (this.aadhaarNo.length() == 0) {
         this.showMessage(this, this.getResources().getString(R.string.plsenteraaharno), R.drawable.nperror);
         ((EditText) this.findCachedViewById(R.id.npet_uid)).requestFocus();
         return;
      }

      // Position 0 counts as no device chosen. The selection listener also sets servicePackage
      // only for positions above 0.
      if (((Spinner) this.findCachedViewById(R.id.npserviceOption)).getSelectedItemPosition() == 0) {
         this.showMessage(this, "Please Select Device Type", R.drawable.nperror);
         ((Spinner) this.findCachedViewById(R.id.npserviceOption)).requestFocus();
         return;
      }

      // Only the length is tested. A 10-character entry passes, while 9 or 11 characters show the
      // mobile-number message and focus that field.
      if (this.mobileNo.length() != 0 && this.mobileNo.length() == 10) {
         try {
            Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
            intent.setPackage(this.servicePackage);
            // setPackage narrows the chooser to the selected device app. Its reply returns under
            // serviceDiscoveryRequestCode, and a failure to start is only printed, with no message
            // shown.
            this.startActivityForResult(Intent.createChooser(intent, "Select app for fingerprint capture"), this.serviceDiscoveryRequestCode);
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      } else {
         this.showMessage(this, this.getResources().getString(R.string.plsentermobileno), R.drawable.nperror);
         ((EditText) this.findCachedViewById(R.id.npet_mobile)).requestFocus();
      }

   }

   /**
    * Handles the INFO reply. A status that contains NOTREADY, or an empty status, shows an error.
    * Otherwise a CAPTURE intent with fixed PID options goes to the same package, and its reply
    * arrives under captureRequestCode.
    */
   private final void handleServiceInfo(Intent data) {
      Bundle b = data.getExtras();
      if (b != null) {
         String rdServiceInfo = b.getString("RD_SERVICE_INFO", "");
         String msg;
         if (rdServiceInfo != null) {
            // contains is a substring test, so any status text that holds NOTREADY anywhere stops
            // the flow here.
            if (rdServiceInfo.contains("NOTREADY")) {
               msg = this.getString(R.string.nprdservicestatus);
               this.showMessage(this, msg, R.drawable.nperror);
            } else {
               rdServiceInfo = b.getString("RD_SERVICE_INFO", "");
               if (rdServiceInfo == null || rdServiceInfo.equals("") || rdServiceInfo.length() == 0) {
                  msg = this.getString(R.string.nprdservicestatusother);
                  this.showMessage(this, msg, R.drawable.nperror);
               } else {
                  try {
                     Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                     intent.setPackage(this.servicePackage);
                     // Stays empty when DEVICE_INFO has no additional_info block, which leaves an
                     // empty CustOpts element in the options.
                     String additionalInfo = "";

                     // Pass the device's <additional_info> block on as custom options
                     try {
                        // The default argument turns an absent DEVICE_INFO into an empty string,
                        // so the contains check that follows does not meet null.
                        String deviceInfo = b.getString("DEVICE_INFO", "");
                        if (deviceInfo.contains("<additional_info>")) {
                           additionalInfo = deviceInfo;
                           // 17 is the length of "<additional_info>", so the opening tag itself is
                           // skipped. If the closing tag is absent, the next substring throws, and
                           // additionalInfo keeps everything after the opening tag.
                           additionalInfo = additionalInfo.substring(additionalInfo.indexOf("<additional_info>") + 17);
                           // For example, DEVICE_INFO
                           // "<x><additional_info><P/></additional_info></x>" leaves
                           // additionalInfo as "<P/>".
                           additionalInfo = additionalInfo.substring(0, additionalInfo.indexOf("</additional_info>"));
                        }
                     } catch (Exception ex) {
                        ex.printStackTrace();
                     }

                     // The options string is fixed except for CustOpts, which receives
                     // additionalInfo unchanged. With "<P/>" it becomes
                     // "<CustOpts><P/></CustOpts>".
                     intent.putExtra("PID_OPTIONS", "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"2\" iCount=\"0\" iType=\"0\" pCount=\"0\" pType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"20000\" otp=\"\" wadh=\"\" posh=\"UNKNOWN\"/><CustOpts>" + additionalInfo + "</CustOpts></PidOptions>");
                     this.startActivityForResult(Intent.createChooser(intent, "Select app for fingerprint capture"), this.captureRequestCode);
                  } catch (Exception ex) {
                     ex.printStackTrace();
                  }
               }
            }
         }
      } else {
         // Shown when the INFO reply carries no extras bundle at all.
         Toast.makeText(this, "b null ", Toast.LENGTH_LONG).show();
      }

   }

   /**
    * Returns RESULT_OK with the result message and service type to the caller, then closes this
    * screen.
    */
   private final void returnResult() {
      Intent intent = new Intent();
      intent.putExtra("msg", this.getResultMessage());
      intent.putExtra("Sertype", AppUtils.getServiceType());
      this.setResult(RESULT_OK, intent);
      this.finish();
      // Calling super keeps this class's own onBackPressed, which would contact the server again,
      // from being re-entered.
      super.onBackPressed();
   }

   /**
    * Posts param as extra query parameters and the Base64 request as the CData field. Every path
    * through the callbacks dismisses the progress dialog opened here.
    */
   private final void sendAuthRequest(String param, String cdata) {
      this.showProgressDialog(this);
      // param starts with "&", so for method 11 the query part reads "?&Method=11".
      com.androidnetworking.common.ANRequest.PostRequestBuilder request = com.androidnetworking.AndroidNetworking.post("https://api.service.example/NPWAPIWH/AEPS1Service.ashx?" + param);
      request.setPriority(com.androidnetworking.common.Priority.MEDIUM);
      // cdata is the output of base64Encode, so it includes the line breaks that Base64.DEFAULT
      // inserts.
      request.addBodyParameter("CData", cdata);
      request.setContentType("application/text");
      request.build().getAsString(new StringRequestListener() {
         @Override
         public void onError(com.androidnetworking.error.ANError networkError) {
            NPAepsFAAuthentication.this.dismissProgressDialog();
            NPAepsFAAuthentication.this.showMessage(NPAepsFAAuthentication.this, "Anerror" + networkError.getErrorDetail(), R.drawable.nperror);
         }

         @Override
         public void onResponse(String resp) {
            try {
               AwesomeInfoDialog dialog;
               // Only a reply whose first character is "{" is parsed as JSON. Any other text is
               // shown as it is in the last branch.
               if (StringsKt.startsWith(resp, "{", false)) {
                  NPAepsFAAuthentication.this.dismissProgressDialog();
                  JSONObject jsonObject = new JSONObject(resp);
                  // A "Success" key whose value is anything but the text "null" gives the success
                  // dialog. A "Success" of "null" falls through to the Error check.
                  if (jsonObject.has("Success")) {
                     if (!jsonObject.getString("Success").equals("null")) {
                        dialog = new AwesomeInfoDialog(NPAepsFAAuthentication.this);
                        dialog.setTitle(AppUtils.getDialogTitle());
                        dialog.setMessage(jsonObject.getString("Success"));
                        dialog.setColoredCircle(R.color.dialogSuccessBackgroundColor);
                        dialog.setDialogIconAndColor(R.drawable.ic_success, R.color.white);
                        dialog.setCancelable(true);
                        dialog.setPositiveButtonText(NPAepsFAAuthentication.this.getString(R.string.dialog_ok_button));
                        dialog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor);
                        dialog.setPositiveButtonTextColor(R.color.white);
                        dialog.setPositiveButtonClick(() -> {
                           // getMethod is read when OK is pressed. If the request that just
                           // succeeded was sent as "11", OK navigates; otherwise OK sends the
                           // request again with "11".
                           if (NPAepsFAAuthentication.this.getMethod().equals("11")) {
                              String nextpagenm = NPAepsFAAuthentication.this.getIntent().getStringExtra("nextpagenm");
                              Intent intent;
                              // Both branches open NPAdharpay. When nextpagenm matches neither the
                              // aeps nor the aadharpay string, OK returns and this screen stays
                              // open.
                              if (nextpagenm.equals(NPAepsFAAuthentication.this.getResources().getString(R.string.aeps))) {
                                 intent = new Intent(NPAepsFAAuthentication.this, NPAdharpay.class);
                              } else {
                                 nextpagenm = NPAepsFAAuthentication.this.getIntent().getStringExtra("nextpagenm");
                                 if (!nextpagenm.equals(NPAepsFAAuthentication.this.getResources().getString(R.string.aadharpay))) {
                                    return;
                                 }
                                 intent = new Intent(NPAepsFAAuthentication.this, NPAdharpay.class);
                              }
                              intent.putExtra("pagenm", "Home");
                              NPAepsFAAuthentication.this.startActivity(intent);
                              NPAepsFAAuthentication.this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                              NPAepsFAAuthentication.this.finish();
                              NPAepsFAAuthentication.this.setLoading(true);
                           } else {
                              // setMethod runs before the body is built, so the JSON Method field
                              // and the query parameter both carry "11". For example, a success on
                              // "10" leads to a second post on "11" that reuses the same captured
                              // pidData.
                              NPAepsFAAuthentication.this.setMethod("11");
                              JSONObject jsonRequestDataObj = new JSONObject();

                              try {
                                 jsonRequestDataObj.put("SSNID", AppUtils.getSsnId());
                                 jsonRequestDataObj.put("ASKEY", AppUtils.getAskey());
                                 jsonRequestDataObj.put("Method", NPAepsFAAuthentication.this.getMethod());
                                 jsonRequestDataObj.put("UID", NPAepsFAAuthentication.this.getAadhaarNo());
                                 jsonRequestDataObj.put("CNO", NPAepsFAAuthentication.this.getMobileNo());
                                 jsonRequestDataObj.put("BIN", 0);
                                 jsonRequestDataObj.put("BNM", "");
                                 jsonRequestDataObj.put("AMT", 0);
                                 jsonRequestDataObj.put("TMD", "31");
                                 jsonRequestDataObj.put("LAT", AppUtils.getNplatitude());
                                 jsonRequestDataObj.put("LNG", AppUtils.getNplongitue());
                                 jsonRequestDataObj.put("RDCI", StringsKt.trim(NPAepsFAAuthentication.this.getPidData()).toString());
                              } catch (Exception exception) {
                                 exception.printStackTrace();
                              }

                              String requestData = NPAepsFAAuthentication.this.base64Encode(jsonRequestDataObj.toString());
                              String param = "&Method=" + NPAepsFAAuthentication.this.getMethod();
                              NPAepsFAAuthentication.this.sendAuthRequest(param, requestData);
                           }
                        });
                        dialog.show();
                     } else {
                        // When "Success" is "null" and there is no usable Error value, nothing is
                        // shown. The progress dialog has already been dismissed at this point.
                        if (!jsonObject.has("Error") || jsonObject.getString("Error").equals("null")) {
                           return;
                        }

                        dialog = new AwesomeInfoDialog(NPAepsFAAuthentication.this);
                        dialog.setTitle(AppUtils.getDialogTitle());
                        dialog.setMessage(jsonObject.getString("Error"));
                        dialog.setColoredCircle(R.color.dialogErrorBackgroundColor);
                        dialog.setDialogIconAndColor(R.drawable.ic_dialog_error, R.color.white);
                        dialog.setCancelable(true);
                        dialog.setPositiveButtonText(NPAepsFAAuthentication.this.getString(R.string.dialog_ok_button));
                        dialog.setPositiveButtonbackgroundColor(R.color.dialogErrorBackgroundColor);
                        dialog.setPositiveButtonTextColor(R.color.white);
                        dialog.setPositiveButtonClick(() -> NPAepsFAAuthentication.this.setLoading(true));
                        dialog.show();
                     }
                  } else {
                     if (jsonObject.has("Error")) {
                        if (jsonObject.getString("Error").equals("null")) {
                           return;
                        } else {
                           dialog = new AwesomeInfoDialog(NPAepsFAAuthentication.this);
                           dialog.setTitle(AppUtils.getDialogTitle());
                           dialog.setMessage(jsonObject.getString("Error"));
                           dialog.setColoredCircle(R.color.dialogErrorBackgroundColor);
                           dialog.setDialogIconAndColor(R.drawable.ic_dialog_error, R.color.white);
                           dialog.setCancelable(true);
                           dialog.setPositiveButtonText(NPAepsFAAuthentication.this.getString(R.string.dialog_ok_button));
                           dialog.setPositiveButtonbackgroundColor(R.color.dialogErrorBackgroundColor);
                           dialog.setPositiveButtonTextColor(R.color.white);
                           dialog.setPositiveButtonClick(() -> NPAepsFAAuthentication.this.setLoading(true));
                           dialog.show();
                        }
                     } else {
                        // A JSON object with neither key has its braces stripped and is shown as
                        // text, so {"Msg":"x"} appears as "Msg":"x".
                        resp = resp.replace("{", "").replace("}", "");
                        dialog = new AwesomeInfoDialog(NPAepsFAAuthentication.this);
                        dialog.setTitle(AppUtils.getDialogTitle());
                        dialog.setMessage(resp);
                        dialog.setColoredCircle(R.color.dialogInfoBackgroundColor);
                        dialog.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white);
                        dialog.setCancelable(true);
                        dialog.setPositiveButtonText(NPAepsFAAuthentication.this.getString(R.string.dialog_ok_button));
                        dialog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor);
                        dialog.setPositiveButtonTextColor(R.color.white);
                        dialog.setPositiveButtonClick(() -> NPAepsFAAuthentication.this.setLoading(true));
                        dialog.show();
                     }
                  }
               } else {
                  // Non-JSON replies, such as plain text, are dismissed and shown unchanged in an
                  // info dialog.
                  NPAepsFAAuthentication.this.dismissProgressDialog();
                  dialog = new AwesomeInfoDialog(NPAepsFAAuthentication.this);
                  dialog.setTitle(AppUtils.getDialogTitle());
                  dialog.setMessage(resp);
                  dialog.setColoredCircle(R.color.dialogInfoBackgroundColor);
                  dialog.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white);
                  dialog.setCancelable(true);
                  dialog.setPositiveButtonText(NPAepsFAAuthentication.this.getString(R.string.dialog_ok_button));
                  dialog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor);
                  dialog.setPositiveButtonTextColor(R.color.white);
                  dialog.setPositiveButtonClick(() -> NPAepsFAAuthentication.this.setLoading(true));
                  dialog.show();
               }
            } catch (JSONException ex) {
               throw this.<RuntimeException>rethrow(ex);
            }

         }

         // Lets a checked JSON error leave the callback unchanged
         @SuppressWarnings("unchecked")
         private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // The declared RuntimeException return value is never produced. It only lets the call
            // site be written as a throw statement.
            throw (T) thrown;
         }
      });
   }

   public final void setLoading(boolean b) {
   }

   /**
    * Builds the request JSON from the current fields and the session values in AppUtils,
    * Base64-encodes it and posts it with the method also sent as a query parameter. A failed put
    * is printed, and whatever was put before it is still sent.
    */
   private final void submitAuthentication() {
      JSONObject jsonRequestDataObj = new JSONObject();

      try {
         jsonRequestDataObj.put("SSNID", AppUtils.getSsnId());
         jsonRequestDataObj.put("ASKEY", AppUtils.getAskey());
         jsonRequestDataObj.put("Method", this.method);
         jsonRequestDataObj.put("UID", this.aadhaarNo);
         jsonRequestDataObj.put("CNO", this.mobileNo);
         jsonRequestDataObj.put("BIN", 0);
         jsonRequestDataObj.put("BNM", "");
         jsonRequestDataObj.put("AMT", 0);
         jsonRequestDataObj.put("TMD", "31");
         jsonRequestDataObj.put("LAT", AppUtils.getNplatitude());
         jsonRequestDataObj.put("LNG", AppUtils.getNplongitue());
         // Trimming removes whitespace around the escaped capture, so "\n&lt;PidData" is sent as
         // "&lt;PidData".
         jsonRequestDataObj.put("RDCI", StringsKt.trim(this.pidData).toString());
      } catch (Exception exception) {
         exception.printStackTrace();
      }

      String requestData = this.base64Encode(jsonRequestDataObj.toString());
      String param = "&Method=" + this.method;
      this.sendAuthRequest(param, requestData);
   }

   public final void setMethod(String method) {
      this.method = method;
   }

   public final void setServicePackage(String servicePackage) {
      this.servicePackage = servicePackage;
   }

   public final ProgressDialog getProgressDialog() {
      return this.progressDialog;
   }

   public final Spinner getSpinner() {
      return this.spinner;
   }

   public final void setProgressDialog(ProgressDialog progressDialog) {
      this.progressDialog = progressDialog;
   }

   /**
    * progressDialog is set only by showProgressDialog. In this file this method is only called
    * after sendAuthRequest has shown the dialog.
    */
   @Override
   public void dismissProgressDialog() {
      if (this.getProgressDialog().isShowing()) {
         this.getProgressDialog().dismiss();
      }

   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // A cancelled or failed result gets a message that depends on which request
      // it answers.
      if (resultCode == RESULT_OK) {
         // A RESULT_OK reply that has no data Intent is ignored for both request codes, with no
         // message shown.
         if (requestCode == this.captureRequestCode) {
            if (data != null) {
               this.handleCaptureResult(data);
            }
         } else if (requestCode == this.serviceDiscoveryRequestCode && data != null) {
            this.handleServiceInfo(data);
         }
      } else if (requestCode == this.captureRequestCode) {
         this.showMessage(this, "Fingerprint capture failed! , please try again", R.drawable.nperror);
      } else if (requestCode == this.serviceDiscoveryRequestCode) {
         this.showMessage(this, "Service Discovery Failed! , please try again", R.drawable.nperror);
      } else {
         this.showMessage(this, "Something went wrong! , please try again", R.drawable.nperror);
      }

   }

   @Override
   public void onBackPressed() {
      // The session is closed on the server only when logged in with a service type set, and the
      // screen stays open until the server replies, then returns the result and closes. Otherwise
      // the default back handling runs.
      if (AppUtils.isLoggedIn() && !AppUtils.getServiceType().equals("")) {
         this.callWebService("<REQTYPE>NPWASC</REQTYPE>", "NPWA_SessionClose", "AppService.asmx", this, new ApiCallback() {
            @Override
            public void onResponse(JSONObject jsonObject) {
               // The interface's default handling runs first, then returnResult sets the result
               // and closes the screen.
               ApiCallback.DefaultImpls.onResponse(this, jsonObject);
               NPAepsFAAuthentication.this.returnResult();
            }
         });
      } else {
         super.onBackPressed();
         // After the default back handling, the home page is started with a slide-in-from-left
         // animation.
         this.startActivity(new Intent(this, NPHomePage.class));
         this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
      }

   }

   /**
    * Fills the form from the launching intent, builds the device-type spinner from two parallel
    * resource arrays, restores the last saved device package and wires up the confirm button.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.np_aepsfaauthentication);
      // Color.parseColor throws IllegalArgumentException for a colour string it cannot read.
      int colorCode = Color.parseColor(AppUtils.getThemeColor());
      ColorDrawable cd = new ColorDrawable(colorCode);
      ActionBar actionBar = this.getSupportActionBar();
      actionBar.setBackgroundDrawable(cd);
      TextView txtmobino = (TextView) this.findViewById(R.id.npet_mobile);
      TextView txtaadharno = (TextView) this.findViewById(R.id.npet_uid);
      Button btnConfirm = (Button) this.findViewById(R.id.buttonConfirm);
      this.spinner = (Spinner) this.findViewById(R.id.npserviceOption);
      Intent intent = this.getIntent();
      // A missing Aadhaar or mobile extra becomes an empty field, and String.valueOf turns a
      // missing method into the text "null", so these three fields are never null.
      this.aadhaarNo = Objects.toString(intent.getStringExtra("AANO"), "");
      this.mobileNo = Objects.toString(intent.getStringExtra("Mob"), "");
      this.method = String.valueOf(intent.getStringExtra("Method"));
      String msg;
      if (this.method.equals("10")) {
         msg = "Agent 2FA Registration is pending";
         this.showMessage(this, msg, R.drawable.ic_dialog_info);
      }

      if (this.method.equals("11")) {
         msg = "Agent 2FA Authentication is pending";
         this.showMessage(this, msg, R.drawable.ic_dialog_info);
      }

      txtaadharno.setText(this.aadhaarNo);
      txtmobino.setText(this.mobileNo);
      Map<String, String> serviceMap = new HashMap<>();
      String[] serviceType = this.getResources().getStringArray(R.array.NPRDserviceType);
      String[] servicePackages = this.getResources().getStringArray(R.array.NPRDservicePackage);
      this.serviceTypes = new ArrayList<>(Arrays.asList(serviceType));

      // Pairs the arrays by index, so servicePackages needs at least as many entries as
      // serviceType. If two display names are the same, the later package overwrites the earlier
      // one in the map.
      for (int i = 0; i < serviceType.length; ++i) {
         serviceMap.put(serviceType[i], servicePackages[i]);
      }

      StatusSpinnerAdapter servieAdapter = new StatusSpinnerAdapter(this, R.layout.np_listview_raw, R.id.desc, this.serviceTypes);
      this.spinner.setAdapter(servieAdapter);

      // Restore the device type saved by the selection listener below
      String savedPackage = this.getPreferences(Context.MODE_PRIVATE).getString(this.getString(R.string.np_selectedservies), "");
      // There is no break, so if several entries match the saved package the last index wins. If
      // none matches, the spinner stays at its default position.
      for (int i = 0; i < servicePackages.length; ++i) {
         if (servicePackages[i].toString().equals(savedPackage)) {
            this.spinner.setSelection(i);
         }
      }

      this.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
         @Override
         public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
            // Position 0 is skipped, so servicePackage keeps whatever value it had before.
            if (position > 0) {
               Spinner selectedSpinner = NPAepsFAAuthentication.this.getSpinner();
               String selectedService = selectedSpinner.getSelectedItem().toString();
               // The lookup uses the display text of the selected item, which comes from the same
               // array the map was filled from.
               NPAepsFAAuthentication.this.setServicePackage(serviceMap.get(selectedService));
               // The value saved here is read back on the next onCreate.
               SharedPreferences preferences = NPAepsFAAuthentication.this.getPreferences(Context.MODE_PRIVATE);
               if (preferences == null) {
                  return;
               }

               SharedPreferences.Editor editor = preferences.edit();
               editor.putString(NPAepsFAAuthentication.this.getString(R.string.np_selectedservies), NPAepsFAAuthentication.this.getServicePackage());
               // apply writes to storage in the background and returns at once.
               editor.apply();
            }

         }

         @Override
         public void onNothingSelected(AdapterView<?> parent) {
         }
      });
      btnConfirm.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(final View it) {
            NPAepsFAAuthentication.this.onConfirmClick(it);
         }
      });
   }

   /**
    * Each call replaces progressDialog with a new dialog. The custom layout is set after show(),
    * and the dialog ignores back presses and outside touches, so dismissProgressDialog is the only
    * thing in this file that closes it.
    */
   @Override
   public void showProgressDialog(Context c) {
      try {
         this.setProgressDialog(new ProgressDialog(c));
         this.getProgressDialog().show();
         if (this.getProgressDialog().getWindow() != null) {
            Window window = this.getProgressDialog().getWindow();
            // A transparent window, so only the custom layout is visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
         }

         this.getProgressDialog().setContentView(R.layout.npprogress_dialog);
         this.getProgressDialog().setIndeterminate(true);
         this.getProgressDialog().setCancelable(false);
         this.getProgressDialog().setCanceledOnTouchOutside(false);
      } catch (ClassCastException ex) {
         ex.printStackTrace();
         this.showMessage(c, c.getResources().getString(R.string.nperror_occured), R.drawable.nperror);
      }

   }

   /**
    * Returns the view for id, searching the layout only on the first request. A view that is not
    * found is not cached, so later calls search again and return null.
    */
   public View findCachedViewById(int id) {
      Map<Integer, View> cache = this.viewCache;
      View view = cache.get(id);
      if (view == null) {
         view = this.findViewById(id);
         if (view != null) {
            cache.put(id, view);
         } else {
            view = null;
         }
      }

      return view;
   }
}
