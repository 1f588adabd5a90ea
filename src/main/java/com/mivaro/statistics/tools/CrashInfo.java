/*
 * Reads each figure at call time and joins them as newline-separated name=value lines. Memory
 * values are in bytes, and threadCount is Thread.activeCount's estimate for the caller's thread
 * group.
 */
package com.mivaro.statistics.tools;

import android.os.Debug;

/**
 * 崩溃时附带的运行状态：Java 堆、Native 堆与线程数
 */
final class CrashInfo {

    static String get() {
        Runtime rt = Runtime.getRuntime();
        return "maxMemory=" + rt.maxMemory() + "\ntotalMemory=" + rt.totalMemory() + "\nfreeMemory="
                + rt.freeMemory() + "\nnativeHeapAllocated=" + Debug.getNativeHeapAllocatedSize()
                + "\nnativeHeapFree=" + Debug.getNativeHeapFreeSize() + "\nthreadCount=" + Thread.activeCount();
    }
}
