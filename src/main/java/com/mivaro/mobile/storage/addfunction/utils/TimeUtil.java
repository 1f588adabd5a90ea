/*
 * Formats tomorrow's date. Adding a day rolls over month and year ends, so the last day of a month
 * becomes the first day of the next.
 */
package com.mivaro.mobile.storage.addfunction.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期工具
 */
public class TimeUtil {

    /**
     * 明天的日期，格式 yyyy-MM-dd
     */
    public static String getTomorrow() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }
}
