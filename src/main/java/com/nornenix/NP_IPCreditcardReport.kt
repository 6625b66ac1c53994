/*
 * Lets the user pick a date range, a status and a mobile number, then sends them as a tagged
 * request to a web service and turns the JSON reply into CreditCardTransaction objects. onCreate
 * builds a label-to-id map for the status spinner from two parallel string arrays and attaches
 * date pickers that keep the stored day, month and year in step with their TextViews. Pressing
 * search reads those views, builds the request and registers a callback that hands the reply to
 * handleResponse. That method clears and refills the transactions list, stores it through AppUtils
 * and replaces this screen with NPCreditReportList, or shows the server's message when the status
 * code is nonzero.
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
import android.widget.Spinner
import android.widget.TextView
import com.nornenix.adapter.StatusSpinnerAdapter
import com.nornenix.callback.ApiCallback
import com.nornenix.common.AppUtils
import com.nornenix.common.CreditCardTransaction
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar

class NP_IPCreditcardReport : MainActivity() {

    /**
     * Text of the range last sent; it starts as today's date and is refreshed from the TextViews
     * at the start of every search.
     */
    private lateinit var fromDateText: String
    private lateinit var toDateText: String
    private lateinit var defaultDate: String

    /**
     * Spinner label to status id, paired by array index; only the id is sent.
     */
    private lateinit var statusIdMap: HashMap<String, String>
    private var statusSpinner: Spinner? = null

    /**
     * Range parts with 1-based months; the pickers subtract 1 when opening and add 1 when a date
     * is set.
     */
    private var fromYear = 0
    private var fromMonth = 0
    private var fromDay = 0
    private var toYear = 0
    private var toMonth = 0
    private var toDay = 0
    private var selectedStatusId: String? = null

    /**
     * Reused across searches; handleResponse clears it before adding the rows of a successful
     * reply.
     */
    private val transactions = ArrayList<CreditCardTransaction>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_npipcreditcard_report)

        val drawable = ColorDrawable(Color.parseColor(AppUtils.getThemeColor()))
        // supportActionBar!! requires a theme with an action bar, and Color.parseColor throws
        // IllegalArgumentException for a malformed theme color string.
        supportActionBar!!.setBackgroundDrawable(drawable)

        val statusOptions = ArrayList<String>()
        statusIdMap = HashMap()

        statusSpinner = findViewById(R.id.npcredit_status)
        val fromDateView: TextView = findViewById(R.id.setnpcreditFromdate)
        val toDateView: TextView = findViewById(R.id.setnpcreditTodate)
        val searchButton: Button = findViewById(R.id.btn_npcreditreport)
        val mobileNoEditText: EditText = findViewById(R.id.et_creditmobileno)


        // Forces the spinner visible whatever visibility the layout gives it.
        statusSpinner?.visibility = View.VISIBLE

        val arrayStatus = resources.getStringArray(R.array.np_statusOption)
        val arrayStatusId = resources.getStringArray(R.array.np_statusID)

        // np_statusID must have at least as many entries as np_statusOption or the index lookup
        // throws; a repeated label keeps the id of its last occurrence.
        statusOptions.addAll(listOf(*arrayStatus))
        arrayStatus.forEachIndexed { index, s ->
            statusIdMap[s] = arrayStatusId[index]
        }

        val adapter = StatusSpinnerAdapter(this, R.layout.np_listview_raw, R.id.desc, statusOptions)
        statusSpinner!!.adapter = adapter


        val calendar: Calendar = Calendar.getInstance()
        fromYear = calendar.get(Calendar.YEAR)
        // Calendar.MONTH counts from 0, so a value of 11 becomes 12, and the initial text reads
        // day/12/year without zero padding.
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

        // monthOfYear is 0-based and is stored plus 1, so choosing the picker's month 0 stores 1
        // and shows it in the from TextView.
        val fdt: DatePickerDialog.OnDateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            fromDay = dayOfMonth
            fromMonth = monthOfYear + 1
            fromYear = year
            fromDateView.text = "$fromDay/$fromMonth/$fromYear"
        }
        fromDateView.setOnClickListener {
            // The stored month minus 1 matches the picker's 0-based month, so the dialog reopens
            // on the last chosen date.
            DatePickerDialog(this@NP_IPCreditcardReport, fdt, fromYear, fromMonth - 1, fromDay).show()
        }
        // Same conversion for the end of the range, writing to the to fields and the to TextView.
        val tdt: DatePickerDialog.OnDateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            toDay = dayOfMonth
            toMonth = monthOfYear + 1
            toYear = year
            toDateView.text = "$toDay/$toMonth/$toYear"
        }
        toDateView.setOnClickListener {
            DatePickerDialog(this@NP_IPCreditcardReport, tdt, toYear, toMonth - 1, toDay).show()
        }
        searchButton.setOnClickListener {
            // Dates are read before the status check, so they are updated even when the check ends
            // the click early.
            fromDateText = fromDateView.text.toString()
            toDateText = toDateView.text.toString()

            // A position of -1 means no selection; the error text goes on the spinner's first
            // child view, focus moves there, and no request is sent.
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

            val mobileNo: String = mobileNoEditText.text.toString()

            // Tag order here is REQTYPE, FDT, TDT, CMOBNO, ST, with the mobile number placed
            // before the status id.
            val requestString = "<REQTYPE>NPWAIPCCBPTR</REQTYPE>" +
                    "<FDT>$fromDateText</FDT>" +
                    "<TDT>$toDateText</TDT>" +
                    "<CMOBNO>$mobileNo</CMOBNO>" +
                    "<ST>$selectedStatusId</ST>"
            // onResponse runs the ApiCallback default first, then parses the reply with this
            // activity as the target for navigation and messages.
            callWebService(requestString, "NPWA_IPCCBPTransactionRep", "AppService.asmx", this, object : ApiCallback {
                override fun onResponse(jsonObject: JSONObject) {
                    super.onResponse(jsonObject)
                    jsonObject.handleResponse(this@NP_IPCreditcardReport)
                }
            })
        }
    }

    /**
     * An extension on JSONObject declared in the activity, so this is the reply while transactions
     * and the navigation calls belong to the activity. Any exception from a missing key or wrong
     * type is caught and printed, leaving the screen unchanged with no message.
     */
    private fun JSONObject.handleResponse(activity: NP_IPCreditcardReport) {
        try {
            // Runs before STCODE is read, so the progress dialog is closed on the success and
            // error branches alike.
            dismissProgressDialog()
            val statuscode = this.getInt("STCODE")
            if (statuscode == 0) {
                dismissProgressDialog()
                // Clearing first means a repeated search lists only this reply's rows, not those
                // of earlier searches.
                transactions.clear()
                // STMSG holds either a list of transactions or a single one
                val stmsg = this["STMSG"]
                // An array yields one CreditCardTransaction per element; otherwise STMSG is read
                // as one object, and getJSONObject throws if it is neither.
                if (stmsg is JSONArray) {
                    val transactionArray = this.getJSONArray("STMSG")
                    for (i in 0 until transactionArray.length()) {
                        val transactionObj = transactionArray.getJSONObject(i)
                        val dto = CreditCardTransaction()

                        // All ten keys must be present; one missing key makes getString throw and
                        // discards the whole reply in the catch below.
                        dto.trnId = transactionObj.getString("TRNID")
                        dto.trnDate = transactionObj.getString("TRNDATE")
                        dto.mobileNo = transactionObj.getString("CMOBNO")
                        dto.cardNumber = transactionObj.getString("CCN")
                        dto.amount = transactionObj.getString("AMT")
                        dto.ifsc = transactionObj.getString("IFSC")
                        dto.branchNo = transactionObj.getString("BRNO")
                        dto.bankName = transactionObj.getString("BKNM")
                        dto.status = transactionObj.getString("STATUS")
                        dto.statusMsg = transactionObj.getString("STATUSMSG")

                        transactions.add(dto)
                    }
                } else {
                    val transactionObj = this.getJSONObject("STMSG")
                    val dto = CreditCardTransaction()

                    dto.trnId = transactionObj.getString("TRNID")
                    dto.trnDate = transactionObj.getString("TRNDATE")
                    dto.mobileNo = transactionObj.getString("CMOBNO")
                    dto.cardNumber = transactionObj.getString("CCN")
                    dto.amount = transactionObj.getString("AMT")
                    dto.ifsc = transactionObj.getString("IFSC")
                    dto.branchNo = transactionObj.getString("BRNO")
                    dto.bankName = transactionObj.getString("BKNM")
                    dto.status = transactionObj.getString("STATUS")
                    dto.statusMsg = transactionObj.getString("STATUSMSG")

                    transactions.add(dto)
                }
                // An empty array leaves the list empty, so nothing opens and no message appears.
                if (transactions.isNotEmpty()) {
                    dismissProgressDialog()
                    // The list is stored through AppUtils before NPCreditReportList starts; finish
                    // then removes this screen so going back from the list skips it.
                    AppUtils.setCreditCardTransactions(transactions)
                    val intent = Intent(activity, NPCreditReportList::class.java)
                    startActivity(intent)
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
                    finish()
                }
            } else {
                // Any nonzero STCODE is treated as an error, and STMSG is read as text and shown
                // with the error icon.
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
        val intent = Intent(this@NP_IPCreditcardReport, NPHomePage::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
    }
}
