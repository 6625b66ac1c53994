/*
 * Gives the app's screens a shared activity base. The overridden setContentView wraps each
 * subclass layout inside a drawer layout, then wires the toolbar's balance, wallet, notification
 * and complaint views. Static helpers and static fields (the progress dialog, the toolbar balance
 * view, the notification badge) let any screen reach the views of whichever activity last set up
 * its content, so setContentView must have run before the toolbar or badge updaters are called.
 * Network helpers first check isNetworkConnected, then either use request classes or post SOAP
 * envelopes built by buildSoapRequest through Volley, with results read back from UserSession's
 * status code and message. The local-database helpers turn DbConstants cursors into lists of
 * beans.
 */
package com.norvalia;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.ContactsContract;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import com.norvalia.HelperLib.DbConstants;
import com.norvalia.HelperLib.SessionManage;
import com.norvalia.common.AppConfig;
import com.norvalia.beans.FirmItem;
import com.norvalia.beans.LastRechargeItem;
import com.norvalia.beans.ListEntry;
import com.norvalia.model.MemberItem;
import com.norvalia.beans.OperatorItem;
import com.norvalia.beans.StateItem;
import com.norvalia.model.UserSession;
import com.norvalia.interfaces.LastRechargeCallback;
import com.norvalia.interfaces.ResponseCallback;
import com.norvalia.requests.BalanceRequest;
import com.norvalia.requests.LastRechargeRequest;
import com.norvalia.requests.MapDeviceId;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.navigation.NavigationView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasePage extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {


	/**
	 * validateMpin sets this to the localized reason for its latest failure. It is not reset on
	 * success, so read it only right after validateMpin returns false.
	 */
	public static String pinErrorMessage="";
    /**
     * Initial Volley timeout in milliseconds, used with one retry and backoff multiplier 1.0.
     * Under Volley's DefaultRetryPolicy the first attempt waits 60000 ms and the retry waits 60000
     * + 60000 × 1.0 = 120000 ms.
     */
    public static int requestTimeout = 60000;
    /**
     * Only assigned in the notification icon's click handler. mapDeviceId works on the
     * SessionManage passed to it instead.
     */
    SessionManage sessionManage;
	/**
	 * Each query helper replaces this with a new DbConstants for the given context before reading,
	 * so it holds whichever helper ran last.
	 */
	protected DbConstants dbHelper;
	/**
	 * Updates the toolbar balance and notifies local receivers of the balance change.
	 */
	public static void broadcastBalanceUpdate(Context context) {
		// Needs toolbarBalanceView, which only setupDrawerAndViews assigns. It must not run before
		// some BasePage has called setContentView.
		updateToolbarBalanceWithRupee();

		// Receivers registered through registerBalanceReceiver for "home_bal_update" get isBal
		// true and isNews false. These flags let a receiver on this shared action tell a balance
		// refresh apart.
		Intent intent = new Intent("home_bal_update");
		intent.putExtra("isBal", true);
		intent.putExtra("isNews", false);
		androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Same as broadcastBalanceUpdate, but shows the balance without the rupee symbol.
	 */
	public static void broadcastBalanceUpdateFromCache(Context context) {
		// Same precondition as broadcastBalanceUpdate: toolbarBalanceView must already be set by
		// setupDrawerAndViews.
		updateToolbarBalance();

		Intent intent = new Intent("home_bal_update");
		intent.putExtra("isBal", true);
		intent.putExtra("isNews", false);
		androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	/**
	 * Eight drawables. loadTxnLabels and getTxnCodes also return eight entries, in the same
	 * positional order.
	 */
	public static int[] getMenuIcons() {
		return new int[]{
				R.drawable.ic_regestration,
				R.drawable.ic_topuptransfer,
				R.drawable.ic_rechargereport,
				R.drawable.ic_voucher,
				R.drawable.ic_lastrecharge,
				R.drawable.ic_debitmoney,
				R.drawable.ic_wallet,
				R.drawable.ic_list_outstanding
		};
	}


	/**
	 * Four drawables, the same length as loadServiceLabels and getServiceCodes.
	 */
	public static int[] getServiceIcons() {
		return new int[]{
				R.drawable.ic_prepaid,
				R.drawable.ic_dthactivation,
				R.drawable.ic_fastag,
				R.drawable.ic_otherutils
		};
	}

	/**
	 * Static, so it points at the badge of the most recently set-up activity.
	 * updateNotificationBadge does nothing while it is still null.
	 */
	static TextView notificationCounterView;

	ImageView notificationImage, walletImage, complainImage, moreImage;
	public static HashMap<String, Integer> labelIds;
	/* Transaction Type Label */
	public static String[] loadTxnLabels(Context context)
	{
		// Each chained assignment also stores the label in an AppGlobals field. Calling this
		// method therefore refreshes those globals from the context's current resources as well as
		// returning the array.
		String [] txnTypeLabels=new String[8];
		txnTypeLabels[0]=AppGlobals.registrationLabel = context.getResources().getString(R.string.txt_Registration);
		txnTypeLabels[1]=AppGlobals.topupLabel = context.getResources().getString(R.string.txt_topup);
		txnTypeLabels[2]=AppGlobals.topupRequestListLabel = context.getResources().getString(R.string.topuprequestlist);
		txnTypeLabels[3]=AppGlobals.voucherLabel = context.getResources().getString(R.string.txt_voucher);
		txnTypeLabels[4]=AppGlobals.voucherSummaryLabel = context.getResources().getString(R.string.txt_vouchersummary);
		txnTypeLabels[5]=AppGlobals.memberDebitLabel = context.getResources().getString(R.string.txt_mdebit);
		txnTypeLabels[6]=AppGlobals.walletTransferLabel = context.getResources().getString(R.string.txt_wallet_transfer);
		txnTypeLabels[7]=AppGlobals.lowBalanceMemberListLabel = context.getResources().getString(R.string.txt_lowbalmemlist);
		return txnTypeLabels;
	}
	/**
	 * Holds the same first seven labels as loadTxnLabels, without the low-balance member list
	 * label. Its length matches the seven codes from getTransactionCodes.
	 */
	public static String[] loadTransactionLabels(Context context) {
		String[] labels = new String[7];
		labels[0] = AppGlobals.registrationLabel = context.getResources().getString(R.string.txt_Registration);
		labels[1] = AppGlobals.topupLabel = context.getResources().getString(R.string.txt_topup);
		labels[2] = AppGlobals.topupRequestListLabel = context.getResources().getString(R.string.topuprequestlist);
		labels[3] = AppGlobals.voucherLabel = context.getResources().getString(R.string.txt_voucher);
		labels[4] = AppGlobals.voucherSummaryLabel = context.getResources().getString(R.string.txt_vouchersummary);
		labels[5] = AppGlobals.memberDebitLabel = context.getResources().getString(R.string.txt_mdebit);
		labels[6] = AppGlobals.walletTransferLabel = context.getResources().getString(R.string.txt_wallet_transfer);
		return labels;
	}


	public static String[] loadServiceLabels(Context context)
	{
		// Like the transaction labels, each service label is also cached in its AppGlobals field.
		String [] serviceLabels=new String[4];
		serviceLabels[0]=AppGlobals.prepaidLabel=context.getResources().getString(R.string.lbl_prepaid);
		serviceLabels[1]=AppGlobals.dthLabel=context.getResources().getString(R.string.lbl_dth);
		serviceLabels[2]=AppGlobals.fastagLabel=context.getResources().getString(R.string.fasttag);
		serviceLabels[3]=AppGlobals.servicesLabel=context.getResources().getString(R.string.services);
		return serviceLabels;
	}
	/**
	 * Assigned in setupDrawerAndViews from this activity's toolbar. Both updaters below write to
	 * it without a null check.
	 */
	static TextView toolbarBalanceView;

	/**
	 * Shows UserSession's balance exactly as stored. The variant below adds a rupee sign in front.
	 */
	public static void updateToolbarBalance() {
		toolbarBalanceView.setText(UserSession.getBalance());
	}
	public static void updateToolbarBalanceWithRupee() {
		toolbarBalanceView.setText("₹" + UserSession.getBalance());
	}

	/**
	 * Eight codes, the same count as loadTxnLabels and getMenuIcons.
	 */
	public static String[] getTxnCodes() {
		return new String[]{"301", "302", "311", "304", "305", "303", "318", "319"};
	}

	/**
	 * Four codes, matching the four service labels and icons.
	 */
	public static String[] getServiceCodes() {
		return new String[]{"401", "402", "438", "466"};
	}

	/**
	 * Seven codes, matching loadTransactionLabels.
	 */
	public static String[] getTransactionCodes() {
		return new String[]{"201", "202", "211", "204", "205", "203", "218"};
	}


	private LinearLayout toolbarLayout;
    public DrawerLayout drawerLayout;

    private WebView printWebView;

	/**
	 * One shared dialog for the whole process. showProgressDialog replaces the reference each
	 * time, so dismissProgressDialog and isProgressDialogShowing only see the most recent one.
	 */
	static ProgressDialog progressDialog;

	/* Loading Balance */
	String balanceMessage;

	/**
	 * Holds the off-screen WebView that showPaymentReceipt builds and loads for printing.
	 */
	WebView receiptWebView;
	/**
	 * Keeps the last receipt HTML that showPaymentReceipt generated.
	 */
	String receiptHtml = "";
    Intent notificationListIntent;

	/**
	 * True only for MEDIA_MOUNTED, so read-only media counts as not mounted. saveLogoImage then
	 * falls back to internal storage.
	 */
	public boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public boolean isBelowMinimumVersion(double appVersion) {

		// True when the app is older than the minimum. For example, appVersion 1.2 with a minimum
		// of "1.5" gives true, and 1.5 gives false. A minimum string that isn't numeric throws
		// NumberFormatException here.
		return !(appVersion >= Double.parseDouble(UserSession.getMinimumVersion()));
	}

	/**
	 * Checks run in order: empty, then exactly four characters, then equality with the stored SMS
	 * pin. For example, "12" gets the digit-count message, and "1234" against a stored "4321" gets
	 * the incorrect-pin message. Length counts characters, so four letters also pass the length
	 * check.
	 */
	public boolean validateMpin(Context context, String mpin) {
		String smsPin = UserSession.getSmsPwd();

		if (mpin.isEmpty()) {
			pinErrorMessage = context.getResources().getString(R.string.plsentersmspin);
			return false;
		} else if (mpin.length() != 4) {
			pinErrorMessage = context.getResources().getString(R.string.plsdigitsmspin);
			return false;
		} else if (!mpin.equals(smsPin)) {
			pinErrorMessage = context.getResources().getString(R.string.pinentercorrect);
			return false;
		}

		return true;
	}

	public void checkAppVersion(Context context, double appVersion) {

		// Both flags are computed up front, and the mandatory check wins. For example, with
		// minimum 2.1 and latest 2.3, app 2.0 gets the blocking dialog, 2.2 gets the optional
		// alert, and 2.3 gets neither.
		boolean isOptional = isUpdateOptional(appVersion);

		boolean isMin = isBelowMinimumVersion(appVersion);

		getPackageName();

		if (isMin) {
			try {
				// The dialog cannot be closed by back or an outside touch. Its single button
				// dismisses it and opens UserSession's update URL with ACTION_VIEW in whatever app
				// handles it. Any failure to build or show the dialog is only printed.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("Please Update Application. It's Mandatory")
						.setTitle(AppConfig.getAppName())
						.setIcon(R.drawable.error)
						.setCancelable(false)
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.dismiss();

								String url = UserSession.getUpdateUrl();
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(url));
								context.startActivity(i);
							}
						});
				builder.create().show();

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (isOptional) {
			// Goes through the shared alert, which also dismisses any showing progress dialog and
			// can be closed with Ok.
			showAlertDialog(context, "Please Update Application", R.drawable.error);
		}
	}

	public boolean isUpdateOptional(double appVersion) {
		// True when the app is older than the latest version. An app below the minimum is handled
		// by the mandatory branch first.
		return !(appVersion >= Double.parseDouble(UserSession.getLatestVersion()));
	}

	public void showPaymentReceipt(final Context context, String tid, String tdate, String sname, String custmob, String status, String amount) {
		// The WebView is never attached to a layout. It only renders the receipt so the print
		// framework can take it once loading ends.
		receiptWebView = new WebView(context);
		receiptWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Returning false lets the WebView load any navigation itself instead of handing
				// it to another app.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Printing waits for onPageFinished so the print adapter is made from the fully
				// rendered receipt.
				BasePage.this.printWebContent(context, view);
				printWebView = null;
			}
		});
		Calendar mCurrentDate = Calendar.getInstance();
		// The footer time is read in the Asia/Calcutta zone whatever the device zone is. MONTH is
		// zero-based, hence the +1.
		mCurrentDate.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
		int year = mCurrentDate.get(Calendar.YEAR);
		int month = mCurrentDate.get(Calendar.MONTH) + 1;
		int day = mCurrentDate.get(Calendar.DAY_OF_MONTH);
		int hr = mCurrentDate.get(Calendar.HOUR_OF_DAY);
		int min = mCurrentDate.get(Calendar.MINUTE);
		int sec = mCurrentDate.get(Calendar.SECOND);
		// The parts are not zero-padded. Day 5, month 3 at 09:05:07 renders as "5/3/" plus the
		// year, then three spaces, then "9:5:7", after the firm name and " at ".
		String fdate = "" + UserSession.getFirmName() + " at " + day + "/" + month + "/" + year + "   " + hr + ":" + min + ":" + sec + "";

		String receipt;
		// Every caller value and the footer pass through htmlText before being inserted.
		// Characters such as < or & in a transaction id or status therefore show as text instead
		// of changing the markup. The logo is read from the app's assets folder.
		receipt = "<!DOCTYPE html><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title></title><style type=\"text/css\" media=\"print\">\n" +
				"        @page {\n" +
				"            size: auto; /* auto is the initial value */\n" +
				"            margin: 0mm; /* this affects the margin in the printer settings */\n" +
				"        }\n" +
				"\n" +
				"        html {\n" +
				"            background-color: #FFFFFF;\n" +
				"            margin: 0px; /* this affects the margin on the html before sending to printer */\n" +
				"        }\n" +
				"    </style>\n" +
				"    <style type=\"text/css\">\n" +
				"        .auto-style2 {\n" +
				"            text-align: justify;\n" +
				"        }\n" +
				"\n" +
				"        .auto-style4 {\n" +
				"            text-align: right;\n" +
				"            height: 2px;\n" +
				"            margin-top: 0px;\n" +
				"        }\n" +
				"\n" +
				"        tr {\n" +
				"            border-bottom: 1px solid black;\n" +
				"            border-collapse: collapse;\n" +
				"        }\n" +
				"\n" +
				"        \u200b.newStyle1 {\n" +
				"            font-family: Georgia, \"Times New Roman\", Times, serif;\n" +
				"        }\n" +
				"\n" +
				"        .newStyle2 {\n" +
				"            border-collapse: collapse;\n" +
				"        }\n" +
				"    </style>\n" +
				"</head>\n" +
				"<body onload=\"gotoHtml()\">\n" +
				"    <table style=\"width: auto; margin: 0px auto auto auto; border: none; height: 100%;\">\n" +
				"        <tr style=\"border: none;\">\n" +
				"            <td class=\"auto-style2\" style=\"text-align:center;\">\n" +
				"                <img alt=\"logo\" longdesc=\"logo comp\" src=\"file:///android_asset/images/icon.png\" style=\"width:100px; height:34px;\" />\n" +
				"            </td>\n" +
				"        </tr>\n" +
				"        <tr style=\"border: none;\">\n" +
				"            <td class=\"auto-style2\" style=\"text-align:center;\">\n" +
				"                <h5 class=\"auto-style4\" style=\"text-align:center;\"></h5>\n" +
				"                <div style=\"height: 15px; width:100%;\">\n" +
				"                    <h4 class=\"auto-style4\" style=\"text-align:center;\">\n" +
				"                        <b><font color=\"blue\"><i>PAYMENT RECEIPT</i> </font></b>\n" +
				"                    </h4>\n" +
				"                </div>\n" +
				"            </td>\n" +
				"        </tr>\n" +
				"        <tr>\n" +
				"            <td>\n" +
				"                <table style=\"width: 250px; padding: 3px 3px 3px 3px; border-top: none; border: 1px solid black; margin-bottom: auto; border-radius: 10px 10px; align:center;\">\n" +
				"                    <tr style=\"border: none;padding:0px;\">\n" +
				"                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Txn No.</td>\n" +
				"                        <td class=\"auto-style2\">:</td>\n" +
				"                        <td id=\"txtTID\" colspan=\"2\" style=\"font-size: 14px;\">" + htmlText(tid) + "</td>\n" +
				"                    </tr>\n" +
				"                    <tr style=\"border: 0px;\">\n" +
				"                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Txn Date</td>\n" +
				"                        <td class=\"auto-style2\">:</td>\n" +
				"                        <td id=\"txtTxDate\" style=\"font-size: 14px;\">" + htmlText(tdate) + "</td>\n" +
				"                    </tr>\n" +
				"                    <tr style=\"border: none;padding:0px;\">\n" +
				"                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Service</td>\n" +
				"                        <td class=\"auto-style2\">:</td>\n" +
				"                        <td id=\"txtSN\" style=\"font-size: 14px;\">" + htmlText(sname) + "</td>\n" +
				"                    </tr>\n" +
				"                    <tr style=\"border: 0px;\">\n" +
				"                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Cust ID/No </td>\n" +
				"                        <td class=\"auto-style2\">:</td>\n" +
				"                        <td id=\"txtCustMob\" style=\"font-size: 14px;\">" + htmlText(custmob) + "</td>\n" +
				"                    </tr>\n" +
				"                    <tr style=\"border: 0px;\">\n" +
				"                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Status</td>\n" +
				"                        <td class=\"auto-style2\">:</td>\n" +
				"                        <td id=\"txtStatus\" style=\"font-size: 14px;\">" + htmlText(status) + "</td>\n" +
				"                    </tr>\n" +
				"                    <tr style=\"border: 0px;\">\n" +
				"                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Amount</td>\n" +
				"                        <td class=\"auto-style2\">:</td>\n" +
				"                        <td id=\"txtAmt\" style=\"font-size: 14px;\">" + htmlText(amount) + "</td>\n" +
				"                    </tr>\n" +
				"                </table>\n" +
				"            </td>\n" +
				"        </tr>\n" +
				"        <tr>\n" +
				"            <td style=\"text-align: center\" id=\"txtFooter\">\n" +
				"                <font name=\"Times new Roman\"> <span class=\"newStyle1\"></span> " + htmlText(fdate) + "</font>\n" +
				"            </td>\n" +
				"        </tr>\n" +
				"    </table>\n" +
				"</body>\n" +
				"</html>";
		receiptHtml = receipt;
		// The null base URL makes the WebView use its default base. The receipt only references
		// the asset image through an absolute file URL.
		receiptWebView.loadDataWithBaseURL(null, receiptHtml, "text/HTML", "UTF-8", null);


	}

	private static String htmlText(String value) {
		// String.valueOf turns a null argument into the text "null" rather than throwing.
		// htmlEncode then escapes the markup characters.
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	public ArrayList<OperatorItem> getOperatorServices(Context mContext) {
		dbHelper = new DbConstants(mContext);
		// Asks DbConstants for operators matching the type list "1,2,3" in the operator table.
		Cursor cur = dbHelper.getOperatorsByType(DbConstants.OPERATOR_TABLE, "1,2,3");
		ArrayList<OperatorItem> service_list = new ArrayList<>();

		/* check Cursor has record*/
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			// Makes sure the synthetic "All Services" entry, with image 0 and empty ids, is added
			// exactly once at index 0, and only when there is at least one row. An empty table
			// yields an empty list.
			boolean atFirst = true;
			do {
				/* fetch Value From Cursor*/
				if (atFirst) {
					atFirst = false;
					/* Add All in List */
					OperatorItem allItem = new OperatorItem();
					allItem.setImage(0);
					allItem.setServiceName("All Services");
					allItem.setSmsCode("");
					allItem.setOperatorId("");
					allItem.setServiceId("");
					service_list.add(allItem);
				}

				String oprid = cur.getString(cur.getColumnIndex("OperatorID"));
				String service = cur.getString(cur.getColumnIndex("ServiceName"));
				String smscode = cur.getString(cur.getColumnIndex("SMSCode"));
				String serviceid = cur.getString(cur.getColumnIndex("ServiceID"));
				OperatorItem operator = new OperatorItem();
				// Every real operator gets the same placeholder image. Only the "All Services"
				// entry uses 0.
				operator.setImage(R.drawable.imagenotavailable);
				operator.setServiceName(service);
				operator.setSmsCode(smscode);
				operator.setOperatorId(oprid);
				operator.setServiceId(serviceid);
				service_list.add(operator);

			} while (cur.moveToNext());
		}
		if (cur != null) cur.close();
		return service_list;
	}

	/**
	 * Reads the picked contact's phone number and keeps only its digits. Every run of digits is
	 * concatenated, then only the last ten are kept.
	 */
	public String getContactNumber(Intent data) {
		Uri contactData = data.getData();
		Pattern pattern = Pattern.compile("\\d+");

		String[] projections = {ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Data.PHOTO_THUMBNAIL_URI};
		Cursor c = getContentResolver().query(contactData, projections, null, null, null);
		// The picked Uri has to resolve to at least one row, since the columns are read straight
		// after moveToFirst.
		c.moveToFirst();

		int nameIndex = c.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
		int phoneNumberIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);


		c.getString(nameIndex);

		String number = c.getString(phoneNumberIndex);

		String resultnumber = "";
		// A null number leaves the result empty. Otherwise "+12 34567-89012" gives the digits
		// "123456789012".
		if (number != null) {
			Matcher matcher = pattern.matcher(number);
			while (matcher.find()) {
				resultnumber = resultnumber + matcher.group(0);
			}
		}

		// Anything longer than ten digits keeps its last ten, so "123456789012" becomes
		// "3456789012". Ten digits or fewer are returned whole.
		if (resultnumber.length() > 10) {
			resultnumber = resultnumber.substring(resultnumber.length() - 10, resultnumber.length());
		}

		// finally, close the cursor
		c.close();
		return resultnumber;
	}

	/**
	 * The Uri must have a scheme, because scheme.equals is called on it directly.
	 */
	public String getFileNameFromUri(Uri uri, Context context) {
		String fileName = null;
		String scheme = uri.getScheme();

		// Content Uris use the provider's DISPLAY_NAME column. Other schemes, or a provider that
		// returns no row, fall through to the path fallback.
		if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
			Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
					fileName = cursor.getString(columnIndex);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		if (fileName == null) {
			// Fallback: use the last path segment of the URI
			fileName = uri.getPath();
			int cut = fileName.lastIndexOf('/');
			if (cut != -1) {
				fileName = fileName.substring(cut + 1);
			}
		}

		return fileName;
	}

	public ArrayList<OperatorItem> getServiceList(Context context, boolean showAll) {
		dbHelper = new DbConstants(context);
		// Selects operator rows whose UBServices column equals "1".
		Cursor cursor = dbHelper.getRowsWhere(DbConstants.OPERATOR_TABLE, "UBServices", "1");
		ArrayList<OperatorItem> serviceList = new ArrayList<>();

		// The optional "All" entry, with SMS code "0", is only added at index 0 when at least one
		// row exists. With no rows the list stays empty even if showAll is true.
		if (cursor != null && cursor.getCount() > 0) {

			// Add "All" option at index 0 if requested
			if (showAll) {
				OperatorItem allItem = new OperatorItem();
				allItem.setServiceName("All");
				allItem.setSmsCode("0");
				serviceList.add(allItem);
			}

			cursor.moveToFirst();
			do {
				String serviceId = cursor.getString(cursor.getColumnIndex("ServiceID"));
				String serviceName = cursor.getString(cursor.getColumnIndex("ServiceName"));
				String smsCode = cursor.getString(cursor.getColumnIndex("SMSCode"));

				OperatorItem service = new OperatorItem();
				service.setServiceId(serviceId);
				service.setServiceName(serviceName);
				service.setSmsCode(smsCode);
				service.setServiceMode(cursor.getString(cursor.getColumnIndex("ServiceMode")));
				service.setUbServices(cursor.getInt(cursor.getColumnIndex("UBServices")));

				serviceList.add(service);
			} while (cursor.moveToNext());
		}
		if (cursor != null) cursor.close();

		return serviceList;
	}

	/**
	 * Scans every network the ConnectivityManager reports and returns true at the first one in the
	 * CONNECTED state, logging each state it checks. No manager or no networks means false.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
			if (networkInfos != null) {
				for (NetworkInfo info : networkInfos) {
					Log.i("Class", info.getState().toString());
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public void fetchLastRecharge(Context context) {
		try {
			if (isNetworkConnected(context)) {

				// The callback runs after the request class has stored its status in UserSession.
				// "0" opens LastRechargeDialog through the context's fragment manager, so the
				// context must be an Activity. The field names are passed in the same fixed order
				// the complaint icon handler uses.
				LastRechargeRequest lastRechargeRequest = new LastRechargeRequest(context, new LastRechargeCallback() {
					@Override
					public void onResult(ArrayList<LastRechargeItem> items) {
						if (UserSession.getStatusCode().equals("0")) {

							FragmentManager fm = ((Activity) context).getFragmentManager();
							LastRechargeDialog dialogFragment = new LastRechargeDialog();
							dialogFragment.setCancelable(false);
							dialogFragment.show(fm, "dialog");

						} else {
							showAlertDialog(context, UserSession.getStatusMessage(), R.drawable.error);
						}

					}
				}, "TRNNO", "SERNAME", "CUSTNO", "AMT", "STATUS", "TRNDATE", "OPRID", "STATUSMSG", "SERID", "SERTYPE");

				lastRechargeRequest.sendRequest("GetLastRecharge");


			} else {

				// Without a network the user gets the check-internet alert instead of a request.
				showAlertDialog(context, getResources().getString(R.string.checkinternet), R.drawable.error);
			}
		} catch (Exception ex) {
			// Any exception is logged to Crashlytics and then rethrown as a bare RuntimeException
			// without the original as its cause. Callers see only a generic failure.
			ex.printStackTrace();
			Crashlytics.logException(ex);
			throw new RuntimeException();
		}


	}
	/**
	 * Called from the overridden setContentView after basexml is inflated and set. drawerLayout
	 * and the toolbar views must already be in the window when this runs.
	 */
	protected void setupDrawerAndViews()
	{
		getResources().getString(R.string.home_page);
		getResources().getString(R.string.trnstatus);
		getResources().getString(R.string.balance);
		getResources().getString(R.string.contactus);
		getResources().getString(R.string.btn_logout);
		getResources().getString(R.string.syncuser);
		getResources().getString(R.string.comingsoon);
		getResources().getString(R.string.notification_txt);

		UserSession.getNotificationCount();
		// Gives subclasses a helper bound to this activity before any of their own queries.
		this.dbHelper = new DbConstants(this);
		ListView mainSubItemList = (ListView) findViewById(R.id.drawer_list);

		NavigationView navigationView = (NavigationView) findViewById(R.id.navigationView);

		notificationImage = (ImageView) findViewById(R.id.notification_img);
		notificationCounterView = (TextView) findViewById(R.id.notification_counter);
		walletImage = (ImageView) findViewById(R.id.img_wallet);
		complainImage = (ImageView) findViewById(R.id.complain_img);
		this.toolbarLayout = (LinearLayout) findViewById(R.id.toolbar);

		moreImage = (ImageView) findViewById(R.id.more);
		// The balance view is looked up inside the toolbar and stored in a static field. This lets
		// the static balance updaters reach this activity's toolbar.
		toolbarBalanceView = (TextView) this.toolbarLayout.findViewById(R.id.toolbar_bal);

        // A setting is parsed only when non-empty, so an empty string leaves the AppGlobals value
        // as it was. A non-numeric value throws NumberFormatException out of setContentView.
        if (!UserSession.getFirstNumericSetting().isEmpty()) {
            AppGlobals.firstNumericSetting = Integer.parseInt(UserSession.getFirstNumericSetting());
        }
        if (!UserSession.getSecondNumericSetting().isEmpty()) {
            AppGlobals.secondNumericSetting = Integer.parseInt(UserSession.getSecondNumericSetting());
        }
        // The drawer is locked closed, so a swipe won't open it.
        this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Subclasses override shouldShowToolbar to hide the toolbar. The listeners below are wired
        // either way.
        if (shouldShowToolbar()){
            this.toolbarLayout.setVisibility(View.VISIBLE);
        }else{
            this.toolbarLayout.setVisibility(View.GONE);
        }

        moreImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                Toast.makeText(BasePage.this,"coming soon",Toast.LENGTH_SHORT).show();
            }
        });

		// The wallet icon refreshes the balance over the network. fetchBalance then broadcasts it
		// and shows it in an alert.
		walletImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				fetchBalance();
			}
		});
		notificationImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// The activity is resolved by an implicit action built from the package name plus
				// ".NotificationList".
				notificationListIntent = new Intent(getPackageName() + ".NotificationList");

				startActivity(notificationListIntent);
				overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

				notificationCounterView.setVisibility(View.GONE);

				// The count is cleared both in UserSession and in SessionManage before the badge
				// refresh. updateNotificationBadge reads SessionManage, so clearing it first is
				// what keeps the badge hidden.
				UserSession.setNotificationCount(0);
				sessionManage = new SessionManage(BasePage.this);
				sessionManage.setNotificationCount(0);
				BasePage.refreshNotificationCounter(BasePage.this);

			}
		});
		// Shows the badge with the stored count when the screen first appears.
		updateNotificationBadge(this);

		complainImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {


				try {
					if (isNetworkConnected(BasePage.this)) {
						// Same last-recharge request as fetchLastRecharge. On status "0" it opens
						// the ".LastRecharge" activity with backpage "hompage" instead of a
						// dialog, and exceptions here are only logged, not rethrown.
						LastRechargeRequest lastRechargeRequest = new LastRechargeRequest(BasePage.this, new LastRechargeCallback() {
							@Override
							public void onResult(ArrayList<LastRechargeItem> items) {
								if (UserSession.getStatusCode().equals("0")) {
									Intent intentLastRecharge = new Intent(getPackageName() + ".LastRecharge");
									intentLastRecharge.putExtra("backpage", "hompage");
									startActivity(intentLastRecharge);
									overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
								} else {
									showAlertDialog(BasePage.this, UserSession.getStatusMessage(), R.drawable.error);
								}

							}
						}, "TRNNO", "SERNAME", "CUSTNO", "AMT", "STATUS", "TRNDATE", "OPRID", "STATUSMSG", "SERID", "SERTYPE");
						lastRechargeRequest.sendRequest("GetLastRecharge");
					} else {
						showAlertDialog(BasePage.this, getResources().getString(R.string.checkinternet), R.drawable.error);
					}
				} catch (Exception ex) {
					// Log exception
					ex.printStackTrace();
					Crashlytics.logException(ex);
				}

			}
		});

		// set balance
		toolbarBalanceView.setText("₹"+UserSession.getBalance());
	}

	public void fetchServiceLogo(Context context, String sid, String imageName,String requestTag) {
		try {
			// The mobile number and SMS pin are trimmed. The whole request is URL-encoded later by
			// buildSoapRequest, so it rides inside the envelope as text.
			String requestXml = "<MRREQ>" +
					"<REQTYPE>GSLOGO</REQTYPE>" +
					"<MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO>" +
					"<SMSPWD>" + UserSession.getSmsPwd().trim() + "</SMSPWD>" +
					"<SID>" + sid + "</SID>" +
					"</MRREQ>";

			String soapRequest;
			soapRequest = buildSoapRequest(requestXml, "GetServiceLogo");


			String URL = AppConfig.getBaseUrl() + "service.asmx";
			com.android.volley.Request<String> strReq = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
				@Override
				public void onResponse(String response)
				{

					// An empty reply returns without touching UserSession's status, leaving the
					// previous code in place.
					if (response == null || response.isEmpty())
						return;

					try {
						// The SOAP reply wraps a JSON object, which is cut out from the first '{'
						// to the last '}'. If the reply has no brace, indexOf gives -1 and
						// substring throws, which the generic catch below logs.
						int first = response.indexOf("{");
						int last = response.lastIndexOf("}");
						String jsonResponse = response.substring(first, last + 1);
						JSONObject json = new JSONObject(jsonResponse);
						Log.d("jsonObject  group2", "" + json);
						JSONObject jsonObj = json.getJSONObject("MRRESP");
						// The status code is saved before branching so other code can read the
						// outcome from UserSession.
						String stcode = jsonObj.getString("STCODE");
						/* Set Status Code */
						UserSession.setStatusCode(stcode);

						if (stcode.equals("0")) {
							JSONObject msgObj = jsonObj.getJSONObject("STMSG");

							String logoStr = msgObj.getString("LOGO");

							// When imageName is "0" the file is named after sid; any other imageName names it.
							// For example sid "12" with imageName "0" gives "12.jpg".
							if (imageName.equals("0")) {
								saveLogoImage(logoStr, sid + ".jpg", ".jpg");
							}else{
								saveLogoImage(logoStr, imageName + ".jpg", ".jpg");
							}
						} else {
							/* Set Status Message */
							UserSession.setStatusMessage(jsonObj.getString("STMSG"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Crashlytics.logException(e);
					}catch (Exception ex) {
						Crashlytics.logException(ex);
						ex.printStackTrace();
					}


				}
			}, new com.android.volley.Response.ErrorListener() {
				// Errors are only logged, under the caller's requestTag and to Crashlytics. The
				// user sees nothing.
				@Override
				public void onErrorResponse(VolleyError error) {
					VolleyLog.d(requestTag, "Error: " + error.getMessage());
					Crashlytics.logException(error);
				}
			}) {
				@Override
				public byte[] getBody() {
					// Overriding the body sends the SOAP envelope as raw bytes instead of Volley's
					// form parameters. On Android, getBytes uses UTF-8.
					return soapRequest.getBytes();
				}

				@Override
				public String getBodyContentType() {
					// This is the SOAP 1.2 content type, matching the 2003/05 envelope namespace
					// that buildSoapRequest writes.
					return "application/soap+xml";
				}
			};

			// One retry. The retry waits 120000 ms under Volley's backoff with multiplier 1.0.
			strReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(requestTimeout, 1, 1.0F));
			// Adding request to request queue
			AppController.getInstance().addToRequestQueue(strReq, "ImgDwnld_Req");
		} catch (Exception ex) {
			ex.printStackTrace();
			Crashlytics.logException(ex);
		}

	}

	/**
	 * The logo goes to DCIM/<app name>/ when external storage is mounted, and under the app's files
	 * directory otherwise. A file with the same name is replaced.
	 */
	public File saveLogoImage(String encBitmap, String filename, String ext) throws IOException {
		// A malformed string makes Base64.decode throw IllegalArgumentException. Bytes that are
		// not an image make BitmapFactory return null, and compress below then throws. Either way
		// the exception leaves this method and is caught in fetchServiceLogo.
		Bitmap saveLogoBitmap = decodeBase64ToBitmap(encBitmap);

		File dirFile = null;
		// Public DCIM is used whenever shared storage is mounted writable, otherwise the app's
		// private files directory.
		if (isExternalStorageMounted()) {
			/* Public DCIM directory */
			dirFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		} else {
			dirFile = AppController.getInstance().getFilesDir();
		}

		// Creates the logo folder (named after the app) if it does not exist.
		File logoDir = new File(dirFile.getAbsoluteFile() + "/" + AppConfig.getAppName());
		if (!logoDir.exists()) {
			if (!logoDir.mkdirs()) {
				logoDir.mkdirs();
			}
		}
		// Reference to the logo file; an existing one is replaced.
		File logoFile = new File(dirFile.getAbsoluteFile() + "/" + AppConfig.getAppName() + "/" + filename);

		if (logoFile.exists()) {
			//Deleting already existing file.
			logoFile.delete();
		}

		/*Get the path of the file inside the logo directory*/
		String pathName = logoDir.getAbsolutePath() + "/" + filename;

		// try-with-resources closes the stream even if compress throws.
		try (FileOutputStream out = new FileOutputStream(pathName)) {
			//Writing data to output stream.
			if (ext.equalsIgnoreCase(".jpeg") || ext.equalsIgnoreCase(".jpg")) {
				saveLogoBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} else if (ext.equalsIgnoreCase(".png")) {
				saveLogoBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			}

			out.flush();
		}

		return logoFile;
	}




	/**
	 * The device counts as mapped only for status code "0". The refresh dialog follows only when
	 * showSuccessDialog is true. Without a network nothing happens.
	 */
	public void mapDeviceId(final Context context, final SessionManage sessionManage, final boolean showSuccessDialog,boolean isMap) {
		dbHelper = new DbConstants(context);
		try {
			if (isNetworkConnected(context)) {

				// The device id comes from the passed SessionManage, and the callback records the
				// mapped flag in that same instance.
				MapDeviceId mapDeviceRequest = new MapDeviceId(context, new ResponseCallback() {
					@Override
					public void onResult(String result)
					{
						if (UserSession.getStatusCode().equalsIgnoreCase("0")) {
							sessionManage.setDeviceMapped(true);

						} else {
							sessionManage.setDeviceMapped(false);
						}
						if (showSuccessDialog) {

							showRefreshDialog(context);

						}

					}
				}, sessionManage.getDeviceId());
				// isMap is forwarded unchanged with the operation name "MapDeviceID".
				mapDeviceRequest.sendRequest("MapDeviceID",isMap);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * Hook read once in setupDrawerAndViews. It returns true here, and subclasses return false to
	 * hide the toolbar.
	 */
	protected boolean shouldShowToolbar(){
		return true;

	}

	protected void fetchBalance() {
		// Fetch balance
		try {
			// Without a network this does nothing: no alert, unlike fetchLastRecharge.
			if (isNetworkConnected(BasePage.this)) {
				BalanceRequest objBalance = new BalanceRequest(this, new ResponseCallback() {
					@Override
					public void onResult(String result) {

						// The message is built before broadcasting. broadcastBalanceUpdate
						// rewrites the toolbar with the rupee sign and notifies receivers, and
						// then the alert shows the balance.
						balanceMessage = "Your Current Balance is " + UserSession.getBalance();
						// Broadcast the new balance
						broadcastBalanceUpdate(BasePage.this);

						showAlertDialog(BasePage.this, balanceMessage, R.drawable.success);

					}
				}, "", 0.0, 0, "", "", "BALANCE", "DISCOUNT", "TRUE");
				objBalance.sendRequest("GetBalance");
			}

		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	private void printWebContent(Context context, WebView webView) {

		// The print service is fetched from KitKat on and the WebView's adapter from Lollipop on.
		// The job is named "Document" and uses default print attributes.
		PrintManager printManager = null;
		PrintDocumentAdapter printAdapter = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			printAdapter = webView.createPrintDocumentAdapter("Document");
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			printManager.print("Document", printAdapter, new PrintAttributes.Builder().build());
		}

	}

	public static void showProgressDialog(final Context context) {

		try {
			// The dialog is shown first so its own layout is created. The later setContentView
			// then replaces it with progress_dialog, and the transparent window background removes
			// the default frame.
			progressDialog = new ProgressDialog(context);
			progressDialog.show();
			if (progressDialog.getWindow() != null) {
				progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
			progressDialog.setContentView(R.layout.progress_dialog);
			progressDialog.setIndeterminate(true);
			// It cannot be cancelled by back or an outside touch. Only dismissProgressDialog, also
			// called from showAlertDialog and showRefreshDialog, closes it.
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);

		} catch (ClassCastException e) {
			e.printStackTrace();
			showAlertDialog(context, context.getResources().getString(R.string.error_occured), R.drawable.error);
		}


	}

	/**
	 * True only when a dialog has been created and is currently on screen.
	 */
	public static boolean isProgressDialogShowing() {
		if(progressDialog!=null)
		{
			if(progressDialog.isShowing())
			{
				return true;
			}
			else
			{
				return false;
			}

		}
		{
			return false;
		}


	}

	public static void showAlertDialog(Context context, String message, int icon) {
		try {
			// Any progress dialog is closed first so the spinner doesn't stay up alongside the
			// message.
			BasePage.dismissProgressDialog();

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(message).setTitle(AppConfig.getAppName())
					.setIcon(icon)
					.setCancelable(false)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
						}
					});
			// The latest alert is stored in AppGlobals so other code can reach it.
			AppGlobals.alertDialog = builder.create();
			AppGlobals.alertDialog.setCancelable(false);
			AppGlobals.alertDialog.show();

		} catch (NullPointerException e) {
			e.printStackTrace();
			throw new NullPointerException();
		} catch (IllegalStateException e) {
			e.printStackTrace();

			throw new IllegalStateException();
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	public static boolean isValidEmail(CharSequence target) {
		if (target == null) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}

	/**
	 * Compresses into memory and returns Base64 DEFAULT text, which contains line breaks.
	 * decodeBase64ToBitmap accepts this output.
	 */
	public static String encodeBitmapToBase64(Bitmap image, Bitmap.CompressFormat compressionFormat, int quality) {
		ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
		image.compress(compressionFormat, quality, byteArrayOS);
		return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
	}

	public static Bitmap decodeBase64ToBitmap(String encodedString) {
		// Bad Base64 throws IllegalArgumentException. Valid Base64 that isn't an image returns
		// null from decodeByteArray.
		byte[] bytes = Base64.decode(encodedString, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	public static void dismissProgressDialog() {

		if (progressDialog != null && progressDialog.isShowing()) {
			// cancel closes the dialog and also fires any cancel listener. The call does nothing
			// when no dialog is showing.
			progressDialog.cancel();
		}
	}

	public static boolean hasPermissions(Context context, String... permissions) {
		// Returns true without checking anything below Lollipop or when context or permissions is
		// null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && context != null && permissions != null) {
			for (String permission : permissions) {
				// From API level S_V2 on, the two external-storage permissions are skipped, and
				// every other permission must be granted. For example, on a newer device asking
				// for WRITE_EXTERNAL_STORAGE and CAMERA only checks CAMERA.
				if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2
						&& (Objects.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE)
						|| Objects.equals(permission, Manifest.permission.READ_EXTERNAL_STORAGE))) && androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

	public static String getCurrentDateTime() {
		// Uses the same pattern parseDateTime reads, so its output parses back with the same
		// default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
		Date currentDate = new Date();

		return sdf.format(currentDate);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 1000 is handled, and only the first result is checked. A cancelled
		// request arrives with empty arrays and shows the denial toast. A grant does nothing here.
		if (requestCode == 1000) {
			// Note: If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			} else {
				Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public static Date parseDateTime(String dateTime) {
		Date convertedDate = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
			// Text not in "dd-MM-yyyy HH:mm:ss" form makes parse throw. The trace is printed and
			// null is returned.
			convertedDate = sdf.parse(dateTime);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertedDate;
	}
	/**
	 * Plain alias, so callers such as the notification icon can refresh the badge by this name.
	 */
	public static void refreshNotificationCounter(Context context) {
		updateNotificationBadge(context);
	}
	public static void updateNotificationBadge(Context context) {
		SessionManage sessionManage = new SessionManage(context);
		int count = sessionManage.getNotificationCount();
		// Returns before any view access if no BasePage has set up its toolbar yet.
		if (notificationCounterView == null) return;
		// The count is read from SessionManage, not UserSession. Zero hides the badge.
		if (count == 0) {
			if (notificationCounterView.getVisibility() != View.GONE) {
				notificationCounterView.setVisibility(View.GONE);
			}
		} else {
			// The shown number is capped at 99, so a stored count of 150 displays "99". Visibility
			// is only changed when it differs.
			notificationCounterView.setText(String.valueOf(Math.min(sessionManage.getNotificationCount(), 99)));
			if (notificationCounterView.getVisibility() != View.VISIBLE) {
				notificationCounterView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// The start drawer is closed before the item is handed on.
		this.drawerLayout.closeDrawer(GravityCompat.START);

		// The switch has only a default case, so every item goes to onOptionsItemSelected.
		switch (item.getItemId()) {default: return super.onOptionsItemSelected(item);
		}
	}




	public void showRefreshDialog(final Context context) {
		try {
			// The dialog cannot be dismissed without pressing Ok. Ok starts the ".HomePage" action
			// for this package and finishes the current screen, so the context must be an
			// Activity.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(context.getResources().getString(R.string.refresh))
					.setCancelable(false)
					.setTitle(AppConfig.getAppName())
					.setIcon(R.drawable.success)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
							try {
								Intent homeIntent = new Intent(context.getPackageName() + ".HomePage");
								context.startActivity(homeIntent);
								((Activity) context).finish();

							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
								dismissProgressDialog();
								try {
									showAlertDialog(context, context.getResources().getString(R.string.error_occured), R.drawable.error);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}

						}
					});
			AlertDialog alert = builder.create();
			// The progress dialog is closed right before the refresh prompt so the prompt isn't
			// covered by the spinner.
			dismissProgressDialog();
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
			dismissProgressDialog();
			showAlertDialog(context, context.getResources().getString(R.string.error_occured), R.drawable.error);
		}


	}


	@Override
	protected void onResume() {
		super.onResume();


	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public static void registerBalanceReceiver(Context ctx, BroadcastReceiver receiver, String action) {
		// Registers with LocalBroadcastManager, so only broadcasts sent within this app, such as
		// broadcastBalanceUpdate's "home_bal_update", reach the receiver. Pair each call with
		// unregisterBalanceReceiver.
		androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(ctx).registerReceiver(receiver, new IntentFilter(action));
	}

	public static void unregisterBalanceReceiver(Context ctx, BroadcastReceiver receiver) {
		// Removes the receiver from every action it was registered for with LocalBroadcastManager.
		androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(ctx).unregisterReceiver(receiver);
	}

	public String buildErrorMessage(Context context, String prefix, VolleyError error) {
		// The checks run from most to least specific. In Volley, NoConnectionError is a subclass
		// of NetworkError, so it must be tested before NetworkError.
		if (error instanceof com.android.volley.TimeoutError) {
			// The prefix is joined with two spaces. Prefix "561" on a timeout gives "561  ", then
			// the timeout text, a space and the try-again text.
			return prefix + "  " + context.getResources().getString(R.string.timeout) + " " + context.getResources().getString(R.string.tryAgain);
		} else if (error instanceof com.android.volley.NoConnectionError) {
			// A NoConnectionError while the device really has no network gives the check-internet
			// text without try-again. Otherwise it counts as a connection error.
			if (!isNetworkConnected(context)) {
				return prefix + "  " + context.getString(R.string.checkinternet);
			}
			return prefix + "  " + context.getResources().getString(R.string.connection_error) + " " + context.getResources().getString(R.string.tryAgain);
		} else if (error instanceof com.android.volley.AuthFailureError) {
			return prefix + "  " + context.getResources().getString(R.string.networkAuth) + " " + context.getResources().getString(R.string.tryAgain);
		} else if (error instanceof com.android.volley.ServerError) {
			return prefix + "  " + context.getResources().getString(R.string.serverError) + " " + context.getResources().getString(R.string.tryAgain);
		} else if (error instanceof com.android.volley.NetworkError) {
			return prefix + "  " + context.getResources().getString(R.string.networkError) + " " + context.getResources().getString(R.string.tryAgain);
		} else {
			return prefix + "  " + context.getResources().getString(R.string.error_occured) + " " + context.getResources().getString(R.string.tryAgain);
		}
	}
	/**
	 * Builds the SOAP 1.2 envelope used by the web service.
	 * Wraps the caller-supplied MR request XML and attaches the SOAP header
	 * with the current user's UserID and Password.
	 *
	 * @param mrXmlString  The raw MR request XML (will be URL-encoded internally).
	 * @param wsMethodName The SOAP operation name, e.g. "GetServiceLogo".
	 * @return The full SOAP 1.2 XML envelope string, or null on error.
	 */
	public String buildSoapRequest(String mrXmlString, String wsMethodName)
	{
		String soapEnvelope = null;
		try {
			// URL encoding turns the inner XML's markup into escapes, so "<MRREQ>" becomes
			// "%3CMRREQ%3E" and spaces become "+". The request then cannot break the envelope. The
			// user id and password go through htmlText instead.
			String encodedRequest = URLEncoder.encode(mrXmlString, "utf-8");
			soapEnvelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Header><NRSoapHeader xmlns=\"http://tempuri.org/\"><UserID>" + htmlText(UserSession.getUserId()) + "</UserID><Password>" + htmlText(UserSession.getPassword()) + "</Password><Version>1.0</Version></NRSoapHeader></soap:Header><soap:Body><" + wsMethodName + " xmlns=\"http://tempuri.org/\"><sRequest>" + encodedRequest + "</sRequest></" + wsMethodName + "></soap:Body></soap:Envelope>";
		} catch (Exception ex) {
			ex.printStackTrace();
			Crashlytics.logException(ex);
		}
		return soapEnvelope;
	}
	public ArrayList<OperatorItem> getOperatorList(Context mContext, String operatorType, String section_type,String title) {
		dbHelper = new DbConstants(mContext);
		// The operator type string is passed to DbConstants unchanged.
		Cursor cur = dbHelper.getOperatorsByType(DbConstants.OPERATOR_TABLE, operatorType);
		ArrayList<OperatorItem> operator_list = new ArrayList<>();

		/* check Cursor has record*/
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			// The title "OperatorGrid" leaves the list without a placeholder. Any other title puts
			// one entry named by lbl_operator, with empty ids, at index 0 when rows exist.
			boolean atFirst = true;
			do {
				/* fetch Value From Cursor*/
				if (title.equals("OperatorGrid")) {

				} else {
					if (atFirst) {
						atFirst = false;
						/* Add All in List */
						OperatorItem allItem = new OperatorItem();
						allItem.setImage(0);
						allItem.setServiceName(mContext.getResources().getString(R.string.lbl_operator));
						allItem.setSmsCode("");
						allItem.setOperatorId("");
						allItem.setServiceId("");
						allItem.setRemarks("");
						allItem.setServiceType("");
						operator_list.add(allItem);
					}

				}

				String oprid = cur.getString(cur.getColumnIndex("OperatorID"));
				String service = cur.getString(cur.getColumnIndex("ServiceName"));
				String smscode = cur.getString(cur.getColumnIndex("SMSCode"));
				String serviceid = cur.getString(cur.getColumnIndex("ServiceID"));
				String planLink = "";
				// PLANS_LINK is read only when section_type is "pr" in any letter case. Other
				// sections get an empty plan link.
				if (section_type.equalsIgnoreCase("pr")) {
					planLink = cur.getString(cur.getColumnIndex("PLANS_LINK"));
				}
				String remarks = cur.getString(cur.getColumnIndex("Remarks"));
				String serviceType = cur.getString(cur.getColumnIndex("ServiceType"));
				/* Add all Operator in List */
				OperatorItem operator = new OperatorItem();
				operator.setServiceName(service);
				operator.setSmsCode(smscode);
				operator.setOperatorId(oprid);
				operator.setServiceId(serviceid);
				operator.setPlanLink(planLink);
				operator.setRemarks(remarks);
				operator.setServiceType(serviceType);
				operator_list.add(operator);

			} while (cur.moveToNext());
		}
		if (cur != null) cur.close();
		return operator_list;
	}

	public ArrayList<StateItem> getStateList(Context mContext, String tableName) {
		dbHelper = new DbConstants(mContext);
		// Reads every row of the given table. The state id comes from its "MemberId" column and
		// the name from "STATE_NAME", so the table must have both columns.
		Cursor cur = dbHelper.getAllRows(tableName);
		ArrayList<StateItem> stateList = new ArrayList<>();
		if (cur != null && cur.moveToFirst()) {
			do {

				int stateID = cur.getInt(cur.getColumnIndex("MemberId"));
				String stateName = cur.getString(cur.getColumnIndex("STATE_NAME"));
				StateItem state = new StateItem();
				state.setStateId(stateID);
				state.setStateName(stateName);
				stateList.add(state);
			} while (cur.moveToNext());
		}
		return stateList;
	}

	public ArrayList<ListEntry> getNamedEntries(Context context, String tableName, String columnA, String columnB) {

		dbHelper = new DbConstants(context);
		// Only rows whose MobileNumber equals the logged-in user's number are returned. columnA
		// fills the name and columnB fills the id.
		Cursor cursor = dbHelper.getRowsWhere(tableName, "MobileNumber", UserSession.getMobileNo());
		ArrayList<ListEntry> infoList = new ArrayList<>();
		if (cursor != null && cursor.moveToFirst()) {
			do {

				String nameValue = cursor.getString(cursor.getColumnIndex(columnA));
				String idValue = cursor.getString(cursor.getColumnIndex(columnB));
				ListEntry item = new ListEntry();
				item.setName(nameValue);
				item.setId(idValue);
				infoList.add(item);
			} while (cursor.moveToNext());
		}
		return infoList;
	}

	public ArrayList<ListEntry> getMemberEntries(Context context, String tableName, String columnA, String columnB) {

		dbHelper = new DbConstants(context);
		// Same query as getNamedEntries. It differs only in filling the member name and member id
		// setters.
		Cursor cursor = dbHelper.getRowsWhere(tableName, "MobileNumber", UserSession.getMobileNo());
		ArrayList<ListEntry> infoList = new ArrayList<>();
		if (cursor != null && cursor.moveToFirst()) {
			do {

				String nameValue = cursor.getString(cursor.getColumnIndex(columnA));
				String idValue = cursor.getString(cursor.getColumnIndex(columnB));
				ListEntry item = new ListEntry();
				item.setMemberName(nameValue);
				item.setMemberId(idValue);
				infoList.add(item);
			} while (cursor.moveToNext());
		}
		return infoList;
	}

	public boolean validateDateRange(Context context, int fromM, int fromY, int fromD, int toM, int toY, int toD, String mode) {
		// Stays true unless a check fails. Any mode other than "validatebothFromToDate", or an
		// exception while parsing, returns true.
		boolean result = true;

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			DecimalFormat df = new DecimalFormat("00");
			df.setRoundingMode(RoundingMode.DOWN);

			Calendar todayCal = Calendar.getInstance();
			Calendar fromCal = Calendar.getInstance();
			Calendar toCal = Calendar.getInstance();

			if ("validatebothFromToDate".equals(mode)) {
				// Months are taken as given, 1-based, since the pattern's MM is 1-based. Day 5,
				// month 3 becomes "05/03/" plus the year. SimpleDateFormat is lenient by default,
				// so an out-of-range value such as month 13 rolls over into the next year.
				fromCal.setTime(sdf.parse("" + df.format((double) fromD) + "/" + df.format((double) Integer.parseInt(df.format((double) fromM))) + "/" + fromY));
				toCal.setTime(sdf.parse("" + df.format((double) toD) + "/" + df.format((double) Integer.parseInt(df.format((double) toM))) + "/" + toY));
			}

			if ("validatebothFromToDate".equals(mode)) {
				// A from date later than the to date fails.
				if (fromCal.after(toCal) || toCal.before(fromCal)) {
					showAlertDialog(context, "Please enter proper date", R.drawable.error);
					result = false;
				} else if (fromCal.after(todayCal) || toCal.after(todayCal)) {
					showAlertDialog(context, "Please enter proper date", R.drawable.error);
					result = false;
				}


			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Crashlytics.logException(ex);
		}

		return result;
	}

	public ArrayList<MemberItem> getMemberList(Context context) {

		ArrayList<MemberItem> memberList = new ArrayList<MemberItem>();
		// A local helper is used here, so the shared dbHelper field is left unchanged.
		DbConstants dbHelper = new DbConstants(context);
		Cursor cursor = dbHelper.getAllRows(DbConstants.MEMBER_TABLE);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					// Each member row is read as strings from eight fixed columns. A table missing
					// any of them makes getColumnIndex return -1 and getString throw.
					String nameValue = cursor.getString(cursor.getColumnIndex("MemberName"));
					String codeValue = cursor.getString(cursor.getColumnIndex("MemberCode"));
					String idValue = cursor.getString(cursor.getColumnIndex("MemberId"));
					String firmNameValue = cursor.getString(cursor.getColumnIndex("FirmName"));
					String mobileValue = cursor.getString(cursor.getColumnIndex("MobileNumber"));
					String commisionValue = cursor.getString(cursor.getColumnIndex("Commision"));
					String balanceValue = cursor.getString(cursor.getColumnIndex("Balance"));
					String dmrBalanceValue = cursor.getString(cursor.getColumnIndex("DMRBal"));
					MemberItem member = new MemberItem();

					member.setMemberName(nameValue);
					member.setMemberCode(codeValue);
					member.setMemberId(idValue);
					member.setFirmName(firmNameValue);
					member.setMobileNumber(mobileValue);
					member.setCommission(commisionValue);
					member.setBalance(balanceValue);
					member.setDmrBalance(dmrBalanceValue);
					memberList.add(member);
				} while (cursor.moveToNext());
			}
		} else {
			Log.d("Cursor null", "Cursor null");
		}
		return memberList;

	}

	public ArrayList<FirmItem> getFirmList(Context context, String keyword) {
		dbHelper = new DbConstants(context);
		ArrayList<FirmItem> firmList = new ArrayList<FirmItem>();
		Cursor cursor;

		// An empty keyword lists every member row. Anything else goes through searchRows. A null
		// keyword throws here.
		if (keyword.isEmpty()) {
			cursor = dbHelper.getAllRows(DbConstants.MEMBER_TABLE);
		} else {
			cursor = dbHelper.searchRows(keyword, DbConstants.MEMBER_TABLE);
		}

		if (cursor != null && cursor.moveToFirst()) {
			do {

				String firmNameValue = cursor.getString(cursor.getColumnIndex("FirmName"));
				String phoneValue = cursor.getString(cursor.getColumnIndex("MobileNumber"));
				String memberCodeValue = cursor.getString(cursor.getColumnIndex("MemberCode"));
				String balanceValue = cursor.getString(cursor.getColumnIndex("Balance"));
				FirmItem info = new FirmItem();
				info.setFirmName(firmNameValue);
				info.setMobileNumber(phoneValue);
				info.setMemberCode(memberCodeValue);
				info.setBalance(balanceValue);
				firmList.add(info);
			} while (cursor.moveToNext());
		}
		return firmList;
	}

	public void loadStatesFromServer(Context context) {

		try {
			dbHelper = new DbConstants(context);
			Cursor cur = dbHelper.getAllRows(DbConstants.STATE_TABLE);
			// The server is only asked when the state table exists and is empty. A filled table is
			// never refreshed by this method.
			if (cur != null) {
				if (cur.getCount() <= 0) {

					String requestXml = MrRequestBuilder.buildSimpleRequest("GSTL");
					String soapRequest = buildSoapRequest(requestXml, "GetStateList");


					String URL = AppConfig.getBaseUrl() + "service.asmx";
					com.android.volley.Request<String> strReq = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
						@Override
						public void onResponse(String response)
						{
							if (response == null || response.isEmpty())
								return;

							Toast toast = null;
							try {
								int first = response.indexOf("{");
								int last = response.lastIndexOf("}");
								String jsonResponse = response.substring(first, last + 1);
								JSONObject json = new JSONObject(jsonResponse);
								Log.d("jsonObject  group2", "" + json);
								JSONObject jsonObj = json.getJSONObject("MRRESP");
								String stcode = jsonObj.getString("STCODE");
								/* Set Status Code */
								UserSession.setStatusCode(stcode);

								// STMSG's type decides parsing. An array holds several states, an
								// object holds one, and both end up in the same list.
								Object checkType = jsonObj.get("STMSG");

								if (stcode.equals("0")) {
									ArrayList<StateItem> stateList = new ArrayList<>();
									// The table is emptied before the entries are parsed. If
									// parsing throws partway, the table stays empty and the next
									// call fetches again.
									dbHelper.deleteAll(DbConstants.STATE_TABLE);

									JSONArray msgJson;
									if (checkType instanceof JSONArray) {
										msgJson = jsonObj.getJSONArray("STMSG");
										for (int i = 0; i < msgJson.length(); i++) {
											JSONObject msgObj = msgJson.getJSONObject(i);

											int STID = msgObj.getInt("STID");
											String STNAME = msgObj.getString("STNM");

											StateItem state = new StateItem();
											state.setStateId(STID);
											state.setStateName(STNAME);
											stateList.add(state);
										}
									} else if (checkType instanceof JSONObject) {
										JSONObject msgObj = jsonObj.getJSONObject("STMSG");

										int STID = msgObj.getInt("STID");
										String STNAME = msgObj.getString("STNM");

										StateItem state = new StateItem();
										state.setStateId(STID);
										state.setStateName(STNAME);
										stateList.add(state);
									}

									// The states are written in one call after all entries are
									// collected.
									dbHelper.insertStates(DbConstants.STATE_TABLE, stateList);

									/* Set Status Message and Display */
									toast = Toast.makeText(context, "561" + "State Updated Successfully", Toast.LENGTH_LONG);
									toast.show();

								} else {
									/* Set Status Message */
									UserSession.setStatusMessage(jsonObj.getString("STMSG"));

									/* Set Status Message and Display */
									toast = Toast.makeText(context, "561 " + UserSession.getStatusMessage(), Toast.LENGTH_LONG);
									toast.show();

								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}, new com.android.volley.Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyLog.d("561", "Error: " + error.getMessage());
							Crashlytics.logException(error);
							// The user sees the tag, then the same tag again from
							// buildErrorMessage's prefix, then the error text.
							Toast.makeText(context, "561" + " " + buildErrorMessage(context, "561", error), Toast.LENGTH_LONG).show();

						}
					}) {
						@Override
						public byte[] getBody() {
							return soapRequest.getBytes();
						}

						@Override
						public String getBodyContentType() {
							return "application/soap+xml";
						}
					};


					// Same timeout and single retry as fetchServiceLogo.
					strReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(requestTimeout, 1, 1.0F));
					// Adding request to request queue
					AppController.getInstance().addToRequestQueue(strReq, "StateList_Req");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	public void setContentView(int layoutResID) {
		// Every subclass layout is inflated into basexml's activity_content frame, and the drawer
		// becomes the real content view. The View-based setContentView overloads are not
		// overridden and skip this wrapping.
		drawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.basexml, null);
		FrameLayout activityContainer = (FrameLayout) drawerLayout.findViewById(R.id.activity_content);
		getLayoutInflater().inflate(layoutResID, activityContainer, true);
		// The drawer must be set as content before setupDrawerAndViews, because that method's
		// findViewById calls search the window's content.
		super.setContentView(drawerLayout);
		// Toolbar, drawer and notification views are set up here
		setupDrawerAndViews();
	}

}
