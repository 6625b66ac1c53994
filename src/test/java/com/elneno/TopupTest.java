/*
 * Robolectric tests for topup requests. A retailer fills TopupRequest, and the distributor accepts
 * or rejects it in TopupRequestList through the TopupDialog fragment. The tests also cover the
 * form's checks, an error reply, rotation, receipt picking, payment through a UPI app, and the QR
 * payment section. Requests run asynchronously, so every step that sends one is followed by
 * settle. settle relies on the Volley counter that setUp attaches and on the AndroidNetworking
 * client's running calls. Tests seed and assert on the records in State, and reach the screens by
 * logging in through Backend and tapping a home-screen tile.
 */
package com.elneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.androidnetworking.AndroidNetworking;
import com.norvalia.AppController;
import com.norvalia.AppGlobals;
import com.norvalia.HelperLib.DbConstants;
import com.norvalia.model.BankInfo;
import com.norvalia.model.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicInteger;

import standin.State;

@RunWith(RobolectricTestRunner.class)
public class TopupTest {

    /**
     * Number of Volley requests queued but not yet finished, kept by the listener added in setUp.
     * It is static, so setUp zeroes it before each test.
     */
    private static final AtomicInteger inFlight = new AtomicInteger();

    /** Waits until the screen's requests (Volley and AndroidNetworking) have all been answered. */
    private static void settle() {
        ShadowLooper.idleMainLooper(); // a dialog's button click arrives through the looper
        // The looper is idled before checking, so that a click whose request is only queued on the
        // next loop is counted. Otherwise both counts would read zero and the wait would return
        // before the request went out.
        Backend.idleUntil(() -> inFlight.get() == 0 && AndroidNetworking.getClient().dispatcher().runningCallsCount() == 0);
    }

    @Before
    public void setUp() {
        Backend.start();
        UserSession.init();
        inFlight.set(0);
        // Adds 1 when a request is queued and subtracts 1 when it finishes, so inFlight is the
        // number of Volley requests still open.
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) inFlight.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) inFlight.decrementAndGet();
        });
    }

    @Test
    public void retailersRequestReachesTheDistributorWhoAcceptsIt() {
        TopupRequest screen = openTopup();
        // Opening the screen stores the payment modes locally; there must be one table row per
        // mode that State holds.
        assertEquals(State.paymentModes.size(), Backend.rows(new DbConstants(screen), DbConstants.PAYMENT_MODE_TABLE));
        ((RadioButton) screen.findViewById(R.id.rd_parent)).setChecked(true);
        settle(); // the modes are set again, and UPI Transfer's ids loaded
        // Position 2 is NEFT, whose bank spinner lists the distributor's accounts because the
        // request goes to the parent.
        selectMode(screen, 2); // NEFT: the distributor's bank accounts
        assertEquals("ICICI Bank", bank(screen).getBankName());
        type(screen, R.id.amount, "1000");
        type(screen, R.id.et_smspin, "1234");

        // Submit first offers a wallet list. Item 1, DMR, leads to the confirmation dialog read
        // next.
        screen.findViewById(R.id.buttonSubmit).performClick();
        androidx.appcompat.app.AlertDialog wallets = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        wallets.getListView().performItemClick(null, 1, 1); // DMR Wallet
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // 2000.00 is the retailer's DMR balance before the request, the same figure that
        // rejectMovesNothing sees as the second half of balance().
        assertTrue(message(confirm).contains("Wallet Type : DMR\nRequest To : Distributor\nCurrent Bal : 2000.00"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Topup request of Rs 1000.00 sent to Elneno Distributors, Order ID TR5001", message(ShadowDialog.getLatestDialog()));
        State.Topup sent = State.topups.get(0);
        // The stored request keeps the chosen mode, bank id 3 of the selected account and wallet
        // code 2 for the DMR item.
        assertEquals("NEFT|3|2", sent.payMode + "|" + sent.bankId + "|" + sent.wallet);

        TopupRequestList list = openList();
        assertEquals(1, list.<ListView>findViewById(R.id.topup_list).getCount());
        // Accepting moves 1000 from the distributor to the retailer's DMR wallet: 50000.00 becomes
        // 49000.00, and 2000.00 becomes 3000.00. The accepted request then leaves the pending
        // list.
        actOnFirst(list, R.id.btnAccept);
        assertEquals("Topup request TR5001 accepted", ShadowToast.getTextOfLatestToast());
        assertEquals("\u20B949000.00|0.00", list.<TextView>findViewById(R.id.toolbar_bal).getText().toString());
        assertEquals("3000.00", State.money(State.byMobile(Backend.RETAILER).dmr));
        assertEquals(0, list.<ListView>findViewById(R.id.topup_list).getCount());
    }

    @Test
    public void rejectMovesNothingAndTooLittleBalanceKeepsTheRequest() {
        // Two pending Cash requests to the distributor, whose main balance is 50000.00: one of 700
        // that can be paid, and one of 60000 that cannot.
        seedRequest("TR1", "700");
        seedRequest("TR2", "60000");
        TopupRequestList list = openList();
        assertEquals(2, list.<ListView>findViewById(R.id.topup_list).getCount());

        // After TR1 is rejected, TR2 is first in the list, so the next actOnFirst acts on the
        // 60000 request.
        actOnFirst(list, R.id.btnReject);
        assertEquals("REJECTED", State.topups.get(0).status);
        assertEquals(1, list.<ListView>findViewById(R.id.topup_list).getCount());

        // 60000 is more than the distributor's 50000.00, so the server refuses and TR2 stays
        // PENDING. No balance moves for either the reject or the refused accept.
        actOnFirst(list, R.id.btnAccept);
        assertEquals("Insufficient Balance", Shadows.shadowOf(AppGlobals.alertDialog).getMessage().toString());
        assertEquals("PENDING", State.topups.get(1).status);
        assertEquals("50000.00|0.00", State.byMobile(Backend.DISTRIBUTOR).balance());
        assertEquals("5000.00|2000.00", State.byMobile(Backend.RETAILER).balance());
    }

    @Test
    public void eachOfTheFormsChecksShowsItsMessage() {
        TopupRequest screen = openTopup();
        // The steps are ordered so that each submit passes every earlier check and fails at the
        // next one. Each expected message therefore isolates one rule.
        selectMode(screen, 0);
        assertEquals(screen.getString(R.string.plsselectpaymethod), submit(screen));
        selectMode(screen, 1); // Cash: no bank
        assertEquals(screen.getString(R.string.plsenteramnt), submit(screen));
        // Both 0 and the fraction 12.5 give the same amount message; 500 is the first amount that
        // passes.
        type(screen, R.id.amount, "0");
        assertEquals(screen.getString(R.string.plsentercrectamnt), submit(screen));
        type(screen, R.id.amount, "12.5");
        assertEquals(screen.getString(R.string.plsentercrectamnt), submit(screen));
        type(screen, R.id.amount, "500");
        assertEquals("Please Select Request Person", submit(screen));
        ((RadioButton) screen.findViewById(R.id.rd_admin)).setChecked(true);
        type(screen, R.id.et_smspin, "9999");
        // 9999 does not match the PIN the backend expects, while 1234 does.
        assertEquals(screen.getString(R.string.pinentercorrect), submit(screen));
        type(screen, R.id.et_smspin, "1234");
        selectMode(screen, 3); // IMPS: the company's accounts
        assertEquals("State Bank of India", bank(screen).getBankName());
        // Position 0 of the bank spinner is not a real account, so choosing it triggers the bank
        // check.
        screen.<Spinner>findViewById(R.id.bankOption).setSelection(0);
        assertEquals("Please Select Bank", submit(screen));
        // None of these submits reached the backend, so no topup was recorded.
        assertTrue(State.topups.isEmpty());
    }

    @Test
    public void anErrorPageInsteadOfTheRequestsReplyIsReported() {
        TopupRequest screen = openTopup();
        ((RadioButton) screen.findViewById(R.id.rd_admin)).setChecked(true);
        selectMode(screen, 1); // Cash: no bank
        type(screen, R.id.amount, "500");
        type(screen, R.id.et_smspin, "1234");
        screen.findViewById(R.id.buttonSubmit).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Done after the wallet is picked but before confirming, so the submit request that the
        // confirm sends gets BillPaymentTest.ERROR_PAGE in place of a normal reply.
        BillPaymentTest.answerEveryRequestWith(BillPaymentTest.ERROR_PAGE);
        // Cleared so the assertion below reads the dialog raised by this reply, not one left from
        // earlier.
        AppGlobals.alertDialog = null;
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(screen.getString(R.string.error_occured), Shadows.shadowOf(AppGlobals.alertDialog).getMessage().toString());
    }

    @Test
    public void theOpenRequestDialogOutlivesARotation() {
        seedRequest("TR1", "700");
        Backend.login(Backend.DISTRIBUTOR, Backend.DISTRIBUTOR_PASSWORD);
        // The controller is kept, not just the activity, so the test can call recreate() later.
        ActivityController<TopupRequestList> list = Robolectric.buildActivity(TopupRequestList.class).setup();
        settle();
        list.get().<ListView>findViewById(R.id.topup_list).performItemClick(null, 0, 0);
        // The dialog fragment is added on a later pass of the main looper, so the test waits for
        // it.
        Backend.idleUntil(() -> list.get().getFragmentManager().findFragmentByTag("TopupDialog") != null);

        // recreate() destroys and rebuilds the activity as a rotation does. The fragment manager
        // restores TopupDialog under the same tag, and its views must still show TR1's amount and
        // order id.
        list.recreate();
        TopupDialog dialog = (TopupDialog) list.get().getFragmentManager().findFragmentByTag("TopupDialog");
        assertEquals("700.00|TR1", ((TextView) dialog.getView().findViewById(R.id.topup_amnt)).getText() + "|"
                + ((TextView) dialog.getView().findViewById(R.id.dialog_oid)).getText());
        dialog.getView().findViewById(R.id.btnAccept).performClick();
        settle();
        assertEquals("ACCEPTED", State.topups.get(0).status);
    }

    @Test
    public void pickedReceiptIsShown() {
        TopupRequest screen = openTopup();
        selectMode(screen, 2);
        ImageView receipt = screen.findViewById(R.id.receipt_image);
        Drawable before = receipt.getDrawable();
        receipt.performClick();
        // The picker is started for a result; its intent is kept so the result below can be
        // delivered against it.
        Intent chooser = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 by 30 PNG is the picked image, served from the content URI registered below.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://com.elneno.test/receipt.jpg");
        Shadows.shadowOf(screen.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        Shadows.shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        // The image is decoded and set after the result arrives, so the test waits for the
        // drawable to change.
        Backend.idleUntil(() -> receipt.getDrawable() != before);

        assertNotSame(before, receipt.getDrawable());
        // The name and extension saved in UserSession come from the picked URI's file name,
        // receipt.jpg.
        assertEquals("receipt.jpg", UserSession.getReceiptName() + "." + UserSession.getReceiptExtension());
    }

    @Test
    public void upiRequestIsPaidThroughTheChosenAppAndItsResultSent() {
        TopupRequest screen = openTopup(); // opens on UPI Transfer: the distributor's UPI ids
        ComponentName paytm = new ComponentName("net.one97.paytm", "net.one97.paytm.Pay");
        // Registers a package activity with a VIEW filter for the upi scheme, so the app finds it
        // when it looks for UPI apps.
        Shadows.shadowOf(screen.getPackageManager()).addActivityIfNotPresent(paytm);
        IntentFilter upi = new IntentFilter(Intent.ACTION_VIEW);
        upi.addCategory(Intent.CATEGORY_DEFAULT);
        upi.addDataScheme("upi");
        Shadows.shadowOf(screen.getPackageManager()).addIntentFilterForActivity(paytm, upi);
        ((RadioButton) screen.findViewById(R.id.rd_parent)).setChecked(true);
        settle(); // the modes are set again, and UPI Transfer's ids loaded
        selectMode(screen, 8);
        type(screen, R.id.amount, "800");
        type(screen, R.id.et_smspin, "1234");

        screen.findViewById(R.id.buttonSubmit).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        ListView apps = ShadowDialog.getLatestDialog().findViewById(R.id.product_listview);
        // The app picker must offer two entries; the registered app at position 0 is the one
        // chosen.
        assertEquals(2, apps.getCount());
        apps.performItemClick(null, 0, 0); // Paytm

        Intent pay = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("net.one97.paytm", pay.getPackage());
        // pa, tr and am are the UPI link's payee address, transaction reference and amount. They
        // must carry the distributor's UPI id, the new order id and 800.
        assertEquals("ds1001@icici|TR5001|800", pay.getData().getQueryParameter("pa") + "|"
                + pay.getData().getQueryParameter("tr") + "|" + pay.getData().getQueryParameter("am"));
        // The UPI app's reply comes back in the "response" extra. Status=SUCCESS there makes the
        // screen report the payment, and the chosen app is stored with the request as "PT".
        Shadows.shadowOf(screen).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("response", "txnId=7&Status=SUCCESS"));
        settle();

        assertEquals("Payment received for Order ID TR5001", message(ShadowDialog.getLatestDialog()));
        assertEquals("PT", State.topups.get(0).upiApp);
    }

    @Test
    public void qrTopupChecksTheLimitsOfTheChosenQrAndOpensItsLink() {
        TopupRequest screen = openTopup();
        // Opens the QR payment section with its own QR, wallet and amount fields.
        screen.findViewById(R.id.linly_upi).performClick();
        Spinner qr = screen.findViewById(R.id.spiinnerqr);
        qr.setSelection(1); // ICICI
        settle();
        // Choosing the bank at position 1 sets the upper limit to 100000.
        assertEquals(100000, screen.maxAmount);
        type(screen, R.id.et_amount, "1500");
        // The amount is within range, so the first failing check is the missing wallet.
        assertEquals("Select Wallet", pay(screen));

        qr.setSelection(2); // HDFC
        settle();
        screen.<Spinner>findViewById(R.id.walletOption).setSelection(2); // DMR: loads the HDFC QR again
        settle();
        type(screen, R.id.et_amount, "100");
        // With the QR at position 2 the range is 500 to 50000, so 100 is too low. 1500.50 fails
        // with the same message because it is not a whole amount.
        assertEquals(screen.getString(R.string.plsentervalidamnt) + " 500 and 50000", pay(screen));
        type(screen, R.id.et_amount, "1500.50");
        assertEquals(screen.getString(R.string.plsentervalidamnt) + " 500 and 50000", pay(screen));

        type(screen, R.id.et_amount, "1500");
        screen.findViewById(R.id.btnupipayment).performClick();
        Intent chooser = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        Intent link = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The link carries the QR's payee id and name, the amount, the note WT2 and the currency
        // INR.
        assertEquals("upi://pay?pa=rt1001@hdfcstandin&pn=Elneno+Mobile+Store&am=1500&tn=WT2&cu=INR", link.getDataString());
    }

    private static TopupRequest openTopup() {
        HomePage home = Backend.login(Backend.RETAILER, Backend.RETAILER_PASSWORD);
        // Opens the topup form through the home tile titled addtopup in the rv_transfer grid.
        TopupRequest screen = tap(home, R.id.rv_transfer, R.string.addtopup, TopupRequest.class);
        settle(); // the modes load; UPI Transfer, selected first, loads its UPI ids
        return screen;
    }

    private static TopupRequestList openList() {
        HomePage home = Backend.login(Backend.DISTRIBUTOR, Backend.DISTRIBUTOR_PASSWORD);
        TopupRequestList list = tap(home, R.id.rv_booking, R.string.topuprequestlist, TopupRequestList.class);
        settle();
        return list;
    }

    private static <T extends Activity> T tap(HomePage home, int grid, int title, Class<T> type) {
        RecyclerView tiles = home.findViewById(grid);
        // Only children the RecyclerView has laid out are searched. Every tile whose label matches
        // is clicked, since the loop does not stop at the first match.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            if (((TextView) tile.findViewById(R.id.item_text)).getText().toString().equals(home.getString(title))) {
                tile.performClick();
            }
        }
        // The screen is taken with Backend.next, from what the tile click started on the home
        // screen.
        return Backend.next(home, type);
    }

    /** Taps the list's first request, then the dialog's button, and waits for the list to load again. */
    private static void actOnFirst(TopupRequestList list, int button) {
        ListView rows = list.findViewById(R.id.topup_list);
        rows.performItemClick(null, 0, 0);
        Backend.idleUntil(() -> list.getFragmentManager().findFragmentByTag("TopupDialog") != null);
        TopupDialog dialog = (TopupDialog) list.getFragmentManager().findFragmentByTag("TopupDialog");
        // Clicking accept or reject sends the TRA request. When it succeeds, the list reloads.
        dialog.getView().findViewById(button).performClick();
        settle(); // TRA, then (when it succeeds) the list again
        // The dialog is dismissed here only when it is still attached after the reply, as after a
        // refused accept, so the next call opens it afresh.
        if (dialog.isAdded()) {
            dialog.dismiss();
        }
        // Waiting until the tag is gone keeps the next actOnFirst from finding this old dialog.
        Backend.idleUntil(() -> list.getFragmentManager().findFragmentByTag("TopupDialog") == null);
    }

    /**
     * Writes a pending request straight into State, from the retailer to the distributor, as Cash
     * with wallet code "1". No form or request is involved.
     */
    private static void seedRequest(String id, String amount) {
        State.Topup t = new State.Topup();
        t.id = id; t.amount = new BigDecimal(amount); t.wallet = "1"; t.payMode = "Cash"; t.remarks = "";
        t.member = State.byMobile(Backend.RETAILER);
        t.target = State.byMobile(Backend.DISTRIBUTOR);
        State.topups.add(t);
    }

    private static void selectMode(TopupRequest screen, int position) {
        // Changing the selection runs the spinner's listener, which may load the bank list, so
        // settle waits for that.
        screen.<Spinner>findViewById(R.id.paymentOption).setSelection(position);
        settle();
    }

    private static BankInfo bank(TopupRequest screen) {
        return (BankInfo) screen.<Spinner>findViewById(R.id.bankOption).getSelectedItem();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static String submit(TopupRequest screen) {
        return alert(screen, R.id.buttonSubmit);
    }

    private static String pay(TopupRequest screen) {
        return alert(screen, R.id.btnupipayment);
    }

    private static String alert(Activity screen, int button) {
        // Cleared first, so a click that shows no alert cannot return a message left by an earlier
        // step.
        AppGlobals.alertDialog = null;
        screen.findViewById(button).performClick();
        return Shadows.shadowOf(AppGlobals.alertDialog).getMessage().toString();
    }

    private static String message(Dialog dialog) {
        // android.R.id.message is the view in which an AlertDialog shows its message text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
