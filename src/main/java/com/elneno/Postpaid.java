package com.elneno;

import android.os.Bundle;

/**
 * Postpaid screen.
 */
public class Postpaid extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
