/*
 * Service that, while running, keeps a periodic location subscription through the LocationUtil
 * singleton, with itself as the listener. Each fix updates the application's current longitude and
 * latitude. Only when the application's isUploadGPSInfo flag is set does it also build a
 * LocationInfo with device ids, speed, bearing, battery and provider, and send it through
 * LocationProcessor. onCreate starts the subscription at one-minute intervals and onDestroy stops
 * it.
 */
package com.mivaro.mobile.storage.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.IBinder;

import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.logical.location.LocationProcessor;
import com.mivaro.mobile.storage.pojo.LocationInfo;
import com.mivaro.mobile.storage.utils.LocationUtil;

/**
 * GPS上报服务：周期定位，更新当前位置并在允许时上报服务器
 */
public class LocationService extends Service implements LocationListener {
	/** 定位间隔（毫秒） */
	private static final long LOCATE_INTERVAL = 60 * 1000;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// A missing location permission surfaces as SecurityException. It is only logged, so
			// the service keeps running but receives no fixes.
			LocationUtil.getInstance(this).openGPS(this, LOCATE_INTERVAL);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		LocationUtil util = LocationUtil.getInstance(this);
		// closeGPS stops new fixes. unRegister then drops this service from the shared receiver,
		// so a callback already queued cannot reach a destroyed service.
		util.closeGPS();
		util.receiver.unRegister();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onLocationChanged(Location location) {
		SuningStorageApplication app = SuningStorageApplication.getInstance();
		String lng = String.valueOf(location.getLongitude());
		String lat = String.valueOf(location.getLatitude());
		app.setLocation(lng, lat);
		if (!app.isUploadGPSInfo) {
			return;
		}
		LocationInfo info = new LocationInfo();
		info.setImei(app.getImei());
		info.setNum(app.getPhoneNum());
		info.setLng(lng);
		info.setLat(lat);
		info.setSpeed(String.valueOf(location.getSpeed()));
		info.setBearing(String.valueOf(location.getBearing()));
		// Passing a null receiver just returns the last sticky battery broadcast without
		// registering anything, so there is nothing to unregister.
		Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery != null) {
			info.setBattery(battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
		}
		info.setTag(location.getProvider());
		new LocationProcessor().sendRequest(info);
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
