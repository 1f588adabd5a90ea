/*
 * Supplies IClock times on Android: wall-clock time from System, and both relative and uptime
 * values from SystemClock.elapsedRealtime, which keeps counting through deep sleep.
 */
package com.mivaro.mobile.sdk.configuration;

import android.os.SystemClock;

public class AndroidClock implements IClock {
	@Override
	@SuppressWarnings("deprecation")
	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	@Override
	public long relativeTimeMillis() {
		return SystemClock.elapsedRealtime();
	}

	@Override
	public long uptimeMillis() {
		return SystemClock.elapsedRealtime();
	}
}
