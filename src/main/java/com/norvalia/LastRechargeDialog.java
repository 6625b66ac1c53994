/*
 * Shows the static LastRechargeRequest.resultList as a plain list dialog with an OK button. The
 * list must already be loaded when the dialog is created, because the rows are read only at that
 * moment.
 */
package com.norvalia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.norvalia.beans.LastRechargeItem;
import com.norvalia.requests.LastRechargeRequest;

/**
 * Lists the member's last recharges that GetLastRecharge has just loaded.
 */
public class LastRechargeDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The list is copied once, so an empty list gives a dialog with only the title and the
        // button.
        String[] rows = new String[LastRechargeRequest.resultList.size()];
        for (int i = 0; i < rows.length; i++) {
            LastRechargeItem item = LastRechargeRequest.resultList.get(i);
            // Example row: "Prepaid  9876543210" on the first line, then "₹100  Success  <date>".
            rows[i] = item.getServiceName() + "  " + item.getCustomerNo() + "\n\u20B9" + item.getAmount() + "  "
                    + item.getStatus() + "  " + item.getTransactionDate();
        }
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.lastrecharge).setItems(rows, null)
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
