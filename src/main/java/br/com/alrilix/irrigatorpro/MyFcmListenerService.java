/*
 * Turns incoming Firebase Cloud Messaging data messages into one high-priority notification that
 * opens NotificationsViewController when tapped. onMessageReceived takes the "message" value from
 * the data payload and hands it to sendNotification. That method marks AppDelegate as coming from
 * a notification, wraps a launch intent in a PendingIntent and posts the notification under a
 * fixed id. createChannel builds a high-importance notification channel, which exists only on
 * Android O and later.
 */
package br.com.alrilix.irrigatorpro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.view.NotificationsViewController;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyFcmListenerService";

    AppDelegate appDelegate = AppDelegate.getInstance();

    /**
     * A channel created with this id keeps its importance and behaviour on later
     * createNotificationChannel calls, so changing those settings needs a new id.
     */
    private static final String CHANNEL_ID = "media_playback_channel_cotton";

    /**
     * NotificationChannel exists only from API 26, so callers must check Build.VERSION.SDK_INT
     * before calling this.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private void createChannel() {

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The id of the channel.
        String id = CHANNEL_ID;

        // The user-visible name of the channel.
        CharSequence name = "Media playback";

        // The user-visible description of the channel.
        String description = "Media playback controls";

        // IMPORTANCE_HIGH lets notifications on this channel make sound and appear as heads-up
        // alerts.
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = new NotificationChannel(id, name, importance);

        // Configure the notification channel.
        mChannel.setDescription(description);

        mChannel.setShowBadge(false);
        // VISIBILITY_PRIVATE shows the notification on a secure lock screen but hides its content
        // there.
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        mNotificationManager.createNotificationChannel(mChannel);
    }

    /**
     * Called when message is received.
     *
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();
        // Messages whose data payload has no "message" key are not shown.
        String msg = message.getData().get("message");
        if (msg == null) {
            return;
        }
        if (from.startsWith("/topics/")) {

        }

        sendNotification(msg);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param message FCM message received.
     */
    private void sendNotification(String message) {

        // The flag is set when the notification is posted, not when the user taps it.
        appDelegate.setFromNotification(true);
        Intent intent = new Intent(this, NotificationsViewController.class);
        // CLEAR_TOP with SINGLE_TOP reuses a NotificationsViewController already in the task
        // instead of starting another copy, and closes any activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every message reuse one PendingIntent,
        // updated in place rather than duplicated.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        // BigTextStyle lets the expanded notification show the whole message, while the content
        // text and ticker carry it in collapsed form. Auto-cancel removes the notification once it
        // is tapped.
        NotificationCompat.Builder notificationBuilder =
                builder
                        .setLargeIcon(icon)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(message)
                        .setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 })
                        .setLights(Color.RED, 3000, 3000)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setAutoCancel(true)
                        .setTicker(message)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new message replace the previous notification. For example,
        // when two messages arrive in a row, only the second stays visible.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
