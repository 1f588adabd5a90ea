package com.mivaro.mobile.storage.notify;

public class LogUtil {
	/**
	 * Make a standard log tag.
	 * 
	 * @param callerClazz
	 *            caller's name.
	 * @return log tag.
	 */
	public static String makeLogTag(Class callerClazz) {
		// The prefix is fixed so every tag built here shares it; for NotificationDetailsActivity
		// the tag is "Androidpn_NotificationDetailsActivity".
		return "Androidpn_" + callerClazz.getSimpleName();
	}
}
