package com.mivaro.mobile.storage.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.mivaro.mobile.storage.AppTestBase;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.activity.about.AboutActivityTest;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.MainServer;
import standin.StandInServer;

public class LocationServiceTest extends AppTestBase {

	/** Starts the service and lets the device (Robolectric's location manager) report one fix. */
	private static SuningStorageApplication fix(Intent start, double lat, double lng) {
		SuningStorageApplication app = SuningStorageApplication.getInstance();
		Robolectric.buildService(LocationService.class, start).create();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
		// The location callback is posted to the main looper, so the looper must be idled before
		// getLatitude is read.
		shadowOf(Looper.getMainLooper()).idle();
		return app;
	}

	/**
	 * Matches the exact text across every key of MainServer.GPS; a point without a latitude gives
	 * "" from optString and never matches.
	 */
	private static boolean uploaded(String lat) {
		for (List<JSONObject> points : MainServer.GPS.values()) {
			for (JSONObject p : points) {
				if (lat.equals(p.optString("latitude"))) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void logOnStartsServiceThatStoresAndUploadsFixes() {
		AboutActivityTest.logOnScreen("30001", "k7m2x9", false);
		Intent start = shadowOf(SuningStorageApplication.getInstance()).getNextStartedService();
		// The intent queued by logOnScreen is passed on to fix, so the service is built exactly as
		// the app started it.
		assertEquals(LocationService.class.getName(), start.getComponent().getClassName());
		SuningStorageApplication app = fix(start, 32.0415, 118.7781);
		assertEquals("32.0415", app.getLatitude());
		assertEquals("118.7781", app.getLongitude());
		waitFor(() -> uploaded("32.0415"));
	}

	@Test
	public void uploadGpsFKeepsFixesOnTheDevice() {
		logIn("30002", "111111");
		// Counted before the fix, so the comparison at the end sees only requests caused by this
		// fix.
		int sent = StandInServer.hits("http_prefix", "snAndroidStorageGPSdata.do");
		settle(() -> assertEquals("31.2304", fix(new Intent(), 31.2304, 121.4737).getLatitude()));
		assertEquals(sent, StandInServer.hits("http_prefix", "snAndroidStorageGPSdata.do"));
	}
}
