package com.elneno;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host, Robolectric, against the stand-in backend: launches LoginActivity,
 * logs in as the stand-in's retailer and prints what the home screen shows.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Backend.start();
        HomePage home = Backend.login(Backend.RETAILER, Backend.RETAILER_PASSWORD);
        System.out.println("== " + home.getString(R.string.app_name) + " home screen ==");
        System.out.println("Balance: " + ((TextView) home.findViewById(R.id.toolbar_bal)).getText());
        print(home.findViewById(R.id.container), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof RecyclerView) {
            RecyclerView grid = (RecyclerView) view;
            grid.measure(0, 0);
            grid.layout(0, 0, 1080, 4000);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), view instanceof RecyclerView ? indent + "  " : indent);
            }
        }
    }
}
