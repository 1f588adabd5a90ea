/*
 * Static helpers that write to Android's Log under one shared tag, but only while the public
 * enabled flag is true, plus a builder for request description strings.
 */
package com.mivaro.statistics.tools;

import android.content.Context;
import android.util.Log;

/**
 * Logging facility for statistics messages.
 */
public final class StatisticsLog {
    /**
     * Public and mutable, with a default of false, so nothing is logged until a caller turns it
     * on.
     */
    public static boolean enabled = false;
    public static String tag = "Statistics_cloudytrace";
    private static BoundedQueue<String> recentMessages;

    static {
        recentMessages = new BoundedQueue<String>(100);
    }

    /**
     * Places msg between brackets, followed by a colon: "x" becomes "[StatisticsLog][x]: ".
     */
    private static String formatMessage(String msg) {
        return String.format("[StatisticsLog][%s]: ", msg);
    }

    public static void debug(String msg) {
        if (enabled) {
            Log.d(tag, formatMessage(msg));
        }
    }

    public static void verbose(String msg) {
        if (enabled) {
            Log.v(tag, formatMessage(msg));
        }
    }

    public static void info(String msg) {
        if (enabled) {
            Log.i(tag, formatMessage(msg));
        }
    }

    public static void error(String msg) {
        if (enabled) {
            Log.e(tag, formatMessage(msg));
        }
    }

    /**
     * Always logs at error level, prefixed with the context's canonical class name. For anonymous
     * classes that name is null and prints as "null".
     */
    public static void logWithClassName(Context context, String msg) {
        if (enabled) {
            String className = context.getClass().getCanonicalName();
            Log.e(tag, className + ":" + msg);
        }
    }

    public static BoundedQueue<String> getRecentMessages() {
        return recentMessages;
    }

    /**
     * Builds "<date time> (<pid>) abbr/url reason". For example, abbreviation C, url u and reason
     * r give "... (<pid>) C/u r". It runs whether or not logging is enabled.
     */
    public static String buildRequestTag(String classAbbreviation,
                                         String url, String reason) {
        StringBuffer tagText = new StringBuffer();
        tagText.append(StatUtils.currentDateTime());
        tagText.append(" (");
        tagText.append(android.os.Process.myPid());
        tagText.append(") ");
        tagText.append(classAbbreviation);
        tagText.append('/');
        tagText.append(url);
        tagText.append(" ");
        tagText.append(reason);
        return tagText.toString();
    }
}
