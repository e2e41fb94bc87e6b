package com.garnolio.valentinesweek.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.garnolio.valentinesweek.constatnts.Constants;
import com.garnolio.valentinesweek.receiver.AlarmReceiver;

import java.util.Calendar;

/**
 * Schedules one-shot broadcasts to AlarmReceiver, with the day name carried as the intent action.
 */
public class AlarmHelper {
    private final String TAG = AlarmHelper.class.getSimpleName();
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private Context context;

    public AlarmHelper(Context context) {
        // get a reference to the AlarmManager
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public void setAlarm(Calendar calendar, String key) {
        // create a new PendingIntent and add it to the AlarmManager
        Intent intent = new Intent(context, AlarmReceiver.class);
        // The action tells the alarms apart; with request code 0 and no action each new alarm
        // would replace the previous one.
        intent.setAction(key);
        pendingIntent =
                PendingIntent.getBroadcast(context, 0, intent, 0);
        // RTC_WAKEUP uses wall-clock time and wakes the device; a time already past fires straight
        // away.
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                pendingIntent);
        Log.d(TAG, "alarmSet for " + key);
    }

    public void cancelAlarm() {
        // An alarm is matched by its action, so each day alarm from setAllDaysAlarm is cancelled
        // under its own key.
        Intent intent = new Intent(context, AlarmReceiver.class);
        for (String key : Constants.DAYS) {
            intent.setAction(key);
            pendingIntent =
                    PendingIntent.getBroadcast(context, 0, intent, 0);
            alarmManager.cancel(pendingIntent);
        }
    }

    public boolean setAllDaysAlarm() {
        Calendar calendar = Calendar.getInstance();
        // The coming Valentine's week: this year's until its last alarm has passed, else next
        // year's.
        int year = calendar.get(Calendar.YEAR);
        calendar.set(year, Calendar.FEBRUARY, 14, 0, 1, 0);
        if (calendar.before(Calendar.getInstance())) {
            year++;
        }
        // Seconds are set but milliseconds keep the current value.
        calendar.set(year, Calendar.FEBRUARY, 7, 0, 1, 0);
        setAlarm(calendar, "rose_day");

        calendar.set(year, Calendar.FEBRUARY, 8, 0, 1, 0);
        setAlarm(calendar, "propose_day");

        calendar.set(year, Calendar.FEBRUARY, 9, 0, 1, 0);
        setAlarm(calendar, "chocolate_day");

        calendar.set(year, Calendar.FEBRUARY, 10, 0, 1, 0);
        setAlarm(calendar, "teddy_day");

        calendar.set(year, Calendar.FEBRUARY, 11, 0, 1, 0);
        setAlarm(calendar, "promise_day");

        calendar.set(year, Calendar.FEBRUARY, 12, 0, 1, 0);
        setAlarm(calendar, "hug_day");

        calendar.set(year, Calendar.FEBRUARY, 13, 0, 1, 0);
        setAlarm(calendar, "kiss_day");

        calendar.set(year, Calendar.FEBRUARY, 14, 0, 1, 0);
        setAlarm(calendar, "valentine_day");

        return true;
    }

    public void setTrialPeriodAlarm() {
        Calendar calendar = Calendar.getInstance();
        // The leading zero makes 01 an octal literal, still 1, so February.
        calendar.set(2017, 01, 22, 9, 0, 0);
        setAlarm(calendar, AlarmReceiver.ACTION_TRIAL_PERIOD_END);

    }
}
