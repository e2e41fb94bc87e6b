package com.garnolio.valentinesweek.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.garnolio.valentinesweek.utils.Log;

/**
 * Plays the default alarm sound, or the notification sound where no alarm sound is set, when a
 * reminder alarm goes off, and stops when the sound has played.
 */
public class RingtonePlayingService extends Service {

    private final String TAG = RingtonePlayingService.class.getSimpleName();

    private MediaPlayer mediaPlayer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "RingtonePlayingService : " + intent.getAction());

        if (mediaPlayer == null) {
            Uri sound = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM);
            if (sound == null) {
                sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
            mediaPlayer = MediaPlayer.create(this, sound);
            if (mediaPlayer != null) {
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopSelf();
                    }
                });
                mediaPlayer.start();
            }
            else {
                stopSelf();
            }
        }

        // release the wake lock AlarmReceiver took for this alarm
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
