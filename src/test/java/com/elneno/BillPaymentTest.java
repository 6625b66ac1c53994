/*
 * Robolectric tests of the bill-payment screens, run against the backend state that Backend.start
 * resets before each test. Helpers open the operator dialog, pick the first operator and wait for
 * both dropdowns of the dynamic form, read the latest alert, and make every network call return an
 * HTML error page. The tests cover a bill that is fetched and then paid, refusal of an unselected
 * dropdown and a wrong PIN, survival of a non-JSON reply, and which tiles and rows open
 * UtilityServices.
 */
package com.elneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.elneno.adapter.UtilityListAdapter;
import com.norvalia.AppGlobals;
import com.norvalia.model.UtilityItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import standin.State;

/**
 * Runs on Robolectric so that activities, dialogs and loopers work inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class BillPaymentTest {

    @Before
    public void setUp() {
        // Gives each test fresh backend state, clears the stored alert and sets up a new Picasso.
        Backend.start();
    }

    /** Opens the operator picker and returns its list. */
    static RecyclerView operators(UtilityServices screen) {
        // The tap shows the operator dialog. Its RecyclerView creates no child rows until it is
        // measured and laid out, and without rows getChildAt(0) would return null.
        screen.findViewById(R.id.txt_oprList).performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_operator);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Picks the first operator and waits for its form and both dropdowns' options. */
    static View form(UtilityServices screen) {
        operators(screen).getChildAt(0).performClick();
        View form = screen.findViewById(R.id.detail_container);
        // Waits until each of the two dropdowns reports 3 entries, so that setSelection(2) later
        // picks the last one.
        Backend.idleUntil(() -> options(form, "102") == 3 && options(form, "103") == 3);
        return form;
    }

    static int options(View form, String field) {
        Spinner spinner = form.findViewWithTag("spinner" + field);
        // Returns 0 while the spinner does not exist yet, so that idleUntil can poll before the
        // form is built.
        return spinner == null ? 0 : spinner.getCount();
    }

    static String message() {
        // Reads the alert stored in AppGlobals, which throws if that alert is still null, so
        // callers first trigger an alert or wait for one.
        return Shadows.shadowOf(AppGlobals.alertDialog).getMessage().toString();
    }

    /**
     * Not JSON, so any code that parses this reply gets a body it cannot read.
     */
    static final String ERROR_PAGE = "<html><body>Service Unavailable</body></html>";

    /** From now on every AndroidNetworking request is answered with this body instead of the reply. */
    static void answerEveryRequestWith(String body) {
        // The interceptor never calls chain.proceed, so each request gets status 200 with this
        // body and no other server answers it.
        AndroidNetworking.initialize(RuntimeEnvironment.getApplication(), AndroidNetworking.getClient().newBuilder()
                .addInterceptor(chain -> new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                        .code(200).message("OK").body(ResponseBody.create(body, MediaType.get("text/html"))).build())
                .build());
    }

    @Test
    public void fastagBillIsFetchedAndPaidWithTheChosenValues() {
        // Records an earlier payment for another service. It becomes State.txns index 0, which
        // puts the bill payment at index 1, and it lets the last assertion show that the list is
        // filtered by service.
        State.Txn prepaid = new State.Txn(); // an earlier recharge of another service
        prepaid.member = State.byMobile(Backend.RETAILER);
        prepaid.serviceName = "Airtel"; prepaid.serviceId = "1"; prepaid.serviceType = "1";
        prepaid.customerNo = "9876543210"; prepaid.amount = BigDecimal.TEN; prepaid.status = "SUCCESS";
        State.record(prepaid);
        HomePage home = Backend.login(Backend.RETAILER, Backend.RETAILER_PASSWORD);
        RechargeTest.tap(home.findViewById(R.id.rv_recharge), "FASTag");
        UtilityServices screen = Backend.next(home, UtilityServices.class);
        View recent = screen.findViewById(R.id.lllastrectitle);
        View form = form(screen);
        ((EditText) form.findViewWithTag("FIELD101")).setText("DL01AB1234");
        ((Spinner) form.findViewWithTag("spinner102")).setSelection(2);
        ((Spinner) form.findViewWithTag("spinner103")).setSelection(2);
        // Verify fetches the bill, and the reply fills field 104; the test waits for that text and
        // keeps it as the expected amount.
        screen.findViewById(R.id.verify_btn).performClick();
        EditText amount = form.findViewWithTag("FIELD104");
        Backend.idleUntil(() -> amount.length() > 0);
        String bill = amount.getText().toString();
        ((EditText) form.findViewWithTag("FIELDPIN")).setText("1234");

        // Cleared so that the wait sees the payment's alert rather than an older one.
        AppGlobals.alertDialog = null;
        screen.findViewById(R.id.button4).performClick();
        // Also waits for the recent-payments section to show, which happens once the list has been
        // reloaded after the payment.
        Backend.idleUntil(() -> AppGlobals.alertDialog != null && recent.getVisibility() == View.VISIBLE);
        assertTrue(message(), message().startsWith("Bill of Rs. " + bill + " paid for DL01AB1234"));
        State.Txn txn = State.txns.get(1);
        assertEquals("FASTag", txn.serviceName);
        // The transaction message records the labels chosen in both dropdowns at index 2.
        assertEquals("Customer Type: Domestic, Billing Cycle: Quarterly", txn.message);
        // The balance must drop by exactly the fetched bill; for example, a bill of 250.00 leaves
        // 4750.00 of the 5000.00.
        assertEquals(new BigDecimal("5000.00").subtract(new BigDecimal(bill)), State.byMobile(Backend.RETAILER).regular);
        assertEquals("only this service's payments are listed", 1,
                ((ExpandableListView) screen.findViewById(R.id.exp_list)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void aMandatoryDropdownLeftAtSelectAndAWrongPinAreRefused() {
        HomePage home = Backend.login(Backend.RETAILER, Backend.RETAILER_PASSWORD);
        RechargeTest.tap(home.findViewById(R.id.rv_recharge), "FASTag");
        UtilityServices screen = Backend.next(home, UtilityServices.class);
        View form = form(screen);
        ((EditText) form.findViewWithTag("FIELD101")).setText("DL01AB1234");
        ((EditText) form.findViewWithTag("FIELD104")).setText("100");
        ((Spinner) form.findViewWithTag("spinner103")).setSelection(1);

        // Dropdown 102 is still at index 0, so validation stops on it before looking at the PIN.
        screen.findViewById(R.id.button4).performClick();
        assertEquals("Please Select Customer Type", message());
        ((Spinner) form.findViewWithTag("spinner102")).setSelection(1);
        screen.findViewById(R.id.button4).performClick();
        // With both dropdowns chosen, the empty PIN is refused next; then 9999, unlike the 1234
        // the first test pays with, is refused as incorrect.
        assertEquals(screen.getString(R.string.plsentersmspin), message());
        ((EditText) form.findViewWithTag("FIELDPIN")).setText("9999");
        screen.findViewById(R.id.button4).performClick();
        assertEquals(screen.getString(R.string.pinentercorrect), message());
        // None of the three refused submits recorded a transaction.
        assertTrue(State.txns.isEmpty());
    }

    @Test
    public void anErrorPageInsteadOfTheFormIsSurvived() {
        HomePage home = Backend.login(Backend.RETAILER, Backend.RETAILER_PASSWORD);
        RechargeTest.tap(home.findViewById(R.id.rv_recharge), "FASTag");
        UtilityServices screen = Backend.next(home, UtilityServices.class);
        // Installed only after the screen is open, so login and screen setup still received real
        // replies.
        answerEveryRequestWith(ERROR_PAGE);
        operators(screen).getChildAt(0).performClick();
        // No alert is expected here, so the test instead waits until the HTTP client has no
        // running calls.
        Backend.idleUntil(() -> AndroidNetworking.getClient().dispatcher().runningCallsCount() == 0);
        // The unreadable reply leaves the form container with no fields.
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.detail_container)).getChildCount());
    }

    @Test
    public void servicesTileBillGridAndServiceRowsOpenTheServicesOperators() {
        HomePage home = Backend.login(Backend.RETAILER, Backend.RETAILER_PASSWORD);
        RechargeTest.tap(home.findViewById(R.id.rv_recharge), "Services");
        Utility_operator services = Backend.next(home, Utility_operator.class);
        RecyclerView grid = services.findViewById(R.id.recycler_view);
        // The services grid lists 8 tiles; the Electricity tile then opens a screen with 2
        // operators.
        assertEquals(8, grid.getAdapter().getItemCount());
        RechargeTest.tap(grid, "Electricity");
        assertEquals(2, operators(Backend.next(services, UtilityServices.class)).getAdapter().getItemCount());

        RechargeTest.tap(home.findViewById(R.id.rv_billpayment), "Gas");
        assertEquals(1, operators(Backend.next(home, UtilityServices.class)).getAdapter().getItemCount());

        // Builds a bill-service row by hand to check that UtilityListAdapter routes such rows to
        // UtilityServices.
        UtilityItem water = new UtilityItem(); // a bill service row (OSerDynamicDetail = UtilityServices)
        water.setServiceName("Delhi Jal Board Water");
        water.setServiceId("35");
        water.setServiceType("35");
        ArrayList<UtilityItem> rows = new ArrayList<>();
        rows.add(water);
        RecyclerView list = new RecyclerView(home);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(home));
        list.setAdapter(new UtilityListAdapter(home, R.layout.gridview_row, rows, "wat", ""));
        RechargeTest.tap(list, "Delhi Jal Board Water");
        // peek leaves the intent queued, so Backend.next can still start that same activity
        // afterwards.
        Intent next = Shadows.shadowOf(home).peekNextStartedActivity();
        assertEquals(UtilityServices.class.getName(), next.getComponent().getClassName());
        assertEquals(1, operators(Backend.next(home, UtilityServices.class)).getAdapter().getItemCount());
    }
}
