/*
 * Collects a date range, a status and a mobile number, sends them as a tagged request to a web
 * service, and turns the JSON reply into WalletTransaction objects. onCreate wires the views: the
 * spinner is backed by a label-to-id map built from two parallel string arrays, and two date
 * pickers keep the stored date parts and their TextViews in step. The search click builds the
 * request and passes a callback whose onResponse runs handleResponse on the reply. On success
 * handleResponse fills the transactions list, stores it through AppUtils and replaces this screen
 * with NPWalletrptlist; a nonzero status shows the server's message instead.
 */
package com.nornenix

import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.nornenix.adapter.StatusSpinnerAdapter
import com.nornenix.callback.ApiCallback
import com.nornenix.common.AppUtils
import com.nornenix.common.WalletTransaction
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar

class NPWalletReport : MainActivity() {

    /**
     * Hold the from/to text last sent; both start as today's date and are overwritten from the
     * TextViews on each search.
     */
    private lateinit var fromDateText: String
    private lateinit var toDateText: String
    private lateinit var defaultDate: String

    /**
     * Maps each spinner label to the id at the same index in np_statusID; the id, not the label,
     * is what goes into the request.
     */
    private lateinit var statusIdMap: HashMap<String, String>
    private var statusSpinner: Spinner? = null

    /**
     * Parts of the chosen range with months stored 1-based, so January is 1; they seed each picker
     * when it reopens, so it shows the last choice.
     */
    private var fromYear = 0
    private var fromMonth = 0
    private var fromDay = 0
    private var toYear = 0
    private var toMonth = 0
    private var toDay = 0
    /**
     * Set on each search from statusIdMap; null if the selected label has no entry in the map.
     */
    private var selectedStatusId: String? = null

    /**
     * Rows parsed from the reply by handleResponse and handed on through AppUtils.
     */
    private val transactions = ArrayList<WalletTransaction>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_npwallet_report)

        // Color.parseColor throws IllegalArgumentException if the theme color string is not a
        // valid color, and supportActionBar!! needs a theme that provides an action bar.
        val drawable = ColorDrawable(Color.parseColor(AppUtils.getThemeColor()))
        supportActionBar!!.setBackgroundDrawable(drawable)


        val statusOptions = ArrayList<String>()
        statusIdMap = HashMap()

        statusSpinner = findViewById(R.id.wallet_status)
        val fromDateView: TextView = findViewById(R.id.setwalletFromdate)
        val toDateView: TextView = findViewById(R.id.setwalletTodate)
        val searchButton: Button = findViewById(R.id.btn_walletreport)
        val mobileNoEditText: EditText = findViewById(R.id.mobileno)

        val arrayStatus = resources.getStringArray(R.array.np_statusOption)
        val arrayStatusId = resources.getStringArray(R.array.np_statusID)

        // Labels and ids are paired by position, so np_statusID needs at least as many entries as
        // np_statusOption; if a label repeats, the later id wins in the map.
        statusOptions.addAll(listOf(*arrayStatus))
        arrayStatus.forEachIndexed { index, s ->
            statusIdMap[s] = arrayStatusId[index]
        }
        val adapter = StatusSpinnerAdapter(this, R.layout.np_listview_raw, R.id.desc, statusOptions)
        statusSpinner!!.adapter = adapter

        val calendar: Calendar = Calendar.getInstance()
        fromYear = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is 0-based, so adding 1 gives the shown month: a MONTH value of 2 is
        // stored as 3 and displayed as 5/3/year, with no zero padding.
        fromMonth = calendar.get(Calendar.MONTH) + 1
        fromDay = calendar.get(Calendar.DAY_OF_MONTH)

        toYear = fromYear
        toMonth = fromMonth
        toDay = fromDay

        fromDateText = "$fromDay/$fromMonth/$fromYear"
        toDateText = "$toDay/$toMonth/$toYear"
        defaultDate = "$fromDay/$fromMonth/$fromYear"
        fromDateView.text = defaultDate
        toDateView.text = defaultDate

        // The picker reports a 0-based month, which is converted to 1-based before the fields and
        // the from TextView are updated.
        val fdt: DatePickerDialog.OnDateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            fromDay = dayOfMonth
            fromMonth = monthOfYear + 1
            fromYear = year
            fromDateView.text = "$fromDay/$fromMonth/$fromYear"
        }
        fromDateView.setOnClickListener {
            // fromMonth - 1 converts back to the picker's 0-based month so the dialog opens on the
            // stored date.
            DatePickerDialog(this@NPWalletReport, fdt, fromYear, fromMonth - 1, fromDay).show()
        }

        val tdt: DatePickerDialog.OnDateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            toDay = dayOfMonth
            toMonth = monthOfYear + 1
            toYear = year
            toDateView.text = "$toDay/$toMonth/$toYear"
        }
        toDateView.setOnClickListener {
            DatePickerDialog(this@NPWalletReport, tdt, toYear, toMonth - 1, toDay).show()
        }

        searchButton.setOnClickListener {
            // selectedItemPosition is -1 (AdapterView.INVALID_POSITION) when nothing is selected;
            // then an error is set on the spinner's first child view, focus moves to the spinner,
            // and the click ends without a request.
            selectedStatusId = if (statusSpinner!!.selectedItemPosition >= 0) {
                val selectStatus = statusSpinner!!.selectedItem.toString()
                statusIdMap[selectStatus]
            } else {
                val errorText = statusSpinner!!.getChildAt(0) as TextView
                errorText.error = resources.getString(R.string.plsselectstatusoption)
                statusSpinner!!.requestFocus()
                return@setOnClickListener
            }

            assert(selectedStatusId != null)

            // The dates sent are the TextView contents in day/month/year form, which the picker
            // listeners keep equal to the stored parts.
            fromDateText = fromDateView.text.toString()
            toDateText = toDateView.text.toString()
            val mobileNo: String = mobileNoEditText.text.toString()

            // Tags go in the order REQTYPE, FDT, TDT, ST, CMOBNO, and each value is inserted as
            // plain text between its tags.
            val requestString = "<REQTYPE>NPWAEPPWTR</REQTYPE>" +
                    "<FDT>$fromDateText</FDT>" +
                    "<TDT>$toDateText</TDT>" +
                    "<ST>$selectedStatusId</ST>" +
                    "<CMOBNO>$mobileNo</CMOBNO>"
            // The reply arrives through the ApiCallback; onResponse runs the interface's default
            // handling first, then parses the JSON.
            callWebService(requestString, "NPWA_EPPWTransactionRep", "AppService.asmx", this, object : ApiCallback {
                override fun onResponse(jsonObject: JSONObject) {
                    super.onResponse(jsonObject)
                    jsonObject.handleResponse(this@NPWalletReport)
                }
            })
        }
    }

    /**
     * Declared as an extension on JSONObject inside the activity, so this means the reply while
     * transactions, startActivity and finish resolve to the activity. A JSONException from a
     * missing key or a wrong type is caught and only printed, so the user sees no message.
     */
    private fun JSONObject.handleResponse(activity: NPWalletReport) {
        try {
            val statuscode = this.getInt("STCODE")
            if (statuscode == 0) {
                // STMSG holds either a list of transactions or a single one
                val stmsg = this["STMSG"]
                // A JSONArray gives one WalletTransaction per element; anything else is read as a
                // single object, and getJSONObject throws if STMSG is neither.
                if (stmsg is JSONArray) {
                    val transactionArray = this.getJSONArray("STMSG")
                    for (i in 0 until transactionArray.length()) {
                        val transactionObj = transactionArray.getJSONObject(i)
                        val dto = WalletTransaction()

                        // Every listed key is required; getString throws on a missing one, which
                        // ends the whole parse in the catch below.
                        dto.trnId = transactionObj.getString("TRNID")
                        dto.trnDate = transactionObj.getString("TRNDATE")
                        dto.mobileNo = transactionObj.getString("CMOBNO")
                        dto.amount = transactionObj.getString("AMT")
                        dto.branchNo = transactionObj.getString("BRNO")
                        dto.status = transactionObj.getString("STATUS")
                        dto.statusMsg = transactionObj.getString("STATUSMSG")

                        transactions.add(dto)
                    }
                } else {
                    val transactionObj = this.getJSONObject("STMSG")
                    val dto = WalletTransaction()

                    dto.trnId = transactionObj.getString("TRNID")
                    dto.trnDate = transactionObj.getString("TRNDATE")
                    dto.mobileNo = transactionObj.getString("CMOBNO")
                    dto.amount = transactionObj.getString("AMT")
                    dto.branchNo = transactionObj.getString("BRNO")
                    dto.status = transactionObj.getString("STATUS")
                    dto.statusMsg = transactionObj.getString("STATUSMSG")

                    transactions.add(dto)
                }
                // If no rows were added, the screen stays open and no message is shown.
                if (transactions.size > 0) {
                    // The list is stored through AppUtils before NPWalletrptlist starts, and
                    // finish removes this screen so going back from the list does not return here.
                    AppUtils.setWalletTransactions(transactions)
                    val intent = Intent(activity, NPWalletrptlist::class.java)
                    startActivity(intent)
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
                    finish()
                }
            } else {
                // For any nonzero STCODE, STMSG is read as text and shown with the error icon.
                val stmsg = this.getString("STMSG")
                showMessage(activity, stmsg, R.drawable.nperror)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * After the default handling closes this screen, NPHomePage is started explicitly with the
     * reverse slide animation.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this@NPWalletReport, NPHomePage::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
    }
}
