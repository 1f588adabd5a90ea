/*
 * Closes the given activity after five minutes with no onActivity call. Each call cancels the
 * pending finish and posts a new one on the main looper, and onPause cancels it without posting
 * again.
 */
package com.mivaro.mobile.storage.addfunction.utils.barcode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码页 5 分钟无操作则关闭，免得相机一直开着耗电；每次操作调用 onActivity() 重新计时。
 */
public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finisher;

    InactivityTimer(final Activity activity) {
        finisher = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
    }

    public void onActivity() {
        // Removing first keeps at most one finish pending, so the delay always counts from the
        // latest call.
        handler.removeCallbacks(finisher);
        handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
    }

    void onPause() {
        handler.removeCallbacks(finisher);
    }
}
