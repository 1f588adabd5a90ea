/*
 * Records uncaught exceptions and then hands them to the handler that was the default before this
 * one. install() saves that previous handler and puts this object in its place. On a crash,
 * uncaughtException fills deviceInfo with the package version and every readable Build field.
 * saveCrashInfo joins those lines with the exception trace and all thread stacks into one
 * timestamped record stored under "crash_data". A send is then requested, the thread waits, and
 * the crash is passed on. deviceInfo is per-instance state that only saveCrashInfo reads.
 */
package com.mivaro.statistics.tools;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.mivaro.statistics.session.RemoteConfig;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class CrashHandler2 implements Thread.UncaughtExceptionHandler{
    /**
     * Static so getLastCrashInfo can read it without the handler instance; it stays empty until
     * saveCrashInfo runs.
     */
    private static String lastCrashInfo = "";
    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler;
    // 用来存储设备信息
    private Map<String, String> deviceInfo = new HashMap<String, String>();

    /**
     * Call this once per instance before crashes should be captured. A second call on the same
     * instance would store this object as its own predecessor, and uncaughtException delegates to
     * that predecessor.
     */
    public final void install() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();// 获取系统默认的UncaughtException处理器
        Thread.setDefaultUncaughtExceptionHandler(this);// 设置该CrashHandler为程序的默认处理器
    }

    /** 保存崩溃信息 */
    private void saveCrashInfo(Throwable ex) {
        // Record layout: one key=value line per device entry, then a dashed separator line, then
        // the printed stack trace of ex and of each cause in turn.
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }
        sb.append("----------\n");
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        String threads = collectThreadStacks();
        lastCrashInfo = StatUtils.encodeBase64(CrashInfo.get());
        try {
            StringBuffer crashBuffer = new StringBuffer();
            // The stored text is the timestamp, the encoded device-and-trace block and the encoded
            // thread dump, separated by '|'.
            crashBuffer.append(StatUtils.currentTimestamp()).append('|').append(StatUtils.encodeBase64(sb.toString())).append('|').append(StatUtils.encodeBase64(threads));
            String data = StatisticsService.getInstance().buildCrashData(crashBuffer.toString());
            StatisticsService.getInstance().getPrefs().putValue("crash_data", data);
        } catch (Exception e) {
            StatisticsLog.error("saveCrashInfo2File--errror");
        }
    }
    @Override public final void uncaughtException(Thread thread, Throwable ex) {
        if (ex != null) {
            // The default of 2 applies when no remote config exists, and it passes the check
            // below. Of the remote values, only 1 and 2 allow collection.
            int samplingRatio = 2;
            RemoteConfig  config = StatisticsService.getInstance().getSamplingConfig();
            if(config != null){
                samplingRatio = config.getSamplingRatio();
            }
            // A report is collected only when isFirstRun() is true and the ratio is 1 or 2. In
            // every other case the crash goes straight to the previous handler.
            if((StatisticsService.getInstance().isFirstRun())&&(samplingRatio == 1 || samplingRatio == 2)){
                try {
                    // 收集设备信息
                    PackageInfo pi = StatisticsService.getInstance().getPackageInfo();
                    if (pi != null) {
                        String versionName = pi.versionName == null ? "null" : pi.versionName;
                        String versionCode = pi.versionCode + "";
                        deviceInfo.put("versionName", versionName);
                        deviceInfo.put("versionCode", versionCode);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
                // Static fields give their value through get(null). A field that throws, whether
                // non-static, holding null or not readable, is skipped on its own, so one bad
                // field does not stop the rest.
                Field[] fields = Build.class.getDeclaredFields();
                for (Field field : fields) {
                    try {
                        field.setAccessible(true);
                        deviceInfo.put(field.getName(), field.get(null).toString());
                    } catch (Exception e) {
                    }
                }
                saveCrashInfo(ex);
                StatisticsService.getInstance().sendData(2);
                try {
                    // The 3-second sleep gives the upload requested by sendData(2) time to run
                    // before control passes to the previous handler.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    StatisticsLog.error("error : " + e);
                }
            }
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // A null throwable cannot be forwarded, so after the same 3-second wait the process is
            // killed directly, with System.exit(1) as a second stop.
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                StatisticsLog.error("error : " + e);
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }
    /**
     * Each live thread yields a header line with its toString() and state, then one line per frame
     * indented two spaces, then a blank line. For example, a thread with two frames takes four
     * lines.
     */
    private static String collectThreadStacks() {
        StringBuffer threadsStackBuffer = new StringBuffer();
        Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();
        if (threads != null) {
            for (Map.Entry<Thread, StackTraceElement[]> threadEntry : threads.entrySet()) {
                Thread thread = threadEntry.getKey();
                StackTraceElement[] stack = threadEntry.getValue();
                threadsStackBuffer.append(thread.toString()).append(" status:")
                        .append(thread.getState()).append("\n");
                for (StackTraceElement stackEntry : stack) {
                    threadsStackBuffer.append("  ").append(stackEntry.toString())
                            .append("\n");
                }
                threadsStackBuffer.append("\n");
            }
        }
        return threadsStackBuffer.toString();
    }

    public static String getLastCrashInfo() {
        return lastCrashInfo;
    }
}
