/*
 * A single-message dialog showing the redeem title and its information text, with an OK button.
 */
package com.elneno;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * The redeem information dialog of the profile tab.
 */
public class InfoDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null listener on the positive button means the tap only closes the dialog.
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.redeem).setMessage(R.string.redeem_info)
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
