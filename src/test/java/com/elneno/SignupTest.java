/*
 * Robolectric tests for member sign-up, run against Backend and checked against the records in
 * State. Each test opens the MemberRegistration form from LoginActivity's sign-up link. submit
 * writes all eight text fields in a fixed order and taps submit, leaving the state spinner as it
 * is. The tests read the outcome from the latest AppCompat dialog, from AppGlobals.alertDialog
 * (through alert), or from the new member's record. The last test swaps in GujaratGeocoder and
 * fake last-known locations so the form can fill its address fields from the device location.
 */
package com.elneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.norvalia.AppGlobals;
import com.norvalia.beans.StateItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import standin.State;

@RunWith(RobolectricTestRunner.class)
public class SignupTest {

    @Before
    public void setUp() {
        // Runs before every test, the same start StartApp makes before it logs in, so each test's
        // login and Backend.next calls have a running Backend behind them.
        Backend.start();
    }

    /** LoginActivity's sign-up link opens the form. */
    private static MemberRegistration openSignup() {
        // setup() takes the activity through create, start and resume, so its views exist and the
        // click below is handled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txt_signup).performClick();
        // The MemberRegistration is obtained with Backend.next from the login screen that the
        // click left behind.
        return Backend.next(login, MemberRegistration.class);
    }

    /** Fills every field (the state spinner keeps its choice) and taps submit. */
    private static void submit(MemberRegistration form, String firm, String first, String last, String mobile,
                               String email, String address, String city, String pincode) {
        // values and ids are parallel: values[i] goes into the field ids[i]. A caller's argument
        // order (email fifth, pincode last) must therefore match the view order in ids.
        String[] values = {firm, first, last, mobile, email, address, city, pincode};
        int[] ids = {R.id.firm, R.id.fname, R.id.lname, R.id.mobile, R.id.email, R.id.address, R.id.city, R.id.pincode};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(values[i]);
        }
        // Submit is tapped only after every field is written, so validation sees the full set of
        // eight values from this call.
        form.findViewById(R.id.btnSubmit).performClick();
    }

    private static String alert() {
        // Reads the message of the dialog the form stored in AppGlobals.alertDialog. A test that
        // calls this depends on the form having reported through that field.
        return Shadows.shadowOf(AppGlobals.alertDialog).getMessage().toString();
    }

    @Test
    public void newMemberSignsUpFromLoginAndThenLogsIn() {
        MemberRegistration form = openSignup();
        ((Spinner) form.findViewById(R.id.sState)).setSelection(6);
        submit(form, "Asha & Sons", "Asha", "Verma", "9811112222", "asha@shop.example", "4 Ring Road", "Surat", "395003");
        // The wait stops at the AppCompat success dialog. android.app.ProgressDialog is not an
        // androidx AlertDialog, so a progress dialog still on top does not end the wait early.
        Backend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        State.Member member = State.byMobile("9811112222");
        assertEquals("Asha & Sons", member.firmName);
        // Spinner position 6, chosen above, is expected to be stored as the state "Gujarat".
        assertEquals("Gujarat", member.state);
        // The member is expected to be placed under the distributor account Backend.DISTRIBUTOR.
        assertEquals(State.byMobile(Backend.DISTRIBUTOR), member.parent);
        String message = ((TextView) done.findViewById(android.R.id.message)).getText().toString();
        // The message is passed as the assertion text, so a failure shows what the dialog said.
        // Both the generated password and the SMS PIN must appear in it.
        assertTrue(message, message.contains("Password: " + member.password) && message.contains("SMS PIN: " + member.smsPin));
        // Confirming the dialog is what finishes the form; idleUntil lets that happen before the
        // check below.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.idleUntil(form::isFinishing);
        assertTrue(form.isFinishing());

        Backend.next(form, LoginActivity.class);
        HomePage home = Backend.login("9811112222", member.password);
        // The toolbar shows two balances joined by "|", behind a rupee sign. A new member starts
        // at 0.00 in both.
        assertEquals("\u20B90.00|0.00", ((TextView) home.findViewById(R.id.toolbar_bal)).getText().toString());
    }

    @Test
    public void registeredMobileGetsTheServersMessageAndNoProgressLeftOpen() {
        MemberRegistration form = openSignup();
        // Backend.RETAILER is a mobile number that already has an account, so the server refuses
        // it. The email is left empty, which the form accepts.
        submit(form, "Dup Store", "Ravi", "Kumar", Backend.RETAILER, "", "12 Connaught Place", "New Delhi", "110001");
        Backend.idleUntil(() -> AppGlobals.alertDialog != null);

        assertEquals("Mobile Number " + Backend.RETAILER + " is already registered", alert());
        assertFalse(form.isFinishing());
        // Every dialog shown during the test is checked. Any ProgressDialog opened for the request
        // must be closed again once the error comes back.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        }
    }

    @Test
    public void eachBadFieldShowsItsMessageAndNothingIsSent() {
        MemberRegistration form = openSignup();
        // Each row holds the eight field values in submit order plus the expected message at index
        // 8. Each row breaks exactly one field of an otherwise valid entry: empty firm, first
        // name, last name or mobile; a nine-digit mobile; a one-character address; an empty city;
        // a four-digit pincode; or the email "asha@".
        String[][] cases = {
                {"", "Asha", "Verma", "9811112222", "", "4 Ring Road", "Surat", "395003", form.getString(R.string.plsenterfirm)},
                {"Shop", "", "Verma", "9811112222", "", "4 Ring Road", "Surat", "395003", form.getString(R.string.plsenterfname)},
                {"Shop", "Asha", "", "9811112222", "", "4 Ring Road", "Surat", "395003", form.getString(R.string.plsenterlname)},
                {"Shop", "Asha", "Verma", "", "", "4 Ring Road", "Surat", "395003", form.getString(R.string.plsentermobileno)},
                {"Shop", "Asha", "Verma", "981111222", "", "4 Ring Road", "Surat", "395003", form.getString(R.string.mobilelength)},
                {"Shop", "Asha", "Verma", "9811112222", "", "4", "Surat", "395003", form.getString(R.string.plsenteraddress)},
                {"Shop", "Asha", "Verma", "9811112222", "", "4 Ring Road", "", "395003", form.getString(R.string.plsentercity)},
                {"Shop", "Asha", "Verma", "9811112222", "", "4 Ring Road", "Surat", "3950", form.getString(R.string.plsenterpincode)},
                {"Shop", "Asha", "Verma", "9811112222", "asha@", "4 Ring Road", "Surat", "395003", form.getString(R.string.plsenteremailformat)},
        };
        for (String[] c : cases) {
            // The same form is reused for every case; each submit overwrites all eight fields, so
            // nothing is left over from the previous row.
            submit(form, c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7]);
            assertEquals(c[8], alert());
        }
        // A ProgressDialog is what a sent request shows, as the duplicate-mobile test relies on.
        // Finding none after all nine cases means validation stopped every one of them.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("no request was sent", d instanceof ProgressDialog);
        }
    }

    /** A geocoder that finds one place in Gujarat. */
    @Implements(Geocoder.class)
    public static class GujaratGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address a = new Address(Locale.US);
            // A full one-line address: street, area, city, state, pin and country.
            a.setAddressLine(0, "14 MG Road, Navrangpura, Ahmedabad, Gujarat 380009, India");
            a.setLocality("Ahmedabad");
            a.setAdminArea("Gujarat");
            a.setPostalCode("380009");
            // The feature name "14" is what the form appends to the shortened address line, as the
            // test below expects.
            a.setFeatureName("14");
            return Collections.singletonList(a);
        }
    }

    @Test
    @Config(shadows = GujaratGeocoder.class)
    public void addressCityPincodeAndStateComeFromTheDeviceLocation() {
        Backend.login(Backend.RETAILER, Backend.RETAILER_PASSWORD); // fills the local state table
        Context app = RuntimeEnvironment.getApplication();
        // Both fine and coarse location are granted so the form's location lookup is not refused.
        Shadows.shadowOf((android.app.Application) app).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Every provider the manager reports gets the same last known fix, so the form receives a
        // location whichever provider it uses. The coordinates do not matter because
        // GujaratGeocoder ignores them.
        for (String provider : manager.getAllProviders()) {
            Location fix = new Location(provider);
            fix.setLatitude(23.03);
            fix.setLongitude(72.56);
            Shadows.shadowOf(manager).setLastKnownLocation(provider, fix);
        }

        MemberRegistration form = openSignup();
        EditText address = form.findViewById(R.id.address);
        // The address is filled after the form opens, not during setup, so the test waits until
        // the field has text.
        Backend.idleUntil(() -> address.length() > 0);

        // Expected value: the geocoded line up to "Ahmedabad," (dropping "Gujarat 380009, India")
        // with the feature name "14" joined on.
        assertEquals("14 MG Road, Navrangpura, Ahmedabad,14", address.getText().toString());
        assertEquals("Ahmedabad", ((EditText) form.findViewById(R.id.city)).getText().toString());
        assertEquals("380009", ((EditText) form.findViewById(R.id.pincode)).getText().toString());
        // The geocoder's admin area "Gujarat" must select the matching StateItem in the spinner,
        // which needs the state table that the login above fills.
        assertEquals("Gujarat", ((StateItem) ((Spinner) form.findViewById(R.id.sState)).getSelectedItem()).getStateName());
        // The form also shows the composed address as a toast.
        assertEquals(address.getText().toString(), ShadowToast.getTextOfLatestToast());
    }
}
