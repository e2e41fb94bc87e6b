package com.garnolio.valentinesweek.service;

import android.app.IntentService;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.garnolio.valentinesweek.utils.Log;

/**
 * Plays the default alarm sound, or the notification sound where no alarm sound is set, when a
 * reminder alarm goes off.
 */
public class RingtonePlayingService extends IntentService {

    private final String TAG = RingtonePlayingService.class.getSimpleName();

    public RingtonePlayingService() {
        super("RingtonePlayingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "RingtonePlayingService : " + intent.getAction());

        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM);
        if (sound == null) {
            sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        Ringtone ringtone = RingtoneManager.getRingtone(this, sound);
        if (ringtone != null) {
            ringtone.play();
        }

        // release the wake lock AlarmReceiver took for this alarm
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }
}
