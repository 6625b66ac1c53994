/*
 * Walks the money-transfer flow: looking up a sender by mobile, registering and verifying senders,
 * adding and deleting recipients with OTPs, and sending money with a location and PIN. Screens are
 * chained as the app starts them. sender() logs in and opens EKOMTSend, and recipients() and
 * transferScreen() go on from there. Child screens such as registration and add-recipient are
 * built by hand from the intent the parent started, and returnResult passes their result code
 * back. OTPs are read from State, and the dialog helpers search the latest dialog's view tree by
 * text, since those dialogs build their own layouts.
 */
package com.elneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.AppGlobals;
import com.norvalia.model.UserSession;
import com.solritra.ekomoneytransfer.EKOAddRecipient;
import com.solritra.ekomoneytransfer.EKOMTSend;
import com.solritra.ekomoneytransfer.EKORegistration;
import com.solritra.ekomoneytransfer.EKOSendMoney;
import com.solritra.ekomoneytransfer.EKOsenddetail;

import cn.refactor.kmpautotextview.KMPAutoComplTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import standin.State;

@RunWith(RobolectricTestRunner.class)
public class MoneyTransferTest {
    /**
     * The tests expect State to know these numbers as a verified sender, a sender awaiting OTP
     * verification, and an unknown number.
     */
    static final String SENDER = "9811111111", UNVERIFIED = "9822222222", NEW_SENDER = "9855555555";

    @Before
    public void setUp() {
        Backend.start();
    }

    /** Logs in, taps the home grid's Send Money tile and types the sender's mobile. */
    static EKOMTSend sender(String mobile) {
        HomePage home = Backend.login(Backend.RETAILER, Backend.RETAILER_PASSWORD);
        RecyclerView grid = home.findViewById(R.id.rv_transfer);
        // Position 0 of the transfer grid is taken to be the Send Money tile, without checking its
        // label.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        EKOMTSend send = Backend.next(home, EKOMTSend.class);
        while (shadowOf(send).getNextStartedActivity() != null) ; // the home screen's permission request
        ((EditText) send.findViewById(R.id.senderMob)).setText(mobile);
        // Typing the mobile starts the lookup. The wait ends on whichever outcome comes: sender
        // details, an alert, or a started activity such as registration. peek leaves that intent
        // queued for the test to take.
        Backend.idleUntil(() -> send.findViewById(R.id.senderDetailLayout).isShown() || shown(AppGlobals.alertDialog)
                || shadowOf(send).peekNextStartedActivity() != null);
        return send;
    }

    static boolean shown(Dialog d) {
        return d != null && d.isShowing();
    }

    static String alert() {
        // Reads the global alert's message without waiting or dismissing, so callers idle first or
        // read only after a synchronous refusal.
        return shadowOf(AppGlobals.alertDialog).getMessage().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * True only when the latest dialog is showing and some view in it has exactly this text.
     */
    static boolean showing(String button) {
        Dialog d = ShadowDialog.getLatestDialog();
        return shown(d) && find(d.getWindow().getDecorView(), button) != null;
    }

    /** Taps the button with this text in the dialog shown last. */
    static void tap(String text) {
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }

    static String texts(View v) {
        // Collects every TextView's text depth-first, each followed by a newline. This lets a
        // quote check match several consecutive lines as one string.
        String out = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out += texts(((ViewGroup) v).getChildAt(i));
        return out;
    }

    /**
     * Returns the first TextView, in depth-first order, whose text equals the argument. Buttons
     * are TextViews, so button labels match too.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Types the OTP into the bottom dialog and submits it. */
    static void submitOtp(Dialog d, String otp) {
        ((EditText) d.findViewById(R.id.benOTP)).setText(otp);
        d.findViewById(R.id.bottomDialog_submit).performClick();
    }

    /** Hands the finished screen's result back to the sender screen that started it. */
    static void returnResult(Activity child, EKOMTSend send, Intent started) {
        // Only the child's result code is passed on. The data is null, so the sender screen must
        // act on the code alone.
        shadowOf(send).receiveResult(started, shadowOf(child).getResultCode(), null);
    }

    @Test
    public void knownSenderShowsLimitsAndRecipientsAndUnknownOneGoesToRegistration() {
        EKOMTSend send = sender(SENDER);
        // A known sender shows its name and remaining limit, and the static recipient list holds
        // its two recipients.
        assertEquals("Amit Singh", text(send, R.id.sender_name));
        assertEquals("25000.00", text(send, R.id.sender_curr));
        assertEquals(2, EKOMTSend.recipientList.size());

        send = sender(NEW_SENDER);
        // An unknown number starts registration, with the mobile passed in the mobno extra.
        Intent next = shadowOf(send).getNextStartedActivity();
        assertEquals(EKORegistration.class.getName(), next.getComponent().getClassName());
        assertEquals(NEW_SENDER, next.getStringExtra("mobno"));
    }

    @Test
    public void senderAwaitingVerificationSubmitsTheOtpAndLogsIn() {
        EKOMTSend send = sender(UNVERIFIED);
        // The pending sender is sent a fresh OTP, announced by a toast, together with an alert
        // that verification is pending.
        Backend.idleUntil(() -> ("OTP sent to " + UNVERIFIED).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("OTP verification pending", alert());

        ((EditText) send.findViewById(R.id.senderOTP)).setText("x");
        // A wrong OTP is refused and the sender stays unverified in State.
        send.findViewById(R.id.button4).performClick();
        Backend.idleUntil(() -> alert().equals("Invalid OTP"));
        assertFalse(State.senders.get(UNVERIFIED).verified);

        ((EditText) send.findViewById(R.id.senderOTP)).setText(State.senders.get(UNVERIFIED).otp);
        // The OTP stored in State verifies the sender, and the details then show.
        send.findViewById(R.id.button4).performClick();
        Backend.idleUntil(() -> send.findViewById(R.id.senderDetailLayout).isShown());
        assertTrue(State.senders.get(UNVERIFIED).verified);
        assertEquals("Priya Nair", text(send, R.id.sender_name));
    }

    @Test
    public void newSenderRegistersConfirmsTheOtpAndLogsIn() {
        EKOMTSend send = sender(NEW_SENDER);
        Intent started = shadowOf(send).getNextStartedActivity();
        // Robolectric does not launch the started intent by itself, so the registration screen is
        // built from it here.
        EKORegistration reg = Robolectric.buildActivity(EKORegistration.class, started).setup().get();
        ((EditText) reg.findViewById(R.id.SenderFName)).setText("Kiran");
        ((EditText) reg.findViewById(R.id.SenderLName)).setText("Rao");
        reg.findViewById(R.id.bottomDialog_register).performClick();
        // Registration replies with an OK dialog. Tapping OK opens the OTP dialog, which becomes
        // the latest dialog.
        Backend.idleUntil(() -> showing("OK"));
        tap("OK");
        Dialog otpDialog = ShadowDialog.getLatestDialog();

        // A wrong OTP shows Invalid OTP and leaves the registration screen open for another try.
        submitOtp(otpDialog, "000000x");
        Backend.idleUntil(() -> shown(AppGlobals.alertDialog));
        assertEquals("Invalid OTP", alert());
        assertFalse("a rejected OTP keeps the screen", reg.isFinishing());

        submitOtp(otpDialog, State.senders.get(NEW_SENDER).otp);
        Backend.idleUntil(() -> showing("OK"));
        tap("OK");
        // Confirming finishes registration. Passing its result back makes the sender screen look
        // the sender up again, which then shows first and last name joined without a space.
        assertTrue(reg.isFinishing());
        returnResult(reg, send, started);
        Backend.idleUntil(() -> send.findViewById(R.id.senderDetailLayout).isShown());
        assertEquals("KiranRao", text(send, R.id.sender_name));
    }

    /** From the sender screen to the list of its recipients. */
    static RecyclerView recipients(EKOMTSend send) {
        // Send money opens EKOSendMoney, whose recycler lists the sender's recipients.
        send.findViewById(R.id.llsendmoney).performClick();
        return Backend.next(send, EKOSendMoney.class).findViewById(R.id.recycler_view_recycler_view);
    }

    /** The transfer screen for the sender's first recipient, with the location permission granted. */
    static EKOsenddetail transferScreen() {
        // Fine location is granted before the screen opens, so the transfer screen can take a fix
        // without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RecyclerView list = recipients(sender(SENDER));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.beneficiary_send).performClick();
        // The list's context is the EKOSendMoney activity, which started the transfer screen.
        return Backend.next((Activity) list.getContext(), EKOsenddetail.class);
    }

    static void locate(EKOsenddetail detail) {
        // Feeds a GPS fix through the shadow LocationManager. The tests show that without a fix
        // the screen refuses to send.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(28.61);
        here.setLongitude(77.21);
        here.setAccuracy(12);
        shadowOf((LocationManager) detail.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /** Types the amount, taps Send and accepts the quoted charge; returns the quote. */
    static String send(EKOsenddetail detail, String amount) {
        ((EditText) detail.findViewById(R.id.send_amount)).setText(amount);
        ((EditText) detail.findViewById(R.id.smsPin)).setText(UserSession.getSmsPwd());
        // Submits using the session's SMS PIN and waits for the charge-quote dialog. The quote is
        // read before Yes closes it.
        detail.findViewById(R.id.bottomDialog_send).performClick();
        Backend.idleUntil(() -> showing("Yes"));
        String quote = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        tap("Yes");
        return quote;
    }

    @Test
    public void addedRecipientIsConfirmedByItsOtpAndJoinsTheList() {
        EKOMTSend send = sender(SENDER);
        send.findViewById(R.id.lladdbeneficiary).performClick();
        Intent started = shadowOf(send).getNextStartedActivity();
        EKOAddRecipient add = Robolectric.buildActivity(EKOAddRecipient.class, started).setup().get();
        KMPAutoComplTextView bank = add.findViewById(R.id.autoCompleteBank);
        // Waits until the bank list has loaded in full, matching the count in State.dmtBanks.
        Backend.idleUntil(() -> bank.getAdapter() != null && bank.getAdapter().getCount() == State.dmtBanks.size());
        // The autocomplete's item listener is called directly with a ListView over the same
        // adapter, in place of a tap on its dropdown, choosing item 0.
        ListView popup = new ListView(add);
        popup.setAdapter(bank.getAdapter());
        bank.getOnItemClickListener().onItemClick(popup, null, 0, 0);
        bank.setText("State Bank of India");
        // Choosing the bank fills in its IFSC.
        assertEquals("SBIN0000001", text(add, R.id.ifsc));
        ((EditText) add.findViewById(R.id.acno)).setText("30007654321");

        add.findViewById(R.id.btnVerify).performClick();
        // Verifying the account fetches the holder's name and charges the retailer's DMR wallet:
        // 2000.00 becomes 1997.00.
        Backend.idleUntil(() -> text(add, R.id.rec_name).equals("Rohit Das"));
        assertEquals(new BigDecimal("1997.00"), State.byMobile(Backend.RETAILER).dmr);

        add.findViewById(R.id.btnSubmit).performClick();
        Backend.idleUntil(() -> showing("OK"));
        tap("OK");
        Dialog otpDialog = ShadowDialog.getLatestDialog();
        // The new recipient is third in State, after the sender's two existing ones.
        State.Recipient added = State.senders.get(SENDER).recipients.get(2);
        String first = added.otp;
        // Resend disables its link and replaces the recipient's OTP. The OTP submitted below must
        // therefore be read after the resend.
        otpDialog.findViewById(R.id.resendOTPTxt).performClick();
        Backend.idleUntil(() -> !otpDialog.findViewById(R.id.resendOTPTxt).isEnabled());
        assertNotEquals(first, added.otp);
        submitOtp(otpDialog, added.otp);
        Backend.idleUntil(() -> showing("OK"));
        tap("OK");
        assertTrue(added.verified);

        // Passing the add screen's result back reloads the list to three recipients and moves on
        // to EKOSendMoney.
        returnResult(add, send, started);
        Backend.idleUntil(() -> EKOMTSend.recipientList.size() == 3);
        assertEquals(EKOSendMoney.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletedRecipientLeavesTheListOnceItsOtpIsSubmitted() {
        RecyclerView list = recipients(sender(SENDER));
        State.Recipient first = State.senders.get(SENDER).recipients.get(0);
        // Deleting asks for that recipient's OTP in a Submit dialog. Once the OTP is accepted,
        // State and the adapter each hold one recipient, the sender's former second one.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.beneficiary_delete).performClick();
        Backend.idleUntil(() -> showing("Submit"));
        submitOtp(ShadowDialog.getLatestDialog(), first.otp);
        Backend.idleUntil(() -> list.getAdapter().getItemCount() == 1);

        assertEquals(1, State.senders.get(SENDER).recipients.size());
        assertEquals("Meena Joshi", EKOMTSend.recipientList.get(0).getRecipientName());
    }

    @Test
    public void transferIsRecordedAndTakesAmountAndChargeOffTheDmrBalance() {
        EKOsenddetail detail = transferScreen();
        locate(detail);
        // The quote lists amount, mode and charge on consecutive lines, as texts() joins them. A
        // 500 transfer carries a charge of 10.00.
        assertTrue(send(detail, "500").contains("Amount : 500\nTrnMode : IMPS\nCharge : 10.00"));
        // The DMR balance drops by the amount plus the charge: 2000.00 − 500 − 10.00 = 1490.00.
        // This is seen after the bar in the session balance.
        Backend.idleUntil(() -> !State.txns.isEmpty() && UserSession.getBalance().endsWith("|1490.00"));

        State.Txn t = State.txns.get(0);
        assertEquals(new BigDecimal("500"), t.amount);
        assertEquals("30001234567", t.customerNo);
        assertEquals(new BigDecimal("1490.00"), State.byMobile(Backend.RETAILER).dmr);
        // A Yes dialog is showing again once the transfer completes.
        assertTrue(showing("Yes"));
    }

    @Test
    public void transferNeedsAnAmountALocationAndEnoughDmrBalance() {
        EKOsenddetail detail = transferScreen();
        // With no amount typed, send is refused at once, before any quote.
        detail.findViewById(R.id.bottomDialog_send).performClick();
        assertEquals("Kindly Enter Amount", alert());

        // Without a location fix, the refusal comes after the quote is accepted.
        send(detail, "100");
        assertEquals("Location detail not found", alert());

        locate(detail);
        // 1995 plus its charge exceeds the 2000.00 DMR balance, so nothing is recorded and the
        // balance is unchanged.
        send(detail, "1995");
        Backend.idleUntil(() -> alert().equals("Insufficient DMR balance"));
        assertTrue(State.txns.isEmpty());
        assertEquals(new BigDecimal("2000.00"), State.byMobile(Backend.RETAILER).dmr);
    }
}
