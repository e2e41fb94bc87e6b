/*
 * Follows reminders end to end. Sign-in schedules one alarm per day plus the trial end, and
 * AlarmReceiver turns a fired alarm into a ringtone service and a notification service. The
 * notification's snooze action then re-arms the same alarm. Alarms are read back from
 * Robolectric's AlarmManager shadow and told apart by the action of their saved PendingIntent.
 * deliver calls the receiver directly, so the service intents it starts can be captured in order.
 */
package com.garnolio.valentinesweek.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.MediaPlayer;

import com.garnolio.valentinesweek.AppDriver;
import com.garnolio.valentinesweek.receiver.AlarmReceiver;
import com.garnolio.valentinesweek.ui.LoginActivity;
import com.garnolio.valentinesweek.utils.AlarmHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * Action of the trial-end alarm; day alarms use the day name as their action.
     */
    private static final String TRIAL = "com.garnolio.valentinesweek.TRIAL_PERIOD_END";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /**
     * A set records which actions are pending, not how many alarms carry each one.
     */
    private Set<String> scheduledActions() {
        Set<String> actions = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            actions.add(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        return actions;
    }

    /**
     * Delivers the alarm to AlarmReceiver and lists the services it starts. Each intent is copied
     * as it is started, as the system does; Robolectric would keep the one reused object.
     */
    private List<Intent> deliver(String action) {
        final List<Intent> started = new ArrayList<>();
        AlarmReceiver receiver = new AlarmReceiver();
        // Gives the receiver the pending result it would have when the system delivers a
        // broadcast, in case it uses goAsync or result calls.
        receiver.setPendingResult(new BroadcastReceiver.PendingResult(0, null, null, 0, true, false, null, 0, 0));
        receiver.onReceive(new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                started.add(new Intent(service));
                return super.startService(service);
            }
        }, new Intent(app, AlarmReceiver.class).setAction(action));
        return started;
    }

    private Notification posted() {
        // Finds the notification posted with id 1005, or null once it has been cancelled.
        return shadowOf(notifications).getNotification(1005);
    }

    @Test
    public void firstStartSchedulesEachDayAndTheTrialEnd() throws Exception {
        AppDriver.signIn("Alex", "alex@example.com");

        assertEquals(new HashSet<>(Arrays.asList("rose_day", "propose_day", "chocolate_day", "teddy_day",
                "promise_day", "hug_day", "kiss_day", "valentine_day", TRIAL)), scheduledActions());
        // the day alarms wait for the coming Valentine's week
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Under 366 days allows a week up to a year away, leap years included. The trial alarm
            // is skipped since its time is not tied to the week.
            long wait = alarm.triggerAtTime - System.currentTimeMillis();
            if (!TRIAL.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                assertTrue(wait > 0 && wait < 366L * 24 * 60 * 60 * 1000);
            }
        }

        // After cancelAlarm only the trial alarm remains, and a later launch does not schedule the
        // day alarms again.
        new AlarmHelper(app).cancelAlarm();
        assertEquals(new HashSet<>(Arrays.asList(TRIAL)), scheduledActions());
        AppDriver.follow(AppDriver.launch(null));
        assertEquals(new HashSet<>(Arrays.asList(TRIAL)), scheduledActions());
    }

    @Test
    public void dayAlarmPlaysASoundAndPostsTheGreetingWithSnooze() throws Exception {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every data source reports a 10 minute length so the player can start; completion is then
        // fired by hand.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(10 * 60 * 1000, 0);
            }
        });
        // Captures each player's shadow as it is created, since the service keeps its MediaPlayer
        // to itself.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });

        List<Intent> started = deliver("rose_day");
        // The ringtone service is started first and the notification service second; later steps
        // rely on this order through the list indexes.
        assertEquals(RingtonePlayingService.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(NotificationService.class.getName(), started.get(1).getComponent().getClassName());

        RingtonePlayingService ringtone = Robolectric.buildService(RingtonePlayingService.class, started.get(0))
                .create().startCommand(0, 1).get();
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // Finishing playback is expected to make the service stop itself.
        players.get(0).invokeCompletionListener();
        assertTrue(shadowOf(ringtone).isStoppedBySelf());

        Robolectric.buildIntentService(NotificationService.class).get().onHandleIntent(started.get(1));
        // The notification service must release its wake lock before returning.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        Notification notification = posted();
        assertEquals("Happy rose_day", shadowOf(notification).getContentText().toString());
        assertEquals("Snooze", notification.actions[0].title.toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
        // A day greeting opens the login screen without the upgrade extra, while the trial notice
        // below sets it to true.
        assertTrue(!tap.hasExtra("com.garnolio.valentinesweek.UPGRADE_LIFETIME"));
    }

    @Test
    public void trialAlarmPostsTheExpiryNoticeWhoseTapAsksForTheUpgrade() {
        List<Intent> started = deliver(TRIAL);
        Robolectric.buildIntentService(NotificationService.class).get().onHandleIntent(started.get(1));

        Notification notification = posted();
        assertTrue(shadowOf(notification).getContentText().toString().startsWith("Free trial period will expire"));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("com.garnolio.valentinesweek.UPGRADE_LIFETIME", false));
    }

    @Test
    public void snoozeRearmsTheAlarmAndRemovesTheNotification() {
        // Both kinds of notification share the snooze path but wait for different times.
        for (String action : new String[]{"kiss_day", TRIAL}) {
            List<Intent> started = deliver(action);
            Robolectric.buildIntentService(NotificationService.class).get().onHandleIntent(started.get(1));
            PendingIntent snooze = posted().actions[0].actionIntent;
            Intent snoozeIntent = shadowOf(snooze).getSavedIntent();
            assertEquals(AlarmSnoozeService.class.getName(), snoozeIntent.getComponent().getClassName());

            // Taken before the service runs; the 5 second slack covers the time the call takes.
            long before = System.currentTimeMillis();
            Robolectric.buildIntentService(AlarmSnoozeService.class).get().onHandleIntent(snoozeIntent);

            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            assertEquals(action, shadowOf(alarm.operation).getSavedIntent().getAction());
            // Trial notices come back after 5 days, and day greetings after 10 minutes.
            long delay = TRIAL.equals(action) ? 5L * 24 * 60 * 60 * 1000 : 10L * 60 * 1000;
            assertTrue(Math.abs(alarm.triggerAtTime - before - delay) < 5000);
            // Snoozing also cancels notification 1005, so posted finds nothing.
            assertNull(posted());
        }
    }
}
