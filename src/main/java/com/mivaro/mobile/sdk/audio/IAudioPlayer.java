/*
 * Contract for an audio player that is prepared from a resource name or raw id, then started,
 * stopped and destroyed.
 */
package com.mivaro.mobile.sdk.audio;

public interface IAudioPlayer {
	public static final int UNREALIZED = 0;
	public static final int READY = 2;
	public static final int PLAYING = 3;
	public static final int STOP = 4;

	int getStatus();

	boolean prepare(String mediaresourcename);

	boolean prepare(int rawResId);

	void startAudio();

	void stopAudio();
	
	void destroy();
}
