/*
 * Abstract platform configuration: subclasses supply raw string properties, the connection
 * factory, persistent store, screen ppi and version, and this class derives typed properties and
 * dp-to-pixel sizes from them. Audio, signal level and network type return null or -1 unless
 * overridden. The static instance is not assigned in this class. Start time is read once from an
 * AndroidClock at construction.
 */
package com.mivaro.mobile.sdk.configuration;

import com.mivaro.mobile.sdk.audio.IAudioPlayer;
import com.mivaro.mobile.sdk.network.IHttpConnectionFactory;
import com.mivaro.mobile.sdk.persistent.IPersistentStore;

public abstract class Config {
	public static final String BUILD_NUMBER = "1000";
	public static final int SIGNAL_LOW = 3;
	public static final int SIGNAL_NONE = 255;
	public static final int STANDARD_SCREEN_DPI = 160;

	protected static final String CONFIG_SOURCE = "CONFIG";
	protected static Config instance;

	private final long applicationStartTime;
	
	private IClock clock;

	public Config() {
		clock = new AndroidClock();
		applicationStartTime = clock.currentTimeMillis();
	}

	public static Config getInstance() {
		return instance;
	}

	public final long getApplicationStartTime() {
		return applicationStartTime;
	}

	public void assertOnUiThread() {
	}

	public abstract String getAppProperty(String key);

	public boolean getBooleanProperty(String key, boolean def) {
		String s = getAppProperty(key);
		if (s != null) {
			// Any value other than exactly "true", including "TRUE", yields false; the default
			// applies only when the key is absent.
			return "true".equals(s);
		}

		return def;
	}

	public int getIntProperty(String key, int def) {
		String s = getAppProperty(key);
		if (s != null) {
			try {
				return Integer.parseInt(s);
			} catch (NumberFormatException e) {
			}
		}

		return def;
	}

	public abstract IHttpConnectionFactory getConnectionFactory();

	public abstract int getPixelsPerInch();

	public int convertDpToPx(int dp) {
		return (int) Math.round(dp * getScreenDensityScale());
	}

	public double getScreenDensityScale() {
		// At 240 ppi the scale is 1.5, so convertDpToPx(10) gives 15.
		return (double) getPixelsPerInch() / STANDARD_SCREEN_DPI;
	}

	public int getSignalLevel() {
		return -1;
	}

	public String getNetworkType() {
		return null;
	}

	public IAudioPlayer createAudioPlayer() {
		return null;
	}

	public abstract IPersistentStore getPersistentStore();

	public abstract String getVersion();
}
