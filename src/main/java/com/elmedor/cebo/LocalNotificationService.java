/*
 * Posts one local notification for each intent it handles, then removes that notification's stored
 * record. The text, id and launch arguments come from the intent extras. Tapping the notification
 * opens MainActivity with the arguments under "data", reusing an instance already on top. The id
 * serves three roles: the PendingIntent request code, the notification id and the key passed to
 * deleteNotification. Intents without extras are ignored. A failure to get the notification
 * manager ends the call before the record is deleted.
 */
package com.elmedor.cebo;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.elmedor.cebo.util.LocalNotificationDbHelper;

public class LocalNotificationService extends IntentService
{
    /**
     * KEY_TEXT, KEY_ID and KEY_DATA name the extras onHandleIntent reads. A missing extra gives
     * null text, null data or id 0.
     */
    public static final String KEY_TAG = "local_notification_tag";
    public static final String KEY_TEXT = "local_notification_text";
    public static final String KEY_ID = "local_notification_id";
    public static final String KEY_DATA = "local_notification_data";

    /**
     * Used only at the end of onHandleIntent, to delete the record of the notification just shown.
     */
    private LocalNotificationDbHelper helper = new LocalNotificationDbHelper(this);
    public static final String PREFS = "local_notification_prefs";

    public LocalNotificationService()
    {
        // The name labels the worker thread on which IntentService runs onHandleIntent.
        super("LocalNotificationService");
    }

    @SuppressLint("NewApi")
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent == null || intent.getExtras() == null)
            return;
        NotificationManager notificationManager = null;
        try
        {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
        String messageText =  intent.getExtras().getString(KEY_TEXT);

        String[] launchArgs = intent.getExtras().getStringArray(KEY_DATA);
        long currentTime = System.currentTimeMillis();

        Intent target = new Intent(this, MainActivity.class);
        target.putExtra("data", launchArgs);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and hands it this
        // intent instead of starting a new instance on top.
        target.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        int notificationNumber = intent.getExtras().getInt(KEY_ID);
        // Using the id as request code keeps each notification's PendingIntent apart. With a
        // shared code and flags 0, the earlier PendingIntent and its old launch args would be
        // returned, because extras are not part of intent matching.
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationNumber, target, 0);

        Notification notification;
        // Lollipop and later use the platform builder with notif_icon; older versions use the
        // support builder with the icon drawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            Notification.Builder builder = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.notif_icon)
                    .setContentTitle("ElmeDor")
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setWhen(currentTime)
                    .setStyle(new Notification.BigTextStyle().bigText(messageText))
                    .setContentText(messageText);
            builder.setContentIntent(contentIntent);
           notification = builder.build();
        }
        else
        {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle("ElmeDor")
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setWhen(currentTime)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageText))
                    .setContentText(messageText);
            builder.setContentIntent(contentIntent);
            notification = builder.build();
        }


        try
        {
            // Posting under an id replaces any notification still shown with that id; a failure is
            // printed and ignored.
            notificationManager.notify(notificationNumber, notification);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Runs even when notify failed, so the record is removed either way.
        helper.deleteNotification(notificationNumber);
    }
}
