/*
 * Builds and posts the notification for an alarm that AlarmReceiver forwards as a wakeful intent.
 * onHandleIntent chooses by action between the trial-expiry notice and the day greeting, then
 * releases the wake lock in either case. Both notifications carry a Snooze button that starts
 * AlarmSnoozeService with the same action. Both also carry a tap target that opens LoginActivity
 * on top of the back stack built from its declared parents. The day greeting is posted under
 * Constants.NOTIFICATION_DAY_ALERT_ID and the expiry notice under 1005, so each replaces only an
 * earlier notification of its own kind.
 */
package com.garnolio.valentinesweek.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.garnolio.valentinesweek.R;
import com.garnolio.valentinesweek.constatnts.Constants;
import com.garnolio.valentinesweek.ui.LoginActivity;
import com.garnolio.valentinesweek.utils.Log;

public class NotificationService extends IntentService {

    /**
     * Looked up again on each send, so no state carries over between intents.
     */
    private NotificationManager alarmNotificationManager;
    private final String TAG = NotificationService.class.getName();

    public NotificationService() {
        super("NotificationService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        // The same trial-end action string AlarmReceiver checks; any other action, including none,
        // falls to the day greeting.
        if(("com.garnolio.valentinesweek.TRIAL_PERIOD_END").equals(action)) {
            sendExpiryNotification(action);
        }
        else {
            sendNotification(action);
        }
        // release the wake lock AlarmReceiver took for this alarm
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String action) {
        Log.d(TAG, "Preparing to send notification...: "+action);

        this.alarmNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent snoozeIntent = new Intent(this, AlarmSnoozeService.class);
        snoozeIntent.setAction(action);
        // Request code 0 and flags 0 mean an existing matching PendingIntent is reused as it is.
        // Intents with the same component and action match, whatever their extras.
        PendingIntent piSnooze = PendingIntent.getService(this, 0, snoozeIntent, 0);

        // For an action of rose_day the collapsed text reads "Happy rose_day". An intent with no
        // action gives "Happy null".
        String message="Happy "+action;

        // The expanded big-text style shows the raw action string, while the collapsed view shows
        // message.
        NotificationCompat.Builder alarmNotificationBuilder = new NotificationCompat.Builder(
                this).setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_logo_notification).setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                        R.mipmap.ic_launcher))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(action)).setContentText(message).setAutoCancel(true)
                .addAction(0, "Snooze", piSnooze);

        Intent resultIntent = new Intent(this, LoginActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(LoginActivity.class);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // Matching ignores extras, so both send methods resolve to the same PendingIntent here.
        // FLAG_CANCEL_CURRENT cancels the existing one and creates a new one, so the newest
        // notification's extras are the ones delivered.
        PendingIntent contentIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_CANCEL_CURRENT);

        alarmNotificationBuilder.setContentIntent(contentIntent);
        alarmNotificationBuilder.setPriority(Notification.PRIORITY_MAX);

        Notification notification = alarmNotificationBuilder.build();
        // The LED blinks white for 100 ms on and 100 ms off. FLAG_SHOW_LIGHTS is what makes these
        // LED fields take effect.
        notification.ledARGB = Color.WHITE;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.ledOnMS = 100;
        notification.ledOffMS = 100;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        this.alarmNotificationManager.notify(Constants.NOTIFICATION_DAY_ALERT_ID, notification);

        Log.d("NotificationService", "Notification sent.");
    }

    /**
     * Same construction as sendNotification, but with a fixed upgrade message, an extra on the
     * LoginActivity intent and its own notification id.
     */
    private void sendExpiryNotification(String action) {
        Log.d(TAG, "Preparing to send notification...: "+action);

        this.alarmNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent snoozeIntent = new Intent(this, AlarmSnoozeService.class);
        snoozeIntent.setAction(action);
        PendingIntent piSnooze = PendingIntent.getService(this, 0, snoozeIntent, 0);

        String message="Free trial period will expire on 28 Feb 2017. Upgrade to Premium.";

        NotificationCompat.Builder alarmNotificationBuilder = new NotificationCompat.Builder(
                this).setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_logo_notification).setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                        R.mipmap.ic_launcher))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(action)).setContentText(message).setAutoCancel(true)
                .addAction(0, "Snooze", piSnooze);

        Intent resultIntent = new Intent(this, LoginActivity.class);
        // Delivered to LoginActivity when this notification is tapped.
        resultIntent.putExtra("com.garnolio.valentinesweek.UPGRADE_LIFETIME", true);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(LoginActivity.class);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent contentIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_CANCEL_CURRENT);

        alarmNotificationBuilder.setContentIntent(contentIntent);
        alarmNotificationBuilder.setPriority(Notification.PRIORITY_MAX);

        Notification notification = alarmNotificationBuilder.build();
        notification.ledARGB = Color.WHITE;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.ledOnMS = 100;
        notification.ledOffMS = 100;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // A separate id from the day alert, so the expiry notice and a day greeting can be shown
        // at the same time.
        this.alarmNotificationManager.notify(1005, notification);

        Log.d("NotificationService", "Notification sent.");
    }
}
