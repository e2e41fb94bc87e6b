package com.garnolio.valentinesweek.receiver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.garnolio.valentinesweek.service.NotificationService;
import com.garnolio.valentinesweek.service.RingtonePlayingService;

/**
 * Receives scheduled alarms and hands each one to both the ringtone and notification services
 * while holding a wake lock.
 */
public class AlarmReceiver extends WakefulBroadcastReceiver {

    public static final String ACTION_TRIAL_PERIOD_END = "com.garnolio.valentinesweek.TRIAL_PERIOD_END";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Both branches currently do the same work; the trial-end action is kept separate so it
        // can be routed differently.
        if(ACTION_TRIAL_PERIOD_END.equals(action)) {
            // The same incoming intent is reused for both services, so its action and extras reach
            // each service unchanged.
            ComponentName comp = new ComponentName(context.getPackageName(),
                    RingtonePlayingService.class.getName());

            // Start the service, keeping the device awake while it is launching.
            startWakefulService(context, (intent.setComponent(comp)));

            comp = new ComponentName(context.getPackageName(),
                    NotificationService.class.getName());

            // Start the service, keeping the device awake while it is launching.
            Intent notificationIntent = (intent.setComponent(comp));
            // setComponent returns the same intent object, so this action is already present; the
            // call keeps it explicit.
            notificationIntent.setAction(intent.getAction());
            startWakefulService(context, notificationIntent);

            // Marks the broadcast as handled for any ordered-broadcast sender.
            setResultCode(Activity.RESULT_OK);
        }
        else {
            ComponentName comp = new ComponentName(context.getPackageName(),
                    RingtonePlayingService.class.getName());

            // Start the service, keeping the device awake while it is launching.
            startWakefulService(context, (intent.setComponent(comp)));

            comp = new ComponentName(context.getPackageName(),
                    NotificationService.class.getName());

            // Start the service, keeping the device awake while it is launching.
            Intent notificationIntent = (intent.setComponent(comp));
            notificationIntent.setAction(intent.getAction());
            startWakefulService(context, notificationIntent);

            setResultCode(Activity.RESULT_OK);
        }
    }

}
