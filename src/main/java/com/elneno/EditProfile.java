package com.elneno;

import android.os.Bundle;

/**
 * EditProfile screen.
 */
public class EditProfile extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
