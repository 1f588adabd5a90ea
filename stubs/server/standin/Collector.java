/*
 * Stand-in for the monitoring SDK's collector (StatisticsReporter paths), its IP lookup (IpLocator.lookupHost),
 * the MAA config service (MaaConfig.configHost) and a plain web server for the tracking API (/echo). Part of
 * the stand-in back end started by StandInServer; point those hosts at start(). MAA configs: collector.json.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.InflaterInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Collector {

	/** What arrived with a good signature, per path. */
	public static final Map<String, List<Map<String, String>>> RECEIVED = new ConcurrentHashMap<>();

	/** Fields whose first non-empty value is signed, per path. */
	private static final String[][] SIGNED = {
			{"/httpSampling.gif", "sys_data"}, {"/perfSDK.gif", "run_data", "http_data", "perf_data", "time_data"},
			{"/crashSDK.gif", "crash_data"}, {"/customSDK.gif", "custom_data"}, {"/dnsHijacking.gif", "dns_data"},
			{"/webviewSDK.gif", "wv_webview_data"}, {"/jsErrorSDK.gif", "wv_jserror_data"},
			{"/codePerfSDK.gif", "code_data"},
			{"/socketPerfSDK.gif", "s_basic_data", "s_exception_data", "s_rw_data", "s_total_data"},
			{"/anrSDK.gif", "anr_data"}};

	private Collector() {
	}

	static void register() throws Exception {
		for (String[] signed : SIGNED) {
			StandInServer.route(signed[0], (form, ex) -> receive(signed, form, ex));
		}
		StandInServer.route("/iplookup/iplookup.php", (form, ex) -> {
			// The place of the caller's address (this machine's callers come from the loopback address).
			java.net.InetAddress from = ex.getRemoteAddress().getAddress();
			JSONObject place = StandInServer.seed().getJSONObject("ipLocation").optJSONObject(from.isLoopbackAddress() ? "loopback" : from.getHostAddress());
			if (place == null) {
				return new JSONObject().put("ret", -1).toString();
			}
			return new JSONObject().put("ret", 1).put("country", place.getString("country"))
					.put("province", place.getString("province")).put("city", place.getString("city")).toString();
		});
		// MAA config service: one config per requested app key, acceleration off for keys it does not know.
		StandInServer.route("/maa/config", (form, ex) -> {
			JSONObject known = StandInServer.data("collector.json").getJSONObject("maa");
			JSONArray request = new JSONArray(new String(StandInServer.body(ex), StandardCharsets.UTF_8));
			JSONArray answer = new JSONArray();
			for (int i = 0; i < request.length(); i++) {
				JSONObject config = known.optJSONObject(request.getJSONObject(i).optString("AppKey"));
				answer.put(config != null ? config : new JSONObject("{\"MaaStart\": false, \"IsAllMaa\": false, "
						+ "\"MaaTest\": false, \"TestReqCnt\": 0, \"MaaDomain\": [], \"fastFirst\": false}"));
			}
			return answer.toString();
		});
		// Any web server an app calls through the SDK's tracking API: echoes the trace headers; ?status=N answers N.
		StandInServer.route("/echo", (form, ex) -> {
			if (form.containsKey("status")) {
				throw new StandInServer.Status(Integer.parseInt(form.get("status")));
			}
			return new JSONObject().put("hiro_trace_id", ex.getRequestHeaders().getFirst("hiro_trace_id"))
					.put("hiro_trace_type", ex.getRequestHeaders().getFirst("hiro_trace_type")).toString();
		});
	}

	private static String receive(String[] signed, Map<String, String> form, HttpExchange ex) throws Exception {
		if ("gzip".equals(ex.getRequestHeaders().getFirst("ctmam-Encoding"))) {
			form.putAll(StandInServer.parse(new String(new InflaterInputStream(ex.getRequestBody()).readAllBytes(), StandardCharsets.UTF_8)));
		}
		String payload = "";
		for (int i = 1; i < signed.length && payload.isEmpty(); i++) {
			payload = form.getOrDefault(signed[i], "");
		}
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(payload.getBytes(StandardCharsets.UTF_8))));
		if (!md5.equals(form.get("sign"))) {
			throw new StandInServer.Status(403);
		}
		RECEIVED.computeIfAbsent(signed[0], k -> new CopyOnWriteArrayList<>()).add(form);
		if (!"/httpSampling.gif".equals(signed[0])) {
			return "";
		}
		return new JSONObject(StandInServer.seed().getJSONObject("sampling").toString())
				.put("ip", ex.getRemoteAddress().getAddress().getHostAddress()).toString();
	}
}
