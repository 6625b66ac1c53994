/*
 * Turns incoming push messages that carry a notification payload into system notifications and, on
 * the main thread, into app state updates. onMessageReceived first scans the body for a balance
 * tag. When one is found it stores and broadcasts the balance, and in every branch it raises the
 * stored notification counter and refreshes the badge. It then makes sure the notification channel
 * exists and either shows a text notification at once or, when an image URL is present, hands the
 * download to BitmapDownloadTask, whose onPostExecute builds the picture notification. A new
 * messaging token starts RegistrationIntentService.
 */
package com.elneno.PushNotification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.norvalia.BasePage;
import com.norvalia.HelperLib.SessionManage;
import com.norvalia.model.UserSession;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elneno.R;

import java.net.URL;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessagingService extends FirebaseMessagingService {

    /**
     * Shared by the channel created in createNotificationChannel and by every builder; on Android
     * 8.0 and later a builder's channel id must match an existing channel for the notification to
     * appear.
     */
    String channelId = "1";
    Pattern balancePattern;
    /**
     * Matches "(BAL:", an optional space, a number with optional decimals, then an optional '|'
     * and a second number, then ')'.
     */
    static String balanceRegex = "\\(BAL:\\s?(([0-9]+)(\\.\\d+)?)\\|?([0-9]+)(\\.\\d+)?\\)";
    /**
     * The balance carried by the message being handled; "" when it carries none.
     */
    static String balance = "";

    /**
     * Reassigned inside each main-thread handler just before the counter is read and written.
     */
    SessionManage session;


    /**
     * Holds the click action of the latest image message; the value is handed to the download task
     * when it is constructed, so a later message overwriting this field does not change a task
     * already started.
     */
    String clickUrl = "";
    /**
     * Posts under id 1, as do the other builders, so each new notification replaces the previous
     * one. A non-empty p_clickUrl makes a tap open that URL through an ACTION_VIEW intent, with
     * the image as large icon and the full body as expandable text. An empty one shows the image
     * as an expanded big picture instead, with no tap action. bitmap is null when the download
     * failed.
     */
    private void showNotification(String messageBody, String messageTitle, Bitmap bitmap,String p_clickUrl) {

        if(!p_clickUrl.equals("")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(p_clickUrl));
            // FLAG_IMMUTABLE stops the system from filling in the wrapped intent when it fires;
            // recent Android versions require a mutability flag here.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            Uri sound_uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId);
            mBuilder.setSmallIcon(R.drawable.icon);
            mBuilder.setContentTitle(messageTitle);
            mBuilder.setContentText(messageBody);
            mBuilder.setLargeIcon(bitmap);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            mBuilder.setSound(sound_uri);
            mBuilder.setAutoCancel(true); /*Dismiss after clicking it */
            NotificationCompat.BigTextStyle s = new NotificationCompat.BigTextStyle();
            s.bigText(messageBody);
            mBuilder.setStyle(s);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(1, mBuilder.build());

        }else{

            Uri sound_uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId);
            mBuilder.setSmallIcon(R.drawable.icon);
            mBuilder.setContentTitle(messageTitle);
            mBuilder.setContentText(messageBody);

            NotificationCompat.BigPictureStyle bigS = new NotificationCompat.BigPictureStyle();
            bigS.bigPicture(bitmap);
            // Clears the large icon in the expanded view, so only the big picture shows there.
            bigS.bigLargeIcon(null);
            mBuilder.setStyle(bigS);

            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            mBuilder.setSound(sound_uri);
            mBuilder.setAutoCancel(true); /*Dismiss after clicking it */
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(1, mBuilder.build());

        }

    }


    /**
     * Creating a channel whose id already exists only updates its name and description, so calling
     * this before every notification is harmless.
     */
    private void createNotificationChannel() {

        // Notification channels exist only from API 26; on older versions the compat builder
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            String description = getString(R.string.app_name); /*Channel of app*/
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

    }

    /**
     * Text-only notification for messages without an image: the app icon doubles as the large icon
     * and the body expands in full.
     */
    private void showSimpleNotification(String messageBody, String messageTitle) {

        Uri sound_uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId);
        mBuilder.setSmallIcon(R.drawable.icon);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
        mBuilder.setContentTitle(messageTitle);
        mBuilder.setContentText(messageBody);
        mBuilder.setAutoCancel(true);
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        mBuilder.setSound(sound_uri);
        NotificationCompat.BigTextStyle s = new NotificationCompat.BigTextStyle();
        s.bigText(messageBody);
        mBuilder.setStyle(s);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, mBuilder.build());

    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        try {
            // Data-only messages have no notification payload and are ignored entirely.
            if (remoteMessage.getNotification() != null) {

                // The pattern is compiled anew for every message; a null body is matched as an
                // empty string and finds nothing.
                balancePattern = Pattern.compile(balanceRegex);
                Matcher matcher = balancePattern.matcher(Objects.toString(remoteMessage.getNotification().getBody(), ""));


                // Reset first, so a balance from an earlier message is never reused when this
                // message has no tag.
                balance = "";
                if (matcher.find()) {
                    // Only the first tag counts. group() returns the whole tag, so "(BAL: 150.50)"
                    // becomes " 150.50" and "(BAL:120|30)" becomes "120|30"; the leftover space is
                    // trimmed in the handler.
                    balance = matcher.group().replace("(BAL:", "").replace(")", "");
                }

                if(balance != null && !balance.isEmpty()){


                    // onMessageReceived runs off the main thread. Session and badge updates are
                    // posted to the main looper, so counter increments from successive messages
                    // run one after another. The handler keeps this message's balance, since a
                    // later message may change the static before the handler runs.
                    final String messageBalance = balance;
                    new Handler(Looper.getMainLooper()){
                        @Override
                        public void handleMessage(final Message msg) {

                            UserSession.setBalance(messageBalance.trim());

                            UserSession.setBalance(messageBalance.trim());
                            BasePage.broadcastBalanceUpdateFromCache(getBaseContext());/*Broadcast change in balance to activity*/

                            session=new SessionManage(getBaseContext());
                            int count = session.getNotificationCount() + 1;
                            session.setNotificationCount(count);

                            BasePage.refreshNotificationCounter(getBaseContext());

                            /*Update notification counter*/
                            BasePage.updateNotificationBadge(getBaseContext());

                        }
                    }.sendEmptyMessage(1);


                }else{


                    /*If received notification other than balance then send broadcast and also increment counter.*/
                    if(remoteMessage.getNotification().getImageUrl() != null){/*if image containing notification*/

                        // Image and plain messages without a balance get the same counter and
                        // badge update; only the balance broadcast is skipped.
                        new Handler(Looper.getMainLooper()){
                            @Override
                            public void handleMessage(final Message msg) {

                                session = new SessionManage(getBaseContext());

                                session = new SessionManage(getBaseContext());
                                int count = session.getNotificationCount() + 1;
                                session.setNotificationCount(count);

                                BasePage.refreshNotificationCounter(getBaseContext());
                                BasePage.updateNotificationBadge(getBaseContext());

                            }
                        }.sendEmptyMessage(1);

                    }else{
                        new Handler(Looper.getMainLooper()){
                            @Override
                            public void handleMessage(final Message msg) {
                                session=new SessionManage(getBaseContext());
                                int count = session.getNotificationCount() + 1;
                                session.setNotificationCount(count);
                                BasePage.refreshNotificationCounter(getBaseContext());
                                BasePage.updateNotificationBadge(getBaseContext());

                            }
                        }.sendEmptyMessage(1);
                    }

                }


                // Runs before any notify call, so the channel exists the first time it is used.
                createNotificationChannel();
                // A message with a null or empty body still updates the counter above but shows no
                // notification.
                if (!TextUtils.isEmpty(remoteMessage.getNotification().getBody())) {
                    // Without an image the notification is shown at once; with one it waits until
                    // BitmapDownloadTask finishes.
                    if (remoteMessage.getNotification().getImageUrl() == null) {
                        showSimpleNotification(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle());
                    } else {  /*Handle image notification */

                        if (remoteMessage.getNotification().getClickAction() != null) {

                            clickUrl = remoteMessage.getNotification().getClickAction();
                            // The click action becomes the URL opened when the user taps the
                            // notification.
                            new BitmapDownloadTask(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle(), clickUrl).execute(remoteMessage.getNotification().getImageUrl().toString());
                        } else {
                            // An empty link selects the big-picture layout in showNotification.
                            new BitmapDownloadTask(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle(),"").execute(remoteMessage.getNotification().getImageUrl().toString());
                        }

                    }
                }

            }
        } catch (IndexOutOfBoundsException e) {
            // Only IndexOutOfBoundsException is caught here; any other exception propagates out of
            // onMessageReceived.
            e.printStackTrace();
        }
    }

    /**
     * Starts the registration service when a new token is issued.
     */

    @Override
    public void onNewToken(String token) {

            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);

    }

    /**
     * Downloads the image on a worker thread, then shows the notification on the main thread in
     * onPostExecute. The constructor receives the body first and the title second, and
     * onPostExecute passes them back in that same order, so the body still reaches messageBody and
     * the title reaches messageTitle.
     */
    private class BitmapDownloadTask extends AsyncTask<String, Void, Bitmap> {

        String title, body, link;

        public BitmapDownloadTask(String p_title, String p_body, String p_link) {
            this.title = p_title;
            this.body = p_body;
            this.link = p_link;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {

            URL url;
            Bitmap bmp = null;

            try {

                url = new URL(urls[0]);
                // Any failure, such as a bad URL or a network error, is printed and leaves bmp
                // null; decodeStream also returns null for data it cannot decode. The notification
                // is still shown with that null bitmap.
                bmp = android.graphics.BitmapFactory.decodeStream(url.openStream());

            } catch (Exception e) {
                e.printStackTrace();
            }

            return bmp;

        }

        @Override
        protected void onPostExecute(Bitmap bmp) {

            showNotification(title, body, bmp,link);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }

}
