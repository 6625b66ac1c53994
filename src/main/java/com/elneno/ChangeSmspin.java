package com.elneno;

import android.os.Bundle;

/**
 * ChangeSmspin screen.
 */
public class ChangeSmspin extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
