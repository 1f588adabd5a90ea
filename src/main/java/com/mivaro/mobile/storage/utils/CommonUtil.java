package com.mivaro.mobile.storage.utils;

/**
 * 通用工具
 */
public class CommonUtil {
	/** 两次点击的最小间隔（毫秒） */
	private static final long MIN_CLICK_INTERVAL = 800;

	private static long lastClickTime;

	/**
	 * 是否为快速重复点击（距上次点击不足 800 毫秒）
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < MIN_CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
