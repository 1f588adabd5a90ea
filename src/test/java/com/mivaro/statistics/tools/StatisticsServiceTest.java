/*
 * Exercises the statistics SDK as the Application starts it: its content provider, session
 * handling across resume and pause, the sampling fetch, the offline send queue, crash capture and
 * custom events, all judged by what reaches the local collector. It also supplies the shared
 * helpers ON, fresh, received and next that SNInstrumentationTest uses. The SDK keeps static
 * singletons across tests, so each test calls fresh first and counts a path's uploads before
 * triggering, and next then looks only at uploads that came after.
 */
package com.mivaro.statistics.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.mivaro.mobile.storage.AppTestBase;
import com.mivaro.mobile.storage.addfunction.activity.init.LogonActivity;
import com.mivaro.mobile.storage.addfunction.utils.StatisticsUtil;
import com.mivaro.statistics.CloudytraceStatisticsProcessor;
import com.mivaro.statistics.d.StatisticsReporter;

import java.net.InetAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.Collector;
import standin.StandInServer;

/** The SDK as the Application starts it, against the collector stand-in. */
public class StatisticsServiceTest extends AppTestBase {

	/** Collection on for everything, network checks off. */
	public static final String ON = "{\"sampling\":1,\"customratio\":100,\"noresratio\":100,\"resratio\":100,"
			+ "\"webviewRatio\":1,\"uploadInWifi\":0,\"webviewLatency\":0,\"httpLatency\":0,\"netCheck\":0,"
			+ "\"socketRatio\":100,\"codePerfRatio\":100}";

	/** The SDK's singletons outlive each test's Application: put them back to a fresh process's state. */
	public static StatisticsService fresh(String setting) {
		StatisticsService s = StatisticsService.getInstance();
		s.firstResume = true;
		s.paused = false;
		s.pageId = "";
		s.lastResumeTime = 0;
		s.customDataCache = "";
		// The setting goes straight into the live sampling config, so each test's switches apply
		// to its very first call.
		s.getSamplingConfig().parse(setting, true);
		for (List<?> records : Arrays.asList(SNInstrumentation.mHttpInfoList, SNInstrumentation.mRHttpInfoList,
				SNInstrumentation.mWebViewInfoList, SNInstrumentation.mJsErrorList, SNInstrumentation.mSocketList,
				SNInstrumentation.mCodePerfList)) {
			// Each list is cleared under its own monitor, so the clear cannot interleave with
			// other code that also synchronizes on that list.
			synchronized (records) {
				records.clear();
			}
		}
		return s;
	}

	public static List<Map<String, String>> received(String path) {
		// Each path maps to a copy-on-write list, so uploads can be added while a test streams
		// over it; a path never hit gets an empty list stored and returned.
		return Collector.RECEIVED.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>());
	}

	/** Waits for an upload on the path after the first `before` ones whose field holds part, and returns it. */
	public static Map<String, String> next(String path, int before, String field, String part) {
		// A missing field counts as empty, so with part "" every upload matches, which is how the
		// crash test takes the first upload on its path.
		java.util.function.Predicate<Map<String, String>> match = m -> m.getOrDefault(field, "").contains(part);
		waitFor(() -> received(path).stream().skip(before).anyMatch(match));
		// findFirst returns the earliest match after the skipped ones, so the count taken before
		// the trigger decides which upload comes back.
		return received(path).stream().skip(before).filter(match).findFirst().get();
	}

	private static void importance(int importance) {
		// The shadow ActivityManager reports this process alone, with the given importance.
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(
				RuntimeEnvironment.getApplication().getPackageName(), android.os.Process.myPid(), null);
		p.importance = importance;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(p));
	}

	@Test
	public void startStoresThroughProviderAndScreenResumePauseOpenAndCloseSession() {
		Application app = RuntimeEnvironment.getApplication();
		// Reads the stored appKey from the key_value table of the provider registered under the
		// app's package name.
		Cursor c = app.getContentResolver().query(
				Uri.parse("content://" + app.getPackageName() + ".cloudytrace.StatisticContentProvider/key_value"),
				new String[] {"value"}, "key=?", new String[] {"appKey"}, null);
		assertTrue(c.moveToFirst());
		assertEquals("YOUR_STATISTICS_APP_KEY", c.getString(0));
		c.close();

		StatisticsService s = fresh(ON);
		// The process is reported as foreground before the screen resumes and as cached before it
		// pauses, so the SDK sees the app entering and then leaving the foreground.
		importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		ActivityController<LogonActivity> screen = Robolectric.buildActivity(LogonActivity.class).setup();
		String session = s.getPrefs().getValue("sessionID");
		String pageId = s.pageId;
		assertFalse(session.isEmpty() || pageId.isEmpty());

		int perf = received("/perfSDK.gif").size();
		importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
		screen.pause();
		// Advancing the main looper clock by 2 s runs any work the pause posted with a delay up to
		// that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Map<String, String> upload = next("/perfSDK.gif", perf, "run_data", "|" + pageId);
		// time_data is the session start and active end times joined by |.
		assertEquals(s.sessionStartTime + "|" + s.activeEndTime, upload.get("time_data"));
		assertEquals(pageId, upload.get("run_data").split("\\|")[1]);
		assertTrue(upload.get("sys_data").startsWith("YOUR_STATISTICS_APP_KEY|"));
		waitFor(() -> s.pageId.isEmpty());
		// firstResume is set again after leaving, so the next resume is treated as the first.
		assertTrue(s.firstResume);

		// Back within 30 s: same session; a new foreground period retries the queues.
		importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		screen.resume();
		assertEquals(session, s.getPrefs().getValue("sessionID"));
		assertFalse(s.pageId.isEmpty());
	}

	@Test
	public void samplingFetchedAndAppliedRunDataQueuedWhileCollectorDown() throws Exception {
		// Starting at sampling 2, the config fetched from /httpSampling.gif must bring the ratio
		// back to 1.
		StatisticsService s = fresh(ON.replace("\"sampling\":1", "\"sampling\":2"));
		int sampled = received("/httpSampling.gif").size();
		CloudytraceStatisticsProcessor.onResume(RuntimeEnvironment.getApplication());
		next("/httpSampling.gif", sampled, "sys_data", "YOUR_STATISTICS_APP_KEY|");
		waitFor(() -> s.getSamplingConfig().getSamplingRatio() == 1);
		// the lookup answers the address the request came from: the loopback the stand-in listens on
		assertEquals(InetAddress.getByName(URI.create(StandInServer.setting("http_prefix")).getHost()).getHostAddress(), s.getPrefs().getValue("ip"));
		assertTrue(s.getPrefs().getValue("setting").contains("\"sampling\":1"));

		String host = StatisticsReporter.onlineHost;
		// Pointing onlineHost at a refused port makes the send fail so the data stays queued under
		// sendQueuesys; finally restores the host even if the wait times out.
		StatisticsReporter.onlineHost = "localhost:1";
		int perf = received("/perfSDK.gif").size();
		try {
			CloudytraceStatisticsProcessor.setPerfData("scanPerf", "-60", "15", "120", "200");
			s.sendData(1);
			waitFor(() -> s.getPrefs().hasRecord("sendQueuesys"));
		} finally {
			StatisticsReporter.onlineHost = host;
		}
		// After this message the queued perf record reaches the restored host and the stored queue
		// record is removed.
		s.getHandler().sendEmptyMessage(11);
		Map<String, String> upload = next("/perfSDK.gif", perf, "perf_data", "|scanPerf|");
		// perf_data ends with the name and the four values in the order they were passed.
		assertTrue(upload.get("perf_data").endsWith("|scanPerf|-60|15|120|200"));
		waitFor(() -> !s.getPrefs().hasRecord("sendQueuesys"));
	}

	@Test
	public void uncaughtExceptionStoredUploadedThenPassedToAppHandler() throws Exception {
		fresh(ON);
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof CrashHandler2);
		int crashes = received("/crashSDK.gif").size();
		Thread victim = new Thread("crashVictim");
		// The handler runs on its own thread because it sleeps after uploading; victim is never
		// started and only supplies a thread name for the log.
		Thread crash = new Thread(() -> handler.uncaughtException(victim, new IllegalStateException("boom")));
		crash.start();
		String[] record = next("/crashSDK.gif", crashes, "crash_data", "").get("crash_data").split("\\|");
		// The 3 s grace sleep only waits for the upload that has already arrived.
		crash.interrupt();
		// Interrupting cuts that sleep short, and join waits up to 5 s for the thread to end.
		crash.join(5000);
		// record[1] decodes to text with the exception and its message, and record[15] to text
		// containing threadCount=.
		assertTrue(new String(Base64.decode(record[1], 0), StandardCharsets.UTF_8).contains("IllegalStateException: boom"));
		assertTrue(new String(Base64.decode(record[15], 0), StandardCharsets.UTF_8).contains("threadCount="));
		// Passing the crash on to the app's handler shows in the CrashHandler log tag as a message
		// naming the thread.
		assertTrue(ShadowLog.getLogsForTag("CrashHandler").stream().anyMatch(l -> l.msg.contains("crashVictim")));
	}

	@Test
	public void customEventSentNowAndOnFlush() {
		StatisticsService s = fresh(ON);
		int custom = received("/customSDK.gif").size();
		Map<String, Object> bill = new HashMap<>();
		bill.put("shippingCode", "S33");
		// StatisticsUtil sends at once: this upload arrives without a sendData call.
		StatisticsUtil.setCustomData(bill, "CloseBill");
		assertTrue(next("/customSDK.gif", custom, "custom_data", "|CloseBill|").get("custom_data").endsWith("|info|CloseBill|shippingCode:S33:S"));

		int sent = received("/customSDK.gif").size();
		// This four-argument call sends nothing by itself, so the count stays the same until
		// sendData flushes it.
		CloudytraceStatisticsProcessor.setCustomData("info", "later", 7, true);
		assertEquals(sent, received("/customSDK.gif").size());
		s.sendData(1);
		assertTrue(next("/customSDK.gif", sent, "custom_data", "|later|").get("custom_data").endsWith("|info|later|7"));

		int errors = received("/customSDK.gif").size();
		Map<String, Object> failed = new HashMap<>();
		failed.put("tries", 2);
		// The five-argument form with false then true is sent without a flush.
		CloudytraceStatisticsProcessor.setCustomData("ERROR", "CloseFailed", failed, false, true);
		// Map entries come out as the key, a value and a one-letter tag joined by colons, and the
		// test compares that text exactly.
		assertTrue(next("/customSDK.gif", errors, "custom_data", "|CloseFailed|").get("custom_data").endsWith("|ERROR|CloseFailed|tries:Mg==:D"));
	}
}
