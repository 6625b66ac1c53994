package com.elneno;

import android.app.DialogFragment;

/**
 * The redeem information dialog of the profile tab.
 */
public class InfoDialog extends DialogFragment {
}
