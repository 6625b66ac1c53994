package com.elneno;

import android.os.Bundle;

/**
 * DTH screen.
 */
public class DTH extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
