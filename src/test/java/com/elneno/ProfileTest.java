/*
 * Checks the profile tab of the home page as seen by the logged-in retailer: the shown member
 * details and balances, the change-password and change-PIN screens it opens, and logout. The setup
 * leaves the profile tab selected, so each test starts on it. The change helper drives both change
 * screens the same way and returns the alert text, which the tests compare with the backend's
 * replies. The backend record read through State is checked to confirm that a change took effect
 * beyond the app.
 */
package com.elneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.model.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import standin.State;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The home page after login with the profile tab selected, rebuilt by setUp for every test.
     */
    HomePage home;

    /**
     * Starts the backend, logs in as the retailer and opens the profile tab, in that order, before
     * each test.
     */
    @Before
    public void setUp() {
        Backend.start();
        home = Backend.login(Backend.RETAILER, Backend.RETAILER_PASSWORD);
        HomeTest.selectTab(home, R.id.nav_profile);
    }

    /**
     * Reads a view on the home page as plain text; the cast means the id must name a TextView, or
     * a ClassCastException is thrown.
     */
    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** Opens the screen behind the profile tab's button, types the old and new values and submits. */
    private static <T extends BaseActivity> String change(HomePage home, int button, Class<T> screen, String old, String now) {
        // Each call taps the button again and opens a fresh screen, so earlier input or field
        // errors do not carry over.
        home.findViewById(button).performClick();
        T activity = Backend.next(home, screen);
        ((EditText) activity.findViewById(R.id.et_old)).setText(old);
        ((EditText) activity.findViewById(R.id.et_new)).setText(now);
        // Returns the alert text that follows the submit click, as HomeTest.alertAfter reports it,
        // so callers can compare it with the backend's reply.
        return HomeTest.alertAfter(() -> activity.findViewById(R.id.btn_submit).performClick());
    }

    @Test
    public void profileTabShowsTheMemberEditProfileInfoAndComingSoon() {
        assertEquals("Ravi Kumar", text(R.id.nav_header_name));
        // The wallet fields split the session balance at the pipe: with "5000.00|2000.00",
        // regular_wallet shows the rupee sign and 5000.00, and txt_dmrwal shows 2000.00.
        assertEquals("\u20B9 5000.00", text(R.id.regular_wallet));
        assertEquals("\u20B9 2000.00", text(R.id.txt_dmrwal));
        assertEquals("110001", text(R.id.txt_pincode));

        // The edit-profile screen must list the member's email among its details.
        home.findViewById(R.id.nav_header_edit_profile).performClick();
        EditProfile edit = Backend.next(home, EditProfile.class);
        assertTrue(((TextView) edit.findViewById(R.id.profile_details)).getText().toString().contains("ravi.kumar@elneno.example"));

        home.findViewById(R.id.txt_reedam).performClick();
        Backend.idleUntil(() -> true);
        // The redeem tap must leave a DialogFragment tagged "dialog" on screen.
        assertTrue(((DialogFragment) home.getFragmentManager().findFragmentByTag("dialog")).getDialog().isShowing());

        // The first row of the menu list is not implemented yet and only shows the coming-soon
        // toast.
        HomeTest.row(home.findViewById(R.id.manu_list), 0).performClick();
        assertEquals(home.getString(R.string.comingsoon), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileTabShowsABalanceWithNoDmrValue() {
        UserSession.setBalance("5000.00|");
        // Leaves the tab and comes back so the profile tab is shown again after the balance
        // change.
        HomeTest.selectTab(home, R.id.nav_home);
        HomeTest.selectTab(home, R.id.nav_profile);
        assertEquals("\u20B9 5000.00", text(R.id.regular_wallet));
        // "5000.00|" has nothing after the pipe, so the DMR field shows the rupee sign and a space
        // with no amount.
        assertEquals("\u20B9 ", text(R.id.txt_dmrwal));
    }

    @Test
    public void changePasswordChecksTheOldOneAndTheNextLoginTakesTheNew() {
        home.findViewById(R.id.btnchangepass).performClick();
        ChangePwd screen = Backend.next(home, ChangePwd.class);
        // Submitting with both fields empty is refused on the screen, with the error set on the
        // old-password field.
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals(home.getString(R.string.enter_password), ((EditText) screen.findViewById(R.id.et_old)).getError().toString());

        // A wrong old password is refused by the backend. The correct one then succeeds, and
        // "new&123" becomes the retailer's password.
        assertEquals("Invalid Old Password", change(home, R.id.btnchangepass, ChangePwd.class, "wrong", "new&123"));
        assertEquals("Password changed successfully", change(home, R.id.btnchangepass, ChangePwd.class, Backend.RETAILER_PASSWORD, "new&123"));

        // The old password no longer logs in.
        assertEquals("Invalid User ID or Password", HomeTest.alertAfter(() -> Backend.typeLogin(Backend.RETAILER, Backend.RETAILER_PASSWORD)));
        // Clears the alert left by the refused login before the second attempt.
        com.norvalia.AppGlobals.alertDialog = null;
        // A successful login finishes the login activity.
        assertTrue(Backend.typeLogin(Backend.RETAILER, "new&123").get().isFinishing());
    }

    @Test
    public void changePinChecksTheOldOneAndTheNextRequestsCarryTheNew() {
        home.findViewById(R.id.btnchangepin).performClick();
        ChangeSmspin screen = Backend.next(home, ChangeSmspin.class);
        ((EditText) screen.findViewById(R.id.et_old)).setText("1234");
        ((EditText) screen.findViewById(R.id.et_new)).setText("12");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals(home.getString(R.string.plsdigitsmspin), ((EditText) screen.findViewById(R.id.et_new)).getError().toString());

        assertEquals("Invalid SMS PIN", change(home, R.id.btnchangepin, ChangeSmspin.class, "9999", "5678"));
        assertEquals("SMS PIN changed successfully", change(home, R.id.btnchangepin, ChangeSmspin.class, "1234", "5678"));
        // The backend's record for the retailer now holds the new PIN.
        assertEquals("5678", State.byMobile(Backend.RETAILER).smsPin);

        // After the change, the wallet request still gets the balance. It is shown raw, with both
        // parts joined by the pipe.
        assertEquals("Your Current Balance is 5000.00|2000.00", HomeTest.alertAfter(() -> home.findViewById(R.id.img_wallet).performClick()));
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToLogin() {
        home.findViewById(R.id.logout).performClick();
        // Waits until the session's mobile number is cleared. Then it checks that the next
        // activity started is the login screen.
        Backend.idleUntil(() -> UserSession.getMobileNo().isEmpty());
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
