/*
 * Plays a beep and vibrates after a scan. The player is created on first use, reused after that,
 * and released by close.
 */
package com.mivaro.mobile.storage.addfunction.utils.barcode;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.mivaro.mobile.storage.R;

/**
 * 扫码成功的提示音（res/raw/beep）与振动
 */
public final class BeepManager {

    /**
     * Vibration length in milliseconds.
     */
    private static final long VIBRATE_DURATION = 200L;

    private final Activity activity;
    private MediaPlayer mediaPlayer;

    BeepManager(Activity activity) {
        this.activity = activity;
        // The volume keys on this screen then adjust the music stream that the beep plays on.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public void playBeepSoundAndVibrate() {
        if (mediaPlayer == null) {
            try {
                // 无法播放时返回 null，只振动
                mediaPlayer = MediaPlayer.create(activity, R.raw.beep);
            } catch (RuntimeException e) {
                mediaPlayer = null;
            }
        }
        if (mediaPlayer != null) {
            // Rewinds so that a reused player replays the beep from the start.
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        }
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    void close() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Cleared so that a later beep creates a fresh player.
            mediaPlayer = null;
        }
    }
}
