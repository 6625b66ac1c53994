/*
 * Covers the HomePage finance tiles that hand off to partner screens. The AEPS tile starts an SDK
 * activity for a result. The settlement tile opens NPHomePage, a hub whose list leads to
 * Aadhaar-pay authentication, self-bank accounts, credit-card bill payment and three reports. Each
 * screen is built from the intent its parent started, and external apps such as the RD service are
 * answered by feeding results back through the shadow activity. Helpers clear
 * AppGlobals.alertDialog to null before acting, so a wait ends only on a new alert, and dialog
 * contents are searched by walking the view tree with find.
 */
package com.elneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.AppGlobals;
import com.nornenix.R;
import com.nornenix.NPAdharpay;
import com.nornenix.NPAepsFAAuthentication;
import com.nornenix.NPCreditReportList;
import com.nornenix.NPHomePage;
import com.nornenix.NPIPCreditCardActivity;
import com.nornenix.NPPaytmUPIReport;
import com.nornenix.NPSelfBank;
import com.nornenix.NPUPIPaytm_rptlist;
import com.nornenix.NPWalletReport;
import com.nornenix.NPWalletrptlist;
import com.nornenix.NP_IPCreditcardReport;
import com.nornenix.common.AppUtils;

import in.co.eko.ekopay.EkoPayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.function.Predicate;

import standin.State;

@RunWith(RobolectricTestRunner.class)
public class PartnerTest {
    /**
     * The retailer record is fetched after Backend.start. Tests change its fields, such as
     * aepsUserCode, or read its wallets through it.
     */
    private State.Member retailer;

    @Before
    public void setUp() {
        Backend.start();
        retailer = State.byMobile(Backend.RETAILER);
    }

    @Test
    public void aepsTileOpensEkoWithTheServersParametersAndRefreshesTheBalance() {
        HomePage home = Backend.login(Backend.RETAILER, Backend.RETAILER_PASSWORD);
        grantLocation(home);
        tapTile(home, R.string.aeps);
        ShadowActivity.IntentForResult eko = startedForResult(home, EkoPayActivity.class);
        // The intent carries the AEPS user code the server holds for this member.
        assertEquals("20810200", eko.intent.getStringExtra("user_code"));
        EkoPayActivity sdk = Robolectric.buildActivity(EkoPayActivity.class, eko.intent).setup().get();
        // The SDK screen's own result code and data go back to HomePage, which then fetches the
        // balance and shows it in an alert.
        Shadows.shadowOf(home).receiveResult(eko.intent, Shadows.shadowOf(sdk).getResultCode(), Shadows.shadowOf(sdk).getResultIntent());
        Backend.idleUntil(() -> AppGlobals.alertDialog != null);
        assertEquals("Your Current Balance is 5000.00|2000.00", message());
    }

    @Test
    public void aepsStopsWithoutLocationPermissionAndForAMemberWithoutAeps() {
        HomePage home = Backend.login(Backend.RETAILER, Backend.RETAILER_PASSWORD);
        tapTile(home, R.string.aeps);
        Backend.idleUntil(() -> true);
        // Without location permission, the tap ends in a permission request instead of starting
        // the SDK.
        assertTrue(Shadows.shadowOf(home).getLastRequestedPermission().requestedPermissions[0].contains("LOCATION"));

        grantLocation(home);
        // With no AEPS user code on the member, the tile alerts. The next request for a result has
        // no component, so the SDK screen was not started.
        retailer.aepsUserCode = null;
        tapTile(home, R.string.aeps);
        Backend.idleUntil(() -> AppGlobals.alertDialog != null);
        assertEquals("AEPS is not activated for this member", message());
        assertNull(Shadows.shadowOf(home).peekNextStartedActivityForResult().intent.getComponent());
    }

    @Test
    public void settlementTileOpensTheHubWithThePartnerSession() {
        NPHomePage hub = hub();
        // The hub stores the member's partner session in AppUtils. Its list has six entries,
        // Aadhaar pay first, and the positions the tests pass to open follow that order.
        assertEquals(retailer.partnerSession, AppUtils.getSsnId());
        ListView list = hub.findViewById(R.id.np_list);
        assertEquals(6, list.getAdapter().getCount());
        assertEquals(hub.getString(R.string.aadharpay), list.getAdapter().getItem(0));
    }

    @Test
    public void agentAuthenticatesByFingerprintThenAadhaarPayOpens() {
        NPAepsFAAuthentication auth = open(hub(), 0, NPAepsFAAuthentication.class);
        // The screen opens with a pending-2FA alert. An Aadhaar number other than the agent's is
        // refused, so authenticate returns null.
        assertEquals("Agent 2FA Authentication is pending", message());
        type(auth, R.id.npet_uid, "123412341234");
        assertNull(authenticate(auth));
        assertTrue(dialogTexts().contains("Aadhaar number does not match the registered agent"));

        type(auth, R.id.npet_uid, "999941057058");
        // The agent's own number succeeds and marks the member authenticated in State.
        assertNotNull(authenticate(auth));
        assertTrue(retailer.partnerAuthenticated);
    }

    @Test
    public void aadhaarPayCreditsTheAgentFromTheCustomersBank() {
        NPAepsFAAuthentication auth = open(hub(), 0, NPAepsFAAuthentication.class);
        type(auth, R.id.npet_uid, "999941057058");
        NPAdharpay pay = authenticate(auth);
        // The bank list's adapter arrives with a reply, and a bank is picked from it below.
        Backend.idleUntil(() -> ((AutoCompleteTextView) pay.findViewById(R.id.bankList)).getAdapter() != null);
        type(pay, R.id.npet_uid, "888877776666");
        type(pay, R.id.npet_mobile, "9833344455");
        ((Spinner) pay.findViewById(R.id.npserviceOption)).setSelection(2);
        // Add-money with service option 2 needs only the device-status answer, with no capture.
        // After it, the bank row becomes visible.
        pay.findViewById(R.id.npaepsaddmoney_btn).performClick();
        rdService(pay, false);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.llbank).getVisibility());
        AutoCompleteTextView banks = pay.findViewById(R.id.bankList);
        // Calls the bank list's listener for position 1 with a bare View, as a tap in its dropdown
        // would.
        banks.getOnItemClickListener().onItemClick(null, new View(RuntimeEnvironment.getApplication()), 1, 1);
        type(pay, R.id.npet_walletamount, "500");
        // Both consent boxes are ticked before confirming. Confirm queries the RD service again,
        // this time with a fingerprint capture.
        pay.findViewById(R.id.chkAgentConsent).performClick();
        pay.findViewById(R.id.chkCustomerConsent).performClick();
        pay.findViewById(R.id.buttonConfirm).performClick();
        rdService(pay, true);
        // The confirmation names the chosen bank. OK sends the payment, and the receipt message
        // follows.
        assertTrue(dialogTexts().stream().anyMatch(t -> t.contains("Bank : HDFC Bank")));
        tapDialog("OK");
        Backend.idleUntil(() -> dialogTexts().stream().anyMatch(t -> t.startsWith("Aadhaar Pay of Rs 500.00 received")));

        // The partner transaction records the chosen bank's name, and the regular wallet rises by
        // 500: 5000.00 to 5500.00.
        assertEquals("HDFC Bank", State.partnerTxns.get(State.partnerTxns.size() - 1).details.get("BKNM"));
        assertEquals("5500.00", State.money(retailer.regular));
        // Answering No to the receipt dialog resets the form, unticking both consents.
        tapDialog("No");
        assertFalse(((CheckBox) pay.findViewById(R.id.chkAgentConsent)).isChecked());
        assertFalse(((CheckBox) pay.findViewById(R.id.chkCustomerConsent)).isChecked());
    }

    @Test
    public void selfBankListsTheAgentsAccountsAndAddsOne() {
        NPSelfBank bank = open(hub(), 1, NPSelfBank.class);
        RecyclerView accounts = bank.findViewById(R.id.rv_bankList);
        Backend.idleUntil(() -> accounts.getAdapter() != null);
        // The agent starts with two accounts.
        assertEquals(2, accounts.getAdapter().getItemCount());

        ((AutoCompleteTextView) bank.findViewById(R.id.np_edtbankList)).getOnItemClickListener().onItemClick(null, new View(RuntimeEnvironment.getApplication()), 1, 1);
        // With a bank chosen but no account number, the form asks for one.
        assertEquals("Please Enter Account Number", tapForMessage(bank, R.id.btn_npsumbit));
        type(bank, R.id.edt_npaccountno, "50100123456789");
        type(bank, R.id.edt_npifsc, "HDFC123");
        // A seven-character IFSC is refused. The eleven-character one below is accepted.
        assertEquals("Invalid IFSC Code", tapForMessage(bank, R.id.btn_npsumbit));

        type(bank, R.id.edt_npifsc, "HDFC0001234");
        assertEquals("Bank account added successfully", tapForMessage(bank, R.id.btn_npsumbit));
        // The new account reaches the list and State, stored at index 1 with the chosen bank.
        Backend.idleUntil(() -> accounts.getAdapter().getItemCount() == 3);
        assertEquals("HDFC Bank", State.bankAccounts.get(1).bank.name);

        type(bank, R.id.edt_npaccountno, "50100123456790");
        type(bank, R.id.edt_npifsc, "HDFC0001234");
        // After a successful add the bank choice is cleared, so a second entry without choosing
        // again is refused.
        assertEquals("Please Select Bank", tapForMessage(bank, R.id.btn_npsumbit));
    }

    @Test
    public void creditCardBillIsConfirmedThenPaidFromTheBalanceWithTheLocation() {
        NPHomePage hub = hub();
        grantLocation(hub);
        LocationManager locations = (LocationManager) hub.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled as well as permitted, so the screen can listen for fixes on
        // it.
        Shadows.shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ((ListView) hub.findViewById(R.id.np_list)).performItemClick(null, 2, 2);
        // The controller is kept so the screen can be destroyed at the end of the test.
        ActivityController<NPIPCreditCardActivity> screen = Robolectric.buildActivity(NPIPCreditCardActivity.class, Shadows.shadowOf(hub).getNextStartedActivity()).setup();
        NPIPCreditCardActivity card = screen.get();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(28.6139);
        here.setLongitude(77.209);
        // The simulated fix reaches the screen's listener. Its coordinates are later stored with
        // the payment.
        Shadows.shadowOf(locations).simulateLocation(here);
        type(card, R.id.np_etcreditcardno, "4111111111");
        // Ten digits fail the card-number length check.
        assertEquals(card.getString(R.string.npplsentercradnolength), tapForMessage(card, R.id.npcreditsubmit_btn));

        type(card, R.id.np_etcreditcardno, "4111111111111111");
        type(card, R.id.np_etcredithname, "Ravi Kumar");
        type(card, R.id.np_etmobno, "9800000001");
        type(card, R.id.np_etamount, "10000000000");
        // 10000000000 is refused as an incorrect amount.
        assertEquals(card.getString(R.string.np_plsentercrectamnt), tapForMessage(card, R.id.npcreditsubmit_btn));
        type(card, R.id.np_etamount, "9000");
        // 9000 is more than the 5000.00 regular balance, so it is refused.
        assertEquals("Insufficient Balance", tapForMessage(card, R.id.npcreditsubmit_btn));

        type(card, R.id.np_etamount, "1200");
        card.findViewById(R.id.npcreditsubmit_btn).performClick();
        // 1200 passes. The confirmation masks the card to its last four digits and names the
        // holder.
        Backend.idleUntil(() -> dialogTexts().stream().anyMatch(t -> t.startsWith("Card Info : XXXX XXXX XXXX 1111 of Ravi Kumar")));
        // Cleared so the wait below ends on the payment's alert and not on an earlier one.
        AppGlobals.alertDialog = null;
        tapDialog("Yes");
        Backend.idleUntil(() -> AppGlobals.alertDialog != null);
        // The regular wallet drops by 1200: 5000.00 − 1200 = 3800.00. The last partner transaction
        // stores the fix's coordinates as text.
        assertTrue(message().startsWith("Bill of Rs 1200.00 paid for XXXX XXXX XXXX 1111"));
        assertEquals("3800.00", State.money(retailer.regular));
        State.Txn paid = State.partnerTxns.get(State.partnerTxns.size() - 1);
        assertEquals("28.6139", paid.details.get("LAT"));
        assertEquals("77.209", paid.details.get("LNG"));
        screen.destroy();
        // Destroying the screen must remove its location listener.
        assertTrue(Shadows.shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void walletReportListsThePaymentsOfTheChosenStatus() {
        NPWalletReport report = open(hub(), 3, NPWalletReport.class);
        // Status 2 has no wallet payments and alerts. Status 0 makes the report start a list
        // screen with two rows.
        search(report, R.id.wallet_status, 2, R.id.btn_walletreport);
        assertEquals("No Record Found", message());

        search(report, R.id.wallet_status, 0, R.id.btn_walletreport);
        assertEquals(2, rows(Backend.next(report, NPWalletrptlist.class)).size());
    }

    @Test
    public void upiReportSendsTheIdOfTheStatusShown() {
        NPPaytmUPIReport report = open(hub(), 4, NPPaytmUPIReport.class);
        // Status 1 yields one row, and the row's text ends with its status.
        search(report, R.id.wallet_status, 1, R.id.btn_walletreport);
        ArrayList<String> rows = rows(Backend.next(report, NPUPIPaytm_rptlist.class));
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).contains("Anil Verma") && rows.get(0).endsWith("Success"));
    }

    @Test
    public void creditCardReportListsTheBillsPaid() {
        NP_IPCreditcardReport report = open(hub(), 5, NP_IPCreditcardReport.class);
        // The credit-card report starts empty for the retailer.
        search(report, R.id.npcredit_status, 0, R.id.btn_npcreditreport);
        assertEquals("No Record Found", message());

        State.Txn paid = new State.Txn();
        paid.member = retailer; paid.serviceType = "CCBILL"; paid.customerNo = "9800000001";
        paid.amount = new BigDecimal("300"); paid.status = "Success"; paid.message = "Bill paid";
        paid.details.put("CCN", "XXXX XXXX XXXX 4242");
        // Records a bill directly through State, then sets a bank reference on the record it
        // returns. Status 1 then lists it with the masked card and the amount to two decimals.
        State.recordPartner(paid).details.put("BRNO", "CC1");
        search(report, R.id.npcredit_status, 1, R.id.btn_npcreditreport);
        ArrayList<String> rows = rows(Backend.next(report, NPCreditReportList.class));
        assertTrue(rows.get(0).contains("XXXX XXXX XXXX 4242") && rows.get(0).contains("300.00"));
    }

    // --- the way there and back

    /** Logs in, taps AEPS Settlement and opens the partner hub that HomePage starts. */
    private NPHomePage hub() {
        HomePage home = Backend.login(Backend.RETAILER, Backend.RETAILER_PASSWORD);
        tapTile(home, R.string.aeps_settelment);
        // The settlement tile starts NPHomePage for a result, and the hub is built from that
        // intent.
        return Robolectric.buildActivity(NPHomePage.class, startedForResult(home, NPHomePage.class).intent).setup().get();
    }

    /** Waits until the activity has started the screen for a result, and returns that request. */
    private static ShadowActivity.IntentForResult startedForResult(Activity from, Class<?> screen) {
        // Only the head of the queue is checked, and peeking leaves it in place. An unrelated
        // request ahead of the wanted one keeps the wait going.
        Backend.idleUntil(() -> {
            ShadowActivity.IntentForResult next = Shadows.shadowOf(from).peekNextStartedActivityForResult();
            return next != null && next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(screen.getName());
        });
        return Shadows.shadowOf(from).getNextStartedActivityForResult();
    }

    private static <T extends Activity> T open(NPHomePage hub, int position, Class<T> screen) {
        ListView list = hub.findViewById(R.id.np_list);
        // The click passes no view. Backend.next then collects the screen the hub started.
        list.performItemClick(null, position, position);
        return Backend.next(hub, screen);
    }

    /** Confirms with the device chosen, answers as the RD service, OKs, waits: the next screen or null. */
    private NPAdharpay authenticate(NPAepsFAAuthentication auth) {
        ((Spinner) auth.findViewById(R.id.npserviceOption)).setSelection(1);
        // Confirm with device option 1. The reply ends in a dialog containing either "successful"
        // or "match", and only the exact success text leads on to Aadhaar pay.
        auth.findViewById(R.id.buttonConfirm).performClick();
        rdService(auth, true);
        tapDialog("OK");
        Backend.idleUntil(() -> dialogTexts().stream().anyMatch(t -> t.contains("successful") || t.contains("match")));
        if (!dialogTexts().contains("Agent authenticated successfully")) return null;
        tapDialog("OK");
        return Backend.next(auth, NPAdharpay.class);
    }

    /** Answers the device-status request and, with capture, the fingerprint capture that follows. */
    private static void rdService(Activity screen, boolean capture) {
        ShadowActivity shadow = Shadows.shadowOf(screen);
        // The first request for a result is the device-status query. The answer reports READY and
        // device info with a serial-number parameter.
        ShadowActivity.IntentForResult info = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(info.intent, Activity.RESULT_OK, new Intent().putExtra("RD_SERVICE_INFO", "<RDService status=\"READY\"/>")
                .putExtra("DEVICE_INFO", "<DeviceInfo><additional_info><Param name=\"srno\" value=\"1\"/></additional_info></DeviceInfo>"));
        if (capture) {
            ShadowActivity.IntentForResult fp = shadow.getNextStartedActivityForResult();
            // The capture request wraps its real intent in EXTRA_INTENT. Its PID options must
            // include the serial number taken from the device info.
            assertTrue(fp.intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra("PID_OPTIONS").contains("srno"));
            // A PID block with error code 0 and one finger is returned as the captured data.
            shadow.receiveResult(fp.intent, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", "<PidData><Resp errCode=\"0\" fCount=\"1\"/></PidData>"));
        }
        // The condition already holds, so this only gives work queued by the results a chance to
        // run.
        Backend.idleUntil(() -> true);
    }

    /** Taps the button and waits for the message it ends in. */
    private static String tapForMessage(Activity screen, int button) {
        // Cleared so the wait ends on the alert this tap produces and not on an older one.
        AppGlobals.alertDialog = null;
        screen.findViewById(button).performClick();
        Backend.idleUntil(() -> AppGlobals.alertDialog != null);
        return message();
    }

    private static void search(Activity report, int statusSpinner, int status, int button) {
        ((Spinner) report.findViewById(statusSpinner)).setSelection(status);
        AppGlobals.alertDialog = null;
        report.findViewById(button).performClick();
        // Ends either on an alert, such as No Record Found, or when the report finishes after
        // starting its list screen.
        Backend.idleUntil(() -> AppGlobals.alertDialog != null || report.isFinishing());
    }

    private static void tapTile(HomePage home, int title) {
        // Walks the finance grid's laid-out children, so only tiles on screen can be tapped. Every
        // tile with a matching label is clicked.
        RecyclerView finance = home.findViewById(R.id.rv_finance);
        for (int i = 0; i < finance.getChildCount(); i++) {
            View tile = finance.getChildAt(i);
            if (((TextView) tile.findViewById(R.id.item_text)).getText().toString().equals(home.getString(title))) tile.performClick();
        }
    }

    private static void grantLocation(Activity screen) {
        Shadows.shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static String message() {
        return Shadows.shadowOf(AppGlobals.alertDialog).getMessage().toString();
    }

    private static ArrayList<String> rows(Activity list) {
        ListView rows = list.findViewById(R.id.np_list);
        ArrayList<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) out.add(rows.getAdapter().getItem(i).toString());
        return out;
    }

    /** The texts of the latest dialog (AwesomeDialog builds its own view). */
    private static ArrayList<String> dialogTexts() {
        ArrayList<String> out = new ArrayList<>();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The predicate returns false for every view, so find visits the whole tree while the
        // texts are collected.
        if (dialog != null && dialog.isShowing()) find(dialog.getWindow().getDecorView(), v -> {
            if (v instanceof TextView) out.add(((TextView) v).getText().toString());
            return false;
        });
        return out;
    }

    private static void tapDialog(String button) {
        // Stops at the first Button with this label once performClick returns true, which it does
        // when a click listener ran.
        find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(),
                v -> v instanceof Button && ((Button) v).getText().toString().equals(button) && v.performClick());
    }

    private static boolean find(View v, Predicate<View> p) {
        // Depth-first. True as soon as the predicate holds for any view in the tree.
        if (p.test(v)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (find(((ViewGroup) v).getChildAt(i), p)) return true;
        return false;
    }
}
