/*
 * Runs a fingerprint-authorised payment screen. The agent enters an Aadhaar number, a mobile
 * number, a device type, a bank and an amount. An installed RD service app is called twice: first
 * for device discovery, then for fingerprint capture. The captured PID data goes into a
 * Base64-encoded JSON request that is posted to a remote service. The outcome is shown in a
 * dialog, and on request a receipt is fetched, rendered in an off-screen WebView and sent to the
 * print framework. The fields carry the selection, the captured data and the bankSelectionPending
 * flag between callbacks, so that flag decides what each discovery result does next.
 */
package com.nornenix

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintManager
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TableLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatCheckBox

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.interfaces.StringRequestListener
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog

import com.nornenix.adapter.BankAdapter
import com.nornenix.adapter.StatusSpinnerAdapter
import com.nornenix.callback.ApiCallback
import com.nornenix.common.AppUtils
import com.nornenix.common.BankInfo

import java.util.Arrays
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * Screen built on MainActivity, whose showMessage and callWebService it uses. A transaction passes
 * through three phases: a first discovery that reveals the bank section, a second discovery that
 * starts the capture, and the capture result, which leads to submission. Every result dialog
 * resets the form to the first phase.
 */
class NPAdharpay : MainActivity() {

    /**
     * Stays null until loadBankList receives a non-empty JSON array. The item click listener
     * dereferences it, which holds because the text view only gets an adapter at that point.
     */
    var bankAdapter: BankAdapter? = null
    /**
     * Whole-number amount sent as AMT. It is refreshed only when the confirm button is pressed and
     * is reset to 0 by every result dialog.
     */
    var amount = 0
    /**
     * Keeps this starting value until a bank is picked from the list. After any result dialog it
     * is 0, and it is sent as BIN.
     */
    var bankIin: Long = 608112
    /**
     * Bank name from the last list pick. It is sent as BNM and shown in the capture confirmation
     * message.
     */
    var bankName: String = ""
    /**
     * Empty until a capture returns. After a successful check it holds the HTML-escaped PID XML
     * that is sent as RDCI.
     */
    var pidData: String = ""
    /**
     * True means the next successful discovery result only reveals the bank section and does not
     * start a capture. It is cleared once the section is shown and set again by every result
     * dialog.
     */
    var bankSelectionPending = true
    /**
     * Reassigned on each showProgressDialog call, so dismissProgressDialog only reaches the dialog
     * created last.
     */
    lateinit var NPpleaseWaitDialog: ProgressDialog
    lateinit var etamt: EditText
    /**
     * Display names for the device-type spinner, in the same order as the package resource array.
     * Index 0 counts as "nothing selected" throughout the screen.
     */
    private var serviceTypes: ArrayList<String> = ArrayList()
    val bankList = ArrayList<BankInfo>()
    /**
     * Package of the RD service app targeted by the INFO and CAPTURE intents. It is empty until
     * the spinner listener sees a position above 0.
     */
    var servicePackage: String = ""
    /**
     * Request codes that onActivityResult uses to route discovery and capture results.
     */
    private val FINGER_PRINT_INFO_REQUEST = 7006
    private val FINGER_PRINT_CAPTURE_REQUEST = 7000
    /**
     * Non-null only while a receipt page is loading and waiting to print.
     */
    private var receiptWebView: WebView? = null
    /**
     * Sent both as Method inside the request JSON and as the Method query parameter. The reset in
     * the error dialogs sets it back to "5".
     */
    var transactionMethod: String = "5"

    /**
     * Wires up the whole form. It maps device names to packages, restores the last device choice,
     * sets up the bank picker and both buttons, and starts loading the bank list.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.np_aeps)
        val colorDrawable = ColorDrawable(Color.parseColor(AppUtils.getThemeColor()))
        supportActionBar!!.setBackgroundDrawable(colorDrawable)
        etamt = findViewById(R.id.npet_walletamount)
        // Built by position, so serviceTypeArray[i] maps to servicePackageArray[i]. Duplicate
        // names keep the last package. The package array must be at least as long as the name
        // array, or the loop throws.
        val serviceTypeMap: HashMap<String, String> = HashMap()
        val serviceTypeArray = resources.getStringArray(R.array.NPRDserviceType)
        val servicePackageArray = resources.getStringArray(R.array.NPRDservicePackage)
        serviceTypes = ArrayList(Arrays.asList(*serviceTypeArray))
        for (i in serviceTypeArray.indices) {
            serviceTypeMap[serviceTypeArray[i]] = servicePackageArray[i]
        }
        // The spinner shows serviceTypes in resource order, so spinner position j lines up with
        // servicePackageArray[j]. The restore loop below relies on this.
        val spinner_adapter: StatusSpinnerAdapter = StatusSpinnerAdapter(this, R.layout.np_listview_raw, R.id.desc, serviceTypes)
        val serviceTypespn = findViewById<Spinner>(R.id.npserviceOption)
        serviceTypespn.setAdapter(spinner_adapter)
        // The transaction-type spinner, the second card table and the customer capture label are
        // hidden for this screen.
        findViewById<Spinner>(R.id.sp_trntype).visibility = View.GONE
        findViewById<TableLayout>(R.id.cardTable2).visibility = View.GONE
        findViewById<TextView>(R.id.buttoncustcap).visibility = View.GONE
        // restore the device type saved by the spinner listener below
        val savedPackage = getPreferences(Context.MODE_PRIVATE).getString(getString(R.string.np_selectedservies), "")
        // Scans every package and selects the spinner position whose package equals the saved one.
        // If the saved value is empty or unknown, nothing changes. If a package appears twice, the
        // last match wins. servicePackage itself is set only by the listener attached below.
        val packagequantity = servicePackageArray.size
        for (j in 0 until packagequantity) {
            if (savedPackage == servicePackageArray[j].toString()) {
                findViewById<Spinner>(R.id.npserviceOption).setSelection(j)
            }
        }
        // Takes the bank IIN and name from the adapter item at the clicked position and mirrors
        // the name into the txnbank label. If there are no items, or the name is null, both text
        // views are cleared instead.
        findViewById<AutoCompleteTextView>(R.id.bankList).setOnItemClickListener { parent, _, position, id ->
            val count = bankAdapter!!.getCount()
            if (count > 0) {
                val item = bankAdapter!!.getItem(position)!!
                if (item.bankName != null) {
                    bankIin = item.iin
                    bankName = item.bankName
                    findViewById<AutoCompleteTextView>(R.id.bankList).setText(bankName)
                    findViewById<TextView>(R.id.txnbank).setText(bankName)
                    return@setOnItemClickListener
                }
            }
            findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
            findViewById<TextView>(R.id.txnbank).setText("")
        }
        // Position 0 is the placeholder. Choosing it only clears the bank label and leaves
        // servicePackage and the saved preference unchanged.
        findViewById<Spinner>(R.id.npserviceOption).setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position > 0) {
                    val selectedServiceType = findViewById<Spinner>(R.id.npserviceOption).getSelectedItem().toString()
                    // Looks up the package by the displayed name. The !! holds while every spinner
                    // entry comes from the name array used to build the map.
                    servicePackage = serviceTypeMap[selectedServiceType]!!
                    // Saves the package into this activity's private preferences under the
                    // np_selectedservies key, which the restore loop above reads at the next
                    // onCreate.
                    val pref = getPreferences(Context.MODE_PRIVATE) ?: return
                    val editor = pref.edit()
                    editor.putString(getString(R.string.np_selectedservies), servicePackage)
                    editor.apply()
                } else {
                    findViewById<TextView>(R.id.txnbank).setText("")
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        })
        // Second-phase button. It is visible only after a discovery has revealed the bank section.
        // Fields are checked in this order: Aadhaar number, device type, mobile number, then both
        // consent boxes. Only then is discovery run again. Because bankSelectionPending is false
        // by now, that discovery result goes on to fingerprint capture.
        findViewById<Button>(R.id.buttonConfirm).setOnClickListener {
            // An empty field leaves amount at its earlier value. Text is parsed with toIntOrNull, so
            // only whole numbers are accepted; any other text counts as 0.
            if (etamt.getText().toString().length > 0) {
                amount = etamt.getText().toString().toIntOrNull() ?: 0
            }
            val mobileNo = findViewById<EditText>(R.id.npet_mobile).getText().toString()
            if (findViewById<EditText>(R.id.npet_uid).getText().toString().length == 0) {
                showMessage(this@NPAdharpay, resources.getString(R.string.plsenteraaharno), R.drawable.nperror)
                findViewById<EditText>(R.id.npet_uid).requestFocus()
            } else if (findViewById<Spinner>(R.id.npserviceOption).getSelectedItemPosition() == 0) {
                showMessage(this@NPAdharpay, "Please Select Device Type", R.drawable.nperror)
                findViewById<Spinner>(R.id.npserviceOption).requestFocus()
            } else if (mobileNo.length == 0 || mobileNo.length != 10) {
                showMessage(this@NPAdharpay, resources.getString(R.string.plsentermobileno), R.drawable.nperror)
                findViewById<EditText>(R.id.npet_mobile).requestFocus()
            } else {
                // The agent box is checked before the customer box, so only one consent message
                // appears per press.
                val consentChecked = findViewById<AppCompatCheckBox>(R.id.chkAgentConsent).isChecked
                if (!consentChecked) {
                    showMessage(this@NPAdharpay, "Please Accept Agent Consent.", R.drawable.nperror)
                } else if (!findViewById<AppCompatCheckBox>(R.id.chkCustomerConsent).isChecked) {
                    showMessage(this@NPAdharpay, "Please Accept Customer Consent.", R.drawable.nperror)
                } else {
                    // The chooser wraps the INFO intent, and the result comes back to
                    // onActivityResult with FINGER_PRINT_INFO_REQUEST. Any exception while
                    // starting it is only logged, and no message is shown.
                    try {
                        val intent = Intent()
                        intent.action = "in.gov.uidai.rdservice.fp.INFO" // implicit intent to get RDService version information
                        intent.setPackage(servicePackage) // set the package name to call the installed app
                        startActivityForResult(
                            Intent.createChooser(intent, "Select app for fingerprint capture"),
                            FINGER_PRINT_INFO_REQUEST // request code to get RDService version information
                        )
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // The quick-amount labels only fill the amount field from string resources. The value is
        // parsed into amount when the confirm button is pressed.
        findViewById<TextView>(R.id.fivehundred).setOnClickListener { etamt.setText(resources.getString(R.string._500)) }
        findViewById<TextView>(R.id.thousand).setOnClickListener { etamt.setText(resources.getString(R.string._1500)) }
        findViewById<TextView>(R.id.hundred).setOnClickListener { etamt.setText(resources.getString(R.string._1000)) }
        findViewById<TextView>(R.id.txt_twothousand).setOnClickListener { etamt.setText(resources.getString(R.string._2000)) }
        findViewById<TextView>(R.id.txt_threethousand).setOnClickListener { etamt.setText(resources.getString(R.string._3000)) }
        findViewById<TextView>(R.id.txt_fivethousand).setOnClickListener { etamt.setText(resources.getString(R.string._5000)) }
        // Runs once per onCreate, after the listeners are attached. The list fills asynchronously,
        // so the checks that read bankList see it empty until the response arrives.
        loadBankList("&Method=1", "")
        // First-phase button. It checks the Aadhaar number, the mobile number, the device type and
        // a loaded bank list, in that order, then starts discovery. With bankSelectionPending
        // true, a successful result only swaps this button for the confirm button and shows the
        // bank section.
        findViewById<Button>(R.id.npaepsaddmoney_btn).setOnClickListener {
            val uid = findViewById<EditText>(R.id.npet_uid).getText().toString()
            val mobileNo = findViewById<EditText>(R.id.npet_mobile).getText().toString()
            if (uid.length == 0) {
                showMessage(this@NPAdharpay, resources.getString(R.string.plsenteraaharno), R.drawable.nperror)
                findViewById<EditText>(R.id.npet_uid).requestFocus()
            } else if (mobileNo.length == 0 || mobileNo.length != 10) {
                showMessage(this@NPAdharpay, resources.getString(R.string.plsentermobileno), R.drawable.nperror)
                findViewById<EditText>(R.id.npet_mobile).requestFocus()
            } else if (findViewById<Spinner>(R.id.npserviceOption).getSelectedItemPosition() == 0) {
                showMessage(this@NPAdharpay, "Please Select Device Type", R.drawable.nperror)
                findViewById<Spinner>(R.id.npserviceOption).requestFocus()
            } else if (bankList.size == 0) {
                showMessage(this@NPAdharpay, "Bank List is Not Found Please Try After Some time", R.drawable.nperror)
                findViewById<Spinner>(R.id.npserviceOption).requestFocus()
            } else {
                try {
                    val intent = Intent()
                    intent.action = "in.gov.uidai.rdservice.fp.INFO" // implicit intent to get RDService version information
                    intent.setPackage(servicePackage) // set the package name to call the installed app
                    startActivityForResult(
                        Intent.createChooser(intent, "Select app for fingerprint capture"),
                        FINGER_PRINT_INFO_REQUEST // request code to get RDService version information
                    )
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Posts reqData as a raw string body to the bank-list endpoint, with method appended to the
     * query. A blocking progress dialog stays up until one of the callbacks closes it.
     */
    private fun loadBankList(method: String, reqData: String) {
        showProgressDialog(this)
        val url = "https://api.aepsservice.example/NPWAPI/AEPS1Service.ashx?$method"
        val request = AndroidNetworking.post(url)
        request.setPriority(Priority.MEDIUM)
        request.addStringBody(reqData)
        val call = request.build()
        call.getAsString(object : StringRequestListener {
            override fun onResponse(bankListJson: String) {
                // the bank list arrives as a JSON array, anything else is a message
                if (bankListJson.startsWith("[")) {
                    val jsonArray = JSONArray(bankListJson)
                    for (i in 0 until jsonArray.length()) {
                        val json = jsonArray.getJSONObject(i)
                        val bankInfo = BankInfo()
                        bankInfo.iin = json.getLong("IIN")
                        bankInfo.bankName = json.getString("BankName")
                        // Entries are appended, never cleared, so the list grows if this is called
                        // more than once.
                        bankList.add(bankInfo)
                    }
                    // An empty array leaves bankAdapter null and the picker without an adapter.
                    // The first-phase button then reports that the bank list was not found.
                    if (bankList.size > 0) {
                        bankAdapter = BankAdapter(this@NPAdharpay, R.layout.np_listview_raw, bankList)
                        findViewById<AutoCompleteTextView>(R.id.bankList).setAdapter(bankAdapter)
                    }
                } else {
                    // Any body that does not start with "[" is treated as a server message and
                    // shown as an error.
                    showMessage(this@NPAdharpay, bankListJson, R.drawable.nperror)
                }
                dismissProgressDialog()
            }

            override fun onError(error: com.androidnetworking.error.ANError) {
                dismissProgressDialog()
                // The network error's text is shown as it is. bankList stays as it was.
                showMessage(this@NPAdharpay, error.toString(), R.drawable.nperror)
            }
        })
    }

    /**
     * Posts reqData, the Base64 JSON built in handlePidData, as form field CData, with the method
     * in the query string. Every reply path ends in a dialog whose button resets the form to the
     * first phase. The dialogs are cancelable, so dismissing one without pressing its button
     * leaves the form untouched.
     */
    private fun submitTransaction(method: String, reqData: String) {
        showProgressDialog(this)
        val url = "https://api.aepsservice.example/NPWAPIWH/AEPS1Service.ashx?$method"
        val request = AndroidNetworking.post(url)
        request.setPriority(Priority.MEDIUM)
        request.setContentType("application/text")
        request.addBodyParameter("CData", reqData)
        val call = request.build()
        call.getAsString(object : StringRequestListener {
            override fun onResponse(response: String) {
                // Bodies starting with "{" are parsed as JSON. Any other body is shown as plain
                // text in the final branch.
                if (response.startsWith("{")) {
                    dismissProgressDialog()
                    val rJSON = JSONObject(response)
                    if (rJSON.has("Success")) {
                        // getString gives the text "null" both for a JSON null and for the literal
                        // string, so either one means "no success value". When there is also no
                        // real Error, no dialog is shown at all.
                        if (rJSON.getString("Success") == "null") {
                            if (rJSON.has("Error") && rJSON.getString("Error") != "null") {
                                val alertDilog = AwesomeInfoDialog(this@NPAdharpay)
                                alertDilog.setTitle(AppUtils.getDialogTitle())
                                alertDilog.setMessage(rJSON.getString("Error"))
                                alertDilog.setColoredCircle(R.color.dialogErrorBackgroundColor)
                                alertDilog.setDialogIconAndColor(R.drawable.ic_dialog_error, R.color.white)
                                alertDilog.setCancelable(true)
                                alertDilog.setPositiveButtonText(getString(R.string.dialog_ok_button))
                                alertDilog.setPositiveButtonbackgroundColor(R.color.dialogErrorBackgroundColor)
                                alertDilog.setPositiveButtonTextColor(R.color.white)
                                // Error reset: it returns to the first-phase button, hides the
                                // bank section and clears the inputs and the transaction fields.
                                // Unlike the success paths, it leaves the consent boxes checked.
                                alertDilog.setPositiveButtonClick {
                                    transactionMethod = "5"
                                    etamt.setText("")
                                    findViewById<View>(R.id.npaepsaddmoney_btn).visibility = View.VISIBLE
                                    findViewById<View>(R.id.buttonConfirm).visibility = View.GONE
                                    findViewById<EditText>(R.id.npet_uid).setText("")
                                    findViewById<EditText>(R.id.npet_mobile).setText("")
                                    findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
                                    bankName = ""
                                    bankIin = 0
                                    amount = 0
                                    pidData = ""
                                    findViewById<EditText>(R.id.npet_mobile).setText("")
                                    findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
                                    findViewById<LinearLayout>(R.id.llbank).visibility = View.GONE
                                    findViewById<EditText>(R.id.npet_uid).requestFocus()
                                    bankSelectionPending = true
                                }
                                alertDilog.show()
                            }
                        } else {
                            // Any non-null Success text counts as a completed transaction. The
                            // dialog asks whether a receipt is wanted.
                            val alertDilog = AwesomeInfoDialog(this@NPAdharpay)
                            alertDilog.setTitle(AppUtils.getDialogTitle())
                            alertDilog.setMessage(rJSON.getString("Success") + "\n DO you want reciept ?")
                            alertDilog.setColoredCircle(R.color.dialogSuccessBackgroundColor)
                            alertDilog.setDialogIconAndColor(R.drawable.ic_success, R.color.white)
                            alertDilog.setCancelable(true)
                            alertDilog.setPositiveButtonText(getString(R.string.dialog_yes_button))
                            alertDilog.setNegativeButtonText(getString(R.string.dialog_no_button))
                            alertDilog.setNegativeButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                            alertDilog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                            alertDilog.setPositiveButtonTextColor(R.color.white)
                            alertDilog.setNegativeButtonTextColor(R.color.white)
                            // Yes fetches the receipt when the reply has a TrnID, then does the
                            // full reset, including both consent boxes. Without TrnID it only
                            // resets.
                            alertDilog.setPositiveButtonClick {
                                if (rJSON.has("TrnID")) {
                                    requestTransactionReceipt(rJSON.getString("TrnID"))
                                }
                                transactionMethod = "5"
                                etamt.setText("")
                                findViewById<View>(R.id.npaepsaddmoney_btn).visibility = View.VISIBLE
                                findViewById<View>(R.id.buttonConfirm).visibility = View.GONE
                                findViewById<EditText>(R.id.npet_uid).setText("")
                                findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
                                bankName = ""
                                bankIin = 0
                                amount = 0
                                pidData = ""
                                // After a success, both consent boxes are cleared, so the next
                                // customer's consent has to be given again.
                                findViewById<AppCompatCheckBox>(R.id.chkAgentConsent).isChecked = false
                                findViewById<AppCompatCheckBox>(R.id.chkCustomerConsent).isChecked = false
                                findViewById<EditText>(R.id.npet_mobile).setText("")
                                findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
                                findViewById<LinearLayout>(R.id.llbank).visibility = View.GONE
                                findViewById<EditText>(R.id.npet_uid).requestFocus()
                                bankSelectionPending = true
                            }
                            // No does the same reset as Yes, consent boxes included, but fetches
                            // no receipt and does not touch transactionMethod.
                            alertDilog.setNegativeButtonClick {
                                etamt.setText("")
                                findViewById<View>(R.id.npaepsaddmoney_btn).visibility = View.VISIBLE
                                findViewById<View>(R.id.buttonConfirm).visibility = View.GONE
                                findViewById<EditText>(R.id.npet_uid).setText("")
                                findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
                                bankName = ""
                                bankIin = 0
                                amount = 0
                                pidData = ""
                                findViewById<AppCompatCheckBox>(R.id.chkAgentConsent).isChecked = false
                                findViewById<AppCompatCheckBox>(R.id.chkCustomerConsent).isChecked = false
                                findViewById<EditText>(R.id.npet_mobile).setText("")
                                findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
                                findViewById<LinearLayout>(R.id.llbank).visibility = View.GONE
                                findViewById<EditText>(R.id.npet_uid).requestFocus()
                                bankSelectionPending = true
                            }
                            alertDilog.show()
                        }
                    } else if (rJSON.has("Error")) {
                        if (rJSON.getString("Error") == "null") {
                        } else {
                            val alertDilog = AwesomeInfoDialog(this@NPAdharpay)
                            alertDilog.setTitle(AppUtils.getDialogTitle())
                            alertDilog.setMessage(rJSON.getString("Error"))
                            alertDilog.setColoredCircle(R.color.dialogErrorBackgroundColor)
                            alertDilog.setDialogIconAndColor(R.drawable.ic_dialog_error, R.color.white)
                            alertDilog.setCancelable(true)
                            alertDilog.setPositiveButtonText(getString(R.string.dialog_ok_button))
                            alertDilog.setPositiveButtonbackgroundColor(R.color.dialogErrorBackgroundColor)
                            alertDilog.setPositiveButtonTextColor(R.color.white)
                            alertDilog.setPositiveButtonClick {
                                etamt.setText("")
                                findViewById<View>(R.id.npaepsaddmoney_btn).visibility = View.VISIBLE
                                findViewById<View>(R.id.buttonConfirm).visibility = View.GONE
                                findViewById<EditText>(R.id.npet_uid).setText("")
                                findViewById<EditText>(R.id.npet_mobile).setText("")
                                findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
                                bankName = ""
                                bankIin = 0
                                amount = 0
                                pidData = ""
                                findViewById<EditText>(R.id.npet_mobile).setText("")
                                findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
                                findViewById<LinearLayout>(R.id.llbank).visibility = View.GONE
                                findViewById<EditText>(R.id.npet_uid).requestFocus()
                                bankSelectionPending = true
                            }
                            alertDilog.show()
                        }
                    } else {
                        // The reply has neither Success nor Error. Its braces are stripped and the
                        // remaining text is shown as an info message. For example, {"Msg":"Done"}
                        // is shown as "Msg":"Done".
                        val Message = response.replace("{", "").replace("}", "")
                        val alertDilog = AwesomeInfoDialog(this@NPAdharpay)
                        alertDilog.setTitle(AppUtils.getDialogTitle())
                        alertDilog.setMessage(Message)
                        alertDilog.setColoredCircle(R.color.dialogInfoBackgroundColor)
                        alertDilog.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                        alertDilog.setCancelable(true)
                        alertDilog.setPositiveButtonText(getString(R.string.dialog_ok_button))
                        alertDilog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                        alertDilog.setPositiveButtonTextColor(R.color.white)
                        alertDilog.setPositiveButtonClick {
                            etamt.setText("")
                            findViewById<View>(R.id.npaepsaddmoney_btn).visibility = View.VISIBLE
                            findViewById<View>(R.id.buttonConfirm).visibility = View.GONE
                            findViewById<EditText>(R.id.npet_uid).setText("")
                            findViewById<EditText>(R.id.npet_mobile).setText("")
                            findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
                            bankName = ""
                            bankIin = 0
                            amount = 0
                            pidData = ""
                            findViewById<EditText>(R.id.npet_mobile).setText("")
                            findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
                            findViewById<LinearLayout>(R.id.llbank).visibility = View.GONE
                            findViewById<EditText>(R.id.npet_uid).requestFocus()
                            bankSelectionPending = true
                        }
                        alertDilog.show()
                    }
                } else {
                    // Non-JSON replies are shown verbatim, followed by the same reset as the error
                    // paths.
                    dismissProgressDialog()
                    val alertDilog = AwesomeInfoDialog(this@NPAdharpay)
                    alertDilog.setTitle(AppUtils.getDialogTitle())
                    alertDilog.setMessage(response)
                    alertDilog.setColoredCircle(R.color.dialogInfoBackgroundColor)
                    alertDilog.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                    alertDilog.setCancelable(true)
                    alertDilog.setPositiveButtonText(getString(R.string.dialog_ok_button))
                    alertDilog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                    alertDilog.setPositiveButtonTextColor(R.color.white)
                    alertDilog.setPositiveButtonClick {
                        etamt.setText("")
                        findViewById<View>(R.id.npaepsaddmoney_btn).visibility = View.VISIBLE
                        findViewById<View>(R.id.buttonConfirm).visibility = View.GONE
                        findViewById<EditText>(R.id.npet_uid).setText("")
                        findViewById<EditText>(R.id.npet_mobile).setText("")
                        findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
                        bankName = ""
                        bankIin = 0
                        amount = 0
                        pidData = ""
                        findViewById<EditText>(R.id.npet_mobile).setText("")
                        findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
                        findViewById<LinearLayout>(R.id.llbank).visibility = View.GONE
                        findViewById<EditText>(R.id.npet_uid).requestFocus()
                        bankSelectionPending = true
                    }
                    alertDilog.show()
                }
            }

            // A transport failure only closes the progress dialog and shows the error detail. The
            // form keeps its state, so the agent can retry from where it stopped.
            override fun onError(error: com.androidnetworking.error.ANError) {
                dismissProgressDialog()
                showMessage(this@NPAdharpay, "Anerror" + error.errorDetail, R.drawable.nperror)
            }
        })
    }

    /**
     * Returns the result message and the service type to the caller with RESULT_OK, then finishes.
     * It is reached from onBackPressed only after the session-close call answers.
     */
    private fun finishWithResult() {
        val returnIntent = Intent()
        returnIntent.putExtra("msg", getResultMessage())
        returnIntent.putExtra("Sertype", AppUtils.getServiceType())
        setResult(RESULT_OK, returnIntent)
        finish()
        super.onBackPressed()
    }

    /**
     * Prints through the system print dialog, using the WebView's own print adapter and default
     * attributes. The job and document are both named "Document".
     */
    private fun printReceipt(view: WebView) {
        var printManager: PrintManager? = null
        var printDocumentAdapter: PrintDocumentAdapter? = null
        // PrintManager needs API 19. createPrintDocumentAdapter(String) needs API 21. Below API 21
        // nothing is printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            printManager = this.getSystemService(Context.PRINT_SERVICE) as PrintManager
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            printDocumentAdapter = view.createPrintDocumentAdapter("Document")
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            printManager!!.print("Document", printDocumentAdapter!!, PrintAttributes.Builder().build())
        }
    }

    /**
     * Builds the receipt as one HTML string, with each argument concatenated in unescaped. A null
     * argument appears as the text "null", because that is how Kotlin string concatenation renders
     * null.
     */
    private fun showReceipt(member: String?, trnId: String?, trnType: String?, trnDate: String?, bankName: String?, mobileNo: String?, aadhaarNo: String?, bankRefNo: String?, status: String?, amount: String?, serviceCharge: String?, totalAmount: String?, avlbalance: String?) {
        val data = "<!DOCTYPE html>" +
                "<html xmlns=\"http://www.w3.org/1999/xhtml\">" +
                "<head><title>AEPS</title>" +
                "<style type=\"text/css\">body {" + "font-family: 'Gill Sans', 'Gill Sans MT', Calibri, 'Trebuchet MS', sans-serif;" + "}" +
                ".auto-style2 {" +
                "text-align: justify;" +
                "}" +
                ".auto-style4 {" +
                "text-align: right;" +
                "height: 2px;" +
                "margin-top: 0px;" +
                "}" +
                "tr {" +
                "border-bottom: 1px solid black;" +
                "border-collapse: collapse;" +
                "}" +
                "\u200b.newStyle1 {" +
                "font-family: Georgia, \"Times New Roman\", Times, serif;" +
                "}" +
                ".newStyle2 {" +
                "border-collapse: collapse;" +
                "}" +
                "</style>" +
                "</head>" +
                "<body >" +
                "<table style=\"width: 500px; margin: 0px auto auto auto; border: none; height: 100px;\">" +
                "<tr>" +
                "<td style=\"border-bottom: none\">" +
                "<table >" +
                "<tr>" +
                "<td class=\"auto-style2\">&nbsp;</td>" +
                "<td class=\"auto-style2\" id=\"baLogo\" style=\"text-align:center;\">" +
                "<img alt=\"logo\" longdesc=\"logo comp\" src=\"file:///android_asset/images/aeps_logo.png\" " +
                "style=\"height:70px;width:auto;\" />" +
                "</td>" +
                "</tr>" +
                "</table>" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td>" +
                "<table " +
                "style=\"width: 100%; padding: 3px 3px 3px 3px; border-top: none;margin-bottom: auto; border-radius: 10px 10px; " +
                "height: 100px; align:center;\">" +
                "<tr>" +
                "<td colspan=\"4\"><hr style=\"height:-12px\"/></td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Member</td>" +
                "<td class=\"auto-style2\">:</td>" +
                "<td id=\"txtMember\" colspan=\"1\">" + member + "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\"><hr style=\"height: -12px\" /></td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Transaction ID</td>" +
                "<td class=\"auto-style2\">:</td>" +
                "<td id=\"txtTrnID\" colspan=\"1\">" + trnId + "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\"><hr style=\"height: -12px\" /></td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Transaction Type</td>" +
                "<td class=\"auto-style2\">:</td>" +
                "<td id=\"txtTrnType\">" + trnType + "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\"><hr style=\"height: -12px\" /></td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Transaction Date</td>" +
                "<td class=\"auto-style2\">:</td>" +
                "<td id=\"txtTrnDate\">" + trnDate + "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\"><hr style=\"height: -12px\" /></td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Bank Name</td>" +
                "<td class=\"auto-style2\">:</td>" +
                "<td id=\"txtBankName\" colspan=\"1\">" + bankName + "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\"><hr style=\"height: -12px\" /></td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Customer No</td>" +
                "<td class=\"auto-style2\">:</td >" +
                "<td id=\"txtMobileNo\" colspan=\"1\">" + mobileNo + "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\"><hr style=\"height: -12px\" /></td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Aadhaar No</td>" +
                "<td class=\"auto-style2\">:</td>" +
                "<td id=\"txtAadhaarNo\" colspan=\"1\">" + aadhaarNo + "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\"><hr style=\"height: -12px\" /></td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Bank Ref No</td>" +
                "<td class=\"auto-style2\">:</td>" +
                "<td id=\"txtBankRefNo\" colspan=\"1\">" + bankRefNo + "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\"><hr style=\"height: -12px\" /></td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Available Balance</td>" +
                "<td class=\"auto-style2\">:</td>" +
                "<td id=\"txtBankRefNo\" colspan=\"1\">" + avlbalance + "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\"><hr style=\"height: -12px\" /></td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Status</td>" +
                "<td class=\"auto-style2\">:</td>" +
                "<td id=\"txtStatus\">" + status + "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\"><hr style=\"height: -12px\" /></td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Amount</td>" +
                "<td class=\"auto-style2\">:</td>" +
                "<td id=\"txtAmount\">" + amount + "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\"><hr style=\"height: -12px\" /></td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Customer Convenience Fees</td>" +
                "<td class=\"auto-style2\">:</td>" +
                "<td id=\"txtSCharge\">" + serviceCharge + "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\"><hr style=\"height: -12px\" /></td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Total amount</td>" +
                "<td class=\"auto-style2\">:</td>" +
                "<td id=\"txtTotalAmount\">" + totalAmount + "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\"><hr style=\"height: -12px\" /></td>" +
                "</tr>" +
                "</table>" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td style=\"text-align: center\" id=\"txtFooter\"><font name=\"Times new Roman\">" +
                " <span class=\"newStyle1\">Thanks for your Business !</span>" +
                " </font></td>" +
                "</tr>" +
                "</table>" +
                "</body>" +
                "</html>"
        // The WebView is never attached to a layout. It exists only to render the HTML for
        // printing.
        val receiptView = WebView(this)
        receiptWebView = receiptView // held until it has printed, so it is not collected while loading
        receiptView.setWebViewClient(object : WebViewClient() {
            // Returning false lets the WebView handle any navigation itself instead of passing it
            // to another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }

            // Printing starts only once the page has finished loading, so the print adapter sees
            // the rendered receipt. The reference is then dropped.
            override fun onPageFinished(view: WebView, url: String) {
                printReceipt(view)
                receiptWebView = null
            }
        })
        receiptView.loadDataWithBaseURL(null, data, "text/HTML", "UTF-8", null)
    }

    /**
     * Encodes the string's UTF-8 bytes. With Base64.DEFAULT the output has line breaks every 76
     * characters and a trailing newline, so "abc" becomes "YWJj\n".
     */
    fun encodeBase64(encodeMe: String): String {
        val stringBytes = encodeMe.toByteArray()
        return Base64.encodeToString(stringBytes, Base64.DEFAULT)
    }

    /**
     * Shows an indeterminate, non-cancelable dialog with a custom layout. The window background is
     * made transparent so that only npprogress_dialog shows. The content view is set after show().
     */
    override fun showProgressDialog(context: Context) {
        try {
            NPpleaseWaitDialog = ProgressDialog(context)
            NPpleaseWaitDialog.show()
            if (NPpleaseWaitDialog.getWindow() != null) {
                NPpleaseWaitDialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            NPpleaseWaitDialog.setContentView(R.layout.npprogress_dialog)
            NPpleaseWaitDialog.setIndeterminate(true)
            // The dialog cannot be cancelled, so it stays until dismissProgressDialog is called from a
            // network callback.
            NPpleaseWaitDialog.setCancelable(false)
            NPpleaseWaitDialog.setCanceledOnTouchOutside(false)
        } catch (e: ClassCastException) {
            e.printStackTrace()
            // A ClassCastException while building the dialog is logged and reported with a generic
            // error message. In that case the dialog may not be showing.
            showMessage(context, context.resources.getString(R.string.nperror_occured), R.drawable.nperror)
        }
    }

    /**
     * NPpleaseWaitDialog is lateinit. Calling this before any showProgressDialog throws
     * UninitializedPropertyAccessException.
     */
    override fun dismissProgressDialog() {
        // isShowing is checked first, so a second dismiss call on the same dialog does nothing.
        if (NPpleaseWaitDialog.isShowing) NPpleaseWaitDialog.dismiss()
    }

    /**
     * Routes RD service results by request code. A RESULT_OK with null data is ignored silently. A
     * non-OK result shows a message chosen by the request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == FINGER_PRINT_CAPTURE_REQUEST) {
                if (data != null) {
                    handlePidData(data)
                }
            } else if (requestCode == FINGER_PRINT_INFO_REQUEST) {
                if (data != null) {
                    handleRdServiceInfo(data)
                }
            }
        } else {
            // A cancelled or failed capture leaves pidData as it was. The agent can press confirm
            // again to redo discovery and capture.
            if (requestCode == FINGER_PRINT_CAPTURE_REQUEST) {
                showMessage(this, "Fingerprint capture failed! , please try again", R.drawable.nperror)
            } else if (requestCode == FINGER_PRINT_INFO_REQUEST) {
                showMessage(this, "Service Discovery Failed! , please try again", R.drawable.nperror)
            } else {
                showMessage(this, "Something went wrong! , please try again", R.drawable.nperror)
            }
        }
    }

    /**
     * The session-close branch has no local fallback. If the server never answers, the screen does
     * not close from this press.
     */
    override fun onBackPressed() {
        // With an active session and a service type set, the session is closed on the server, and
        // the screen stays open until the server answers, then returns the result and closes.
        if (AppUtils.isLoggedIn() && AppUtils.getServiceType() != "") {
            callWebService("<REQTYPE>NPWASC</REQTYPE>", "NPWA_SessionClose", "AppService.asmx", this@NPAdharpay, object : ApiCallback {
                override fun onResult(json: JSONObject) {
                    super.onResult(json)
                    finishWithResult()
                }
            })
        } else {
            // Without a session or service type, the screen closes normally and opens the home
            // page with a slide-from-left transition.
            super.onBackPressed()
            startActivity(Intent(this@NPAdharpay, NPHomePage::class.java))
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
        }
    }

    /**
     * Checks the PID_DATA extra from a capture. An empty value, or one without a zero error code,
     * stops with a message. Otherwise a confirmation dialog is shown, and its OK button builds the
     * request JSON, encodes it and calls submitTransaction.
     */
    private fun handlePidData(data: Intent) {
        val extras = data.extras
        if (extras != null) {
            pidData = extras.getString("PID_DATA", "")
            // A missing PID_DATA extra gives the default "", so a missing extra and an empty one
            // both end here.
            if (pidData == "" || pidData.length == 0) {
                showMessage(this, "Empty data capture , please try again", R.drawable.nperror)
            } else {
                // The text is lowercased, then searched for the exact substring resp errcode="0".
                // For example, <Resp errCode="0" .../> passes, while any other errCode value, or
                // another attribute placed between Resp and errCode, fails.
                if (pidData.lowercase(Locale.ROOT).contains("resp errcode=\"0\"")) {
                    var message = ""
                    try {
                        // The message shows the amount field's current text. The request sends the
                        // parsed amount field, so input such as 12.5 is shown here but sent as the
                        // last parsed value.
                        message = ("Please Confirm Transaction \n                " + "Amount : " + etamt.getText() + "\n                Bank : " + bankName + "\n                 ")
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                        showMessage(this, resources.getString(R.string.nperror_occured), R.drawable.nperror)
                    }
                    // The PID XML is HTML-escaped before it goes into the request JSON. pidData
                    // keeps this escaped form until a result dialog clears it.
                    pidData = TextUtils.htmlEncode(pidData)
                    val alertDilog = AwesomeInfoDialog(this)
                    alertDilog.setTitle(AppUtils.getDialogTitle())
                    alertDilog.setMessage(message)
                    alertDilog.setColoredCircle(R.color.dialogInfoBackgroundColor)
                    alertDilog.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                    alertDilog.setCancelable(true)
                    alertDilog.setPositiveButtonText(getString(R.string.dialog_ok_button))
                    alertDilog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                    alertDilog.setPositiveButtonTextColor(R.color.white)
                    alertDilog.setPositiveButtonClick {
                        // Built when OK is pressed, not at capture time. The Aadhaar and mobile
                        // fields are read at that moment, so edits made after the capture are what
                        // gets sent.
                        val jsonRequestDataObj = JSONObject()
                        try {
                            jsonRequestDataObj.put("SSNID", AppUtils.getSsnId())
                            jsonRequestDataObj.put("ASKEY", AppUtils.getAskey())
                            jsonRequestDataObj.put("Method", transactionMethod)
                            jsonRequestDataObj.put("UID", findViewById<EditText>(R.id.npet_uid).getText())
                            jsonRequestDataObj.put("CNO", findViewById<EditText>(R.id.npet_mobile).getText())
                            // Sends the IIN and name of the last bank picked. If no bank was
                            // picked since the last reset, these are whatever the fields hold at
                            // the time.
                            jsonRequestDataObj.put("BIN", bankIin)
                            jsonRequestDataObj.put("BNM", bankName)
                            jsonRequestDataObj.put("AMT", amount)
                            jsonRequestDataObj.put("TMD", "31")
                            jsonRequestDataObj.put("LAT", AppUtils.getNplatitude())
                            jsonRequestDataObj.put("LNG", AppUtils.getNplongitue())
                            // The PID XML, already HTML-escaped above, with surrounding whitespace
                            // trimmed.
                            jsonRequestDataObj.put("RDCI", pidData.trim())
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // JSON text, then Base64, then the CData form field. transactionMethod is
                        // repeated in the query string.
                        val reqData = jsonRequestDataObj.toString()
                        val cdata = encodeBase64(reqData)
                        val getData = "&Method=$transactionMethod"
                        submitTransaction(getData, cdata)
                    }
                    alertDilog.show()
                } else {
                    showMessage(this, "Capture Failed", R.drawable.nperror)
                }
            }
        }
    }

    /**
     * Checks the discovery reply. NOTREADY or an empty RD_SERVICE_INFO stops with a status
     * message. While bankSelectionPending is set, a good reply only opens the bank section. Once
     * it is cleared, a good reply builds the PID options from DEVICE_INFO and starts the CAPTURE
     * intent.
     */
    private fun handleRdServiceInfo(data: Intent) {
        val extras = data.extras
        if (extras != null) {
            // The default "" makes a missing extra skip the NOTREADY check and fall through to the
            // empty-data message below.
            val rdServiceInfo = extras.getString("RD_SERVICE_INFO", "")
            if (rdServiceInfo != null) {
                if (rdServiceInfo.contains("NOTREADY")) {
                    showMessage(this, getString(R.string.nprdservicestatus), R.drawable.nperror)
                } else {
                    val data = extras.getString("RD_SERVICE_INFO", "")
                    if (data != null && data != "" && data.length != 0) {
                        // the first successful discovery only reveals the bank selection
                        if (bankSelectionPending) {
                            if (findViewById<LinearLayout>(R.id.llbank).visibility == View.GONE) {
                                if (bankList.size > 0) {
                                    findViewById<View>(R.id.npaepsaddmoney_btn).visibility = View.GONE
                                    findViewById<View>(R.id.buttonConfirm).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.llbank).visibility = View.VISIBLE
                                    bankSelectionPending = false
                                }
                            }
                            return
                        }
                        // Targets the same servicePackage as discovery, so capture goes to the app
                        // that was chosen.
                        try {
                            val myintent = Intent()
                            myintent.action = "in.gov.uidai.rdservice.fp.CAPTURE"
                            // implicit intent to ask for fingerprint capture
                            myintent.setPackage(servicePackage) // set the package name
                            var additionalInfo = ""
                            try {
                                // A missing DEVICE_INFO gives "", so CustOpts stays empty.
                                val deviceInfo = extras.getString("DEVICE_INFO", "")
                                if (deviceInfo.contains("<additional_info>")) {
                                    try {
                                        // The offset 17 is the length of "<additional_info>", so
                                        // the text starts just after the opening tag.
                                        additionalInfo = deviceInfo.substring(deviceInfo.indexOf("<additional_info>", 0, false) + 17)
                                        try {
                                            // Cuts the text at the closing tag. For example,
                                            // <additional_info><Param name="a"
                                            // value="b"/></additional_info> yields <Param name="a"
                                            // value="b"/>. Without a closing tag, indexOf gives
                                            // -1, substring throws, and the text keeps everything
                                            // after the opening tag.
                                            additionalInfo = additionalInfo.substring(0, additionalInfo.indexOf("</additional_info>", 0, false))
                                        } catch (ex: Exception) {
                                            ex.printStackTrace()
                                        }
                                    } catch (ex: Exception) {
                                        // Falls back to the whole DEVICE_INFO string if cutting
                                        // after the opening tag fails.
                                        additionalInfo = deviceInfo
                                        ex.printStackTrace()
                                    }
                                }
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                            // The additionalInfo text goes into CustOpts as it is, with no escaping. If
                            // DEVICE_INFO has no additional_info element, CustOpts is empty.
                            val pidOption = ("<PidOptions ver=\"1.0\">" + "<Opts fCount=\"1\" fType=\"2\" iCount=\"0\" iType=\"0\" pCount=\"0\" pType=\"0\"" + " format=\"0\" pidVer=\"2.0\" timeout=\"20000\" otp=\"\" wadh=\"\" posh=\"UNKNOWN\"/>" + "<CustOpts>" + additionalInfo + "</CustOpts>" + "</PidOptions>")
                            // request code to identify in onActivityResult() when received
                            // the captured fingerprint data
                            myintent.putExtra("PID_OPTIONS", pidOption)
                            // The capture result returns to onActivityResult with
                            // FINGER_PRINT_CAPTURE_REQUEST, where handlePidData processes it. A
                            // failure to start is only logged.
                            startActivityForResult(Intent.createChooser(myintent, "Select app for fingerprint capture"),
                                    FINGER_PRINT_CAPTURE_REQUEST)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        showMessage(this, getString(R.string.nprdservicestatusother), R.drawable.nperror)
                    }
                }
            }
        } else {
            // Discovery returned OK but with no extras at all. This is shown as a long toast.
            Toast.makeText(this, "b null ", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Turns the receipt reply into a printed receipt. Receipt data comes only when STCODE is 0 and
     * STMSG is an object. Otherwise STMSG is shown as an error. Any missing key, bad number or
     * null input throws, and the exception is logged with no message to the user.
     */
    private fun handleStatusResponse(rJSON: JSONObject?) {
        try {
            if (rJSON!!.getInt("STCODE") == 0) {
                if (rJSON["STMSG"] is JSONObject) {
                    val jData = rJSON.getJSONObject("STMSG")
                    // The total is computed here rather than read from the reply. For example, AMT
                    // "500" and CCF "10" give 510.0, which Double.toString renders as "510.0".
                    val amount = jData.getString("AMT").toDouble() + jData.getString("CCF").toDouble()
                    val member = jData.getString("FRNM").trim()
                    // The two identifiers are joined as TRNID, then " | ", then ARNO, all in one
                    // receipt cell.
                    val trnId = jData.getString("TRNID").trim() + " | " + jData.getString("ARNO").trim()
                    val trnType = jData.getString("TRNTYP").trim()
                    val trnDate = jData.getString("TRNDATE").trim()
                    val bankName = jData.getString("BKNM").trim()
                    val mobileNumber = jData.getString("CMOBNO").trim()
                    val adharNumber = jData.getString("UIDVID").trim()
                    val bankrefNo = jData.getString("BRNO").trim()
                    val status = jData.getString("STATUS").trim()
                    val txnamount = jData.getString("AMT").trim()
                    val convenienceFee = jData.getString("CCF").trim()
                    val totalammount = java.lang.Double.toString(amount)
                    val avlBalance = jData.getString("ABL").trim()
                    // The receipt shows AMT and CCF exactly as received, trimmed, next to the
                    // computed total.
                    showReceipt(member, trnId, trnType, trnDate, bankName, mobileNumber, adharNumber, bankrefNo, status, txnamount, convenienceFee, totalammount, avlBalance)
                } else {
                    // STCODE 0 with a non-object STMSG is still treated as an error, and its text
                    // is shown.
                    showMessage(this, rJSON.getString("STMSG"), R.drawable.nperror)
                }
            } else {
                showMessage(this, rJSON.getString("STMSG"), R.drawable.nperror)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Requests the stored transaction record for the given id through the shared web service
     * helper. The reply object is handed to handleStatusResponse, which prints the receipt.
     */
    private fun requestTransactionReceipt(tranid: String) {
        // The transaction id is inserted into the request fragment as it is, between the TID tags.
        callWebService("<REQTYPE>NPWAAEPSTRD</REQTYPE><TID>$tranid</TID>", "NPWA_AEPSTrnRecData", "AppService.asmx", this@NPAdharpay, object : ApiCallback {
            override fun onResult(jsonObject: JSONObject) {
                super.onResult(jsonObject)
                handleStatusResponse(jsonObject)
            }
        })
    }
}
