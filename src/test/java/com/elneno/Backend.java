package com.elneno;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.norvalia.HelperLib.DbConstants;
import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.StandIn;
import standin.State;

/**
 * What the tests share: the stand-in backend (started once per JVM, re-seeded per test),
 * waiting for its replies on the main looper, and logging in through LoginActivity.
 */
public final class Backend {

    public static final String RETAILER = "9800000001", RETAILER_PASSWORD = "retail@123";
    public static final String DISTRIBUTOR = "9800000002", DISTRIBUTOR_PASSWORD = "dist@123";

    /** Starts the stand-in (once) and gives it its seeded state back. */
    public static void start() {
        StandIn.start();
        State.reset();
        com.norvalia.AppGlobals.alertDialog = null;
        freshPicasso();
    }

    /**
     * Robolectric empties every looper's queue between tests, Picasso's threads' too, so a load
     * still running when a test ends can kill the shared Picasso's stats thread. Each test gets
     * its own Picasso instead of the one AppController set up in the first test.
     */
    private static void freshPicasso() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, new Picasso.Builder(RuntimeEnvironment.getApplication()).build());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    public static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Types the user id and password into LoginActivity, taps login and waits for the outcome. */
    public static ActivityController<LoginActivity> typeLogin(String userId, String password) {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = login.get();
        ((EditText) activity.findViewById(R.id.et_userid)).setText(userId);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> activity.isFinishing() || com.norvalia.AppGlobals.alertDialog != null && com.norvalia.AppGlobals.alertDialog.isShowing());
        return login;
    }

    /** Logs in and starts the screen that LoginActivity opened, as the app does. */
    public static HomePage login(String userId, String password) {
        Intent next = Shadows.shadowOf(typeLogin(userId, password).get()).getNextStartedActivity();
        HomePage home = Robolectric.buildActivity(HomePage.class, next).setup().get();
        DbConstants db = new DbConstants(home);
        idleUntil(() -> rows(db, DbConstants.STATE_TABLE) > 0
                && rows(db, DbConstants.OPERATOR_TABLE) + rows(db, DbConstants.MEMBER_TABLE) > 0);
        return home;
    }

    public static int rows(DbConstants db, String table) {
        try (android.database.Cursor cursor = db.getAllRows(table)) {
            return cursor.getCount();
        }
    }

    /** Starts the activity that the given one started last. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private Backend() {
    }
}
