package com.solritra.ekomoneytransfer;

import android.util.Log;

import c.b.g.p;
import c.c.a.a.k.a_2;

import com.norvalia.BasePage;
import com.norvalia.common.AppConfig;

import org.json.JSONObject;

/**
 * Handles the charge quote. On STCODE 0 it shows a summary with the charge, and Yes sends the
 * transfer with the same amount and mode.
 */
class ChargeCallback implements p {

    final EKOsenddetail activity;
    final int transferMode;
    final String amount;

    ChargeCallback(EKOsenddetail ekOsenddetail, int transferMode,String amount) {
        this.activity = ekOsenddetail;
        this.transferMode = transferMode;
        this.amount = amount;
    }

    @Override
    public void a(c.b.e.a_2 error) {
        if (error.b() != 0) {
            Log.d(activity.logTag, "onError errorCode : " + error.b());
            Log.d(activity.logTag, "onError errorBody : " + error.a());
        }

        Log.d(activity.logTag, "onError errorDetail : " + error.c());
        BasePage.hideLoading();
        activity.ekoPage.showError(activity, activity.getResources().getString(StringRes.common_error));
    }

    @Override
    public void b(String response) {
        if (!response.isEmpty()) {
            try {
                // Same brace extraction as in sendTransfer. A reply with no braces throws and ends
                // in the catch below.
                String xmlResponse = response.substring(response.indexOf("{"), (response.lastIndexOf("}") + 1));
                JSONObject jsonObject = new JSONObject(xmlResponse);
                Log.d(activity.logTag, "" + jsonObject);
                JSONObject jsonObj = jsonObject.getJSONObject("MRRESP");
                int status = jsonObj.getInt("STCODE");
                BasePage.hideLoading();
                if (status == 0) {
                    // Any mode other than 2 is labelled NEFT, which matches the 2/1 mapping in the
                    // click handler.
                    String mode=transferMode==2?"IMPS":"NEFT";
                    // On success STMSG carries the charge text shown to the user.
                    activity.charge = jsonObj.getString("STMSG");
                    String message = "Recpient Name : " + activity.recipientName + "\nBank Name : " + activity.bankName + "\nA/c no : " + activity.accountNo + "\nMobile No : " + activity.mobileNo + "\nAmount : " + amount + "\nTrnMode : " + mode + "\nCharge : " + activity.charge;
                    c.c.a.a.c_2 sweetAlertDialog = new c.c.a.a.c_2(activity);
                    sweetAlertDialog.n(AppConfig.getAppName());
                    sweetAlertDialog.k(message);
                    sweetAlertDialog.h(ColorRes.dialogInfoBackgroundColor);
                    sweetAlertDialog.j(DrawableRes.ic_dialog_info, ColorRes.white);
                    sweetAlertDialog.g(true);
                    sweetAlertDialog.v(activity.getString(StringRes.dialog_yes_button));
                    sweetAlertDialog.x(ColorRes.dialogInfoBackgroundColor);
                    sweetAlertDialog.w(ColorRes.white);
                    sweetAlertDialog.r(activity.getString(StringRes.dialog_no_button));
                    sweetAlertDialog.t(ColorRes.dialogInfoBackgroundColor);
                    sweetAlertDialog.s(ColorRes.white);
                    sweetAlertDialog.u(new ConfirmListener(this));
                    sweetAlertDialog.q(new a_2() {
                        @Override
                        public void a() {
                        }
                    });
                    sweetAlertDialog.o();
                } else {
                    activity.ekoPage.showError(activity, jsonObj.getString("STMSG"));
                    // Cleared so that an earlier charge does not outlive a failed quote.
                    activity.charge = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                BasePage.hideLoading();
                activity.ekoPage.showError(activity, activity.getResources().getString(StringRes.common_error));
            }
        }
    }
}
