package com.solritra.ekomoneytransfer;

import android.content.Context;

import com.norvalia.BasePage;

/**
 * The base of the money-transfer screens: BasePage and the messages they show. The messages use
 * only the Context they are given, so they also work on an instance made with new EKOBasePage().
 */
public class EKOBasePage extends BasePage {

    public void showError(Context context, String message) {
        showAlertDialog(context, message, R.drawable.error);
    }

    public void showSuccess(Context context, String message) {
        showAlertDialog(context, message, R.drawable.success);
    }

    public void showErrorMessage(Context context, String message) {
        showError(context, message);
    }

    public void showSuccessMessage(Context context, String message) {
        showSuccess(context, message);
    }

    public void showMessage(Context context, String message) {
        showAlertDialog(context, message, R.drawable.information);
    }
}
