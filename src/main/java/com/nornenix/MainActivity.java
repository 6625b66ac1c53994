package com.nornenix;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.nornenix.callback.ApiCallback;
import com.nornenix.common.AppUtils;
import com.norvalia.BasePage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base of the partner screens: their messages, progress dialog and requests to the partner
 * service, sent with the session that NPHomePage keeps in AppUtils.
 */
public class MainActivity extends AppCompatActivity {

    /** STMSG of the last reply, handed back to the caller when a screen closes the session. */
    private String resultMessage = "";

    public void showMessage(Context context, String message, int icon) {
        BasePage.showAlertDialog(context, message, icon);
    }

    public void showProgressDialog(Context context) {
        BasePage.showProgressDialog(context);
    }

    public void dismissProgressDialog() {
        BasePage.dismissProgressDialog();
    }

    public String getResultMessage() {
        return resultMessage;
    }

    /**
     * Posts the request fields, with the session id and access key, to the partner service's page
     * and hands the reply's MRRESP to the callback once the progress dialog is gone.
     */
    public void callWebService(String request, String soapMethod, String page, final Context context, final ApiCallback callback) {
        String mrreq = "<MRREQ>" + request + "<SSNID>" + AppUtils.getSsnId() + "</SSNID><ASKEY>" + AppUtils.getAskey() + "</ASKEY></MRREQ>";
        showProgressDialog(context);
        AndroidNetworking.post(AppUtils.getBaseUrl() + page)
                .setContentType("application/soap+xml")
                .addStringBody(new BasePage().buildSoapRequest(mrreq, soapMethod))
                .build().getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        try {
                            JSONObject mrresp = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1)).getJSONObject("MRRESP");
                            resultMessage = mrresp.optString("STMSG");
                            callback.onResponse(mrresp);
                        } catch (JSONException | StringIndexOutOfBoundsException e) {
                            e.printStackTrace();
                            showMessage(context, getString(R.string.nperror_occured), R.drawable.nperror);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        dismissProgressDialog();
                        showMessage(context, getString(R.string.nperror_occured), R.drawable.nperror);
                    }
                });
    }
}
