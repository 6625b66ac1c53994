/*
 * Drives recharges and bill payments end to end. A home-grid tile opens an operator list, and an
 * operator row opens a form of the same screen class. The form's button sends the request to the
 * backend, and the tests check the alert message, the retailer's balance and the stored
 * transactions. The static helpers tap, form, recharge and balance carry the shared steps.
 * recharge clears the global alert reference first, so that it waits for a new alert each time.
 */
package com.elneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.AppGlobals;
import com.norvalia.common.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import standin.State;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    /**
     * Starts the backend before each test, so every test begins from a 5000.00 regular balance and
     * no transactions.
     */
    @Before
    public void setUp() {
        Backend.start();
    }

    /** Taps the row of the list whose item_text reads text. */
    static void tap(RecyclerView list, String text) {
        // A RecyclerView creates no child rows until it is measured and laid out, so the list is
        // laid out at 1080x1920 first. Only rows that fit in that area are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.item_text);
            if (label.getText().toString().equals(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        // Fails the test when no laid-out row has the text, rather than silently tapping nothing.
        fail("no row " + text);
    }

    /** From the home tile to the operator's recharge form. */
    static <T extends Activity> T form(String tile, int grid, Class<T> screen, String operator) {
        // Logs in again, taps the tile and opens the operator list. The operator row then starts a
        // second activity of the same class, which is the form returned.
        HomePage home = Backend.login(Backend.RETAILER, Backend.RETAILER_PASSWORD);
        tap(home.findViewById(grid), tile);
        T list = Backend.next(home, screen);
        tap(list.findViewById(R.id.rv_operators), operator);
        return Backend.next(list, screen);
    }

    /** Types the number and the amount, taps the button and returns the message shown. */
    static String recharge(Activity form, String number, String amount) {
        // Clears the last alert so the wait below ends only on the alert raised by this submit.
        // This matters when one test submits several times on the same form.
        AppGlobals.alertDialog = null;
        ((EditText) form.findViewById(R.id.et_number)).setText(number);
        ((EditText) form.findViewById(R.id.et_amount)).setText(amount);
        form.findViewById(R.id.btn_recharge).performClick();
        Backend.idleUntil(() -> AppGlobals.alertDialog != null);
        // Returns the message of the alert that answered this request.
        return Shadows.shadowOf(AppGlobals.alertDialog).getMessage().toString();
    }

    static String balance() {
        // Reads the retailer's regular balance from the backend record and formats it with
        // State.money, e.g. "4951.00".
        return State.money(State.byMobile(Backend.RETAILER).regular);
    }

    @Test
    public void prepaidRechargeFromTheTileTakesTheAmountOffTheBalance() {
        // External storage must be mounted for the operator logo to be written under DCIM.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HomePage home = Backend.login(Backend.RETAILER, Backend.RETAILER_PASSWORD);
        tap(home.findViewById(R.id.rv_recharge), "Prepaid");
        Prepaid list = Backend.next(home, Prepaid.class);
        RecyclerView operators = list.findViewById(R.id.rv_operators);
        // The prepaid list holds three operators.
        assertEquals(3, operators.getAdapter().getItemCount());
        // The first operator's logo is expected as pr1.jpg in a folder named after the app.
        File logo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                AppConfig.getAppName() + "/pr1.jpg");
        Backend.idleUntil(logo::exists);
        assertTrue("GSLOGO saved the operator's logo", logo.exists());

        tap(operators, "Airtel");
        Prepaid form = Backend.next(list, Prepaid.class);
        assertEquals("Airtel", ((TextView) form.findViewById(R.id.txt_operator)).getText().toString());
        // 5000.00 - 49 = 4951.00 is expected afterwards, and the transaction is stored with
        // service type "1".
        String message = recharge(form, "9876543210", "49");

        assertTrue(message, message.startsWith("Recharge of Rs. 49.00 to 9876543210 is successful"));
        assertEquals("4951.00", balance());
        State.Txn txn = State.txns.get(0);
        assertEquals("Airtel", txn.serviceName);
        assertEquals("1", txn.serviceType);
    }

    @Test
    public void refusedRechargesShowTheReasonAndLeaveTheBalance() {
        Prepaid form = form("Prepaid", R.id.rv_recharge, Prepaid.class, "Jio");

        // 5000.01 is more than the 5000.00 balance, so the backend refuses it.
        assertEquals("Insufficient Balance", recharge(form, "9876543210", "5000.01"));
        // Changing the backend's PIN makes the PIN the app sends no longer match, so the next
        // request is refused.
        State.byMobile(Backend.RETAILER).smsPin = "9999"; // the PIN was changed elsewhere
        assertEquals("Invalid SMS PIN", recharge(form, "9876543210", "10"));
        ((EditText) form.findViewById(R.id.et_amount)).setText("");
        // The empty amount is caught on the form: the field error is set and no request is made,
        // so no alert is awaited.
        form.findViewById(R.id.btn_recharge).performClick();
        assertEquals("an empty amount is refused before any request", form.getString(R.string.recharge_amount),
                ((EditText) form.findViewById(R.id.et_amount)).getError().toString());
        // None of the three attempts charged the balance or stored a transaction.
        assertEquals("5000.00", balance());
        assertTrue(State.txns.isEmpty());
    }

    @Test
    public void dthRechargeFromTheTile() {
        DTH form = form("DTH", R.id.rv_recharge, DTH.class, "Dish TV");

        assertTrue(recharge(form, "3012345678", "300").startsWith("Recharge of Rs. 300.00 to 3012345678"));
        // 5000.00 - 300 = 4700.00.
        assertEquals("4700.00", balance());
        assertEquals("Dish TV", State.txns.get(0).serviceName);
    }

    @Test
    public void postpaidBillFromTheBillPaymentGrid() {
        Postpaid form = form("Postpaid", R.id.rv_billpayment, Postpaid.class, "Airtel Postpaid");

        assertTrue(recharge(form, "9811111111", "599.50").startsWith("Recharge of Rs. 599.50 to 9811111111"));
        // 5000.00 - 599.50 = 4400.50, and the postpaid transaction is stored with service type
        // "3".
        assertEquals("4400.50", balance());
        assertEquals("3", State.txns.get(0).serviceType);
    }
}
