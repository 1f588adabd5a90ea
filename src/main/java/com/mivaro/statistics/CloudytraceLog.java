/*
 * Static logging helpers, one per Android log level, that first append a formatted entry to
 * StatisticsLog's recent-message list and then write to logcat only while StatisticsLog.enabled is
 * true.
 */
package com.mivaro.statistics;

import android.util.Log;

import com.mivaro.statistics.tools.StatisticsLog;

/**
 * 
 * @category 输出log本地
 * 
 */
public final class CloudytraceLog {
    /** 输出log */
    public static void d(String tag, String message) {
        // The entry is kept even when logcat output is off, so the recent-message list records
        // every call; the first argument to buildRequestTag is the level name.
        StatisticsLog.getRecentMessages().add(StatisticsLog.buildRequestTag("D", tag, message));
        if (StatisticsLog.enabled) {
            Log.d(tag, message);
        }
    }

    public static void e(String tag, String message) {
        StatisticsLog.getRecentMessages().add(StatisticsLog.buildRequestTag("E", tag, message));
        if (StatisticsLog.enabled) {
            Log.e(tag, message);
        }
    }

    public static void i(String tag, String message) {
        StatisticsLog.getRecentMessages().add(StatisticsLog.buildRequestTag("I", tag, message));
        if (StatisticsLog.enabled) {
            Log.i(tag, message);
        }
    }

    public static void v(String tag, String message) {
        StatisticsLog.getRecentMessages().add(StatisticsLog.buildRequestTag("V", tag, message));
        if (StatisticsLog.enabled) {
            Log.v(tag, message);
        }
    }

    public static void w(String tag, String message) {
        StatisticsLog.getRecentMessages().add(StatisticsLog.buildRequestTag("W", tag, message));
        if (StatisticsLog.enabled) {
            Log.w(tag, message);
        }
    }

    /**
     * The level string here is WTF, the only one longer than a single letter.
     */
    public static void wtf(String tag, String message) {
        StatisticsLog.getRecentMessages().add(StatisticsLog.buildRequestTag("WTF", tag, message));
        if (StatisticsLog.enabled) {
            Log.wtf(tag, message);
        }
    }
}
