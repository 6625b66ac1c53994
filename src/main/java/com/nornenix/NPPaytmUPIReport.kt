/*
 * Lets the user pick a date range and a transaction status, sends a Paytm UPI transaction report
 * request, and opens a list screen when records come back. onCreate fills the status spinner and a
 * label-to-ID map, sets both dates to today, and wires date pickers that keep the date fields and
 * their text views in step. The search click reads the text views and the spinner, builds a tagged
 * request string and passes it to callWebService. The callback hands the JSON reply to
 * parseResponse, which fills currentList, passes it to AppUtils.saveTransactions, starts
 * NPUPIPaytm_rptlist and finishes this screen.
 */
package com.nornenix

import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.nornenix.adapter.StatusSpinnerAdapter
import com.nornenix.callback.ApiCallback
import com.nornenix.common.AppUtils
import com.nornenix.common.PaytmUpiTransaction
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONObject

open class NPPaytmUPIReport : MainActivity() {
    /**
     * Date parts are kept with 1-based months, while Calendar and DatePickerDialog use 0-based
     * months, so every hand-off between them adds or subtracts one.
     */
    private var fromYear: Int = 0
    private var fromDay: Int = 0
    private var toDay: Int = 0
    private var toYear: Int = 0
    private var toMonth: Int = 0
    private var fromMonth: Int = 0
    private var statusSpinner: Spinner? = null
    /**
     * Maps each status label to the ID sent in the ST tag; it is filled in onCreate and read on
     * each search.
     */
    private var statusCodes: HashMap<String, String>? = null
    /**
     * The starting value is overwritten by the map lookup on every search before any request is
     * built.
     */
    private var selectedStatusId: String? = "-1"
    private var fromDate: String? = null
    private var toDate: String? = null


    /**
     * Holds the parsed rows of the latest successful reply; it is cleared before each refill, so
     * records never pile up across searches.
     */
    private val currentList = ArrayList<PaytmUpiTransaction>()

    /**
     * Today's date as day/month/year with no zero padding, so the fifth day of March starts
     * "5/3/".
     */
    private var currentDateText: String? = null


    /**
     * Assigned in onCreate and hidden there, since the operator list is not used on this screen.
     */
    lateinit var txtselectopr: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.np_paytmupi_report)
        // supportActionBar!! throws if the theme gives this activity no action bar.
        val colorPrimary = Color.parseColor(AppUtils.getThemeColor())
        val colorDrawable = ColorDrawable(colorPrimary)
        val actionBar = supportActionBar!!
        actionBar.setBackgroundDrawable(colorDrawable)

        statusCodes = HashMap()

        statusSpinner = findViewById<Spinner>(R.id.wallet_status)
        val fromDV = findViewById<TextView>(R.id.setwalletFromdate)
        val toDV = findViewById<TextView>(R.id.setwalletTodate)
        txtselectopr = findViewById<TextView>(R.id.txt_oprlist)
        val searchButton = findViewById<Button>(R.id.btn_walletreport)
        val mobileno = findViewById<EditText>(R.id.mobileno)
        // With the mobile field hidden, CMOBNO is sent with whatever the field holds, normally
        // empty text.
        findViewById<LinearLayout>(R.id.ll_opr).visibility = View.GONE
        mobileno.visibility = View.GONE
        val listtxtstatus: Array<String> =
            resources.getStringArray(R.array.np_statusOption)
        val listidstatus: Array<String> =
            resources.getStringArray(R.array.np_statusID)
        val listOption: MutableList<String?> = ArrayList(listtxtstatus.toList())

        val listtxtsuccessstatus: Array<String> =
            resources.getStringArray(R.array.np_statusttOption)
        val listidsuccessstatus: Array<String> =
            resources.getStringArray(R.array.np_statusttID)
        val listsuccessOption: MutableList<String?> = ArrayList(listtxtsuccessstatus.toList())
        txtselectopr.visibility = View.GONE
        // Labels and IDs are paired by index, so np_statusID must be at least as long as
        // np_statusOption, or the loop throws.
        for (i in listtxtstatus.indices) {
            val k: String = listtxtstatus[i]
            val v: String = listidstatus[i]
            statusCodes!![k] = v
        }

        // The spinner only shows the first array's labels; the second array only adds map entries.
        val adapter =
            StatusSpinnerAdapter(this, R.layout.np_listview_raw, R.id.desc, listOption)
        statusSpinner!!.setAdapter(adapter)

        // The second label/ID pair goes into the same map without replacing, so a label that
        // appears in both arrays keeps the ID of the status shown in the spinner.
        for (i in listtxtsuccessstatus.indices) {
            val k: String = listtxtsuccessstatus[i]
            val v: String = listidsuccessstatus[i]
            statusCodes!!.getOrPut(k) { v }
        }


        //Initialise date picker
        val calendar = Calendar.getInstance()
        fromYear = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is 0-based, so January (0) is stored as 1.
        fromMonth = calendar.get(Calendar.MONTH) + 1
        fromDay = calendar.get(Calendar.DATE)
        toYear = calendar.get(Calendar.YEAR)
        toMonth = calendar.get(Calendar.MONTH) + 1
        toDay = calendar.get(Calendar.DATE)

        // These first values are replaced from the text views when a search runs.
        fromDate = fromDay.toString() + "/" + fromMonth + "/" + fromYear
        toDate = toDay.toString() + "/" + toMonth + "/" + toYear

        currentDateText = "$fromDay/$fromMonth/$fromYear"
        fromDV.text = currentDateText
        toDV.text = currentDateText


        //Show date picker dialog on clicking from date
        fromDV.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The picker is opened on the stored date, with one subtracted from the month, and
                // its 0-based month is turned back to 1-based before the label is redrawn.
                DatePickerDialog(this@NPPaytmUPIReport, { _, year, month, date ->
                    fromDay = date
                    fromMonth = month + 1
                    fromYear = year

                    fromDV.text = "$fromDay/$fromMonth/$fromYear"
                }, fromYear, fromMonth - 1, fromDay).show()
            }
        })

        //Show date picker dialog on clicking to date
        toDV.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                DatePickerDialog(this@NPPaytmUPIReport, { _, year, month, date ->
                    toDay = date
                    toMonth = month + 1
                    toYear = year

                    toDV.text = "$toDay/$toMonth/$toYear"
                }, toYear, toMonth - 1, toDay).show()
            }
        })

        //Submit UPI report request on click
        searchButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // A position below zero means nothing is selected; the error is shown on the
                // spinner's first child, which must be a TextView.
                if (statusSpinner!!.getSelectedItemPosition() < 0) {
                    val tv: TextView =
                        statusSpinner!!.getChildAt(0) as TextView
                    tv.error = resources.getString(R.string.plsselectstatusoption)
                    statusSpinner!!.requestFocus()
                    return
                }
                // The shown label is the key into statusCodes, so the request carries the ID, not
                // the label.
                val status: String = statusSpinner!!.getSelectedItem().toString()
                selectedStatusId = statusCodes!![status]
                // Dates are read from the text views, so the request uses the same unpadded
                // day/month/year form that is shown on screen.
                fromDate = fromDV.text.toString()
                toDate = toDV.text.toString()
                val mobileNumber = mobileno.getText().toString()

                val requestString: String = ("<REQTYPE>" + "NPWAPTUTR" + "</REQTYPE>"
                        + "<FDT>" + fromDate + "</FDT>"
                        + "<TDT>" + toDate + "</TDT>"
                        + "<CMOBNO>" + mobileNumber + "</CMOBNO>"
                        + "<ST>" + selectedStatusId + "</ST>")

                // Only onResponse is overridden; it runs the interface's default first, then
                // parses the reply.
                callWebService(requestString, "NPWA_PayTMUPITransactionRep", "AppService.asmx", this@NPPaytmUPIReport, object :
                    ApiCallback {
                    override fun onResponse(response: JSONObject) {
                        super.onResponse(response)
                        parseResponse(response)
                    }
                })
            }
        })
    }

    /**
     * Always returns null; its real output is currentList and the screen change. STCODE 0 means
     * success; any other code shows STMSG as an error message.
     */
    private fun parseResponse(response: JSONObject): ArrayList<PaytmUpiTransaction?>? {
        try {
            val code = response.getInt("STCODE")
            if (code == 0) {
                currentList.clear()
                // STMSG arrives as an array for several records or as a single object for one;
                // both paths read the same seven keys, and a missing key throws.
                if (response["STMSG"] is JSONArray) {
                    val record = response.getJSONArray("STMSG")
                    val length = record.length()
                    for (i in 0..<length) {
                        val data = record.getJSONObject(i)
                        val trans = PaytmUpiTransaction()
                        trans.setTransactionId(data.getString("TRNID"))
                        trans.setTransactionDate(data.getString("TRNDATE"))
                        trans.setCustomerName(data.getString("CNM"))
                        trans.setCustomerMobile(data.getString("CMOBNO"))
                        trans.setCustomerEmail(data.getString("CEML"))
                        trans.setDisc(data.getString("DISC"))
                        trans.setStatus(data.getString("STATUS"))
                        currentList.add(trans)
                    }
                } else {
                    val record = response.getJSONObject("STMSG")
                    val trans = PaytmUpiTransaction()
                    trans.setTransactionId(record.getString("TRNID"))
                    trans.setTransactionDate(record.getString("TRNDATE"))
                    trans.setCustomerName(record.getString("CNM"))
                    trans.setCustomerMobile(record.getString("CMOBNO"))
                    trans.setCustomerEmail(record.getString("CEML"))
                    trans.setDisc(record.getString("DISC"))
                    trans.setStatus(record.getString("STATUS"))
                    currentList.add(trans)
                }
                // An empty array leaves the list empty, so nothing is saved, no screen opens and
                // no message appears.
                if (currentList.size > 0) {
                    AppUtils.saveTransactions(currentList)
                    val intent = Intent(this, NPUPIPaytm_rptlist::class.java)
                    startActivity(intent)
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
                    // finish removes this screen, so the report form is not left under the list
                    // screen.
                    finish()
                }
            } else {
                showMessage(this, response.getString("STMSG"), R.drawable.nperror)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            showMessage(this, getString(R.string.nperror_occured), R.drawable.nperror)
        }
        return null
    }

    /**
     * Back closes this screen and then opens the home page with a reverse slide.
     */
    public override fun onBackPressed() {
        super.onBackPressed()
        // The home page is started after the default back handling closes this screen.
        val intent = Intent(this, NPHomePage::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
    }
}
