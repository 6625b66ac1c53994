/*
 * Makes a BottomNavigationView always show every item's label and keeps items from sliding
 * sideways when one is selected.
 */
package com.elneno;

import android.annotation.SuppressLint;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

/**
 * Keeps every bottom-navigation item labelled and in place (no shifting).
 */
public class BottomNavigationHelper {

    @SuppressLint("RestrictedApi")
    public static void disableShiftMode(BottomNavigationView view) {
        // LABELED shows the label under every item, not only under the selected one.
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }
}
