/*
 * Collects a card number, holder name, mobile number and amount, checks them in a fixed order, and
 * pays a card bill through two web-service calls. The first call's reply message is shown in a
 * yes/no dialog together with the entered fields. Yes starts the second call, which clears the
 * form on success. When AppUtils holds no coordinates yet, the screen asks for location
 * permissions and registers itself as a LocationListener, so both calls can send the stored
 * latitude and longitude. Each call reads the fields and the stored coordinates at the moment it
 * runs.
 */
package com.nornenix

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog
import com.nornenix.callback.ApiCallback
import com.nornenix.common.AppUtils
import org.json.JSONObject
import com.nornenix.R.layout as LayoutIds
import com.nornenix.R.id as ViewIds
import com.nornenix.R.drawable as DrawableIds
import com.nornenix.R.string as TextIds
import com.nornenix.R.color as ColorIds
import com.nornenix.R.anim as AnimIds

class NPIPCreditCardActivity : MainActivity(), LocationListener {
    private var submitButton: Button? = null
    var cardNumberInput: EditText? = null
    var mobileInput: EditText? = null
    var nameInput: EditText? = null
    var amountInput: EditText? = null
    /**
     * Set on each requestLocation call from the provider states at that moment.
     */
    private var gpsEnabled = false
    private var networkEnabled = false
    /**
     * When the network provider yields a last known location, requestLocation skips the GPS
     * request.
     */
    private var lastLocation: Location? = null
    private var latitude = 0.0
    private var longitude = 0.0
    private var accuracy = 0.0
    /**
     * Minimum distance in metres between updates, passed to requestLocationUpdates as a Float.
     */
    private val minDistance: Long = 10
    /**
     * Minimum time between updates in milliseconds, so 60000 is one minute.
     */
    private val minTime: Long = 60000
    private var locationManager: LocationManager? = null
    /**
     * Keeps its previous value when the amount field is empty. The empty-field check in the click
     * handler reports that case before this value is read. Text that is not a whole number within
     * Int range gives 0, which the amount check rejects.
     */
    private var amount = 0
    /**
     * Holds the STMSG text from the request step, shown as "Card Info" in the confirmation dialog.
     */
    var message = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_npip_credit_card)
        // Color.parseColor throws IllegalArgumentException if the theme colour string is not in a
        // form it accepts, such as "#RRGGBB".
        val colorCode = Color.parseColor(AppUtils.getThemeColor())
        val colorDrawable = ColorDrawable(colorCode)
        supportActionBar!!.setBackgroundDrawable(colorDrawable)
        submitButton = findViewById<Button>(ViewIds.npcreditsubmit_btn)
        cardNumberInput = findViewById<EditText>(ViewIds.np_etcreditcardno)
        mobileInput = findViewById<EditText>(ViewIds.np_etmobno)
        nameInput = findViewById<EditText>(ViewIds.np_etcredithname)
        amountInput = findViewById<EditText>(ViewIds.np_etamount)
        // Only look up the location when no coordinates are stored yet
        if (AppUtils.getNplatitude().length == 0 && AppUtils.getNplongitue().length == 0) {
            val permissions =
                arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            // checkLocationPermissions returns Any, so the result is cast back to Boolean here.
            if (!(checkLocationPermissions(permissions) as Boolean)) {
                // The result arrives later in onRequestPermissionsResult, which only acts on
                // request code 1.
                ActivityCompat.requestPermissions(this, permissions, 1)
            } else {
                requestLocation()
            }
        }
        submitButton!!.setOnClickListener { view ->
            if (amountInput!!.text.toString().length != 0) {
                amount = amountInput!!.text.toString().toIntOrNull() ?: 0
            }
            if (cardNumberInput!!.text.toString().length == 0) {
                showMessage(
                    this,
                    resources.getString(TextIds.npplsentercradno),
                    DrawableIds.nperror
                )
            } else if (cardNumberInput!!.text.toString().length < 15) {
                showMessage(
                    this,
                    resources.getString(TextIds.npplsentercradnolength),
                    DrawableIds.nperror
                )
            } else if (nameInput!!.text.toString().length != 0) {
                // An empty name and a name of one or two characters get the same message. The
                // mobile and amount checks are only reached once the name has at least three
                // characters.
                if (nameInput!!.text.toString().length < 3) {
                    showMessage(
                        this,
                        resources.getString(TextIds.np_plsentercradholdername),
                        DrawableIds.nperror
                    )
                } else if (mobileInput!!.text.toString().length == 0) {
                    showMessage(
                        this,
                        resources.getString(TextIds.plsentermobileno),
                        DrawableIds.nperror
                    )
                } else if (amountInput!!.text.toString().length == 0) {
                    showMessage(
                        this,
                        resources.getString(TextIds.nppls_amt),
                        DrawableIds.nperror
                    )
                } else if (amount > 0) {
                    // Valid input starts the request step only. The payment is sent only after the
                    // user confirms the dialog.
                    requestPaymentConfirmation()
                } else {
                    showMessage(
                        this,
                        resources.getString(TextIds.np_plsentercrectamnt),
                        DrawableIds.nperror
                    )
                }
            } else {
                showMessage(
                    this,
                    resources.getString(TextIds.np_plsentercradholdername),
                    DrawableIds.nperror
                )
            }
        }
    }

    /**
     * Returns to NPHomePage with the "backpage" extra and finishes this screen. The transition is
     * set after finish so the exit slides out to the right.
     */
    override fun onBackPressed() {
        val intent = Intent(this, NPHomePage::class.java)
        intent.putExtra("backpage", "home")
        startActivity(intent)
        finish()
        overridePendingTransition(AnimIds.pull_in_left, AnimIds.push_out_right)
    }

    private fun submitPayment() {
        val cardNumber = cardNumberInput!!.text.toString()
        val hName = nameInput!!.text.toString()
        val mNumber = mobileInput!!.text.toString()
        // Builds the same tag string as the request step but with a different REQTYPE and method
        // name. User text is HTML-encoded so characters such as < or & cannot break the tags. The
        // coordinates are inserted as stored.
        callWebService(
            "<REQTYPE>NPWAIPCCBP</REQTYPE>" +
                    "<CCN>" + TextUtils.htmlEncode(cardNumber) + "</CCN>" +
                    "<CCNM>" + TextUtils.htmlEncode(hName) + "</CCNM>" +
                    "<CMOBNO>" + TextUtils.htmlEncode(mNumber) + "</CMOBNO>" +
                    "<AMT>" + TextUtils.htmlEncode(amountInput!!.text.toString()) + "</AMT>" +
                    "<LAT>" + AppUtils.getNplatitude() + "</LAT>" +
                    "<LNG>" + AppUtils.getNplongitue() + "</LNG>",
            "NPWA_IPCCBillPayment",
            "AppService.asmx", this, object : ApiCallback {
                override fun onResponse(jsonObject: JSONObject) {
                    super.onResponse(jsonObject)
                    // STCODE 0 means success. getInt throws JSONException if the key is missing.
                    if (jsonObject.getInt("STCODE") == 0) {
                        dismissProgressDialog()
                        showMessage(this@NPIPCreditCardActivity, 
                            jsonObject.getString("STMSG").toString(),
                            DrawableIds.npsuccess
                        )
                        // Clears the form after a successful payment. The amount field keeps its
                        // last parsed value until the next click.
                        cardNumberInput!!.setText("")
                        nameInput!!.setText("")
                        amountInput!!.setText("")
                        mobileInput!!.setText("")
                    } else {
                        dismissProgressDialog()
                        showMessage(this@NPIPCreditCardActivity, 
                            jsonObject.getString("STMSG").toString(),
                            DrawableIds.nperror
                        )
                    }
                }
            })
    }
    
    private fun requestPaymentConfirmation() {
         val cardNumber = cardNumberInput!!.text.toString()
        val hName = nameInput!!.text.toString()
        val mNumber = mobileInput!!.text.toString()
        // First of the two calls. A failure here shows the server's message, and no payment is
        // attempted.
        callWebService(
            "<REQTYPE>NPWAIPCCBR</REQTYPE>" +
                    "<CCN>" + TextUtils.htmlEncode(cardNumber) + "</CCN>" +
                    "<CCNM>" + TextUtils.htmlEncode(hName) + "</CCNM>" +
                    "<CMOBNO>" + TextUtils.htmlEncode(mNumber) + "</CMOBNO>" +
                    "<AMT>" + TextUtils.htmlEncode(amountInput!!.text.toString()) + "</AMT>" +
                    "<LAT>" + AppUtils.getNplatitude() + "</LAT>" +
                    "<LNG>" + AppUtils.getNplongitue() + "</LNG>",
           "NPWA_IPCCBillRequest",
            "AppService.asmx", this, object : ApiCallback {
                override fun onResponse(jsonObject: JSONObject) {
                    super.onResponse(jsonObject)
                    if (jsonObject.getInt("STCODE") == 0) {
                        dismissProgressDialog()
                        // Kept in the field and shown in the dialog below.
                        message = jsonObject.getString("STMSG").toString()
                        // Ask the user to confirm the card details before paying
                        AwesomeInfoDialog(this@NPIPCreditCardActivity)
                            .setTitle(AppUtils.getDialogTitle())
                            .setMessage("Card Info : $message" +
                                        "\nCard No : ${cardNumberInput!!.text}" +
                                        "\nName : ${nameInput!!.text}" +
                                        "\nMobile No : ${mobileInput!!.text}" +
                                        "\nAmount : ${amountInput!!.text}")
                            .setColoredCircle(ColorIds.dialogInfoBackgroundColor)
                            .setDialogIconAndColor(
                                DrawableIds.ic_dialog_info,
                                ColorIds.white
                            )
                            .setCancelable(true)
                            .setPositiveButtonText(getString(TextIds.dialog_yes_button))
                            .setNegativeButtonText(getString(TextIds.dialog_no_button))
                            .setNegativeButtonbackgroundColor(ColorIds.dialogInfoBackgroundColor)
                            .setPositiveButtonbackgroundColor(ColorIds.dialogInfoBackgroundColor)
                            .setPositiveButtonTextColor(ColorIds.white)
                            .setNegativeButtonTextColor(ColorIds.white)
                            .setPositiveButtonClick({
                                // submitPayment reads the fields again when it runs rather than
                                // reusing the values shown in this dialog.
                                submitPayment()
                            })
                            .setNegativeButtonClick({})
                            .show()
                       
                    } else {
                        dismissProgressDialog()
                        showMessage(this@NPIPCreditCardActivity, 
                            jsonObject.getString("STMSG").toString(),
                            DrawableIds.nperror
                        )
                    }
                }
            })
    }

    /**
     * Below Lollipop this returns true without checking. Otherwise it returns false at the first
     * permission not granted, so coarse granted with fine denied gives false.
     */
    private fun checkLocationPermissions(permissions: Array<String>): Any {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (permission in permissions) {
                val result = ContextCompat.checkSelfPermission(this, permission)
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }

    fun showGpsDialog() {
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(this@NPIPCreditCardActivity)
        builder.setTitle("GPS settings")
        builder.setMessage("GPS is not enabled. Do you want to go to settings menu?")
        // Opens the system location settings screen.
        builder.setPositiveButton("Settings"
        ) { dialog, which ->
            startActivity(
                Intent(
                    Settings.ACTION_LOCATION_SOURCE_SETTINGS
                )
            )
        }
        // Cancel only closes the dialog, and no location is requested.
        builder.setNegativeButton("Cancel"
        ) { dialog, which ->
            dialog.cancel()
        }
        builder.show()
    }

    // Tries the network provider first and falls back to GPS when no location was found
    fun requestLocation() {
        try {
            locationManager =
                this.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            gpsEnabled = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
            networkEnabled =
                locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            // With GPS off, only the dialog is shown and no updates are registered, even if the
            // network provider is on.
            if (!gpsEnabled) {
                showGpsDialog()
            } else {
                if (networkEnabled) {
                    // Registers this activity for network updates at most once a minute or every
                    // 10 metres. Updates arrive in onLocationChanged.
                    locationManager!!.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        minTime,
                        minDistance.toFloat(),
                        this
                    )
                    Log.d("Network", "Network")
                    if (locationManager != null) {
                        // Can be null when the provider has no cached fix. In that case the GPS
                        // block below also runs.
                        lastLocation =
                            locationManager!!.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                        if (lastLocation != null) {
                            latitude = lastLocation!!.latitude
                            longitude = lastLocation!!.longitude
                            accuracy = lastLocation!!.accuracy.toDouble()
                            // Stored as text, for example 12.97 becomes "12.97", which is what the
                            // web-service calls later insert.
                            AppUtils.setNplongitue(longitude.toString())
                            AppUtils.setNplatitude(latitude.toString())
                            AppUtils.setAccuracy(accuracy.toString())
                        }
                    }
                }
                if (gpsEnabled) {
                    // Runs only when the network step gave no location, so both providers can end
                    // up registered at once.
                    if (lastLocation == null) {
                        locationManager!!.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            minTime,
                            minDistance.toFloat(),
                            this
                        )
                        Log.d("GPS Enabled", "GPS Enabled")
                        if (locationManager != null) {
                            lastLocation =
                                locationManager!!.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                            if (lastLocation != null) {
                                latitude = lastLocation!!.latitude
                                longitude = lastLocation!!.longitude
                                accuracy = lastLocation!!.accuracy.toDouble()
                                AppUtils.setNplongitue(longitude.toString())
                                AppUtils.setNplatitude(latitude.toString())
                                AppUtils.setAccuracy(accuracy.toString())
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permissions are checked again with checkSelfPermission rather than read from
        // grantResults. Both must be granted before the location is requested.
        if (requestCode == 1 && checkLocationPermissions(permissions) as Boolean) {
            requestLocation()
        }
    }

    /**
     * The updates requested in requestLocation stop with the screen.
     */
    override fun onDestroy() {
        locationManager?.removeUpdates(this)
        super.onDestroy()
    }

    /**
     * Passed to the default handler with no extra work.
     */
    override fun onFlushComplete(requestCode: Int) {
        super.onFlushComplete(requestCode)
    }

    /**
     * Each update from either provider overwrites the stored latitude and longitude.
     */
    override fun onLocationChanged(location: Location) {
        // Accuracy is not updated here. Only requestLocation stores it.
        longitude = location.longitude
        latitude = location.latitude
        AppUtils.setNplatitude(latitude.toString())
        AppUtils.setNplongitue(longitude.toString())
    }

    /**
     * The default LocationListener implementation passes each location in the list to the
     * single-location overload above.
     */
    override fun onLocationChanged(locations: List<Location>) {
        super.onLocationChanged(locations)
    }

    override fun onPointerCaptureChanged(hasCapture: Boolean) {
        super.onPointerCaptureChanged(hasCapture)
    }

    /**
     * Provider changes reach only the default handlers. Turning GPS on here does not re-run
     * requestLocation.
     */
    override fun onProviderDisabled(provider: String) {
        super.onProviderDisabled(provider)
    }

    override fun onProviderEnabled(provider: String) {
        super.onProviderEnabled(provider)
    }

    /**
     * Passed to the default handler, and the status is not used.
     */
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        super.onStatusChanged(provider, status, extras)
    }
}
