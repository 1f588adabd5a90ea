/*
 * Thin static wrapper whose result comes entirely from CloseBilRejectActivity.isFastDoubleClick.
 */
package com.mivaro.mobile.storage.utils;

import com.mivaro.mobile.storage.addfunction.activity.deliver.CloseBilRejectActivity;

/**
 * 通用工具
 */
public class CommonUtil {

	/**
	 * 是否为快速重复点击（与销单页面共用同一判断）
	 */
	public static boolean isFastDoubleClick() {
		return CloseBilRejectActivity.isFastDoubleClick();
	}
}
