/*
 * A process-wide uncaught-exception hook. init installs the single instance as the default handler
 * and keeps the handler it replaced; each crash is logged and then passed on to that handler.
 */
package com.mivaro.mobile.storage.addfunction.utils;

import android.content.Context;

import com.mivaro.mobile.sdk.logger.LogX;

/**
 * 应用的未捕获异常处理：记录日志后交给在它之前安装的处理器
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    /**
     * The default handler before init ran. When there was none it is null, and a crash is only
     * logged.
     */
    private Thread.UncaughtExceptionHandler previous;
    private boolean installed;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /** 安装为默认处理器并记下之前的处理器；只安装一次，否则会与之后安装的处理器互相转交 */
    public synchronized void init(Context context) {
        // The flag and the synchronized method turn repeated init calls into no-ops, so previous
        // can never become this instance.
        if (!installed) {
            installed = true;
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogX.e(this, "uncaught exception in " + thread.getName());
        LogX.je(this, ex);
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
