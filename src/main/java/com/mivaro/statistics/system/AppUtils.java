/*
 * Reads facts about the running app from Android system services: whether its own process is in
 * the background, and its label, channel meta-data, version name and version code from the package
 * manager. The getters swallow any exception and return an empty string instead, so callers never
 * see a failure from them.
 */
package com.mivaro.statistics.system;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import com.mivaro.statistics.tools.StatisticsLog;

import java.util.List;

public final class AppUtils {

    /**
     * 判断应用是否在后台运行
     *
     * @param context 上下文
     * @return 是否在后台运行应用
     */
    public static boolean isAppInBackground(Context context) {
        // The result stays false when the process list is null or this process is not in it, so an
        // unknown state counts as foreground.
        boolean isInBackground = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
        if (runningProcesses != null) {
            int myPid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.pid == myPid) {
                    StatisticsLog.debug("\u540e\u53f0\u5224\u65adappProcess.importance=" + processInfo.importance);
                    // Any importance other than VISIBLE or FOREGROUND, such as a service or cached
                    // process, counts as background.
                    if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE && processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        isInBackground = true;
                    }
                    break;
                }
            }
        }

        return isInBackground;
    }

    /**
     * 获取应用程序名称
     *
     * @param context 上下文
     * @return 应用程序名称
     */
    public static String getAppName(Context context) {
        String appName = "";
        try {
            PackageInfo packageInfo = getPackageInfo(context);
            PackageManager packageManager = context.getPackageManager();
            // loadLabel resolves the label from the package resources; a missing package leaves
            // the name empty.
            appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (Exception ignore) {
        }

        return appName;
    }

    /**
     * 获取应用程序渠道名称
     *
     * @param context 上下文
     * @return 渠道名称
     */
    public static String getChannel(Context context) {
        Object channel = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Reads a fixed meta-data key; if the app has no meta-data bundle the call throws and
            // is ignored, leaving the channel empty.
            channel = appInfo.metaData.get("Suning_MobAd_CHANNEL");
        } catch (Exception ignore) {
        }

        // A missing key yields null from the bundle, which is mapped to "" so toString() has an
        // object to call on.
        if (channel == null) {
            channel = "";
        }
        return channel.toString();
    }

    /**
     * 获取应用程序版本名
     *
     * @param context 上下文
     * @return 应用程序版本名
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo packageInfo = getPackageInfo(context);
            versionName = packageInfo.versionName;
        } catch (Exception ignore) {
        }

        return versionName;
    }

    /**
     * 获取应用程序版本号
     *
     * @param context 上下文
     * @return 应用程序版本号
     */
    public static String getVersionCode(Context context) {
        String versionCode = "";
        try {
            PackageInfo packageInfo = getPackageInfo(context);
            // The integer code is returned as decimal text, e.g. 12 becomes "12".
            versionCode = String.valueOf(packageInfo.versionCode);
        } catch (Exception ignore) {
        }
        return versionCode;
    }

    /**
     * Flags 0 requests the basic package record; the exception is left to the callers, which catch
     * it.
     */
    private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.getPackageInfo(context.getPackageName(), 0);
    }
}
