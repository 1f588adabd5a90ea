/*
 * Stores the current longitude and latitude in the application. It first takes the newest
 * last-known fix across enabled providers. Failing that, and only off the main thread, it asks
 * each enabled non-passive provider for one fix and blocks up to FIX_TIMEOUT seconds. A timeout,
 * or having no fix while on the main thread, leaves the stored location unchanged, and the caller
 * is not told.
 */
package com.mivaro.mobile.storage.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.mivaro.mobile.storage.SuningStorageApplication;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 销单时采集当前经纬度，结果存入 SuningStorageApplication.setLocation
 */
public class LocationInfoUtil {
	/** 等待一次定位的最长时间（秒） */
	private static final long FIX_TIMEOUT = 10;

	/**
	 * 取最近的已知位置；没有时在工作线程上请求一次定位并等待
	 */
	public void getCellectLocationInfo() throws InterruptedException {
		final LocationManager lm = (LocationManager) SuningStorageApplication.getInstance()
				.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : lm.getProviders(true)) {
			Location l = lm.getLastKnownLocation(provider);
			// Compared by fix time, so an older GPS fix loses to a newer network fix.
			if (l != null && (best == null || l.getTime() > best.getTime())) {
				best = l;
			}
		}
		if (best != null) {
			store(best);
			return;
		}
		// 定位结果在主线程回调，主线程上不能等待
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return;
		}
		final CountDownLatch fixed = new CountDownLatch(1);
		LocationListener listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				store(location);
				fixed.countDown();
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
		};
		for (String provider : lm.getProviders(true)) {
			if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				// Results are delivered on the main looper rather than on this thread, which is
				// why this thread can block on the latch.
				lm.requestSingleUpdate(provider, listener, Looper.getMainLooper());
			}
		}
		try {
			fixed.await(FIX_TIMEOUT, TimeUnit.SECONDS);
		} finally {
			// Runs on success, timeout or interrupt, so no provider keeps calling a listener
			// nobody is waiting on. A second fix arriving before this point also calls store.
			lm.removeUpdates(listener);
		}
	}

	private static void store(Location location) {
		SuningStorageApplication.getInstance().setLocation(String.valueOf(location.getLongitude()),
				String.valueOf(location.getLatitude()));
	}
}
