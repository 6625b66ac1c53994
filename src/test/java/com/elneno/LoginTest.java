/*
 * Checks login and the home screen that follows it for the two member types, plus the checks the
 * login form makes before and after the server answers. Backend.login yields a logged-in HomePage.
 * Backend.typeLogin returns a controller whose get() is the LoginActivity after the fields are
 * typed and submitted. Changing State before either call changes what the server side answers.
 * Data synced during login is checked by counting rows in DbConstants tables through Backend.rows.
 */
package com.elneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.AppGlobals;
import com.norvalia.HelperLib.DbConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.State;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void retailerReachesHomeWithItsGridsBalanceAndSyncedData() {
        HomePage home = Backend.login(Backend.RETAILER, Backend.RETAILER_PASSWORD);

        // The toolbar shows the two wallet balances joined by a bar, after the rupee sign U+20B9.
        // The retailer has 5000.00 regular and 2000.00 DMR.
        assertEquals("\u20B95000.00|2000.00", ((TextView) home.findViewById(R.id.toolbar_bal)).getText().toString());
        RecyclerView transfer = home.findViewById(R.id.rv_transfer);
        assertEquals(4, transfer.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rv_finance).getVisibility());
        assertEquals(4, ((RecyclerView) home.findViewById(R.id.rv_recharge)).getAdapter().getItemCount());

        DbConstants db = new DbConstants(home);
        // Login must copy every operator and state held in State into the local tables.
        assertEquals(State.operators.size(), Backend.rows(db, DbConstants.OPERATOR_TABLE));
        assertEquals(State.states.size(), Backend.rows(db, DbConstants.STATE_TABLE));
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A latest dialog that is null, or built but hidden, both pass. Matching versions must
        // simply leave no update dialog showing.
        assertTrue("no update dialog when the versions match", dialog == null || !dialog.isShowing());
    }

    @Test
    public void distributorGetsMemberAndTopupGrids() {
        HomePage home = Backend.login(Backend.DISTRIBUTOR, Backend.DISTRIBUTOR_PASSWORD);

        // A distributor gets no finance grid, its two section headers read member and top-up, and
        // exactly one member row is synced.
        assertEquals(View.GONE, home.findViewById(R.id.rv_finance).getVisibility());
        assertEquals(home.getString(R.string.txt_member), ((TextView) home.findViewById(R.id.txt_billpayment)).getText().toString());
        assertEquals(home.getString(R.string.topup), ((TextView) home.findViewById(R.id.txt_booking)).getText().toString());
        assertEquals(1, Backend.rows(new DbConstants(home), DbConstants.MEMBER_TABLE));
    }

    @Test
    public void passwordWithAnAmpersandLogsInAndCarriesEveryLaterRequest() {
        // Sent raw, an ampersand would split a form-encoded parameter. The balance and operator
        // sync succeeding below show the later requests also carry the password intact.
        State.byMobile(Backend.RETAILER).password = "R&D@123";
        HomePage home = Backend.login(Backend.RETAILER, "R&D@123");

        assertEquals("\u20B95000.00|2000.00", ((TextView) home.findViewById(R.id.toolbar_bal)).getText().toString());
        assertEquals(State.operators.size(), Backend.rows(new DbConstants(home), DbConstants.OPERATOR_TABLE));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity login = Backend.typeLogin(Backend.RETAILER, "wrong").get();

        // A rejected login keeps the login screen open, starts no activity and shows the server's
        // own text in the global alert.
        assertFalse(login.isFinishing());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertEquals("Invalid User ID or Password", Shadows.shadowOf(AppGlobals.alertDialog).getMessage().toString());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        // A blank user id is flagged on its field first. With an id but no password, the password
        // field is flagged instead.
        LoginActivity login = Backend.typeLogin("", "").get();
        assertEquals(login.getString(R.string.enter_userid), ((EditText) login.findViewById(R.id.et_userid)).getError().toString());

        login = Backend.typeLogin(Backend.RETAILER, "").get();
        assertEquals(login.getString(R.string.enter_password), ((EditText) login.findViewById(R.id.et_password)).getError().toString());
        // No activity is started, since the form refuses before sending any request.
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void minimumVersionAboveTheAppsShowsTheMandatoryUpdate() {
        // The server's minimum version is raised above the app's own version, which forces the
        // mandatory update dialog after login.
        State.minVersion = "42.0";
        Backend.login(Backend.RETAILER, Backend.RETAILER_PASSWORD);

        assertEquals("Please Update Application. It's Mandatory",
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
