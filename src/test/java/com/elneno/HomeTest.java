/*
 * Robolectric tests of HomePage after logging in against backend state that is reset before each
 * test. They cover the bottom tabs and the back key, the wallet balance, the notification badge
 * and list, the complaint icon's last recharges, the news ticker, and the reports tab. Helpers
 * clear and then await AppGlobals.alertDialog, switch tabs, and lay out a RecyclerView so a row's
 * view exists. setUp also empties BaseActivity.newsText, a static field that would otherwise carry
 * one test's news into the next.
 */
package com.elneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.elneno.fragments.HomeFragment;
import com.elneno.fragments.SupportFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvalia.AppGlobals;
import com.norvalia.HelperLib.SessionManage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import standin.State;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        Backend.start();
        // Static, so it survives from one test to the next within the same JVM unless it is reset
        // here.
        BaseActivity.newsText = "";
    }

    /** Runs the action and waits for the alert it leads to; returns the alert's message. */
    static String alertAfter(Runnable action) {
        // Cleared first so the wait sees the alert this action raises. idleUntil gives up after
        // 1200 rounds of 25 ms, about 30 s, and getMessage on a null alert would then throw.
        AppGlobals.alertDialog = null;
        action.run();
        Backend.idleUntil(() -> AppGlobals.alertDialog != null);
        return Shadows.shadowOf(AppGlobals.alertDialog).getMessage().toString();
    }

    static void selectTab(HomePage home, int id) {
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigation)).setSelectedItemId(id);
        // An always-true condition ends idleUntil's loop at once, so this call only runs the main
        // looper one more time to apply the tab change.
        Backend.idleUntil(() -> true);
    }

    /** The list's row at the position, laid out as on screen. */
    static View row(RecyclerView list, int position) {
        // Measures with unspecified size and lays out 4000 pixels tall so that row 4 has a view;
        // findViewHolderForAdapterPosition returns null for a position that has no row laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void tabsFollowTheNavigationAndBackpageAndBackAsksBeforeExit() {
        HomePage home = Backend.login(Backend.RETAILER, Backend.RETAILER_PASSWORD);
        selectTab(home, R.id.nav_support);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SupportFragment);

        Intent intent = new Intent(home, HomePage.class).putExtra("backpage", "profile");
        HomePage profile = Robolectric.buildActivity(HomePage.class, intent).setup().get();
        Backend.idleUntil(() -> true);
        // The "backpage" extra set to "profile" opens the profile view, whose header shows the
        // logged-in member's name.
        assertEquals("Ravi Kumar", ((TextView) profile.findViewById(R.id.nav_header_name)).getText().toString());

        home.onBackPressed();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // Back on the home screen asks for confirmation in a dialog instead of finishing the
        // activity.
        assertEquals("Do you want to exit?", message.getText().toString());
    }

    @Test
    public void walletIconShowsTheStandInsBalanceOnAlertAndToolbar() {
        HomePage home = Backend.login(Backend.RETAILER, Backend.RETAILER_PASSWORD);
        // Changed after login, so the expected text proves the wallet tap fetches the balance
        // afresh.
        State.byMobile(Backend.RETAILER).regular = new BigDecimal("4321.50");

        // The alert joins the two balances with "|", and the toolbar shows the same pair after the
        // rupee sign.
        assertEquals("Your Current Balance is 4321.50|2000.00", alertAfter(() -> home.findViewById(R.id.img_wallet).performClick()));
        assertEquals("\u20B94321.50|2000.00", ((TextView) home.findViewById(R.id.toolbar_bal)).getText().toString());
    }

    @Test
    public void notificationBadgeShowsTheCountAndTheIconOpensTheList() {
        HomePage home = Backend.login(Backend.DISTRIBUTOR, Backend.DISTRIBUTOR_PASSWORD);
        TextView badge = home.findViewById(R.id.notification_counter);
        // The distributor's backend state holds 2 notifications, which the badge shows as "2".
        assertEquals("2", badge.getText().toString());

        home.findViewById(R.id.notification_img).performClick();
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        // resolveActivity returns null unless the intent names an activity declared in the
        // manifest.
        assertNotNull(home.getPackageManager().resolveActivity(intent, 0));
        assertEquals(View.GONE, badge.getVisibility());
        // Opening the list hides the badge and resets the stored count to 0.
        assertEquals(0, new SessionManage(home).getNotificationCount());

        NotificationList list = Robolectric.buildActivity(NotificationList.class, intent).setup().get();
        ListView rows = list.findViewById(R.id.notification_list);
        Backend.idleUntil(() -> rows.getAdapter() != null);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Your KYC is approved", rows.getAdapter().getItem(0));

        State.byMobile(Backend.DISTRIBUTOR).notifications.clear();
        // With no notifications, even a NotificationList started without extras shows this alert.
        assertEquals("No notification found", alertAfter(() -> Robolectric.buildActivity(NotificationList.class).setup()));
    }

    @Test
    public void complaintIconListsTheRecordedRechargesOrShowsTheError() {
        HomePage home = Backend.login(Backend.RETAILER, Backend.RETAILER_PASSWORD);
        // Cleared so that the null check below proves an empty history opens no screen.
        Shadows.shadowOf(home).clearNextStartedActivities();
        assertEquals("No recharge found", alertAfter(() -> home.findViewById(R.id.complain_img).performClick()));
        assertNull(Shadows.shadowOf(home).getNextStartedActivity());

        State.Txn txn = new State.Txn();
        txn.member = State.byMobile(Backend.RETAILER);
        txn.serviceName = "Airtel"; txn.serviceId = "1"; txn.serviceType = "1";
        txn.customerNo = "9812345678"; txn.amount = new BigDecimal("199"); txn.status = "SUCCESS";
        State.record(txn);
        home.findViewById(R.id.complain_img).performClick();
        Backend.idleUntil(() -> Shadows.shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        assertNotNull(home.getPackageManager().resolveActivity(intent, 0));
        ListView rows = Robolectric.buildActivity(LastRecharge.class, intent).setup().get().findViewById(R.id.listLastRecharge);
        // The row view is taken straight from the adapter; 199 is shown with two decimals as
        // "₹199.00".
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Airtel  9812345678", ((TextView) row.findViewById(R.id.trn_service)).getText().toString());
        assertEquals("\u20B9199.00  SUCCESS", ((TextView) row.findViewById(R.id.trn_amount)).getText().toString());

        // fetchLastRecharge shows a dialog fragment tagged "dialog" whose list has one row for the
        // one recorded recharge.
        home.fetchLastRecharge(home);
        Backend.idleUntil(() -> home.getFragmentManager().findFragmentByTag("dialog") != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) home.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertEquals(1, dialog.getListView().getAdapter().getCount());
    }

    @Test
    public void newsShowsOnTheTickerAndItsScreen() {
        HomePage home = Backend.login(Backend.RETAILER, Backend.RETAILER_PASSWORD);
        TextView ticker = home.findViewById(R.id.home_foter);
        Backend.idleUntil(() -> ticker.getVisibility() == View.VISIBLE);
        assertEquals("Recharge services for Jio are slow today", ticker.getText().toString());

        State.news.clear();
        // With the news list emptied on the backend, tapping the ticker shows this alert instead
        // of opening a screen.
        assertEquals("No news found", alertAfter(ticker::performClick));

        State.news.add("Shops close early on Friday");
        ticker.performClick();
        // HomePage finishes when it opens the news screen, so the wait ends once that activity has
        // been started.
        Backend.idleUntil(home::isFinishing);
        NewsTickerActivity news = Backend.next(home, NewsTickerActivity.class);
        assertEquals("Shops close early on Friday", ((TextView) news.findViewById(R.id.news_text)).getText().toString());
    }

    @Test
    public void reportsTabListsTheLowerLevelsItemsSaysComingSoonAndBackGoesHome() {
        // In touch mode the list, not a row, keeps focus, so the back key reaches the activity's
        // key handling.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // as on a phone: the list, not a row, keeps the focus
        HomePage home = Backend.login(Backend.DISTRIBUTOR, Backend.DISTRIBUTOR_PASSWORD);
        selectTab(home, R.id.nav_reports);
        RecyclerView list = home.findViewById(R.id.report_recycler_view);
        // A distributor sees 10 report items, and position 4 is the member list, which only shows
        // a coming-soon toast.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(home.getString(R.string.lbl_memberlst), ((TextView) row(list, 4).findViewById(R.id.txtTitle)).getText().toString());

        row(list, 4).performClick();
        assertEquals(home.getString(R.string.comingsoon), ShadowToast.getTextOfLatestToast());

        // An array so the anonymous callback can increment the count.
        int[] homeTabs = {0};
        home.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle state) {
                homeTabs[0] += f instanceof HomeFragment ? 1 : 0;
            }
        }, false);
        // Sends both DOWN and UP, as a real key press does; the counter shows the press creates
        // HomeFragment exactly once and not once per event.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Backend.idleUntil(() -> true);
        assertEquals(R.id.nav_home, ((BottomNavigationView) home.findViewById(R.id.bottomNavigation)).getSelectedItemId());
        assertEquals("one back press opens the home tab once", 1, homeTabs[0]);
    }
}
