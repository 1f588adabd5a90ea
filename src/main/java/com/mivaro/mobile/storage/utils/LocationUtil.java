/*
 * Process-wide singleton that subscribes one shared LocationReceiver to periodic updates from the
 * providers enabled at call time. The receiver forwards each fix to whichever listener openGPS
 * last set. Stopping updates and dropping the listener are separate steps: closeGPS does the
 * first, receiver.unRegister the second, and LocationService calls both.
 */
package com.mivaro.mobile.storage.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * 定位工具：向 LocationManager 登记周期定位，把结果转给登记的监听者
 */
public class LocationUtil {
	private static LocationUtil sInstance;

	private final LocationManager mLocationManager;

	/** 接收定位结果的监听，unRegister 后不再转发 */
	public final LocationReceiver receiver = new LocationReceiver();

	private LocationUtil(Context context) {
		// Only the application context is used, so the singleton does not hold on to the first
		// caller's activity or service.
		mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationUtil getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new LocationUtil(context);
		}
		return sInstance;
	}

	/**
	 * 打开定位：所有可用定位源每 minTime 毫秒回调一次
	 */
	public void openGPS(LocationListener listener, long minTime) {
		receiver.mListener = listener;
		// Providers enabled later are not picked up, the passive provider is skipped, and a
		// minimum distance of 0 sets no distance threshold.
		for (String provider : mLocationManager.getProviders(true)) {
			if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				mLocationManager.requestLocationUpdates(provider, minTime, 0, receiver, Looper.getMainLooper());
			}
		}
	}

	/** 关闭定位 */
	public void closeGPS() {
		mLocationManager.removeUpdates(receiver);
	}

	public static class LocationReceiver implements LocationListener {
		private LocationListener mListener;

		/** 解除监听者 */
		public void unRegister() {
			mListener = null;
		}

		@Override
		public void onLocationChanged(Location location) {
			if (mListener != null) {
				mListener.onLocationChanged(location);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}
}
