/*
 * Seeds the backend's transaction store and checks the report screens reached from the Reports
 * tab. The transaction status search looks up a customer number and prints a receipt. The
 * transaction report covers a date range and takes an operator filter. The AEPS report takes a
 * status filter. The helper txn writes transactions straight into State, so reports have data
 * without going through a recharge screen. openReport logs in, switches to the Reports tab, taps
 * the wanted menu row and returns the screen it starts. Refused input, empty results and an empty
 * backend reply are covered as well, each checked through the global alert or the list adapter.
 */
package com.elneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.beans.OperatorItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.util.Calendar;

import standin.State;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * Starts the backend before each test, so transactions recorded by one test do not reach the
     * next.
     */
    @Before
    public void setUp() {
        Backend.start();
    }

    /** Records a payment of the retailer's, daysAgo days back. */
    private static State.Txn txn(String serviceId, String customer, String amount, int daysAgo) {
        // Builds a successful transaction owned by the retailer. Service id "1" gives Airtel with
        // type "1", and any other id gives Tata Play with type "2". E.g. "11" gives Tata Play.
        State.Txn t = new State.Txn();
        t.member = State.byMobile(Backend.RETAILER);
        t.serviceId = serviceId;
        t.serviceName = serviceId.equals("1") ? "Airtel" : "Tata Play";
        t.serviceType = serviceId.equals("1") ? "1" : "2";
        t.customerNo = customer;
        t.amount = new BigDecimal(amount);
        t.status = "Success";
        // Moves the date back from the value a new Txn starts with. The 40-day-old transaction
        // used below depends on this.
        t.date = t.date.minusDays(daysAgo);
        // Returns the stored transaction, whose id the receipt test then looks for in the printed
        // HTML.
        return State.record(t);
    }

    /** Logs in, opens the Reports tab, taps the item with this title and starts the screen it opens. */
    private static <T extends Activity> T openReport(int title, Class<T> screen) {
        HomePage home = Backend.login(Backend.RETAILER, Backend.RETAILER_PASSWORD);
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.nav_reports);
        // Runs the main looper so the tab switch takes effect and the report menu is built before
        // it is laid out.
        ShadowLooper.idleMainLooper();
        RecyclerView menu = home.findViewById(R.id.report_recycler_view);
        layOut(menu);
        // Clicks every row whose title matches; the loop does not stop at the first one.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txtTitle)).getText().toString().equals(home.getString(title))) {
                row.performClick();
            }
        }
        return Backend.next(home, screen);
    }

    /**
     * measure(0, 0) passes an unspecified size on both axes. The fixed 1080x4000 layout then makes
     * lists create their child rows, so getChildAt can find them.
     */
    private static void layOut(View view) {
        view.measure(0, 0);
        view.layout(0, 0, 1080, 4000);
    }

    /**
     * Reads the message of the last alert the app stored. A dialog must already have been shown,
     * or this dereferences null.
     */
    private static String alert() {
        return Shadows.shadowOf(AppGlobals.alertDialog).getMessage().toString();
    }

    @Test
    public void transactionStatusShowsTheRecordedTransactionAndPrintsItsReceipt() {
        State.Txn paid = txn("1", "9876543210", "199.00", 0);
        txn("11", "3012345678", "350.00", 0);
        TransactionStatus screen = openReport(R.string.transactionstatus, TransactionStatus.class);

        ((EditText) screen.findViewById(R.id.trn_custMob)).setText("9876543210");
        screen.findViewById(R.id.btn_trnstatus).performClick();
        RecyclerView rows = screen.findViewById(R.id.listTrnReport);
        Backend.idleUntil(() -> rows.getAdapter() != null);

        assertEquals(1, rows.getAdapter().getItemCount());
        layOut(rows);
        View row = rows.getChildAt(0);
        // Service and customer are joined by two spaces, as are amount and status.
        assertEquals("Airtel  9876543210", ((TextView) row.findViewById(R.id.trn_service)).getText().toString());
        assertEquals("Rs. 199.00  Success", ((TextView) row.findViewById(R.id.trn_amount)).getText().toString());
        // The number field is cleared after a search.
        assertEquals("", ((EditText) screen.findViewById(R.id.trn_custMob)).getText().toString());

        row.findViewById(R.id.trn_print).performClick();
        // The receipt WebView is read from the screen's receiptWebView field by reflection. The
        // receipt HTML must hold the transaction id, the number and the amount, each as a whole
        // cell text.
        ShadowWebView receipt = Shadows.shadowOf((WebView) ReflectionHelpers.getField(screen, "receiptWebView"));
        String html = receipt.getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains(">" + paid.id + "<") && html.contains(">9876543210<") && html.contains(">199.00<"));
        receipt.performSuccessfulPageLoadClientCallbacks(); // onPageFinished hands the page to PrintManager
    }

    @Test
    public void transactionStatusShowsTheStandInsMessageForAnUnknownNumberAndNeedsTheNumber() {
        txn("1", "9876543210", "199.00", 0);
        TransactionStatus screen = openReport(R.string.transactionstatus, TransactionStatus.class);

        // With no number typed, the alert appears at once, with no wait for a reply.
        screen.findViewById(R.id.btn_trnstatus).performClick();
        assertEquals(screen.getString(R.string.plsenteridornumber), alert());

        ((EditText) screen.findViewById(R.id.trn_custMob)).setText("9000000000");
        screen.findViewById(R.id.btn_trnstatus).performClick();
        // An unknown number is answered with an alert naming it. The list gets no adapter, so no
        // rows are shown.
        Backend.idleUntil(() -> alert().startsWith("No transaction"));
        assertEquals("No transaction found for 9000000000", alert());
        assertNull(((RecyclerView) screen.findViewById(R.id.listTrnReport)).getAdapter());
    }

    @Test
    public void transactionReportListsTheRowsInTheRangeForTheChosenOperator() {
        txn("1", "9876543210", "199.00", 0);
        txn("11", "3012345678", "350.00", 0);
        // Recorded 40 days back, so it lies outside the default range: only the two recent
        // transactions form groups.
        txn("1", "9876500000", "99.00", 40);
        TransactionReportInput screen = openReport(R.string.trnreport, TransactionReportInput.class);
        ExpandableListView list = screen.findViewById(R.id.exp_list);

        screen.findViewById(R.id.btn_trnreport).performClick();
        Backend.idleUntil(() -> list.getExpandableListAdapter() != null);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // The report area becomes visible once results arrive.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llrechargereport).getVisibility());

        screen.findViewById(R.id.tvfilter).performClick();
        Spinner operators = screen.findViewById(R.id.trn_operator);
        operators.setSelection(4); // All Services, Airtel, Jio, Vi, Tata Play, ...
        assertEquals("Tata Play", ((OperatorItem) operators.getSelectedItem()).getServiceName());
        screen.findViewById(R.id.btn_trnreport).performClick();
        // With Tata Play chosen, only its one transaction remains.
        Backend.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("Tata Play  3012345678", ((TextView) list.getExpandableListAdapter()
                .getGroupView(0, false, null, list).findViewById(R.id.lr_title)).getText().toString());
    }

    @Test
    public void transactionReportRefusesARangeThatEndsBeforeItStarts() {
        TransactionReportInput screen = openReport(R.string.trnreport, TransactionReportInput.class);
        screen.findViewById(R.id.setTrnTodate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Picks yesterday as the to-date and confirms the picker.
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The field shows day/month/year with a trailing space. The month is one more than the
        // Calendar value because Calendar months start at 0.
        assertEquals(yesterday.get(Calendar.DATE) + "/" + (yesterday.get(Calendar.MONTH) + 1) + "/" + yesterday.get(Calendar.YEAR) + " ",
                ((TextView) screen.findViewById(R.id.setTrnTodate)).getText().toString());

        // Submitting with this range is refused with an alert, and no adapter is set, so no report
        // is shown.
        screen.findViewById(R.id.btn_trnreport).performClick();
        assertEquals("Please enter proper date", alert());
        assertNull(((ExpandableListView) screen.findViewById(R.id.exp_list)).getExpandableListAdapter());
    }

    @Test
    public void aepsReportShowsTheRangesWithdrawalsAsManyRowsOneOrTheStandInsMessage() {
        AEPSRpt screen = openReport(R.string.aeps_rpt, AEPSRpt.class);
        ListView list = screen.findViewById(R.id.listLastRecharge);

        // The default AEPS search returns two withdrawals.
        screen.findViewById(R.id.btn_trnreport).performClick();
        Backend.idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());

        screen.findViewById(R.id.tvfilter).performClick();
        ((Spinner) screen.findViewById(R.id.trn_status)).setSelection(3); // Failure
        screen.findViewById(R.id.btn_trnreport).performClick();
        Backend.idleUntil(() -> list.getAdapter().getCount() == 1);
        layOut(list);
        assertEquals("Punjab National Bank  XXXXXXXX5678\nRs. 2000.00  Failure",
                ((TextView) list.getChildAt(0).findViewById(R.id.aeps_title)).getText().toString());

        ((Spinner) screen.findViewById(R.id.trn_status)).setSelection(2); // Pending: none
        // Position 2 matches no withdrawal, so an alert replaces the list.
        screen.findViewById(R.id.btn_trnreport).performClick();
        Backend.idleUntil(() -> AppGlobals.alertDialog != null);
        assertEquals("No AEPS transaction found", alert());
    }

    @Test
    public void aepsReportClosesTheProgressOnAnEmptyReply() {
        AEPSRpt screen = openReport(R.string.aeps_rpt, AEPSRpt.class);
        // From here on, every request gets an empty reply.
        BillPaymentTest.answerEveryRequestWith("");

        screen.findViewById(R.id.btn_trnreport).performClick();
        // The progress dialog opens right after the tap. It must close again once the empty reply
        // has been handled.
        assertTrue(BasePage.isProgressDialogShowing());
        Backend.idleUntil(() -> !BasePage.isProgressDialogShowing());
        assertFalse(BasePage.isProgressDialogShowing());
    }
}
