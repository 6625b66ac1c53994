/*
 * Feeds messages straight into the messaging service and checks what the app does with them. It
 * looks at the posted system notification, the session balance taken from the "BAL:" part of a
 * body, the toolbar balance and the unread badge on the home page. Each test first starts the
 * backend and logs in as the retailer, so the home page exists to receive these updates. A last
 * test runs the registration intent service and checks that the device id ends up on the backend
 * and is marked as mapped in the "session" preferences.
 */
package com.elneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.TextView;

import com.elneno.PushNotification.MessagingService;
import com.elneno.PushNotification.RegistrationIntentService;
import com.google.firebase.messaging.RemoteMessage;
import com.norvalia.model.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import standin.State;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The logged-in home page, whose toolbar balance and notification badge the messages update.
     */
    private HomePage home;
    private MessagingService service;

    @Before
    public void setUp() {
        Backend.start();
        home = Backend.login(Backend.RETAILER, Backend.RETAILER_PASSWORD);
        // Robolectric creates the service and runs its onCreate, so onMessageReceived can be
        // called directly with built messages.
        service = Robolectric.setupService(MessagingService.class);
    }

    /**
     * Builds a RemoteMessage from a Bundle of notification keys. The image key is only added when
     * image is not null, so the plain messages carry no picture.
     */
    private static RemoteMessage message(String title, String body, String image) {
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.notification.title", title);
        data.putString("gcm.notification.body", body);
        if (image != null) {
            data.putString("gcm.notification.image", image);
        }
        return new RemoteMessage(data);
    }

    /**
     * Lists every notification posted through the shadow NotificationManager, in the order they
     * were posted.
     */
    private static List<Notification> posted() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return Shadows.shadowOf(manager).getAllNotifications();
    }

    @Test
    public void balanceMessageIsPostedAndUpdatesSessionAndToolbar() {
        // The body's "(BAL: 6000.00|2000.00)" part must become the session balance and the toolbar
        // text, while the session keeps the retailer's mobile number.
        service.onMessageReceived(message("Wallet", "Credited 1000 (BAL: 6000.00|2000.00)", null));
        Backend.idleUntil(() -> !posted().isEmpty());

        Notification shown = posted().get(0);
        assertEquals("Wallet", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Credited 1000 (BAL: 6000.00|2000.00)", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("6000.00|2000.00", UserSession.getBalance());
        assertEquals("6000.00|2000.00", ((TextView) home.findViewById(R.id.toolbar_bal)).getText().toString());
        assertEquals(Backend.RETAILER, UserSession.getMobileNo());

        // A second message with no BAL part still counts, so the badge goes from 1 to 2 and the
        // balance stays 6000.00|2000.00.
        service.onMessageReceived(message("News", "Offers this week", null));
        TextView badge = home.findViewById(R.id.notification_counter);
        Backend.idleUntil(() -> "2".equals(badge.getText().toString()));
        assertEquals("2", badge.getText().toString());
        assertEquals("a message without a balance leaves it", "6000.00|2000.00", UserSession.getBalance());
    }

    @Test
    public void balanceIsKeptWhenAPlainMessageFollowsBeforeTheLooperRuns() {
        service.onMessageReceived(message("Wallet", "Topup of 1500.50 received (BAL: 6500.50|1840.25)", null));
        service.onMessageReceived(message("News", "Offers this week", null));
        TextView badge = home.findViewById(R.id.notification_counter);
        Backend.idleUntil(() -> "2".equals(badge.getText().toString()));

        assertEquals("6500.50|1840.25", UserSession.getBalance());
        assertEquals("6500.50|1840.25", ((TextView) home.findViewById(R.id.toolbar_bal)).getText().toString());
    }

    @Test
    public void messageWithATitleAndNoBodyIsCounted() {
        // A null body still gives a counted message, with the badge at 1.
        service.onMessageReceived(message("Notice", null, null));
        TextView badge = home.findViewById(R.id.notification_counter);
        Backend.idleUntil(() -> "1".equals(badge.getText().toString()));
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void imageMessageShowsThePicture() throws Exception {
        // Writes a real 8x8 PNG to a temp file and passes its file URI as the image, so the
        // service can load a picture for the notification.
        File png = File.createTempFile("push", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        service.onMessageReceived(message("Offer", "New plans", png.toURI().toString()));
        Backend.idleUntil(() -> !posted().isEmpty());

        Notification shown = posted().get(0);
        assertEquals("Offer", shown.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull("the big picture style stays", shown.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void registrationMapsTheDeviceWithTheBackend() {
        // Runs the intent service's work once on the test thread. It then waits until the session
        // preferences flag the device as mapped, and compares the id the app holds with the one
        // the backend stored for the retailer.
        Robolectric.buildIntentService(RegistrationIntentService.class).create().handleIntent();
        String deviceId = new com.norvalia.HelperLib.SessionManage(home).getDeviceId();
        Backend.idleUntil(() -> home.getSharedPreferences("session", Context.MODE_PRIVATE).getBoolean("deviceMapped", false));

        assertTrue(home.getSharedPreferences("session", Context.MODE_PRIVATE).getBoolean("deviceMapped", false));
        assertEquals(deviceId, State.byMobile(Backend.RETAILER).deviceId);
    }
}
