/*
 * Drives the QR-payment and complaint screens through their real activities under Robolectric.
 * Each test logs in, taps a home tile, and checks the views, the intents started, the alert
 * messages and the records in State. The helper open finds the tile by its displayed title and
 * returns the screen that tile starts. The helper alert waits for AppGlobals.alertDialog to show,
 * reads its message and dismisses it, so consecutive checks each see a new alert. Complaint
 * numbers such as 200001 assume no complaint exists before the test.
 */
package com.elneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.AppGlobals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import standin.State;

@RunWith(RobolectricTestRunner.class)
public class IciciTest {

    /**
     * Runs before every test. The assertions that read State.complaints from index 0 and expect it
     * empty depend on the state this call prepares.
     */
    @Before
    public void setUp() {
        Backend.start();
    }

    /** Logs in, taps the home tile with this title and waits for the screen's first reply. */
    private static <T extends BaseActivity> T open(String user, String password, int title, Class<T> type) {
        HomePage home = Backend.login(user, password);
        RecyclerView grid = home.findViewById(R.id.rv_transfer);
        // Every tile's label is compared with the wanted string resource. The loop does not stop
        // at the first match, so two tiles with the same title would both be clicked.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition returns null for a position that is not laid out,
            // so the loop assumes the whole grid is on screen.
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            if (((TextView) holder.itemView.findViewById(R.id.item_text)).getText().toString().equals(home.getString(title)))
                holder.itemView.performClick();
        }
        // Hands back the activity the tap started, typed as the screen class the caller names.
        return Backend.next(home, type);
    }

    private static String alert() {
        // The message can follow an asynchronous reply, so this waits until the global dialog both
        // exists and is showing.
        Backend.idleUntil(() -> AppGlobals.alertDialog != null && AppGlobals.alertDialog.isShowing());
        String message = Shadows.shadowOf(AppGlobals.alertDialog).getMessage().toString();
        // After dismissal the dialog is no longer showing, so the next alert() call waits for a
        // fresh dialog instead of returning this message again.
        AppGlobals.alertDialog.dismiss();
        return message;
    }

    private static String text(BaseActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The amount field is set before every tap, including download and share where the tests pass
     * an empty string, so each tap sees a known amount.
     */
    private static void click(BaseActivity a, int id, String amount) {
        ((EditText) a.findViewById(R.id.et_amount)).setText(amount);
        a.findViewById(id).performClick();
    }

    @Test
    public void qrScreenShowsTheQrAndLinkedAccountAndPaysTheAmountByUpi() {
        IcIcIUPI qr = open(Backend.RETAILER, Backend.RETAILER_PASSWORD, R.string.qrscan, IcIcIUPI.class);
        // The IFSC text and upiLink arrive with the account reply. The bank, account and QR checks
        // below read fields that are blank until then.
        Backend.idleUntil(() -> text(qr, R.id.tv_ifsc).length() > 0 && !qr.upiLink.isEmpty());

        assertEquals("ICICI Bank", text(qr, R.id.tv_bank));
        assertEquals("ELNERT1001", text(qr, R.id.tv_virtualacc));
        assertEquals("ICIC0000104", text(qr, R.id.tv_ifsc));
        assertNotNull(((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable());

        // The UPI button starts a chooser. The actual VIEW intent travels inside it as
        // EXTRA_INTENT.
        click(qr, R.id.btnupipayment, "500");
        Intent chooser = Shadows.shadowOf(qr).getNextStartedActivity();
        Intent pay = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        // The data string is passed as the failure message. The URI must start with the payee
        // address and end with the typed amount, e.g. 500 gives "&am=500".
        assertTrue(pay.getDataString(), pay.getDataString().startsWith("upi://pay?pa=rt1001@standin&") && pay.getDataString().endsWith("&am=500"));
    }

    @Test
    public void amountsOutsideTheLimitsAreRefused() {
        IcIcIUPI qr = open(Backend.RETAILER, Backend.RETAILER_PASSWORD, R.string.qrscan, IcIcIUPI.class);
        Backend.idleUntil(() -> !qr.upiLink.isEmpty());

        click(qr, R.id.btnupipayment, "");
        assertEquals(qr.getString(R.string.plsenteramnt), alert());
        // 100 and 100000 are themselves refused, and so is the fraction 12.5. Both ends of the
        // stated range and decimals fail this check.
        for (String amount : new String[] {"100", "100000", "12.5"}) {
            click(qr, R.id.btnupipayment, amount);
            assertEquals("Please enter an amount between 100 and 100000", alert());
        }
    }

    @Test
    public void downloadSavesTheQrAndShareSendsThatFile() {
        // The download writes into public DCIM storage, read back below, so external storage is
        // first reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IcIcIUPI qr = open(Backend.RETAILER, Backend.RETAILER_PASSWORD, R.string.qrscan, IcIcIUPI.class);
        Backend.idleUntil(() -> !qr.upiLink.isEmpty());

        click(qr, R.id.btndownload, "");
        assertEquals("Download Completed Please Check IN Filemeanger", alert());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ElnenoQRCODE/QRCode.jpeg");
        // A non-zero file length shows the QR image was written, not only that the success message
        // appeared.
        assertTrue(saved.length() > 0);

        click(qr, R.id.btnshare, "");
        // With nothing registered to handle the share, the screen reports that no app is found.
        // Registering a resolver for an image ACTION_SEND to that package lets the second tap
        // start it.
        assertEquals("No  App Found", alert());
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*").setPackage("com.whatsapp");
        ResolveInfo whatsapp = new ResolveInfo();
        whatsapp.activityInfo = new ActivityInfo();
        whatsapp.activityInfo.packageName = whatsapp.activityInfo.name = "com.whatsapp";
        whatsapp.activityInfo.applicationInfo = new ApplicationInfo();
        Shadows.shadowOf(qr.getPackageManager()).addResolveInfoForIntent(send, whatsapp);
        click(qr, R.id.btnshare, "");
        Intent sent = Shadows.shadowOf(qr).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        // The shared stream must be the file URI of the image the download saved.
        assertEquals(android.net.Uri.fromFile(saved), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void memberWithNoLinkedAccountIsTold() {
        // This member has no linked account, so the screen answers with an alert instead of
        // account details. The returned screen is not needed.
        open(Backend.DISTRIBUTOR, Backend.DISTRIBUTOR_PASSWORD, R.string.qrscan, IcIcIUPI.class);
        assertEquals("No account linked", alert());
    }

    private static void complain(IciciComplain screen, String utr, String amount) {
        ((EditText) screen.findViewById(R.id.editutrno)).setText(utr);
        ((EditText) screen.findViewById(R.id.pAmount)).setText(amount);
        // button4 is the complaint form's submit button.
        screen.findViewById(R.id.button4).performClick();
    }

    @Test
    public void complaintIsRecordedAndAnsweredWithItsNumber() {
        IciciComplain screen = open(Backend.RETAILER, Backend.RETAILER_PASSWORD, R.string.complaint, IciciComplain.class);
        complain(screen, "412345678901", "500");

        // The reply quotes the assigned number. The stored record is first in State.complaints and
        // ties together the UTR, the amount and the submitting member.
        assertEquals("Complaint registered, Complaint No. 200001", alert());
        State.Complaint c = State.complaints.get(0);
        assertEquals("412345678901", c.bankRrn);
        assertEquals(500, c.amount.intValue());
        assertEquals(Backend.RETAILER, c.member.mobile);
    }

    @Test
    public void complaintFormChecksAndARepeatedUtr() {
        IciciComplain screen = open(Backend.RETAILER, Backend.RETAILER_PASSWORD, R.string.complaint, IciciComplain.class);
        // Blank UTR, blank amount, zero and a fraction are each refused by the form. The empty
        // list afterwards shows none of them produced a record.
        complain(screen, "", "500");
        assertEquals(screen.getString(R.string.plsenterutr), alert());
        complain(screen, "412345678901", "");
        assertEquals(screen.getString(R.string.plsenteramnt), alert());
        complain(screen, "412345678901", "0");
        assertEquals(screen.getString(R.string.plsentercrectamnt), alert());
        complain(screen, "412345678901", "12.5");
        assertEquals(screen.getString(R.string.plsentercrectamnt), alert());
        assertTrue(State.complaints.isEmpty());

        // The first valid submit creates complaint 200001. The same UTR again is refused with a
        // message quoting that number, and the list stays at one entry.
        complain(screen, "412345678901", "500");
        alert();
        complain(screen, "412345678901", "500");
        assertEquals("A complaint for UTR 412345678901 is already registered, Complaint No. 200001", alert());
        assertEquals(1, State.complaints.size());
    }
}
