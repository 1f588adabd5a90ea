/*
 * Calls the statistics SDK's instrumentation entry points the way instrumented app code would:
 * five HTTP clients, WebView hooks, sockets and socket channels, timed Gson, JSON, SQLite and
 * Bitmap calls, and the sampling switches. Each test resets the SDK with fresh and a sampling
 * JSON, makes its calls, counts the uploads a collector path has already received, forces
 * sendData(1), then waits with next for the first later upload whose field holds a marker.
 * Uploaded fields hold records joined by #@#, each a row of fields joined by |, so assertions
 * split them and check fixed positions.
 */
package com.mivaro.statistics.tools;

import static com.mivaro.statistics.tools.StatisticsServiceTest.ON;
import static com.mivaro.statistics.tools.StatisticsServiceTest.fresh;
import static com.mivaro.statistics.tools.StatisticsServiceTest.next;
import static com.mivaro.statistics.tools.StatisticsServiceTest.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.mivaro.mobile.storage.AppTestBase;
import com.mivaro.statistics.d.StatisticsReporter;
import com.mivaro.statistics.tools.httpclient.SNDefaultHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

/** The SDK's tracking API called as an app would, against the stand-in (its /echo route). */
public class SNInstrumentationTest extends AppTestBase {

	private static String read(InputStream in) throws IOException {
		// try-with-resources closes the stream even when reading throws, and the bytes are read
		// whole and decoded as UTF-8.
		try (InputStream i = in) {
			return new String(i.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** OkHttp 3.2 cannot read the test host's TLS provider (Robolectric's conscrypt): a plain-HTTP client. */
	private static okhttp3.OkHttpClient cleartext() {
		// Limiting the connection specs to CLEARTEXT means this client can only reach http URLs,
		// which is all these tests use.
		return new okhttp3.OkHttpClient.Builder().connectionSpecs(Collections.singletonList(okhttp3.ConnectionSpec.CLEARTEXT)).build();
	}

	/** The uploaded http_data record that carries this trace id, split into its fields. */
	private static String[] record(String data, String traceId) {
		// Each record ends with its trace id as the last field, so a suffix match on the id after
		// | finds the one record a request produced.
		for (String r : data.split("#@#")) {
			if (r.endsWith("|" + traceId)) {
				// Limit -1 keeps trailing empty fields, so field positions stay fixed even when
				// the last fields are blank.
				return r.split("\\|", -1);
			}
		}
		throw new AssertionError(traceId + " not in " + data);
	}

	private static String decode(String base64) {
		// Flags 0 is Base64.DEFAULT.
		return new String(Base64.decode(base64, 0), StandardCharsets.UTF_8);
	}

	@Test
	public void everyHttpClientAnswersWithTraceHeadersAndItsRecordIsUploaded() throws Exception {
		StatisticsService s = fresh(ON.replace("\"httpLatency\":0", "\"httpLatency\":-1"));
		String url = "http://" + StatisticsReporter.onlineHost + "/echo";
		List<String> bodies = new ArrayList<>();
		// Five clients in fixed order: HttpURLConnection, plain DefaultHttpClient,
		// SNDefaultHttpClient, OkHttp 2 and OkHttp 3; the index i in the checks below depends on
		// this order.
		bodies.add(read(((HttpURLConnection) SNInstrumentation.openConnection(new URL(url))).getInputStream()));
		bodies.add(EntityUtils.toString(SNInstrumentation.execute(new DefaultHttpClient(), new HttpGet(url)).getEntity()));
		bodies.add(EntityUtils.toString(SNInstrumentation.execute(new SNDefaultHttpClient(), new HttpGet(url)).getEntity()));
		bodies.add(SNInstrumentation.newCall(new com.squareup.okhttp.OkHttpClient(),
				new com.squareup.okhttp.Request.Builder().url(url).build()).execute().body().string());
		bodies.add(SNInstrumentation.newCall3(cleartext(), new okhttp3.Request.Builder().url(url).build()).execute().body().string());
		// Once all five calls have returned, no call may be left pending in callRequest.
		assertTrue(SNInstrumentation.callRequest.isEmpty());

		// Counting first lets next skip uploads from earlier tests, which share the collector's
		// list.
		int perf = received("/perfSDK.gif").size();
		s.sendData(1);
		String http = next("/perfSDK.gif", perf, "http_data", "/echo").get("http_data");
		for (int i = 0; i < bodies.size(); i++) {
			// The echo route answers with the headers it received, so the trace id in each body
			// ties that response to its uploaded record.
			JSONObject echo = new JSONObject(bodies.get(i));
			assertEquals("SDK", echo.getString("hiro_trace_type"));
			String[] r = record(http, echo.getString("hiro_trace_id"));
			// Each record has 31 fields: r[1] is the requested URL, r[3] the status text and r[5]
			// a non-negative number.
			assertEquals(31, r.length);
			assertEquals(url, r[1]);
			assertEquals("200", r[3]);
			assertTrue(Long.parseLong(r[5]) >= 0);
			// HttpURLConnection and the plain DefaultHttpClient have no hook for the connect phase.
			assertEquals(i >= 2, Long.parseLong(r[16]) > 0 && Long.parseLong(r[17]) >= Long.parseLong(r[16]));
			// Field 26 is Base64 text that contains the trace id for every client except the
			// first, i = 0, the HttpURLConnection.
			assertEquals(i > 0, decode(r[26]).contains(echo.getString("hiro_trace_id")));
		}
	}

	@Test
	public void failingRequestsRecordTheirErrorCodes() throws Exception {
		StatisticsService s = fresh(ON);
		// Port 1 on localhost is expected to refuse the connection, giving a connect failure
		// without any outside network.
		String closed = "http://localhost:1/echo";
		HttpURLConnection c = (HttpURLConnection) SNInstrumentation.openConnection(new URL(closed));
		try {
			c.getInputStream();
			fail();
		} catch (ConnectException expected) {
		}
		try {
			// The Apache-based client reports the refusal as an IOException subtype, recorded
			// below as HttpHostConnectException.
			SNInstrumentation.execute(new SNDefaultHttpClient(), new HttpGet(closed));
			fail();
		} catch (IOException expected) {
		}
		try {
			SNInstrumentation.newCall3(cleartext(), new okhttp3.Request.Builder().url(closed).build()).execute();
			fail();
		} catch (ConnectException expected) {
		}
		String status = "http://" + StatisticsReporter.onlineHost + "/echo?status=503";
		com.squareup.okhttp.Response unavailable = SNInstrumentation.newCall(new com.squareup.okhttp.OkHttpClient(),
				new com.squareup.okhttp.Request.Builder().url(status).build()).execute();
		assertEquals(503, unavailable.code());
		// The echo route with status=503 answers that status with an empty body.
		assertEquals("", unavailable.body().string());

		int perf = received("/perfSDK.gif").size();
		s.sendData(1);
		// Four records come back in call order: three refused connections, then the 503.
		String[] records = next("/perfSDK.gif", perf, "http_data", "localhost:1/echo").get("http_data").split("#@#");
		assertEquals(4, records.length);
		// r[8] is an error code and r[10] the exception's simple class name: the Apache refusal
		// gets 105, the other two refusals 199, and the 503 has neither but carries its status in
		// r[3].
		String[][] expected = {{"199", "ConnectException"}, {"105", "HttpHostConnectException"}, {"199", "ConnectException"}, {"", ""}};
		for (int i = 0; i < 4; i++) {
			String[] r = records[i].split("\\|", -1);
			assertEquals(expected[i][0], r[8]);
			assertEquals(expected[i][1], r[10]);
			assertEquals(i == 3 ? "503" : "", r[3]);
		}
		// This HEAD through the plain DefaultHttpClient runs after the upload, so it is not among
		// the four records, and it still reports the 503.
		assertEquals(503, SNInstrumentation.execute(new DefaultHttpClient(), new HttpHead(status)).getStatusLine().getStatusCode());
	}

	@Test
	public void webViewGetsClientsBridgeAndScriptsAndItsBridgeCallsAreUploaded() throws Exception {
		StatisticsService s = fresh(ON);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// getProgress is pinned at 100 because Robolectric's WebView never loads a page, so
		// anything reading progress sees a finished load.
		WebView view = new WebView(activity) {
			@Override
			public int getProgress() {
				return 100;
			}
		};
		ShadowWebView web = shadowOf(view);
		// The assertions that follow check what this call set up: JavaScript enabled,
		// JSWebChromeClient as the chrome client and an SNJavaScriptBridge under the name
		// snJsBridge.
		SNInstrumentation.setWebViewListener(view, null, null, null);
		assertTrue(view.getSettings().getJavaScriptEnabled());
		assertTrue(web.getWebChromeClient() instanceof JSWebChromeClient);
		SNJavaScriptBridge bridge = (SNJavaScriptBridge) web.getJavascriptInterface("snJsBridge");
		String page = "http://" + StatisticsReporter.onlineHost + "/echo";
		SNInstrumentation.loadUrl(view, page);
		assertEquals(page, web.getLastLoadedUrl());
		web.getWebChromeClient().onReceivedTitle(view, "title");
		// Receiving the title injects imageload.js through a javascript: URL; injected pulls the
		// Base64 script back out to compare it byte for byte with the asset.
		assertEquals(asset("imageload.js"), injected(web.getLastLoadedUrl()));
		web.getWebViewClient().onPageStarted(view, page, null);
		web.getWebViewClient().onPageFinished(view, page);
		// The finished page injects sn_webview.js, and the key it embeds as _snWebviewKey is what
		// the bridge calls below pass back.
		assertEquals(asset("sn_webview.js"), injected(web.getLastLoadedUrl()));
		Matcher key = Pattern.compile("_snWebviewKey = \"(\\w+)\"").matcher(web.getLastLoadedUrl());
		assertTrue(key.find());

		// What the scripts call in the page (Robolectric's WebView runs no JS).
		bridge.onPushPageData(key.group(1), page, "{\"dns\":2,\"load\":210}");
		// $^$ separates several resource entries in one push; each becomes its own
		// wv_resTiming_data entry in the upload.
		bridge.onPushResData(key.group(1), page, "{\"name\":\"a.png\"}$^${\"name\":\"b.css\"}");
		bridge.onPushAjaxData(key.group(1), page, "{\"url\":\"/api\",\"status\":200}");
		bridge.onCollectJsError(key.group(1), "app.js", "boom", "3", "4", page, "at f");
		SNInstrumentation.quitWebView(view);
		// The call is guarded by typeof, so a page that defines no quitWebView function ignores
		// it.
		assertEquals("javascript:if(typeof quitWebView==\"function\")quitWebView()", web.getLastLoadedUrl());
		// The page, resource and ajax data pushed earlier under this key are expected in the
		// upload below after this save.
		bridge.onSaveResult(key.group(1));

		// The UC web view on its stand-in takes the same bridge.
		com.uc.webview.export.WebView uc = new com.uc.webview.export.WebView(activity) {
			@Override
			public int getProgress() {
				return 100;
			}
		};
		// The second argument names the page; in the upload it takes the place that WebView@ plus
		// the activity name takes for the plain WebView.
		SNUcInstrument.setWebViewListener(uc, "ucPage", null, null);
		// The hooks sit on the core android WebView inside, so its Robolectric shadow is where the
		// clients and the bridge are found.
		ShadowWebView core = shadowOf((WebView) uc.getCoreView());
		SNUcInstrument.loadUrl(uc, page);
		core.getWebViewClient().onPageFinished((WebView) uc.getCoreView(), page);
		assertEquals(asset("sn_webview.js"), injected(core.getLastLoadedUrl()));
		SNJavaScriptBridge ucBridge = (SNJavaScriptBridge) core.getJavascriptInterface("snJsBridge");
		// ucKey is not read from any injected script, yet the upload below expects it exactly as
		// given.
		ucBridge.onPushPageData("ucKey", page, "{\"load\":90}");
		ucBridge.onSaveResult("ucKey");

		int pages = received("/webviewSDK.gif").size();
		int errors = received("/jsErrorSDK.gif").size();
		s.sendData(1);
		// Every record starts with 17 digits followed by |.
		String ts = "\\d{17}\\|";
		// For the plain WebView each record carries the script key, then WebView@ joined to the
		// activity's simple class name.
		String k = key.group(1) + "\\|WebView@" + activity.getClass().getSimpleName() + "\\|";
		// Within one page, entries are joined by $^$, each prefixed by its kind and #!#; the two
		// pages' groups are joined by #@#.
		assertTrue(next("/webviewSDK.gif", pages, "wv_webview_data", key.group(1)).get("wv_webview_data").matches("wv_pageTiming_data#!#" + ts + page + "\\|" + k
				+ "\\{\"dns\":2,\"load\":210\\}\\$\\^\\$wv_resTiming_data#!#" + ts + page + "\\|" + k + "\\{\"name\":\"a.png\"\\}"
				+ "\\$\\^\\$wv_resTiming_data#!#.*b.css.*\\$\\^\\$wv_ajax_data#!#" + ts + page + "\\|" + k + ".*/api.*"
				+ "#@#wv_pageTiming_data#!#" + ts + page + "\\|ucKey\\|ucPage\\|\\{\"load\":90\\}"));
		// Argument order differs from record order: the call passed app.js, boom, 3, 4, page, at
		// f, and the record holds page, key, view, then app.js|3|4|boom|at f.
		assertTrue(next("/jsErrorSDK.gif", errors, "wv_jserror_data", key.group(1)).get("wv_jserror_data").matches(ts + page + "\\|" + k + "app.js\\|3\\|4\\|boom\\|at f"));
	}

	private static String asset(String name) throws IOException {
		return read(RuntimeEnvironment.getApplication().getAssets().open(name));
	}

	/** The script inside a javascript: URL that StatUtils.getJsCode built. */
	private static String injected(String url) {
		// Pulls the argument of atob('...') out of the URL and fails the test when the URL has
		// none.
		Matcher m = Pattern.compile("atob\\('([^']+)'\\)").matcher(url);
		assertTrue(url, m.find());
		return decode(m.group(1));
	}

	@Test
	public void socketsRecordConnectReadWriteCloseAndErrors() throws Exception {
		StatisticsService s = fresh(ON);
		// onlineHost has the form host:port.
		String[] hostPort = StatisticsReporter.onlineHost.split(":");
		int port = Integer.parseInt(hostPort[1]);
		byte[] request = "GET /echo HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.US_ASCII);
		String answer;
		// The socket is closed at the end of this block, before the upload.
		try (SocketInstrumentation socket = new SocketInstrumentation(hostPort[0], port)) {
			OutputStream out = socket.getOutputStream();
			out.write(request, 0, request.length);
			// An HTTP/1.0 request lets the server close after its response, so reading to end of
			// stream ends.
			answer = read(socket.getInputStream());
		}
		assertTrue(answer, answer.startsWith("HTTP/1.1 200"));

		SocketChannel channel = SocketChannel.open();
		SocketChannelInstrumentation.connect(channel, new InetSocketAddress(hostPort[0], port));
		assertEquals(request.length, SocketChannelInstrumentation.write(channel, ByteBuffer.wrap(request)));
		ByteBuffer in = ByteBuffer.allocate(4096);
		// Reads until read returns 0 or -1; the server's close gives -1, but a response over 4096
		// bytes would fill the buffer and stop at 0.
		while (SocketChannelInstrumentation.read(channel, in) > 0) {
		}
		SocketChannelInstrumentation.close(channel);
		assertTrue(new String(in.array(), 0, in.position(), StandardCharsets.US_ASCII).startsWith("HTTP/1.1 200"));
		try {
			// A refused connect throws from the constructor, and that failure is the one
			// s_exception_data record.
			new SocketInstrumentation("localhost", 1);
			fail();
		} catch (IOException expected) {
		}

		int sockets = received("/socketPerfSDK.gif").size();
		s.sendData(1);
		Map<String, String> upload = next("/socketPerfSDK.gif", sockets, "s_basic_data", hostPort[0] + ":" + port);
		String[] basic = upload.get("s_basic_data").split("#@#");
		// Two basic records, one for the stream socket and one for the channel; the refused
		// connect is not among them.
		assertEquals(2, basic.length);
		// Each basic record holds 17 digits, host:port, a 32-character id, other fields, then
		// three numbers.
		assertTrue(basic[0].matches("\\d{17}\\|" + hostPort[0] + ":" + port + "\\|\\w{32}\\|.*\\|\\d+\\|\\d+\\|\\d+"));
		String rw = upload.get("s_rw_data");
		// The write record carries the request's byte count, and a read record follows it.
		assertTrue(rw, rw.matches(".*\\|write\\|\\d+\\|\\d+\\|" + request.length + "\\|\\d+#@#.*\\|read\\|.*"));
		assertEquals(2, upload.get("s_total_data").split("#@#").length);
		String[] error = upload.get("s_exception_data").split("\\|", -1);
		// The refusal gets the same 199 and ConnectException as the HTTP refusals, at positions 4
		// and 5 in this record.
		assertEquals("199", error[4]);
		assertEquals("ConnectException", error[5]);
	}

	@Test
	public void codeTimingIsRecordedAndUploaded() throws Exception {
		StatisticsService s = fresh(ON);
		Gson gson = new Gson();
		// Each wrapped call is recorded once, so these eight calls give eight code_data records in
		// this order.
		GsonInstrumentation.fromJson(gson, "{\"a\":\"b\"}", Map.class);
		GsonInstrumentation.toJson(gson, new int[] {1, 2});
		JSONInstrumentation.newJSONObject("{\"a\":\"b\"}");
		JSONInstrumentation.newJSONArray("[1,2]");
		// create(null) gives an in-memory database, so nothing is written to disk.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		SQLiteInstrumentation.execSQL(db, "create table t (v text)");
		android.content.ContentValues values = new android.content.ContentValues();
		values.put("v", "x");
		SQLiteInstrumentation.insert(db, "t", null, values);
		SQLiteInstrumentation.rawQuery(db, "select v from t", null).close();
		db.close();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 3 by 2 PNG made here gives decodeByteArray real image bytes to decode.
		Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		BitmapFactoryInstrumentation.decodeByteArray(png.toByteArray(), 0, png.size());

		int code = received("/codePerfSDK.gif").size();
		s.sendData(1);
		String[] records = next("/codePerfSDK.gif", code, "code_data", "GSON|fromJson").get("code_data").split("#@#");
		String[] kinds = {"GSON|fromJson", "GSON|toJson", "JSON|new", "JSON|new", "SQLiteDatabase|execSQL",
				"SQLiteDatabase|insert", "SQLiteDatabase|rawQuery", "BitmapFactory|decodeByteArray"};
		assertEquals(kinds.length, records.length);
		for (int i = 0; i < kinds.length; i++) {
			// Each record is 17 digits, the kind as class|method, two free fields, a number and a
			// category of json, sqlite or bitmap.
			assertTrue(records[i], records[i].matches("\\d{17}\\|" + Pattern.quote(kinds[i]) + ".*\\|.*\\|\\d+\\|(json|sqlite|bitmap)"));
		}
	}

	@Test
	public void failedRequestIsNetworkCheckedOnceAndIpLookupStoresPlace() throws Exception {
		// netCheck 1 turns on the network checks that ON leaves off.
		StatisticsService s = fresh(ON.replace("\"netCheck\":0", "\"netCheck\":1"));
		// dnsjava asks the machine's resolvers; keep a silent one from stalling the check.
		org.xbill.DNS.Lookup.getDefaultResolver().setTimeout(2);
		URL closed = new URL("http://localhost:1/echo");
		// Two identical failures: the checks are expected to run for only one of them.
		for (int i = 0; i < 2; i++) {
			try {
				((HttpURLConnection) SNInstrumentation.openConnection(closed)).getInputStream();
				fail();
			} catch (ConnectException expected) {
			}
		}
		// Recording is not immediate, so this waits until both failures are in the list before
		// uploading.
		waitFor(() -> SNInstrumentation.mHttpInfoList.size() == 2);
		int perf = received("/perfSDK.gif").size();
		s.sendData(1);
		String[] records = next("/perfSDK.gif", perf, "http_data", "localhost:1/echo").get("http_data").split("#@#");
		String[] checked = records[0].split("\\|", -1);
		String[] again = records[1].split("\\|", -1);
		// Either record may be the checked one, so the two are swapped when the first has no field
		// 27.
		if (checked[27].isEmpty()) {
			String[] t = checked;
			checked = again;
			again = t;
		}
		// Here: no /system/bin/ping, no traceroute asset; DNS answers or fails with its error line.
		assertEquals("Ping Fail: IOException", decode(checked[27]));
		assertTrue(decode(checked[28]).contains("localhost"));
		assertEquals("", checked[29]);
		// The same host, error and network within 30 minutes is not checked again.
		assertEquals("199||||", again[8] + "|" + again[27] + "|" + again[28] + "|" + again[29] + "|");

		// The start's own IP lookup (the SDK as the Application starts it) went to the stand-in and stored its place.
		assertTrue(StandInServer.HITS.containsKey("/iplookup/iplookup.php"));
		// The startup lookup finishes on its own, so this waits for the city before reading the
		// province and location code from the same prefs.
		waitFor(() -> "南京市".equals(s.getPrefs().getValue("city")));
		assertEquals("江苏", s.getPrefs().getValue("province"));
		assertEquals("200", s.getPrefs().getValue("locationcode"));
		// buildSysData writes province then city between | separators.
		assertTrue(s.buildSysData().contains("|江苏|南京市|"));
	}

	@Test
	public void samplingSwitchesTurnCollectionOff() throws Exception {
		// With sampling 2, openConnection returns an unwrapped connection, and custom data and
		// code timing are both dropped, even the custom call passing true.
		StatisticsService s = fresh(ON.replace("\"sampling\":1", "\"sampling\":2"));
		URL page = new URL("http://" + StatisticsReporter.onlineHost + "/echo");
		assertFalse(SNInstrumentation.openConnection(page) instanceof InstrumentedHttpURLConnection);
		com.mivaro.statistics.CloudytraceStatisticsProcessor.setCustomData("info", "off", "x", true);
		GsonInstrumentation.toJson(new Gson(), "x");
		assertTrue(TextUtils.isEmpty(s.customDataCache));
		assertTrue(SNInstrumentation.mCodePerfList.isEmpty());

		// Back to sampling 1, with the noresratio, socket, custom and webview ratios at 0.
		s.getSamplingConfig().parse(ON.replace("\"noresratio\":100", "\"noresratio\":0")
				.replace("\"socketRatio\":100", "\"socketRatio\":0").replace("\"customratio\":100", "\"customratio\":0").replace("\"webviewRatio\":1", "\"webviewRatio\":0"), true);
		WebView view = new WebView(Robolectric.buildActivity(Activity.class).setup().get());
		SNInstrumentation.setWebViewListener(view, null, null, null);
		// With webviewRatio 0, setWebViewListener adds no bridge.
		assertEquals(null, shadowOf(view).getJavascriptInterface("snJsBridge"));
		assertFalse(SNInstrumentation.openConnection(page) instanceof InstrumentedHttpURLConnection);
		// A plain page URL is now left unwrapped while a .png URL with a query is still wrapped,
		// with resratio left at 100.
		assertTrue(SNInstrumentation.openConnection(new URL(page + "/a.png?v=1")) instanceof InstrumentedHttpURLConnection);
		com.mivaro.statistics.CloudytraceStatisticsProcessor.setCustomData("info", "sampled", "x");
		assertTrue(TextUtils.isEmpty(s.customDataCache));
		// The trailing true lets this event through customratio 0, while the call above without it
		// was dropped.
		com.mivaro.statistics.CloudytraceStatisticsProcessor.setCustomData("info", "always", "x", true);
		assertTrue(s.customDataCache.endsWith("|info|always|x"));
		String[] hostPort = StatisticsReporter.onlineHost.split(":");
		new SocketInstrumentation(hostPort[0], Integer.parseInt(hostPort[1])).close();
		// With socketRatio 0, a socket that is opened and closed adds nothing to mSocketList.
		assertTrue(SNInstrumentation.mSocketList.isEmpty());
	}
}
