/*
 * Wraps Android logging with one shared tag and a global switch. Each call prefixes the message
 * with a bracketed sub-tag. Nothing is written unless enabled has been set true, and it starts
 * false.
 */
package com.mivaro.maa.log;

import android.util.Log;

import com.mivaro.statistics.tools.StatisticsLog;

public final class LogUtil extends Thread {
    public static final String TAG = StatisticsLog.tag;
    public static boolean enabled = false;

    /**
     * For subTag "Screen" the prefix is "[MAALog][Screen]: ", and the message is appended directly
     * after it.
     */
    private static String buildPrefix(String subTag) {
        return String.format("[MAALog][%s]: ", subTag);
    }

    public static void error(String subTag, String message) {
        if (enabled) {
            Log.e(TAG, buildPrefix(subTag) + message);
        }
    }

    public static void error(String subTag, String message, Throwable tr) {
        if (enabled) {
            Log.e(TAG, buildPrefix(subTag) + message, tr);
        }
    }

    public static void debug(String subTag, String message) {
        if (enabled) {
            Log.d(TAG, buildPrefix(subTag) + message);
        }
    }

    public static void setEnabled(boolean en){
        enabled = en;
    }
}
