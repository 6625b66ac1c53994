package com.elneno;

import android.os.Bundle;

/**
 * ChangePwd screen.
 */
public class ChangePwd extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
