/*
 * Reads and writes single string, int and long settings in one private SharedPreferences file
 * reached through the application context, and defines keys for the clear and setting-center
 * request intervals and last request times. Each method looks the preferences up afresh on every
 * call, so the class itself holds no state. Setters use a synchronous commit and return its
 * result. Every method catches any exception, logs it at debug level and falls back to null, 0 or
 * false.
 */
package com.mivaro.mobile.storage.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 *  系统配置存储和获取类
 *
 */
public class SharePreferencesSettings {

	private static final String TAG = "SharePreferencesSettings";
	/**
	 * 存放配置信息的name
	 */
    public static final String PREFERENCE_FILE_NAME = "storage_preferences";
    
    /**
	 * 清除请求时间间隔key
	 */
    public static final String CLEAR_INTERVAL_KEY = "clear_interval_key";
    /**
	 * 清除上次请求时间key
	 */
    public static final String CLEAR_REQUEST_TIME_KEY = "clear_request_time_key";
    /**
	 * 设置中心请求时间间隔key
	 */
    public static final String SETTING_INTERVAL_KEY = "setting_interval_key";
    /**
	 * 设置中心上次请求时间key
	 */
    public static final String SETTING_REQUEST_TIME_KEY = "setting_request_time_key";
    
    /**
     * 
     * @param context
     * @param keyName
     *            key
     * @return 配置值
     */
    public static String getStringValueFromSetting(Context context, String keyName) {
        String str = null;
        try {
            SharedPreferences sp = context.getApplicationContext()
                    .getSharedPreferences(PREFERENCE_FILE_NAME,Context.MODE_PRIVATE);
            // A missing key and a caught exception both yield null, so callers cannot tell the two
            // apart.
            str = sp.getString(keyName, null);

        } catch (Exception e) {
        	Log.d(TAG, "getStringValueFromSetting:" + e.getMessage());
        }
        return str;
    }

    /**
     * 
     * @param context
     * @param keyName
     *            key
     * @param value
     *            配置值
     * @return 是否更新成功
     */
    public static boolean setStringValueToSetting(Context context, String keyName, String value) {
        boolean boolValue = false;
        try {
            SharedPreferences sp = context.getApplicationContext()
                    .getSharedPreferences(PREFERENCE_FILE_NAME,Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sp.edit();
            editor.putString(keyName, value);
            // commit writes synchronously and reports whether the write succeeded; the result
            // stays false if any earlier step threw.
            boolValue = editor.commit();
        } catch (Exception e) {
        	Log.d(TAG, "setStringValueToSetting:" + e.getMessage());
        }
        return boolValue;
    }

    public static int getIntValueFromSetting(Context context, String keyName, int defaultValue) {
        // Starts at 0, so if reading throws, the method returns 0 rather than defaultValue; this
        // includes a key stored with another type, where getInt throws ClassCastException.
        int value = 0;
        try {
            SharedPreferences sp = context.getApplicationContext()
                    .getSharedPreferences(PREFERENCE_FILE_NAME,Context.MODE_PRIVATE);

            value = sp.getInt(keyName, defaultValue);
        } catch (Exception e) {
        	Log.d(TAG, "getIntValueFromSetting:" + e.getMessage());
        }
        return value;
    }
    
    public static Long getLongValueFromSetting(Context context, String keyName, int defaultValue) {
    	Long value = 0L;
        try {
            SharedPreferences sp = context.getApplicationContext()
                    .getSharedPreferences(PREFERENCE_FILE_NAME,Context.MODE_PRIVATE);
            // The int default is widened to long and the result is boxed; an exception leaves it
            // at 0L.
            value = sp.getLong(keyName, defaultValue);
        } catch (Exception e) {
        	Log.d(TAG, "getIntValueFromSetting:" + e.getMessage());
        }
        return value;
    }
    
    public static boolean setIntValueToSetting(Context context,String keyName, int value) {
        boolean boolValue = false;
        try {
            SharedPreferences sp = context.getApplicationContext()
                    .getSharedPreferences(PREFERENCE_FILE_NAME,Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sp.edit();
            // Same synchronous commit as the string setter; the new int replaces whatever value
            // the key held before.
            editor.putInt(keyName, value);
            boolValue = editor.commit();
        } catch (Exception e) {
        	Log.d(TAG, "setIntValueToSetting:" + e.getMessage());
        }
        return boolValue;
    }

    public static boolean setLongValueToSetting(Context context, String keyName, long value) {
        boolean boolValue = false;
        try {
            SharedPreferences sp = context.getApplicationContext()
                    .getSharedPreferences(PREFERENCE_FILE_NAME,Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sp.edit();
            // A value written here must be read back with getLongValueFromSetting, since getInt on
            // a long entry throws and falls back to 0.
            editor.putLong(keyName, value);
            boolValue = editor.commit();
        } catch (Exception e) {
        	Log.d(TAG, "setIntValueToSetting:" + e.getMessage());
        }
        return boolValue;
    }
}
