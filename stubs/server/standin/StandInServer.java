/*
 * Stand-in back end for the app's servers (main server http_prefix, site server EDS_URL, the version
 * file UPDATE_URL), the monitoring SDK's collector and the IP lookup. JDK HttpServer on the port that
 * src/main/assets/storage.properties names; state in memory, seeded from seed.json beside this file;
 * every answer is computed from the request and that state. Areas register their paths with route().
 */
package standin;

import com.mivaro.maa.MaaConfig;
import com.mivaro.statistics.d.StatisticsReporter;
import com.mivaro.statistics.tools.IpLocator;
import com.mivaro.statistics.tools.StatisticsService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class StandInServer {

	/** Answers one request: form fields (query and url-encoded body) in, response body out. */
	public interface Route {
		String answer(Map<String, String> form, HttpExchange exchange) throws Exception;
	}

	/** Thrown by a route to answer with an HTTP error status. */
	public static final class Status extends Exception {
		final int code;

		public Status(int code) {
			super("HTTP " + code);
			this.code = code;
		}
	}

	private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();

	/** Requests received, per path. */
	public static final Map<String, java.util.concurrent.atomic.AtomicInteger> HITS = new ConcurrentHashMap<>();
	private static HttpServer server;
	private static JSONObject seed;

	private StandInServer() {
	}

	/** The seed data of users and the collector, read once from seed.json. */
	public static synchronized JSONObject seed() {
		if (seed == null) {
			seed = data("seed.json");
		}
		return seed;
	}

	/** A seed data file beside this class (each area keeps its own). */
	public static JSONObject data(String file) {
		try {
			return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/standin", file)), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void route(String path, Route route) {
		ROUTES.put(path, route);
	}

	/** Requests received so far on a main-server (http_prefix) action or a site-server (EDS_URL) path. */
	public static int hits(String key, String action) {
		java.util.concurrent.atomic.AtomicInteger n = HITS.get(URI.create(setting(key)).getPath() + action);
		return n == null ? 0 : n.get();
	}

	private static Properties settings;

	/** Base URL of one of the app's settings (http_prefix, EDS_URL, UPDATE_URL). */
	public static synchronized String setting(String key) {
		if (settings == null) {
			settings = new Properties();
			try (InputStream in = new FileInputStream("src/main/assets/storage.properties")) {
				settings.load(in);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return settings.getProperty(key);
	}

	/** host:port of the main server's setting; the stand-in serves every host the SDK calls there. */
	public static String host() {
		URI base = URI.create(setting("http_prefix"));
		return base.getHost() + ":" + base.getPort();
	}

	/**
	 * Points the monitoring SDK's collector, IP lookup and MAA config hosts here and starts the server.
	 * Each test's Application is a new process's: the SDK's start looks its IP place up again.
	 */
	public static void hostSdk() throws Exception {
		StatisticsReporter.onlineHost = IpLocator.lookupHost = MaaConfig.configHost = host();
		start();
		java.lang.reflect.Field instance = StatisticsService.class.getDeclaredField("instance");
		java.lang.reflect.Field sampler = StatisticsService.class.getDeclaredField("sampler");
		instance.setAccessible(true);
		sampler.setAccessible(true);
		if (instance.get(null) != null) {
			sampler.set(instance.get(null), null);
		}
	}

	/** Starts the server once (state stays for the JVM), with every area's routes. */
	public static synchronized void start() throws Exception {
		if (server == null) {
			URI base = URI.create(setting("http_prefix"));
			MainServer.register();
			Collector.register();
			DeliveryServer.register();
			PayServer.register();
			ContactServer.register();
			SiteServer.register();
			TmsServer.register();
			OldTaskServer.register();
			// Another test JVM on this machine may hold the port until it ends: wait for it.
			for (long end = System.currentTimeMillis() + 900000; server == null; Thread.sleep(1000)) {
				try {
					server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 50);
				} catch (java.net.BindException e) {
					if (System.currentTimeMillis() > end) {
						throw e;
					}
				}
			}
			server.createContext("/", StandInServer::handle);
			server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
			server.start();
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		byte[] out;
		int status = 200;
		try {
			Route route = ROUTES.get(ex.getRequestURI().getPath());
			HITS.computeIfAbsent(ex.getRequestURI().getPath(), k -> new java.util.concurrent.atomic.AtomicInteger()).incrementAndGet();
			if (route == null) {
				status = 404;
				out = new byte[0];
			} else {
				Map<String, String> form = parse(ex.getRequestURI().getRawQuery());
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
					form.putAll(parse(new String(body(ex), StandardCharsets.UTF_8)));
				}
				String answer = route.answer(form, ex);
				out = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
			}
		} catch (Status e) {
			status = e.code;
			out = new byte[0];
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	static byte[] body(HttpExchange ex) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ex.getRequestBody().transferTo(bos);
		return bos.toByteArray();
	}

	static Map<String, String> parse(String encoded) {
		Map<String, String> map = new LinkedHashMap<>();
		if (encoded == null || encoded.isEmpty()) {
			return map;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}
}
