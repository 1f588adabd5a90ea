package com.mivaro.mobile.storage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.mivaro.mobile.sdk.configuration.Config;
import com.mivaro.mobile.storage.addfunction.http.CommonHttpRequest;
import com.mivaro.mobile.storage.addfunction.http.InterfaceHttpListener;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInRunner;

/** Robolectric host for the app's tests: the stand-in back end, a fresh config per test, waiting. */
@RunWith(StandInRunner.class)
public abstract class AppTestBase {

	@Before
	public void freshSingletons() throws Exception {
		// The app's config and location singletons belong to the Application that created it; each test has a new one.
		Field instance = Config.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// The field is static, so the target object is null. Renaming the field makes
		// getDeclaredField throw and fails every test.
		instance.set(null, null);
		Field location = com.mivaro.mobile.storage.utils.LocationUtil.class.getDeclaredField("sInstance");
		location.setAccessible(true);
		location.set(null, null);
	}

	/** Runs the main looper until the condition holds (HTTP answers arrive on pool threads). */
	public static void waitFor(BooleanSupplier condition) {
		// Waits are capped at 30 seconds.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The main looper is paused in tests, so callbacks posted to it run only when idled
			// here.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// Sleeping gives pool threads time to finish between checks.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the action, then waits until every "pool" thread (an HTTP request) started since has ended and its answer was handled. */
	public static void settle(Runnable action) {
		// This snapshot is taken first, so only threads started by the action are waited for.
		// Threads already running are ignored.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		action.run();
		BooleanSupplier ended = () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "pool".equals(t.getName()) && !before.contains(t));
		// Handling one answer on the main looper can start another request, so the check repeats
		// until no new pool thread appears.
		do {
			waitFor(ended);
			shadowOf(Looper.getMainLooper()).idle();
		} while (!ended.getAsBoolean());
	}

	/** Logs a seed user on through the app's own log-on call and stores the user id as LogonActivity does. */
	public static void logIn(String userId, String password) {
		AtomicReference<String> result = new AtomicReference<>();
		CommonHttpRequest.getInstance().login(userId, password, new InterfaceHttpListener() {
			@Override
			public void onHttpSuccess(Object o, Object... bindObj) {
				result.set("ok");
			}

			@Override
			public void onHttpFailure(int code, String msg, Object... bindObj) {
				result.set(msg);
			}
		});
		waitFor(() -> result.get() != null);
		// On failure, the server's message becomes the assertion text.
		assertTrue(result.get(), "ok".equals(result.get()));
		// commit writes synchronously, so screens started next read the stored id.
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putString("userId", userId).commit();
	}

	/** Starts a screen the way the host does: an explicit intent to the manifest's component, resolved through the package manager. */
	public static <T extends Activity> T hostStart(Class<T> screen, Intent intent) {
		intent.setClassName(RuntimeEnvironment.getApplication(), screen.getName());
		ActivityInfo info = intent.resolveActivityInfo(RuntimeEnvironment.getApplication().getPackageManager(), 0);
		// The test fails if the manifest does not export the screen, since the host could not
		// start it.
		assertTrue(screen.getName() + " is not exported", info != null && info.exported);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Puts the device's GPS fix at this place. */
	public static void gpsAt(double latitude, double longitude) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setTime(System.currentTimeMillis());
		// Both the enabled provider and its last known fix are set.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// The assertion message names the missing id, instead of failing with a
		// NullPointerException.
		assertTrue("no view " + id, view != null);
		view.performClick();
	}
}
