package com.norvalia;

import android.os.Bundle;

/**
 * OSerDynamicDetail screen.
 */
public class OSerDynamicDetail extends BasePage {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
