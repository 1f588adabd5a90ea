/*
 * Time source giving wall-clock, relative and uptime readings in milliseconds.
 */
package com.mivaro.mobile.sdk.configuration;

public interface IClock {
	long INVALID_TIME = Long.MIN_VALUE;

	long currentTimeMillis();

	long relativeTimeMillis();

	long uptimeMillis();
}
