/*
 * Static helpers for the version-seen check, the app version name and the screen width.
 */
package com.mivaro.mobile.storage.addfunction.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.utils.SuningFunctionUtils;

/**
 * 版本号与屏幕宽度工具。
 */
public class ContextUtils {

    /**
     * 已看过的版本（偏好 "version"，关于页点版本行时写入）是否就是当前版本；不是则显示更新红点。
     */
    public static boolean compareVersion(Context context) {
        // When no version was ever recorded, the default is returned. The result stays false until
        // the about page stores a value equal to the current version name.
        String seen = SuningStorageApplication.getInstance().getSharedPreferences().getString("version", "");
        return seen.equals(getVerName(context));
    }

    /**
     * 获取应用版本名
     */
    public static String getVerName(Context context) {
        return SuningFunctionUtils.getVerName(context);
    }

    /**
     * 屏幕宽度（像素）
     */
    public static int getWindowWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Follows the current rotation: in landscape this is the longer side of the screen.
        return dm.widthPixels;
    }
}
