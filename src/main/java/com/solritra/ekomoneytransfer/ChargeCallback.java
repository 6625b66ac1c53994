/*
 * Handles the reply to the transaction-charge request made by EKOsenddetail. It parses the charge
 * out of the server's JSON, stores it on the activity, and shows a confirmation dialog with the
 * recipient details, amount, mode and charge. Choosing yes hands control to ConfirmListener, which
 * starts the actual transfer through sendTransfer. Every error path hides the progress dialog and
 * shows an error instead.
 */
package com.solritra.ekomoneytransfer;

import android.util.Log;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

import com.norvalia.BasePage;
import com.norvalia.common.AppConfig;

import org.json.JSONObject;

class ChargeCallback implements StringRequestListener {

    /**
     * The activity supplies the recipient fields shown in the dialog and receives the parsed
     * charge. The amount and transferMode are kept so that the confirmed transfer uses the same
     * values that were priced.
     */
    final EKOsenddetail activity;
    final int transferMode;
    final String amount;

    ChargeCallback(EKOsenddetail activity, int transferMode,String amount) {
        this.activity = activity;
        this.transferMode = transferMode;
        this.amount = amount;
    }

    @Override
    public void onError(ANError error) {
        if (error.getErrorCode() != 0) {
            Log.d(activity.logTag, "onError errorCode : " + error.getErrorCode());
            Log.d(activity.logTag, "onError errorBody : " + error.getErrorBody());
        }

        Log.d(activity.logTag, "onError errorDetail : " + error.getErrorDetail());
        BasePage.dismissProgressDialog();
        activity.ekoPage.showError(activity, activity.getResources().getString(R.string.common_error));
    }

    @Override
    public void onResponse(String response) {
        if (!response.isEmpty()) {
            try {
                // Keeps the text from the first '{' through the last '}', dropping any envelope
                // around the JSON; for example 'x{"MRRESP":{"STCODE":0}}y' becomes
                // '{"MRRESP":{"STCODE":0}}'. If there is no '{', indexOf gives -1 and substring
                // throws, and the catch below turns that into the common error.
                String jsonString = response.substring(response.indexOf("{"), (response.lastIndexOf("}") + 1));
                JSONObject jsonObject = new JSONObject(jsonString);
                Log.d(activity.logTag, "" + jsonObject);
                JSONObject jsonObj = jsonObject.getJSONObject("MRRESP");
                int status = jsonObj.getInt("STCODE");
                // Hidden once the status has been parsed, before either branch shows a dialog.
                BasePage.dismissProgressDialog();
                if (status == 0) {
                    // Mode 2 is labelled IMPS and any other value NEFT, matching the 2/1 choice
                    // made in EKOsenddetail.
                    String mode=transferMode==2?"IMPS":"NEFT";
                    activity.charge = jsonObj.getString("STMSG");
                    String message = "Recpient Name : " + activity.recipientName + "\nBank Name : " + activity.bankName + "\nA/c no : " + activity.accountNo + "\nMobile No : " + activity.mobileNo + "\nAmount : " + amount + "\nTrnMode : " + mode + "\nCharge : " + activity.charge;
                    AwesomeInfoDialog infoDialog = new AwesomeInfoDialog(activity);
                    infoDialog.setTitle(AppConfig.getAppName());
                    infoDialog.setMessage(message);
                    infoDialog.setColoredCircle(R.color.dialogInfoBackgroundColor);
                    infoDialog.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white);
                    infoDialog.setCancelable(true);
                    infoDialog.setPositiveButtonText(activity.getString(R.string.dialog_yes_button));
                    infoDialog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor);
                    infoDialog.setPositiveButtonTextColor(R.color.white);
                    infoDialog.setNegativeButtonText(activity.getString(R.string.dialog_no_button));
                    infoDialog.setNegativeButtonbackgroundColor(R.color.dialogInfoBackgroundColor);
                    infoDialog.setNegativeButtonTextColor(R.color.white);
                    // Only the positive button proceeds to the transfer. The negative button's
                    // closure is empty, so choosing no sends nothing.
                    infoDialog.setPositiveButtonClick(new ConfirmListener(this));
                    infoDialog.setNegativeButtonClick(new Closure() {
                        @Override
                        public void exec() {
                        }
                    });
                    infoDialog.show();
                } else {
                    // A nonzero STCODE shows the server's STMSG and clears any charge left from an
                    // earlier request.
                    activity.ekoPage.showError(activity, jsonObj.getString("STMSG"));
                    activity.charge = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                BasePage.dismissProgressDialog();
                activity.ekoPage.showError(activity, activity.getResources().getString(R.string.common_error));
            }
        } else {
            BasePage.dismissProgressDialog();
            activity.ekoPage.showError(activity, activity.getResources().getString(R.string.common_error));
        }
    }
}
