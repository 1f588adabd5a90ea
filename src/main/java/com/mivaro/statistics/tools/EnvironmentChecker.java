/*
 * check returns true at the first sign it finds, testing Build.TAGS for test-keys before the su
 * paths in array order. It returns false only when no tag matches and no listed path exists.
 */
package com.mivaro.statistics.tools;

import android.os.Build;

import java.io.File;

/**
 * 运行环境检查：设备是否已 root（测试签名的系统，或常见目录下有 su）
 */
public final class EnvironmentChecker {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su",
            "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su"};

    public static boolean check() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
