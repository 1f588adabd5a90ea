/*
 * Plain holder of a priority, which can be read and written, and of key and extra strings, which
 * can only be set.
 */
package com.mivaro.statistics.session;

public final class ConfigEntry {

	private int priority;
	private String key;
	private String extra;

	public final int getPriority() {
		return priority;
	}

	public final void setPriority(int priority) {
		this.priority = priority;
	}

	public final void setKey(String key) {
		this.key = key;
	}

	public final void setExtra(String extra) {
		this.extra = extra;
	}

}
