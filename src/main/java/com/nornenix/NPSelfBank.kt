/*
 * Lets an agent register a bank account: it loads a list of banks into an autocomplete field,
 * takes an account number and IFSC code, and posts them as Base64-encoded JSON. onCreate starts
 * sendBankListRequest. Its reply fills bankList and the BankAdapter, then requests the agent's
 * saved banks through BankListResponseHandler, which ends in showBankList. Picking a dropdown item
 * sets bankName and bankId. The submit button checks these and the two text fields, then calls
 * sendAccountRequest. A successful save clears bankName and bankId and reloads the saved list
 * through BankSaveResponseHandler, which also feeds showBankList.
 */
package com.nornenix

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import com.nornenix.adapter.BankAdapter
import com.nornenix.adapters.BankListAdapter
import com.nornenix.data.AgentBank
import com.nornenix.common.AppUtils
import com.nornenix.common.BankInfo
import com.nornenix.callback.ApiCallback
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import com.nornenix.R.layout as LayoutIds
import com.nornenix.R.id as ViewIds
import com.nornenix.R.drawable as DrawableIds
import com.nornenix.R.anim as AnimIds

class NPSelfBank : MainActivity() {

    var bankNameView: AutoCompleteTextView? = null
    var bankAdapter: BankAdapter? = null
    /**
     * Rebuilt from scratch by showBankList on every reply whose STCODE is 0, then handed to the
     * RecyclerView adapter.
     */
    private var agentBanks: ArrayList<AgentBank>? = null
    /**
     * Filled from the Method=101 reply and passed to BankAdapter. Each reply appends to this list
     * rather than replacing it.
     */
    val bankList = ArrayList<BankInfo>()
    /**
     * Stays empty until a dropdown item is clicked, so text typed into the field without picking
     * an item still fails the submit check. It is reset to empty after a successful save.
     */
    var bankName = ""
    var bankId = ""
    /**
     * Sent both as the Method value in the JSON body and as the Method query parameter. Only the
     * value "7" takes the success branch in sendAccountRequest.
     */
    var paymentMethod = "7"

    override fun onBackPressed() {
        // super runs first, then the home page is started with a left-to-right slide.
        super.onBackPressed()
        val intent = Intent(this, NPHomePage::class.java)
        startActivity(intent)
        overridePendingTransition(AnimIds.pull_in_left, AnimIds.push_out_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_npselfbank)

        // The theme colour string must be something Color.parseColor accepts, for example
        // "#3F51B5". The !! throws if the activity has no action bar.
        val colorDrawable = ColorDrawable(Color.parseColor(AppUtils.getThemeColor()))
        supportActionBar!!.setBackgroundDrawable(colorDrawable)

        bankNameView = findViewById<View>(ViewIds.np_edtbankList) as AutoCompleteTextView
        // Bank list request: Method=101 goes in the query and the body is empty.
        val method = "&Method=101"
        sendBankListRequest(method, "")


        bankNameView!!.onItemClickListener = object: AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                // Reads the item at the clicked position from bankAdapter, which is the adapter
                // attached to this view. That adapter only exists once a non-empty bank list has
                // arrived.
                if (bankAdapter!!.count > 0) {
                    val currentItem = bankAdapter!!.getItem(position)!!
                    bankName = currentItem.bankName
                    bankId = currentItem.bankId.toString()
                    // Writes the chosen name back into the field so the visible text matches
                    // bankName.
                    bankNameView!!.setText(bankName)
                }
            }
        }


        val button = findViewById<Button>(ViewIds.btn_npsumbit)


        button.setOnClickListener {
            try{
             // The checks run in order, and the first empty value shows its message and takes
             // focus. For example, with a bank picked but no account number, only "Please Enter
             // Account Number" appears and nothing is sent.
             if(bankName == ""){
                 showMessage(this,"Please Select Bank",DrawableIds.nperror)
                bankNameView!!.requestFocus()

               }else if(bankId == ""){
                 showMessage(this,"Please Select Bank",DrawableIds.nperror)
                 bankNameView!!.requestFocus()
             }else if (findViewById<EditText>(ViewIds.edt_npaccountno).text.toString() == ""){
                 showMessage(this,"Please Enter Account Number",DrawableIds.nperror)
                 findViewById<EditText>(ViewIds.edt_npaccountno).requestFocus()
             }
            else if (findViewById<EditText>(ViewIds.edt_npifsc).text.toString() == ""){
                 showMessage(this,"Please Enter IFSC Code",DrawableIds.nperror)
                 findViewById<EditText>(ViewIds.edt_npifsc).requestFocus()
             }

             else {
                   // The body carries the session values from AppUtils plus BKID, ACNO and IFSC.
                   // If a put fails, the error is printed and encoding continues with the keys
                   // added so far.
                   val jsonRequestDataObj: JSONObject = JSONObject()
                try {
                    jsonRequestDataObj.put("SSNID", AppUtils.getSsnId())
                    jsonRequestDataObj.put("ASKEY", AppUtils.getAskey())
                    jsonRequestDataObj.put("Method", paymentMethod)
                    jsonRequestDataObj.put("BKID", bankId)
                    jsonRequestDataObj.put("ACNO", findViewById<EditText>(ViewIds.edt_npaccountno).text.toString())
                    jsonRequestDataObj.put("IFSC", findViewById<EditText>(ViewIds.edt_npifsc).text.toString())


                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Base64.DEFAULT wraps lines with "\n" and adds a trailing one. For example, "{}"
                // encodes to "e30=\n". The text goes only into the request body, so the session and
                // account stay out of the URL.
                var cdata = encodeBase64(jsonRequestDataObj.toString())

                // The query repeats the method, giving "&Method=7" for the default.
                val Param = "&Method=$paymentMethod"
                this.sendAccountRequest(Param, cdata!!)
            }
            }catch (e:Exception){
                // Any exception thrown while handling the click is printed and the click has no
                // further effect.
                e.printStackTrace()
            }

        }

    }


    private fun sendBankListRequest(param: String, cdata: String) {
        // Shows the progress dialog. Both callbacks dismiss it.
        showProgressDialog(this)
        val request =
            AndroidNetworking.post("https://api.service.example/NPWAPI/AEPS1Service.ashx?$param")

        request.setPriority(Priority.MEDIUM)
        // With an empty cdata, the POST goes out with an empty body and the parameters travel in
        // the URL.
        request.addStringBody(cdata)
        request.build().getAsString(object : StringRequestListener {
            override fun onError(anError: ANError) {
                dismissProgressDialog()
                // On a network or HTTP error, the error object's text is shown and the saved-bank
                // request is not made.
                this@NPSelfBank.showMessage(
                    this@NPSelfBank,
                    anError.toString(),
                    DrawableIds.nperror
                )

            }

            override fun onResponse(response: String) {
                // Only a reply starting with "[" is parsed as a bank array. Any other text is shown
                // to the user as an error message.
                if (response.startsWith("[")) {
                    val jsonArray = JSONArray(response)
                    val length = jsonArray.length()
                    for (i in 0 until length) {
                        val jsonObject = jsonArray.getJSONObject(i)
                        val bankInfo = BankInfo()
                        // Each array element must have a numeric BankID and a string BankName, or
                        // getLong or getString throws JSONException.
                        bankInfo.setBankId(jsonObject.getLong("BankID"))
                        bankInfo.setBankName(jsonObject.getString("BankName"))
                        this@NPSelfBank.bankList.add(bankInfo)
                    }
                    // The adapter is only attached when at least one bank was parsed. Otherwise
                    // the field has no suggestions and no item clicks can happen.
                    if (this@NPSelfBank.bankList.size > 0) {
                        this@NPSelfBank.bankAdapter = BankAdapter(
                            this@NPSelfBank,
                            LayoutIds.np_listview_raw,
                            this@NPSelfBank.bankList
                        )

                        if (bankNameView != null) this@NPSelfBank.bankNameView!!.setAdapter(
                           bankAdapter
                        )
                    }
                }else{
                    showMessage(
                        this@NPSelfBank,
                        response,
                        DrawableIds.nperror
                    )
                }

                // Once the dialog is dismissed, the saved-bank request is made whether the reply
                // was an array or an error text. Its result reaches showBankList through
                // BankListResponseHandler.
                this@NPSelfBank.dismissProgressDialog()
                try {

                    this@NPSelfBank.callWebService("<REQTYPE>NPWAGABL</REQTYPE>", "NPWA_GetAgentBankList", "AppService.asmx", this@NPSelfBank,
                        BankListResponseHandler(this@NPSelfBank))
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
        })
    }


    /**
     * STCODE 0 means success, and STMSG may be an array or a single object. An array of two banks
     * yields three rows: "Select" with id 0 first, then both banks. A single object yields one row
     * and no placeholder. Any other STCODE shows the STMSG string as an error.
     */
    private fun showBankList(response: JSONObject){
        try {
            if (response.getInt("STCODE") == 0) {
                agentBanks = ArrayList<AgentBank>()

                val msg = response.get("STMSG")

                if (msg is JSONArray) {
                    val jsonArray: JSONArray = response.getJSONArray("STMSG")
                    var i = 0
                    do {
                        // The first entry is preceded by a "Select" placeholder
                        if (i == 0) {
                            val placeholder: AgentBank = AgentBank()
                            placeholder.setBankId(0)
                            placeholder.setBankName("Select")
                            agentBanks!!.add(placeholder)
                        }

                        // Each entry needs an integer BKID and a string BKNM.
                        val jsonObject: JSONObject = jsonArray.getJSONObject(i)
                        val bank: AgentBank = AgentBank()
                        val bankId: Int = jsonObject.getInt("BKID")
                        bank.setBankId(bankId)
                        val bankName: String = jsonObject.getString("BKNM")
                        bank.setBankName(bankName)
                        agentBanks!!.add(bank)
                        i++
                    } while (i < jsonArray.length())
                } else if (msg is JSONObject) {
                    val jsonObject: JSONObject = response.getJSONObject("STMSG")
                    val bank: AgentBank = AgentBank()
                    val bankId: Int = jsonObject.getInt("BKID")
                    bank.setBankId(bankId)
                    val bankName: String = jsonObject.getString("BKNM")
                    bank.setBankName(bankName)
                    agentBanks!!.add(bank)
                }

                // agentBanks is always non-null here because it was just assigned. If STMSG was
                // neither an array nor an object, the list is empty and the label is hidden.
                if (agentBanks != null && agentBanks!!.size > 0) {
                    val bankListAdapter: BankListAdapter = BankListAdapter(this, agentBanks!!)
                    // A new layout manager, animator and adapter are set on each call, so the list
                    // shows only the latest reply.
                    findViewById<RecyclerView>(ViewIds.rv_bankList).setLayoutManager(LinearLayoutManager(this))
                    findViewById<RecyclerView>(ViewIds.rv_bankList).setItemAnimator(DefaultItemAnimator())
                    findViewById<RecyclerView>(ViewIds.rv_bankList).setAdapter(bankListAdapter)

                    findViewById<TextView>(ViewIds.txt_bankname).setVisibility(View.VISIBLE)
                } else {
                    findViewById<TextView>(ViewIds.txt_bankname).setVisibility(View.GONE)
                }
            } else {
                showMessage(
                    this,
                    response.getString("STMSG"),
                    DrawableIds.nperror
                )
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }





    private fun sendAccountRequest(param: String, cdata: String) {
        // The dialog is dismissed in onError and in every onResponse branch.
        showProgressDialog(this)
        // Configure HTTP client with 120-second timeouts
        val builder = OkHttpClient().newBuilder()
        builder.connectTimeout(120, TimeUnit.SECONDS)
        builder.readTimeout(120, TimeUnit.SECONDS)
        builder.writeTimeout(120, TimeUnit.SECONDS)
        val client = builder.build()

        // Create request
        val request = AndroidNetworking.post("https://api.service.example/NPWAPI/AEPS1Service.ashx?$param")
        request.setPriority(Priority.MEDIUM)
        // The body is the Base64 text, not raw JSON, and is sent with this content type.
        request.setContentType("application/text")
        request.addStringBody(cdata)
        // A new client is built for each call, so these timeouts apply only to this request.
        request.setOkHttpClient(client)

        // Execute request
        request.build().getAsString(object : StringRequestListener {
            override fun onError(anError: ANError) {
                // Handle error response
                dismissProgressDialog()
                // Shows the error detail, prefixed with "Anerror".
                showMessage(
                   this@NPSelfBank,
                    "Anerror" + anError.errorDetail,
                    DrawableIds.nperror
                )
            }
            override fun onResponse(response: String) {


               // A reply containing "{" is treated as JSON, and any other reply text is shown as
               // an error. A "{" reply that does not parse shows the nperror_occured string and
               // returns.
               if(response.contains("{")){
                   dismissProgressDialog()
                   val jsonObject = try { JSONObject(response) } catch (e: JSONException) {
                       showMessage(this@NPSelfBank, getString(R.string.nperror_occured), DrawableIds.nperror)
                       return
                   }
                   // A JSON reply without a Success key only closes the dialog, with no message.
                   if (jsonObject.has("Success")){
                       // getString turns a JSON null into the text "null", so {"Success":null}
                       // takes the else branch like a failure.
                       if(paymentMethod == "7" && jsonObject.getString("Success") !="null"){
                               paymentMethod = "7"

                               // The inputs are cleared here, and so are bankName and bankId, so
                               // the next account needs a bank picked again.
                               findViewById<EditText>(ViewIds.edt_npifsc).setText("")
                               findViewById<EditText>(ViewIds.edt_npaccountno).setText("")
                               findViewById<AutoCompleteTextView>(ViewIds.np_edtbankList).setText("")
                               bankName = ""
                               bankId = ""

                               try {
                                   // The saved-bank list is reloaded so the new account can
                                   // appear. The reply goes to BankSaveResponseHandler.
                                   this@NPSelfBank.callWebService("<REQTYPE>NPWAGABL</REQTYPE>", "NPWA_GetAgentBankList", "AppService.asmx", this@NPSelfBank, BankSaveResponseHandler(this@NPSelfBank))
                               } catch (e: Exception) {
                                   e.printStackTrace()
                               }


                               showMessage(
                                   this@NPSelfBank,
                                   jsonObject.getString("Success"),
                                   DrawableIds.npsuccess
                               )

                       }else{
                           // When Error is absent, optString gives an empty string, which passes
                           // this check, and the fallback message is shown. For example,
                           // {"Success":null,"Error":"Invalid IFSC"} shows "Invalid IFSC",
                           // {"Success":null} shows nperror_occured, and an Error of JSON null
                           // shows nothing.
                           if(jsonObject.optString("Error") !="null") {
                               showMessage(
                                   this@NPSelfBank,
                                   jsonObject.optString("Error", getString(R.string.nperror_occured)),
                                   DrawableIds.nperror
                               )

                           }
                       }

                   }
               }else{
                   dismissProgressDialog()
                   showMessage(this@NPSelfBank, response, DrawableIds.nperror)
               }
            }
        })
    }






    /**
     * Calls the ApiCallback default first, then passes the reply to showBankList on the activity
     * it holds.
     */
    private class BankListResponseHandler(private val activity: NPSelfBank) : ApiCallback {
        override fun onResponse(jsonObject: JSONObject) {
            super.onResponse(jsonObject)
            activity.showBankList(jsonObject)
        }
    }


    /**
     * Behaves like BankListResponseHandler and is used only for the reload after a successful
     * save.
     */
    private class BankSaveResponseHandler(private val activity: NPSelfBank) : ApiCallback {
        override fun onResponse(jsonObject: JSONObject) {
            super.onResponse(jsonObject)
            activity.showBankList(jsonObject)
        }
    }



    //encode the string as Base64 of its UTF-8 bytes
    fun encodeBase64(encodeMe: String): String? {
        val bytes = encodeMe.toByteArray(Charsets.UTF_8)
        // Base64.encodeToString returns a String, so the !! at the call site passes.
        return Base64.encodeToString(bytes, Base64.DEFAULT)

    }
}
