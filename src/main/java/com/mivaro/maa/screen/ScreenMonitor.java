/*
 * Tracks whether the device screen is on, in a static flag shared by every instance.
 * updateScreenState polls PowerManager once to seed the flag. register subscribes a receiver to
 * screen on and off broadcasts, which keep the flag current and start MaaCore's check thread
 * whenever the screen turns on. unregister removes that subscription. Exceptions in these steps
 * are swallowed, so a failure leaves the flag as it was.
 */
package com.mivaro.maa.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.mivaro.maa.proxy.MaaCore;

public final class ScreenMonitor {
    private ScreenReceiver receiver;
    private Context context;
    /**
     * Static, so every reader sees one value. It stays false until updateScreenState or a
     * broadcast sets it.
     */
    public static boolean screenOn = false;

    public ScreenMonitor(Context context) {
        this.context = context;
        receiver = new ScreenReceiver();
    }

    public final void updateScreenState() {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm.isScreenOn()) {
                screenOn = true;
            } else {
                screenOn = false;
            }
        } catch (Exception e) {
        }
    }

    public final void unregister() {
        try {
            // Unregistering a receiver that was never registered throws. The catch lets an early
            // or repeated call return quietly.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {

        }
    }

    public final void register() {
        try {
            IntentFilter screenFilter = new IntentFilter();
            screenFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(receiver, screenFilter);
        } catch (Exception e) {
        }
    }

    private final class ScreenReceiver extends BroadcastReceiver {
        private String action = null;
        @Override
        public final void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            // Only these two actions are in the filter. Screen-on both sets the flag and restarts
            // the check thread, while screen-off only clears the flag.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                screenOn = true;
                MaaCore.startCheckThread();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                screenOn = false;
            }
        }
    }
}
