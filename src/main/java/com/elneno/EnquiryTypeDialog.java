/*
 * A dialog listing the member types from the enquiryType string array. The chosen entry's text is
 * written into MemberRegistration's static enquiryTypeView.
 */
package com.elneno;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Lets the user pick the member type on the sign-up screen; the choice is shown in
 * MemberRegistration.enquiryTypeView.
 */
public class EnquiryTypeDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Final so the click listener can read the same array and map the tapped index back to its
        // text.
        final String[] types = getResources().getStringArray(R.array.enquiryType);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.enquiry_mtype)
                .setItems(types, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped item's index into types. The static view must
                        // already be set on MemberRegistration, or this throws.
                        MemberRegistration.enquiryTypeView.setText(types[which]);
                    }
                })
                .create();
    }
}
