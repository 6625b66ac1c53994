/*
 * Drives a bill payment screen: the user picks an operator from a dialog, the server's field list
 * for that operator becomes text boxes and dropdowns inside detailContainer, and the entered
 * values can be sent to verify the bill and then to pay it. Each created view is tagged "FIELD" or
 * "spinner" plus its id, and collectFieldsForVerify and collectFieldsForPayment walk fieldList in
 * the same order, find those views by tag and pack their values into fieldData. serviceId,
 * fieldList and fieldData are shared by the selection, field loading and button handlers, so a
 * field list must have loaded before either button can build a request. Latitude, longitude and
 * accuracy are filled when location permission and a fix are available and go out with both
 * requests, as empty strings until then. A successful payment hides the form and reloads the
 * recent recharge list.
 */
package com.elneno;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.common.Priority;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog;

import com.norvalia.BasePage;
import com.norvalia.HelperLib.DbConstants;
import com.norvalia.MrRequestBuilder;
import com.norvalia.requests.LastRechargeLoader;
import com.norvalia.common.AppConfig;
import com.norvalia.model.FieldDef;
import com.norvalia.beans.LastRechargeItem;
import com.norvalia.beans.OperatorItem;
import com.norvalia.model.UserSession;
import com.norvalia.interfaces.LastRechargeCallback;
import com.crashlytics.android.Crashlytics;
import com.elneno.adapter.LastRechargeAdapter;
import com.elneno.adapter.OperatorAdapter;
import com.elneno.listener.OperatorSelectListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bill payment screen: the user picks an operator, a form is built from the field list the server
 * returns, and the bill can be verified and then paid. onPermissionsGranted below is the callback from PermissionListener.
 */
public class UtilityServices extends BaseActivity implements com.somesh.permissionmadeeasy.intefaces.PermissionListener, OperatorSelectListener {
    /**
     * Built anew each time showOperatorDialog runs and dismissed by onOperatorSelected once an
     * operator is picked.
     */
    Dialog operatorDialog;
    /**
     * Folder for operator logo files, chosen in fetchOperatorLogos: the public DCIM folder when
     * external storage is mounted, otherwise the app's internal files folder.
     */
    File imageDir;
    /**
     * Service category read from the "src" intent extra; it filters the operator list, the
     * operator search query and the recent recharge request.
     */
    String serviceType;
    /**
     * Full operator list for serviceType, loaded once in onCreate; the search dialog can show a
     * filtered list but returns to this one when the search text is cleared.
     */
    private ArrayList<OperatorItem> operators;
    Button payButton;
    /**
     * verifyView becomes visible only when the field-list reply has ISVBE equal to 1; noDataView
     * is shown when onCreate finds no operators.
     */
    TextView operatorText, verifyView, noDataView;
    RecyclerView operatorRecycler;
    OperatorAdapter operatorAdapter;
    ExpandableListView expList;
    /**
     * detailContainer holds the generated field views and is the root of every findViewWithTag
     * lookup; it and container are hidden after a successful payment and shown again when a field
     * list loads.
     */
    LinearLayout container, detailContainer;
    LinearLayout lastRechargeLayout;
    /**
     * Holds only ACCESS_FINE_LOCATION; onResume and onRequestPermissionsResult test it, and
     * onPermissionsGranted compares its length with the granted list.
     */
    private String[] locationPermissions;
    /**
     * Created in onCreate and replaced in fetchLastKnownLocation; onDestroy calls k on it, so it
     * has to be non-null for the whole life of the activity.
     */
    private c.d.a.b.a_2 locationHelper;
    private com.somesh.permissionmadeeasy.helper.PermissionHelper permissionRequest;
    /**
     * One entry per field from the last successful field-list reply, in the order the views were
     * added; null until an operator's fields have loaded.
     */
    private ArrayList<FieldDef> fieldList;
    private OptionList optionList;
    /**
     * Operator id from the last selection; sent with the field list, verify and pay requests.
     */
    private String serviceId;
    /**
     * Output of the collect methods in the form "id|value$id|value", read by the verify and pay
     * handlers right after a collect call returns true.
     */
    private String fieldData;
    /**
     * Empty strings until a location arrives; passed unchanged to buildDataRequest for verify and
     * pay.
     */
    String latitude = "", longitude = "", accuracy = "";

    /**
     * Both hold a full view tag, "FIELD" plus the server field id, not the bare id. amountFieldId
     * comes from the field flagged ISAF and is where the verify reply's bill amount is written;
     * customerNameFieldId is set when a field in an array reply is named exactly "Customer Name".
     */
    String customerNameFieldId, amountFieldId;

    /**
     * Appends one single-line EditText inside its own padded LinearLayout to detailContainer.
     * fieldType is the InputType class chosen by loadFieldList, and maxlen caps the typed length
     * through a LengthFilter. Any exception is printed and the field is simply not added.
     */
    private void addInputField(String fieldName, String fieldId, int fieldType, int maxlen) {
        try {
            final int padding = getResources().getDimensionPixelOffset(R.dimen._8sdp);
            final int padding_10 = getResources().getDimensionPixelOffset(R.dimen._10sdp);
            LinearLayout fieldlayout = new LinearLayout(this);
            LinearLayout.LayoutParams linearParams = buildLayoutParams(0);
            EditText field = new EditText(this);
            // The tag is how every later lookup finds this box: "FIELDPIN" stays as it is and any
            // other id gets the prefix, so id "12" becomes "FIELD12", the same string the collect
            // methods build from fieldList.
            field.setTag(!fieldId.equals("FIELDPIN") ? "FIELD" + fieldId : fieldId);
            field.setInputType(fieldType);
            field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxlen)});
            field.setHint(fieldName);
            field.setMaxLines(1);
            field.setPadding(padding, padding_10, padding_10, padding_10);
            field.setTextSize(13);
            // The getDrawable overload that takes a theme exists only from API 21, so older
            // devices use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                field.setBackground(getResources().getDrawable(R.drawable.white_border_gray, null));
            } else {
                field.setBackground(getResources().getDrawable(R.drawable.white_border_gray));
            }
            field.setLayoutParams(linearParams);
            field.setTextColor(getResources().getColor(R.color.textview_all));
            // Top padding on the wrapper spaces each field from the one above.
            fieldlayout.setPadding(0, padding_10, 0, 0);
            fieldlayout.addView(field);
            detailContainer.addView(fieldlayout);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Appends a plain text line to detailContainer; addMasterSpinner uses it to report a failed
     * option load, suffixed with "_" and the field name.
     */
    private void addMessageView(String message) {
        try {
            TextView txtView = new TextView(this);
            txtView.setText(message);
            detailContainer.addView(txtView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds a label and an initially empty Spinner, then asks the server for that field's options
     * and fills the spinner when the reply arrives. The label and spinner are placed before the
     * request, so when the device is offline the method returns with the empty spinner still on
     * screen.
     */
    private void addMasterSpinner(String fieldName, String fieldId) {
        try {
            // Each spinner has its own optionList; the collect methods read its selected item.
            final OptionList optionList = new OptionList();
            TextView txtView = new TextView(this);
            txtView.setText(fieldName);
            LinearLayout.LayoutParams linearParams = buildLayoutParams(0);
            txtView.setLayoutParams(linearParams);
            detailContainer.addView(txtView, linearParams);
            Spinner masterSpinner = new Spinner(this);
            // The prefix "spinner" plus the server id is what both collect methods search for;
            // master and choice fields share this tag form.
            masterSpinner.setTag("spinner" + fieldId);

            // The adapter is created without items, so its count comes only from the later addAll.
            // Rows are labelled from this spinner's optionList backing list passed here, looked up
            // by position.
            final FieldSpinnerAdapter spinnerAdapter = new FieldSpinnerAdapter(this, R.layout.listview_raw, optionList.getItems());
            masterSpinner.setAdapter(spinnerAdapter);

            dpToPx(35, this);
            masterSpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            LinearLayout spinnerWrapper = new LinearLayout(this);
            LinearLayout.LayoutParams spinnerWrapperParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            spinnerWrapperParams.setMargins(0, 8, 8, 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                spinnerWrapper.setBackground(getResources().getDrawable(R.drawable.white_border_gray, null));
            } else {
                spinnerWrapper.setBackground(getResources().getDrawable(R.drawable.white_border_gray));
            }
            spinnerWrapper.setLayoutParams(spinnerWrapperParams);
            spinnerWrapper.addView(masterSpinner);
            detailContainer.addView(spinnerWrapper);

            try {
                // Offline: alert and return, leaving the label and the empty spinner in place.
                if (!BasePage.isNetworkConnected(this)) {
                    BasePage.showAlertDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
                    return;
                }
                String rqXML = MrRequestBuilder.buildUbgMemberListRequest(fieldId);
                String soapData = buildSoapRequest(rqXML, "UB_GetMasterList");
                // The same operation name is passed to buildSoapRequest and to setTag on the builder.
                com.androidnetworking.common.ANRequest.PostRequestBuilder requestBuilder = com.androidnetworking.AndroidNetworking.post("https://api.billsvc.example/service/Service.asmx");
                requestBuilder.setContentType("application/soap+xml");
                requestBuilder.addByteBody(soapData.getBytes());
                requestBuilder.setTag("UB_GetMasterList");
                requestBuilder.setPriority(Priority.HIGH);
                // The callbacks work only through the captured spinnerAdapter and optionList, so
                // the reply reaches this spinner even if other fields were added to the layout
                // meanwhile.
                requestBuilder.build().getAsString(new com.androidnetworking.interfaces.StringRequestListener() {
                    @Override
                    public void onError(com.androidnetworking.error.ANError networkError) {
                        // A network failure shows a general error alert and leaves the spinner
                        // with no options.
                        BasePage.showAlertDialog(UtilityServices.this, getResources().getString(R.string.error_occured), R.drawable.error);
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObj = null;
                        try {
                            // The reply text is cut from its first "{" to its last "}" inclusive
                            // and parsed as JSON, so "<r>{\"A\":1}</r>" yields {"A":1}. With no
                            // "{" or no "}" the substring or parse throws, the catch leaves
                            // jsonObj null and the reply is dropped without any message.
                            jsonObj = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        if (jsonObj != null) {
                            try {
                                JSONObject jsonMessage = jsonObj.getJSONObject("MRRESP");
                                int statusCode = jsonMessage.getInt("STCODE");
                                // STCODE 0 means an option list came back; any other code takes
                                // the message branch.
                                if (statusCode == 0) {
                                    // STMSG may be a JSONArray or a single JSONObject, and each
                                    // shape is handled; any other value leaves optionList empty so
                                    // addAll adds nothing.
                                    Object statusMsgObj = jsonMessage.get("STMSG");
                                    JSONArray statusMessageJsonArray;

                                    list = new ArrayList<>();

                                    if (statusMsgObj instanceof JSONArray) {
                                        statusMessageJsonArray = jsonMessage.getJSONArray("STMSG");

                                        // The do-while body runs once before the length check, so
                                        // the placeholder "--- Select ---" with an empty value
                                        // goes to index 0 on the first pass and server entry k
                                        // lands at k+1: entries A and B give [Select, A, B]. An
                                        // empty array still enters the body, getJSONObject(0)
                                        // throws, and the catch reports "Exception Generate_" plus
                                        // the field name with only the placeholder in optionList
                                        // and nothing in the adapter.
                                        int i = 0;
                                        do {
                                            if (i == 0) {
                                                OptionItem optionItem = new OptionItem();
                                                optionItem.setLabel("--- Select ---");
                                                optionItem.setValue("");
                                                // Position 0 being this placeholder is what the
                                                // collect methods rely on when they treat selected
                                                // position 0 as nothing chosen.
                                                optionList.insert(0, optionItem);
                                            }
                                            OptionItem optionItem = new OptionItem();
                                            JSONObject jObj = statusMessageJsonArray.getJSONObject(i);

                                            String fieldName = jObj.getString("DF");
                                            String fieldValue = jObj.getString("VF");

                                            optionItem.setLabel(fieldName);
                                            optionItem.setValue(fieldValue);
                                            i++;
                                            optionList.insert(i, optionItem);
                                        } while (i < statusMessageJsonArray.length());
                                    } else if (statusMsgObj instanceof JSONObject) {
                                        // A single-object reply yields exactly two options: the
                                        // placeholder at 0 and the server entry at 1.
                                        JSONObject jObj = jsonMessage.getJSONObject("STMSG");
                                        OptionItem optionItem = new OptionItem();
                                        optionItem.setLabel("--- Select ---");
                                        optionItem.setValue("");
                                        optionList.insert(0, optionItem);

                                        String fieldName = jObj.getString("DF");
                                        String fieldValue = jObj.getString("VF");

                                        optionItem = new OptionItem();
                                        optionItem.setLabel(fieldName);
                                        optionItem.setValue(fieldValue);
                                        optionList.insert(1, optionItem);
                                    }
                                    // addAll copies the finished list into the adapter's own
                                    // storage, which sets its count; getItemView reads labels from
                                    // optionList by position, and the two agree because the copy
                                    // is made after all inserts.
                                    spinnerAdapter.addAll(optionList.getItems());
                                    spinnerAdapter.notifyDataSetChanged();
                                } else {
                                    OptionItem optionItem = new OptionItem();
                                    optionItem.setLabel("--- Select ---");
                                    optionItem.setValue("");
                                    optionList.insert(0, optionItem);
                                    // fieldName here is the method parameter; the locals of the
                                    // same name in the success branch are out of scope.
                                    addMessageView(jsonMessage.getString("STMSG") + "_" + fieldName);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                addMessageView("Exception Generate" + "_" + fieldName);
                            }
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Builds "id|value$id|value..." from the dynamic fields for the bill payment request
    private boolean collectFieldsForPayment() {
        boolean mandatoryChecked = false;
        StringBuilder strBuilderFields = new StringBuilder();
        Spinner dynamicSpinner;
        EditText dynamicEt;
        try {
            ViewGroup container = detailContainer;
            // A null fieldList, before any operator's fields loaded, throws inside the try and
            // ends in the "Get Field Data" alert with false.
            for (int i = 0; i < fieldList.size(); i++) {
                FieldDef fieldObj = fieldList.get(i);
                // Master and choice fields are read and checked the same way.
                if (fieldObj.getType().equalsIgnoreCase("master")) {
                    dynamicSpinner = container.findViewWithTag("spinner" + fieldList.get(i).getId());
                    // Selected position 0 is the placeholder, so a mandatory spinner left there is
                    // rejected.
                    if (fieldObj.isMandatory() && dynamicSpinner.getSelectedItemPosition() == 0) {
                        BasePage.showAlertDialog(this, "Please Select " + fieldList.get(i).getName(), R.drawable.error);
                        dynamicSpinner.requestFocus();
                        return false;
                    }
                    strBuilderFields.append(fieldObj.getId());
                    strBuilderFields.append("|");
                    strBuilderFields.append(((OptionItem) dynamicSpinner.getSelectedItem()).getValue());
                } else if (fieldObj.getType().equalsIgnoreCase("choice")) {
                    dynamicSpinner = container.findViewWithTag("spinner" + fieldList.get(i).getId());
                    if (fieldObj.isMandatory() && dynamicSpinner.getSelectedItemPosition() == 0) {
                        BasePage.showAlertDialog(this, "Please Select " + fieldList.get(i).getName(), R.drawable.error);
                        dynamicSpinner.requestFocus();
                        return false;
                    }
                    strBuilderFields.append(fieldObj.getId());
                    strBuilderFields.append("|");
                    strBuilderFields.append(((OptionItem) dynamicSpinner.getSelectedItem()).getValue());
                } else {
                    dynamicEt = container.findViewWithTag("FIELD" + fieldList.get(i).getId());
                    // Only mandatory text fields are checked here; an empty optional box
                    // contributes "id|" with nothing after the bar.
                    if (fieldList.get(i).isMandatory() && dynamicEt.getText().toString().length() <= 0) {
                        BasePage.showAlertDialog(this, "Enter " + fieldObj.getName(), R.drawable.error);
                        dynamicEt.requestFocus();
                        return false;
                    }
                    strBuilderFields.append(fieldList.get(i).getId());
                    strBuilderFields.append("|");
                    strBuilderFields.append(dynamicEt.getText().toString());
                }
                // Every field, the last included, gets a trailing "$" that is removed after the
                // loop.
                strBuilderFields.append("$");
            }
            // Drops the final "$". With an empty fieldList the builder is empty, substring(0, -1)
            // throws, and the catch reports the error and returns false.
            fieldData = strBuilderFields.toString().substring(0, strBuilderFields.length() - 1);
            mandatoryChecked = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            BasePage.showAlertDialog(this, "Error Occured - Get Field Data", R.drawable.error);
            return false;
        }
        return mandatoryChecked;
    }

    // Same as collectFieldsForPayment, but text fields are only required when they are primary fields
    private boolean collectFieldsForVerify() {
        boolean mandatoryChecked = false;
        boolean mandatory = false;
        StringBuilder strBuilderFields = new StringBuilder();
        Spinner dynamicSpinner;
        EditText dynamicEt;
        try {
            ViewGroup container = detailContainer;
            for (int i = 0; i < fieldList.size(); i++) {
                FieldDef fieldObj = fieldList.get(i);
                // Looked up for every field; for spinner fields it comes back null, but only the
                // text branch reads it.
                dynamicEt = container.findViewWithTag("FIELD" + fieldObj.getId());
                if (fieldObj.getType().equalsIgnoreCase("master") || fieldObj.getType().equalsIgnoreCase("choice")) {
                    dynamicSpinner = container.findViewWithTag("spinner" + fieldList.get(i).getId());
                    mandatory = fieldList.get(i).getPrimaryField() == 1;
                    if (fieldList.get(i).isMandatory() && dynamicSpinner.getSelectedItemPosition() <= 0) {
                        BasePage.showAlertDialog(this, "Please Select " + fieldList.get(i).getName(), R.drawable.error);
                        dynamicSpinner.requestFocus();
                        // mandatoryChecked is still false here, so each early return reports
                        // failure.
                        return mandatoryChecked;
                    }
                } else {
                    if (fieldList.get(i).getPrimaryField() == 1 && dynamicEt.getText().toString().length() <= 0) {
                        dynamicEt.requestFocus();
                        BasePage.showAlertDialog(this, "Enter " + fieldObj.getName(), R.drawable.error);
                        return mandatoryChecked;
                    }
                }

                if (fieldObj.getType().equalsIgnoreCase("master") || fieldObj.getType().equalsIgnoreCase("choice")) {
                    dynamicSpinner = container.findViewWithTag("spinner" + fieldList.get(i).getId());
                    strBuilderFields.append(fieldObj.getId());
                    strBuilderFields.append("|");
                    strBuilderFields.append(((OptionItem) dynamicSpinner.getSelectedItem()).getValue());
                } else {
                    strBuilderFields.append(fieldList.get(i).getId());
                    strBuilderFields.append("|");
                    strBuilderFields.append(dynamicEt.getText().toString());
                }
                strBuilderFields.append("$");
            }
            // Same trailing "$" removal as the payment version; an empty or null fieldList ends in
            // the catch's alert and a false result.
            fieldData = strBuilderFields.toString().substring(0, strBuilderFields.length() - 1);
            mandatoryChecked = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            BasePage.showAlertDialog(this, "Error Occured - Get Field Data", R.drawable.error);
        }
        return mandatoryChecked;
    }

    /**
     * Shows a progress dialog and asks the server for the chosen operator's field definitions,
     * then builds one view per definition in detailContainer and records each in fieldList. The
     * request is built from the serviceId field, not operatorId; onOperatorSelected assigns the
     * same value to serviceId just before calling. The progress dialog is dismissed on every
     * outcome, including replies that are not JSON.
     */
    private void loadFieldList(String operatorId) {
        try {
            if (!BasePage.isNetworkConnected(this)) {
                BasePage.showAlertDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
                return;
            }
            BasePage.showProgressDialog(this);
            String rqXML = MrRequestBuilder.buildSidRequest("UBGFL", serviceId);
            String soapData = buildSoapRequest(rqXML, "UB_GetFieldList");
            com.androidnetworking.common.ANRequest.PostRequestBuilder requestBuilder = com.androidnetworking.AndroidNetworking.post("https://api.billsvc.example/service/Service.asmx");
            requestBuilder.setContentType("application/soap+xml");
            requestBuilder.addByteBody(soapData.getBytes());
            requestBuilder.setTag("UB_GetFieldList");
            requestBuilder.setPriority(Priority.HIGH);
            requestBuilder.build().getAsString(new com.androidnetworking.interfaces.StringRequestListener() {
                @Override
                public void onError(com.androidnetworking.error.ANError networkError) {
                    BasePage.dismissProgressDialog();
                    BasePage.showAlertDialog(UtilityServices.this, getResources().getString(R.string.error_occured), R.drawable.error);
                }

                @Override
                public void onResponse(String response) {
                    JSONObject jsonObj = null;
                    try {
                        // Same brace-to-brace extraction as the option request; a reply without
                        // braces leaves jsonObj null and only the progress dialog is closed.
                        jsonObj = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (jsonObj != null) {
                        try {
                            JSONObject jsonMessage = jsonObj.getJSONObject("MRRESP");
                            int statusCode = jsonMessage.getInt("STCODE");
                            if (statusCode == 0) {
                                // A fresh list for each successful reply, so the previous
                                // operator's fields do not reach the collect methods.
                                fieldList = new ArrayList<FieldDef>();
                                final JSONArray fieldListJson;
                                JSONObject fieldObj = null;
                                Object statusMsgObj = jsonMessage.get("STMSG");
                                // Both containers are shown again here because a successful
                                // payment hides them.
                                detailContainer.setVisibility(View.VISIBLE);
                                container.setVisibility(View.VISIBLE);
                                if (statusMsgObj instanceof JSONArray) {
                                    fieldListJson = jsonMessage.getJSONArray("STMSG");
                                    for (int i = 0; i < fieldListJson.length(); i++) {
                                        fieldObj = fieldListJson.getJSONObject(i);
                                        FieldDef fBean = new FieldDef();
                                        fBean.setId(fieldObj.getString("FLDID"));
                                        fBean.setName(fieldObj.getString("FLDNAME"));
                                        fBean.setType(fieldObj.getString("FLDTYPE"));
                                        fBean.setMaxLength(fieldObj.getInt("MAXLEN"));
                                        fBean.setPrimaryField(fieldObj.getInt("ISPF"));
                                        fBean.setAmountField(fieldObj.getInt("ISAF"));
                                        // ISMND 1 marks a mandatory field; any other value leaves
                                        // it optional.
                                        if (fieldObj.getInt("ISMND") == 1) {
                                            fBean.setMandatory(true);
                                        } else {
                                            fBean.setMandatory(false);
                                        }
                                        fieldList.add(fBean);
                                        // Matched on the exact, case-sensitive display name.
                                        if (fieldObj.getString("FLDNAME").equals("Customer Name")) {
                                            customerNameFieldId = "FIELD" + fieldObj.getString("FLDID");
                                        }
                                        // When several fields carry ISAF 1, the last one wins.
                                        if (fieldObj.getInt("ISAF") == 1)
                                            amountFieldId = "FIELD" + fieldObj.getString("FLDID");

                                        // master and choice, in any letter case, become spinners
                                        // that load their own options; every other type is a text
                                        // box, with a number keypad when the type is "Numeric" in
                                        // any case.
                                        if (fieldObj.getString("FLDTYPE").equalsIgnoreCase("master") || fieldObj.getString("FLDTYPE").equalsIgnoreCase("choice")) {
                                            addMasterSpinner(fieldObj.getString("FLDNAME"), fieldObj.getString("FLDID"));
                                        } else {
                                            addInputField(fieldObj.getString("FLDNAME"), fieldObj.getString("FLDID"), fieldObj.getString("FLDTYPE").equalsIgnoreCase("Numeric") ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT, fieldObj.getInt("MAXLEN"));
                                        }
                                    }
                                } else {
                                    // A lone STMSG object describes exactly one field and goes
                                    // through the same steps.
                                    fieldObj = jsonMessage.getJSONObject("STMSG");

                                    FieldDef fBean = new FieldDef();
                                    fBean.setId(fieldObj.getString("FLDID"));
                                    fBean.setName(fieldObj.getString("FLDNAME"));
                                    fBean.setType(fieldObj.getString("FLDTYPE"));
                                    fBean.setMaxLength(fieldObj.getInt("MAXLEN"));
                                    fBean.setPrimaryField(fieldObj.getInt("ISPF"));
                                    fBean.setAmountField(fieldObj.getInt("ISAF"));
                                    if (fieldObj.getInt("ISMND") == 1) {
                                        fBean.setMandatory(true);
                                    } else {
                                        fBean.setMandatory(false);
                                    }
                                    fieldList.add(fBean);
                                    if (fieldObj.getInt("ISAF") == 1)
                                        amountFieldId = "FIELD" + fieldObj.getString("FLDID");
                                    if (fieldObj.getString("FLDTYPE").equalsIgnoreCase("master") || fieldObj.getString("FLDTYPE").equalsIgnoreCase("choice")) {
                                        addMasterSpinner(fieldObj.getString("FLDNAME"), fieldObj.getString("FLDID"));
                                    } else {
                                        addInputField(fieldObj.getString("FLDNAME"), fieldObj.getString("FLDID"), fieldObj.getString("FLDTYPE").equalsIgnoreCase("Numeric") ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT, fieldObj.getInt("MAXLEN"));
                                    }
                                }
                                // The SMS pin box goes after all server fields and outside
                                // fieldList; its tag "FIELDPIN" is what the pay handler looks up.
                                if(UserSession.isSmsPinEnabled()) {
                                    addInputField("SMS Pin", "FIELDPIN", InputType.TYPE_CLASS_NUMBER, getResources().getInteger(R.integer.smspin_length));
                                }
                                // ISVBE 1 shows the verify button, any other value hides it.
                                if (jsonMessage.getInt("ISVBE") == 1)
                                    verifyView.setVisibility(View.VISIBLE);
                                else
                                    verifyView.setVisibility(View.GONE);
                                payButton.setVisibility( View.VISIBLE);
                            } else {
                                // An error reply clears any views already in the form and hides
                                // the pay button, leaving the server message as the only result.
                                if (detailContainer.getChildCount() > 0)
                                    detailContainer.removeAllViews();
                                BasePage.showAlertDialog(UtilityServices.this, jsonMessage.getString("STMSG"), R.drawable.error);
                                payButton.setVisibility( View.GONE);
                            }
                            BasePage.dismissProgressDialog();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            BasePage.dismissProgressDialog();
                        }
                    }
                    // Runs after every parse attempt, so the progress dialog also closes when the
                    // reply held no JSON.
                    BasePage.dismissProgressDialog();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            BasePage.dismissProgressDialog();
        }
    }

    /**
     * Converts density-independent pixels to screen pixels with the display metrics and truncates
     * to int, so 35 dp on a screen of density 2.0 gives 70.
     */
    public static int dpToPx(float dp, Context context) {
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        return px;
    }

    /**
     * Does nothing unless both fine and coarse location are granted. It asks for the best provider
     * for a coarse, no-cost criteria, with disabled providers allowed because the second argument
     * is false, and reads that provider's last known location.
     */
    private void fetchLastKnownLocation() {
        LocationManager locationManager;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setCostAllowed(false);
            Location location = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));

            // A cached fix fills the three strings at once.
            if (location != null) {
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
                accuracy = String.valueOf(location.getAccuracy());
            } else {
                // Without a cached fix, k is called on the current helper, a new helper is
                // created, and requestLocationPermission runs again; with permission held it takes
                // the branch that registers the b callback, which fills the three strings when
                // called.
                locationHelper.k();
                locationHelper = new c.d.a.b.a_2(this);
                locationPermissions = new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION
                };
                requestLocationPermission(locationPermissions);
            }
        }
    }

    /**
     * When the permission set is missing it builds a request for the LOCATION group with request
     * code 5000 and this activity as result callback, so the answer comes back through
     * onPermissionsGranted. When already granted and i returns true on the helper, it calls g(1)
     * and registers a callback whose b fills latitude, longitude and accuracy from the Location it
     * receives and then calls k; a ignores its message.
     */
    private void requestLocationPermission(String[] permission) {
        if (!BasePage.hasPermissions(this, permission)) {
            com.somesh.permissionmadeeasy.helper.PermissionHelper.IBuild requestBuilder = com.somesh.permissionmadeeasy.helper.PermissionHelper.Builder().with(this).requestCode(5000).setPermissionResultCallback(this).askFor(com.somesh.permissionmadeeasy.enums.Permission.LOCATION);
            requestBuilder.rationalMessage("Permissions are required for app to work properly");
            permissionRequest = requestBuilder.build();
            permissionRequest.requestPermissions();
        } else {
            if (locationHelper.i()) {
                locationHelper.g(1);
                locationHelper.h(new c.d.a.b.b_2() {
                    @Override
                    public void b(Location location) {
                        latitude = String.valueOf(location.getLatitude());
                        longitude = String.valueOf(location.getLongitude());
                        accuracy = String.valueOf(location.getAccuracy());
                        locationHelper.k();
                    }

                    @Override
                    public void a(String message) {
                    }
                });
            }
        }
    }

    ArrayList<OptionItem> list;

    @Override
    public void onOperatorSelected(String operatorName, String operatorId) {
        serviceId = operatorId;
        operatorText.setText(operatorName);
        if (detailContainer.getChildCount() > 0)
            detailContainer.removeAllViews();
        loadFieldList(serviceId);
        operatorDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        Intent homeIntent = new Intent(UtilityServices.this, HomePage.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeIntent.putExtra("backpage", "home");
        startActivity(homeIntent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.utility_services);
        serviceType = getIntent().getStringExtra("src");
        noDataView = (TextView) findViewById(R.id.nodata);
        lastRechargeLayout = (LinearLayout) findViewById(R.id.lllastrectitle);
        verifyView = (TextView) findViewById(R.id.verify_btn);
        payButton = (Button) findViewById(R.id.button4);
        detailContainer = (LinearLayout) findViewById(R.id.detail_container);
        container = (LinearLayout) findViewById(R.id.llcontainer);
        operatorText = (TextView) findViewById(R.id.txt_oprList);
        expList = (ExpandableListView) findViewById(R.id.exp_list);

        // Created before onResume, which can call fetchLastKnownLocation, and before onDestroy
        // calls k on it.
        locationHelper = new c.d.a.b.a_2(this);
        locationPermissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION
        };

        // Tapping the operator label opens the selection dialog.
        operatorText.setOnClickListener(new OperatorClickListener());

        operators = new ArrayList<>();
        // The list from getOperatorList replaces the empty one made just before; its size decides
        // whether noDataView shows.
        operators = getOperatorList(UtilityServices.this, serviceType, "", "OperatorGrid");
        if (operators.size() > 0)
            noDataView.setVisibility(View.GONE);
        else
            noDataView.setVisibility(View.VISIBLE);

        // Verify uses the looser collectFieldsForVerify check, sends the fields as a "UBVB"
        // request, and on success lists the reply's STMSG entries in an info dialog; it submits no
        // payment.
        verifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!collectFieldsForVerify()) {
                        return;
                    }
                    if (fieldData.isEmpty()) {
                        BasePage.showAlertDialog(UtilityServices.this, getResources().getString(R.string.allfild), R.drawable.error);
                        return;
                    }
                    if (!BasePage.isNetworkConnected(UtilityServices.this)) {
                        BasePage.showAlertDialog(UtilityServices.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                        return;
                    }
                    // The progress dialog opened here is dismissed in both network callbacks and
                    // in the outer catch.
                    BasePage.showProgressDialog(UtilityServices.this);
                    // serviceId and the location strings go with the field data; the location
                    // strings may still be empty.
                    String rqXML = MrRequestBuilder.buildDataRequest("UBVB", serviceId, fieldData, longitude, latitude, accuracy);
                    String soapData = buildSoapRequest(rqXML, "UB_VerifyBill");
                    com.androidnetworking.common.ANRequest.PostRequestBuilder requestBuilder = com.androidnetworking.AndroidNetworking.post("https://api.billsvc.example/service/Service.asmx");
                    requestBuilder.setContentType("application/soap+xml");
                    requestBuilder.addByteBody(soapData.getBytes());
                    requestBuilder.setTag("UB_VerifyBill");
                    requestBuilder.setPriority(Priority.HIGH);
                    requestBuilder.build().getAsString(new com.androidnetworking.interfaces.StringRequestListener() {
                        @Override
                        public void onError(com.androidnetworking.error.ANError networkError) {
                            BasePage.dismissProgressDialog();
                            BasePage.showAlertDialog(UtilityServices.this, getResources().getString(R.string.error_occured), R.drawable.error);
                        }

                        @Override
                        public void onResponse(String response) {
                            JSONObject jsonObj = null;
                            try {
                                jsonObj = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            if (jsonObj != null) {
                                try {
                                    JSONObject jsonMessage = jsonObj.getJSONObject("MRRESP");
                                    // On success STMSG has to be a JSON object; any other shape
                                    // throws and ends in "Data Parsing Error".
                                    if (jsonMessage.getInt("STCODE") == 0) {
                                        JSONObject jsonObjMsg = jsonMessage.getJSONObject("STMSG");
                                        String dialogMesg;
                                        String qFieldKey, qFieldValue;
                                        StringBuilder qDialogMesg = new StringBuilder();
                                        // Each key and value becomes one line with hyphens in the
                                        // key turned into spaces: key "Due-Date" with value "10"
                                        // gives "Due Date : 10". Line order follows
                                        // JSONObject.keys.
                                        for (Iterator<String> iter = jsonObjMsg.keys(); iter.hasNext(); ) {
                                            qFieldKey = iter.next();
                                            qFieldValue = jsonObjMsg.getString(qFieldKey);
                                            qDialogMesg.append(qFieldKey.replace("-", " "));
                                            qDialogMesg.append(" : ");
                                            qDialogMesg.append(qFieldValue);
                                            qDialogMesg.append("\n");
                                        }
                                        // The bill amount from the reply is written into the field
                                        // flagged ISAF, when the form has one, found by the full
                                        // tag kept in amountFieldId.
                                        EditText amountET = detailContainer.findViewWithTag(amountFieldId);
                                        if (amountET != null)
                                            amountET.setText(jsonMessage.getString("BAMT"));
                                        dialogMesg = qDialogMesg.toString();
                                        AwesomeInfoDialog infoDialog = new AwesomeInfoDialog(UtilityServices.this);
                                        infoDialog.setTitle(R.string.app_name);
                                        infoDialog.setMessage(dialogMesg);
                                        infoDialog.setColoredCircle(R.color.dialogInfoBackgroundColor);
                                        infoDialog.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white);
                                        infoDialog.setCancelable(true);
                                        infoDialog.setPositiveButtonText(getString(R.string.dialog_ok_button));
                                        infoDialog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor);
                                        infoDialog.setPositiveButtonTextColor(R.color.white);
                                        // The OK button only closes the dialog; exec does nothing.
                                        infoDialog.setPositiveButtonClick(new com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure() {
                                            @Override
                                            public void exec() {
                                            }
                                        });
                                        infoDialog.show();
                                    } else {
                                        // An error code shows the server's STMSG text as the
                                        // alert.
                                        BasePage.showAlertDialog(UtilityServices.this, jsonMessage.getString("STMSG"), R.drawable.error);
                                        BasePage.dismissProgressDialog();
                                    }
                                    BasePage.dismissProgressDialog();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    BasePage.showAlertDialog(UtilityServices.this, "Data Parsing Error", R.drawable.error);
                                    BasePage.dismissProgressDialog();
                                }
                            } else
                                BasePage.showAlertDialog(UtilityServices.this, "Data Parsing Error", R.drawable.error);
                            BasePage.dismissProgressDialog();
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    BasePage.dismissProgressDialog();
                }
            }
        });

        // Pay applies the stricter collectFieldsForPayment, then the SMS pin check when enabled,
        // before sending "UBBP" with the field data and the location strings.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!collectFieldsForPayment()) {
                        return;
                    }
                    if (fieldData.isEmpty()) {
                        BasePage.showAlertDialog(UtilityServices.this, getResources().getString(R.string.allfild), R.drawable.error);
                        return;
                    }
                    String holderSmsPin;
                    if(UserSession.isSmsPinEnabled()) {
                        // The pin box exists only when loadFieldList added it for an enabled SMS
                        // pin; validateMpin judges its text, and a failure shows
                        // BasePage.pinErrorMessage and focuses the box.
                        EditText smspinET = detailContainer.findViewWithTag("FIELDPIN");
                        holderSmsPin = smspinET.getText().toString();
                        if (!validateMpin(UtilityServices.this, holderSmsPin)) {
                            BasePage.showAlertDialog(UtilityServices.this, BasePage.pinErrorMessage, R.drawable.error);
                            smspinET.requestFocus();
                            return;
                        }
                    }
                    if (!BasePage.isNetworkConnected(UtilityServices.this)) {
                        BasePage.showAlertDialog(UtilityServices.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                        return;
                    }
                    BasePage.showProgressDialog(UtilityServices.this);
                    // trim removes only whitespace at the two ends of the whole string, such as a
                    // space typed after the last field's value.
                    String rqXML = MrRequestBuilder.buildDataRequest("UBBP", serviceId, fieldData.trim(), longitude, latitude, accuracy);
                    String soapData = buildSoapRequest(rqXML, "UB_BillPayment");
                    com.androidnetworking.common.ANRequest.PostRequestBuilder requestBuilder = com.androidnetworking.AndroidNetworking.post("https://api.billsvc.example/service/Service.asmx");
                    requestBuilder.setContentType("application/soap+xml");
                    requestBuilder.addByteBody(soapData.getBytes());
                    requestBuilder.setTag("UB_BillPayment");
                    requestBuilder.setPriority(Priority.HIGH);
                    requestBuilder.build().getAsString(new com.androidnetworking.interfaces.StringRequestListener() {
                        @Override
                        public void onError(com.androidnetworking.error.ANError networkError) {
                            BasePage.dismissProgressDialog();
                            BasePage.showAlertDialog(UtilityServices.this, getResources().getString(R.string.error_occured), R.drawable.error);
                        }

                        @Override
                        public void onResponse(String response) {
                            JSONObject jsonObj = null;
                            try {
                                jsonObj = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            if (jsonObj != null) {
                                try {
                                    JSONObject jsonMessage = jsonObj.getJSONObject("MRRESP");
                                    // Success shows the server message, hides the form, resets the
                                    // operator label text and reloads the recent recharge list.
                                    if (jsonMessage.getInt("STCODE") == 0) {
                                        BasePage.showAlertDialog(UtilityServices.this, jsonMessage.getString("STMSG"), R.drawable.information);
                                        detailContainer.setVisibility(View.GONE);
                                        container.setVisibility(View.GONE);
                                        operatorText.setText(getResources().getString(R.string.lbl_selectoper));
                                        loadLastRecharge();
                                    } else {
                                        // An error code leaves the form and its values in place.
                                        BasePage.showAlertDialog(UtilityServices.this, jsonMessage.getString("STMSG"), R.drawable.error);
                                    }
                                    BasePage.dismissProgressDialog();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    BasePage.dismissProgressDialog();
                                    BasePage.showAlertDialog(UtilityServices.this, "Data Parsing Error", R.drawable.error);
                                }
                            } else
                                BasePage.showAlertDialog(UtilityServices.this, "Data Parsing Error", R.drawable.error);
                            BasePage.dismissProgressDialog();
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    BasePage.dismissProgressDialog();
                }
            }
        });

        // The recent recharge list is requested on every creation, before any operator is chosen.
        loadLastRecharge();
    }

    /**
     * Result status comes from UserSession.getStatusCode, where "0" means success. The adapter
     * is built from the static LastRechargeLoader.resultList, and the callback's list is
     * used only for its size.
     */
    public void loadLastRecharge() {
        try {
            // Offline shows the internet alert and sends no request.
            if (BasePage.isNetworkConnected(this)) {
                // The four empty strings, the ten upper-case names and serviceType are passed
                // positionally to LastRechargeLoader; sendRequest("GetLastRecharge") starts it.
                LastRechargeLoader lrTask = new LastRechargeLoader(this, new LastRechargeCallback() {
                    @Override
                    public void onResult(ArrayList<LastRechargeItem> result) {
                        if (UserSession.getStatusCode().equals("0")) {
                            // An empty result hides the whole recent recharge section instead of
                            // showing an empty list.
                            if(result.size()>0) {
                                LastRechargeAdapter adapter = new LastRechargeAdapter(UtilityServices.this,
                                        LastRechargeLoader.resultList);
                                expList.setAdapter(adapter);
                                lastRechargeLayout.setVisibility(View.VISIBLE);
                            } else
                                lastRechargeLayout.setVisibility(View.GONE);
                        } else {
                            // A status other than "0" shows the not-found alert and leaves the
                            // section's visibility as it was.
                            BasePage.showAlertDialog(UtilityServices.this, getResources().getString(R.string.trnnotfound), R.drawable.error);
                        }
                    }
                }, "", "", "", "", "TRNNO",
                        "TRNDATE",
                        "CUSTNO",
                        "AMT",
                        "STATUS",
                        "SERNAME",
                        "OPRID",
                        "SERID",
                        "SERTYPE",
                        "STATUSMSG",
                        serviceType);
                lrTask.sendRequest("GetLastRecharge");
            } else {
                BasePage.showAlertDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both the closed view and the dropdown use the same row layout, each labelled from the
     * spinner's option list.
     */
    public class FieldSpinnerAdapter extends ArrayAdapter<OptionItem> {
        int layoutResourceId;
        ArrayList<OptionItem> list;

        /**
         * list keeps the same ArrayList the caller passed, so inserts made into that list after
         * construction are visible to getItemView.
         */
        public FieldSpinnerAdapter(Context context, int layoutResourceId, ArrayList<OptionItem> options) {
            super(context, layoutResourceId);

            list = options;
            this.layoutResourceId = layoutResourceId;
        }

        public View getItemView(int position, View convertView, ViewGroup parent) {

            // Each call inflates its own row from layoutResourceId and puts the label at that
            // position into the row's R.id.desc text.
            final View rowview = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResourceId, parent, false);
            FieldSpinnerAdapter.ViewHolder holder = new FieldSpinnerAdapter.ViewHolder();
            holder.description = (TextView) rowview.findViewById(R.id.desc);
            OptionItem rowinfo = list.get(position);
            holder.description.setText(rowinfo.getLabel());
            return rowview;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getItemView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItemView(position, convertView, parent);
        }

        /**
         * Holds the row's description TextView while getItemView fills it.
         */
        class ViewHolder {
            TextView description;
        }
    }

    /**
     * One spinner choice: label is the text the row shows, value is what the collect methods write
     * after "|" in fieldData; the placeholder has label "--- Select ---" and an empty value.
     */
    class OptionItem {
        String label;
        String value;


        String getLabel() {
            return label;
        }

        String getValue() {
            return value;
        }

        void setLabel(String label) {
            this.label = label;
        }

        void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Ordered OptionItem list for one spinner. insert shifts later items right and needs 0 <= i <=
     * size, otherwise ArrayList throws IndexOutOfBoundsException; getItems returns the backing
     * list itself, so every holder sees later inserts.
     */
    public class OptionList {
        private ArrayList<OptionItem> optionItemList = new ArrayList<OptionItem>();

        public void insert(int i, OptionItem item) {
            optionItemList.add(i, item);
        }

        public OptionItem get(int i) {
            return optionItemList.get(i);
        }

        public ArrayList<OptionItem> getItems() {
            return optionItemList;
        }
    }

    /**
     * Checks that a logo file exists for each operator. Without both storage permissions it only
     * requests them with code 1 and returns; otherwise, for each operator whose file is absent
     * while the device is online, it calls fetchServiceLogo and refreshes operatorAdapter. For
     * serviceId 45 the file looked for is 45.jpg in a folder named by AppConfig.getAppName() under
     * imageDir.
     */
    public void fetchOperatorLogos() {

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!BasePage.hasPermissions(UtilityServices.this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        } else {
            if (operators!=null && operators.size() > 0) {
                // A mounted external storage gives the public DCIM folder; otherwise the app's
                // internal files folder is used.
                if (isExternalStorageMounted())
                    imageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                else
                    imageDir = getFilesDir();

                for (int i=0;i<operators.size();i++)
                {
                    File file = new File(imageDir.getAbsoluteFile() + "/" + AppConfig.getAppName() + "/" + operators.get(i).getServiceId() + ".jpg");

                    if (!file.exists()) {
                        try {
                            if (BasePage.isNetworkConnected(UtilityServices.this)) {
                                fetchServiceLogo(UtilityServices.this, operators.get(i).getServiceId(), "0", "PayUMoneySDK Sample");
                                // operatorAdapter has to be assigned already; both callers in
                                // showOperatorDialog set it just before calling this method.
                                operatorAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // Failures are logged to Crashlytics and shown in an alert, and the
                            // loop goes on with the next operator.
                            Crashlytics.logException(ex);
                            BasePage.showAlertDialog(UtilityServices.this, "PayUMoneySDK Sample - " + getResources().getString(R.string.error_occured), R.drawable.error);
                        }
                    }
                }
            }
        }

    }

    /**
     * Opens an operator picker whose search box narrows the list from the local operator table.
     * Three or more typed characters replace the list with matches for this serviceType, an
     * emptied box restores the full list, and shorter text leaves the current list as it is.
     */
    void showOperatorDialog(final TextView tv)
    {
        operatorDialog = new Dialog(this,R.style.DialogSlideAnim);
        if (Build.VERSION.SDK_INT <  Build.VERSION_CODES.KITKAT) {
            operatorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            Objects.requireNonNull(operatorDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // requestWindowFeature has to come before setContentView; Android throws when a feature is
        // requested after content is added.
        operatorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        operatorDialog.setContentView(R.layout.select_opertor);
        operatorDialog.setCancelable(true);
        final EditText search = (EditText) operatorDialog.findViewById(R.id.dialog_et_operator);
        operatorRecycler = (RecyclerView) operatorDialog.findViewById(R.id.dialog_operator);
        TextView nooperator= (TextView) operatorDialog.findViewById(R.id.dialog_et_nooperator);
        search.addTextChangedListener(new TextWatcher() {
            // Fires after each change; only an empty box resets the adapter to the full operators
            // list and fetches missing logos.
            public void afterTextChanged(Editable s) {
                if(search.getText().toString().equals(""))
                {
                    try {
                        operatorAdapter = new OperatorAdapter(UtilityServices.this, R.layout.utispinner_item_row, operators, "", UtilityServices.this::onOperatorSelected);
                        operatorRecycler.setLayoutManager(new GridLayoutManager(UtilityServices.this, 1));
                        operatorRecycler.setItemAnimator(new DefaultItemAnimator());
                        operatorRecycler.setAdapter(operatorAdapter);
                        fetchOperatorLogos();
                    }catch (Exception e)
                    {e.printStackTrace();}
                }
            }
            // Example: typing "Air" runs a LIKE '%Air%' match on ServiceName limited to this
            // ServiceType, and each cursor row becomes an OperatorItem filled from the ServiceID,
            // ServiceName, SMSCode, ServiceMode and UBServices columns.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String myFilter = s.toString();
                Log.d("text",""+myFilter);
                int textlength =myFilter.length();
                // Fewer than three characters, or a null operators list, skips the query.
                if(operators!=null && textlength>=3) {
                    Cursor cursor=null;
                    try {
                        dbHelper = new DbConstants(UtilityServices.this);
                        // quotes are doubled so the search text stays inside the LIKE literal
                        cursor = dbHelper.query("Select * From "+ DbConstants.OPERATOR_TABLE+" Where ServiceName like '%"+myFilter.replace("'", "''")+"%'AND ServiceType="+serviceType);
                        ArrayList<OperatorItem> serviceList = new ArrayList<>();
                        // No matching row shows an alert and keeps the previous list on screen.
                        if(cursor!=null && cursor.getCount()>0)
                        {
                            cursor.moveToFirst();
                            cursor.moveToFirst();
                            do {
                                OperatorItem operator = new OperatorItem();
                                operator.setServiceId(cursor.getString(cursor.getColumnIndex("ServiceID")));
                                operator.setServiceName(cursor.getString(cursor.getColumnIndex("ServiceName")));
                                operator.setSmsCode(cursor.getString(cursor.getColumnIndex("SMSCode")));
                                operator.setServiceMode(cursor.getString(cursor.getColumnIndex("ServiceMode")));
                                operator.setUbServices(cursor.getInt(cursor.getColumnIndex("UBServices")));
                                serviceList.add(operator);
                            } while (cursor.moveToNext());
                            operatorRecycler.setVisibility(View.VISIBLE);
                            nooperator.setVisibility(View.GONE);
                            operatorAdapter = new OperatorAdapter(UtilityServices.this, R.layout.utispinner_item_row, serviceList, "", UtilityServices.this::onOperatorSelected);
                            operatorRecycler.setLayoutManager(new GridLayoutManager(UtilityServices.this, 1));
                            operatorRecycler.setItemAnimator(new DefaultItemAnimator());
                            operatorRecycler.setAdapter(operatorAdapter);
                            operatorAdapter.notifyDataSetChanged();
                            fetchOperatorLogos();
                        }
                        else {
                            BasePage.showAlertDialog(UtilityServices.this,"Operator Not Found,Please try after sometime or Invalid Operator Character" , R.drawable.error);
                        }
                    }catch (Exception e)
                    {e.printStackTrace();}
                    finally {
                        // The finally block closes the cursor and the helper whether the query
                        // succeeded or threw.
                        if (cursor != null)
                            cursor.close();
                        dbHelper.close();
                    }
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
        // The soft keyboard is not shown when the dialog opens.
        operatorDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // With no operators the list and the search box are hidden and only the no-operator text
        // is visible.
        if(operators.size()>0)
        {
            // Each OperatorAdapter here gets onOperatorSelected as its callback, which is how a
            // tapped row leads to loading that operator's form.
            operatorAdapter = new OperatorAdapter(UtilityServices.this, R.layout.utispinner_item_row, operators, "", UtilityServices.this::onOperatorSelected);
            operatorRecycler.setLayoutManager(new GridLayoutManager(this, 1));
            operatorRecycler.setItemAnimator(new DefaultItemAnimator());
            operatorRecycler.setAdapter(operatorAdapter);
        } else {
            operatorRecycler.setVisibility(View.GONE);
            search.setVisibility(View.GONE);
            nooperator.setVisibility(View.VISIBLE);
        }

        operatorDialog.show();

    }

    /**
     * A height of 0 gives full width with wrap-content height; any other value becomes the
     * LayoutParams height as given. Every call in this class passes 0.
     */
    public LinearLayout.LayoutParams buildLayoutParams(int height) {
        LinearLayout.LayoutParams linearParams = null;
        if (height != 0) {
            dpToPx(height, this);
            linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        } else {
            linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        return linearParams;
    }

    /**
     * Each click installs a fresh OperatorClickListener on operatorText and opens a new operator
     * dialog.
     */
    class OperatorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            operatorText.setOnClickListener(new OperatorClickListener());
            showOperatorDialog(operatorText);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (BasePage.hasPermissions(this, locationPermissions)) {
            fetchLastKnownLocation();
        }
    }

    @Override
    protected void onResume() {
        // Refreshes the location on each return to the screen while the permission is held, before
        // the superclass onResume.
        if (BasePage.hasPermissions(this, locationPermissions)) {
            fetchLastKnownLocation();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // k is called on the helper before the superclass destroys the activity.
        locationHelper.k();
        super.onDestroy();
    }

    @Override
    public void onPermissionsGranted(int requestCode, ArrayList<String> permissions) {
        // Example: the one entry in locationPermissions against one granted permission gives 1 ==
        // 1, so requestLocationPermission runs again and, with the permission now held, takes its
        // branch that registers the location callback.
        if (locationPermissions.length == permissions.size()) {
            requestLocationPermission(locationPermissions);
        }
    }
}
