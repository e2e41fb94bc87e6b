/*
 * Reschedules an alarm when the Snooze button on a posted notification is tapped. The new time is
 * five days ahead for the trial-end action or ten minutes ahead for any other action, and it is
 * handed to AlarmHelper along with the original action string. The day-alert notification is then
 * removed.
 */
package com.garnolio.valentinesweek.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;

import com.garnolio.valentinesweek.constatnts.Constants;
import com.garnolio.valentinesweek.utils.AlarmHelper;
import com.garnolio.valentinesweek.utils.Log;

import java.util.Calendar;

public class AlarmSnoozeService extends IntentService {

    private final String TAG = AlarmSnoozeService.class.getSimpleName();

    public AlarmSnoozeService() {
        super("AlarmSnoozeService");
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();

        Log.d(TAG,"AlarmSnoozeService : "+action);

        Calendar calendar = Calendar.getInstance();

        // The literal matches AlarmReceiver.ACTION_TRIAL_PERIOD_END, so only that action gets the
        // five-day delay.
        if(("com.garnolio.valentinesweek.TRIAL_PERIOD_END").equals(action)) {
            calendar.add(Calendar.DATE, 5);
        }
        else {
            calendar.add(Calendar.MINUTE, 10);
        }

        AlarmHelper alarmHelper=new AlarmHelper(this);
        // The unchanged action is passed on, so the rescheduled alarm carries the same action it
        // came with.
        alarmHelper.setAlarm(calendar, action);

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        // NotificationService posts under this id, so this removes the notification whose Snooze
        // was tapped.
        notificationManager.cancel(Constants.NOTIFICATION_DAY_ALERT_ID);

    }
}
