package com.elneno;

import android.os.Bundle;

/**
 * Prepaid screen.
 */
public class Prepaid extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
