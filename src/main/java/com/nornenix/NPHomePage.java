package com.nornenix;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The partner services' hub, opened by the home screen with the partner session's extras.
 */
public class NPHomePage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
