/*
 * Thin wrapper over android.util.Log. The tag is the String itself, or any other object's simple
 * class name, or "LogX" when the tag is null.
 */
package com.mivaro.mobile.sdk.logger;

import android.util.Log;

/**
 * 日志工具：tag 可以是字符串或输出日志的对象（取其类名）
 */
public final class LogX {

	private LogX() {
	}

	private static String tag(Object tag) {
		if (tag == null) {
			return "LogX";
		}
		// Example: ThreadPool passes ThreadPool.this, so its errors are logged under "ThreadPool".
		return tag instanceof String ? (String) tag : tag.getClass().getSimpleName();
	}

	public static void d(Object tag, String msg) {
		// String.valueOf passes a null message on as the text "null".
		Log.d(tag(tag), String.valueOf(msg));
	}

	public static void e(Object tag, String msg) {
		Log.e(tag(tag), String.valueOf(msg));
	}

	public static void jw(Object tag, Throwable tr) {
		Log.w(tag(tag), tr);
	}

	public static void je(Object tag, Throwable tr) {
		Log.e(tag(tag), "", tr);
	}
}
