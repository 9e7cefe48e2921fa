/*
 * The local replacement server: it stands in for the app's own servers (ASS, MPS, SNS, SSO, web pages,
 * push channel, crash upload, downloads), which cannot be had here. It runs on the JDK's
 * com.sun.net.httpserver at 127.0.0.1 and the port of src/main/assets/amap_configer.data, and computes
 * every answer from the request and the small data files in stubs/server/data.
 *
 * Tests call LocalServer.start() (idempotent, one server a JVM, daemon threads) before the app's code
 * sends its request; it waits while another process holds the port; the start command and `main` run it alone (README). Each endpoint family is one
 * Endpoint class, registered by one line in the list below: ASS and MPS requests by their t= tag,
 * the others by their path (a key ending in '/' takes every path under it).
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

public class LocalServer {
	public static final String SETTINGS = "src/main/assets/amap_configer.data";
	public static final File DATA = new File("stubs/server/data");

	private static final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private static int port;

	static {
		on("/ASS?t=busroute", new BusRouteEndpoint());
		on("/ASS?t=carroute", new CarRouteEndpoint());
		on("/ASS?t=busline", new BusLineEndpoint());
		on("/ASS?t=buslineid", new BusLineEndpoint());
		on("/ASS?t=getallcity", new CityListEndpoint());
		on("/ASS?t=crashlog", new CrashEndpoint());
		on("/MPS?t=version", new VersionEndpoint());
		on("/MPS?t=walkroute", new WalkRouteEndpoint());
		on("/MPS?t=errorreport", new ErrorReportEndpoint());
		on("/ASS?t=search", new SearchEndpoint());
		on("/ASS?t=getmap", new GetMapEndpoint());
		on("/ASS?t=inputsuggest", new SearchEndpoint());
		on("/ASS?t=regeo", new GeocodeEndpoint());
		on("/MPS?t=geocode", new GeocodeEndpoint());
		on("/MPS?t=poidetail", new PoiDetailEndpoint());
		on("/ASS?t=login", new LoginEndpoint());
		on("/ASS?t=shorturl", new ShortUrlEndpoint());
		on("/ASS?t=weather", new WeatherEndpoint());
		on("/MPS?t=feedback", new FeedBackEndpoint());
		on("/sns/api/location.php", new GroupEndpoint());
		on("/sns/api/api.php", new SnsEndpoint());
		on("/sns/pic/", new SnsEndpoint());
		on("/sns/message/messagehandle.php", new SnsEndpoint());
		on("/sso/api/user.php", new SsoEndpoint());
		on("/wb/sharing/", new ShareEndpoint());
		on("/wb/api/rpt", new StatisticsEndpoint());
		on("/sns/api/favorite.php", new FavoriteEndpoint());
		on("/download/", new DownloadEndpoint());
		on("/amc", new AmcEndpoint());
		on("/ASS?t=ttsfile", new TtsFileEndpoint());
	}

	private static void on(String key, Endpoint endpoint) {
		endpoints.put(key, endpoint);
	}

	public static synchronized void start() {
		// one server a JVM, whichever test class loader starts it
		if (System.getProperties().get(LocalServer.class.getName()) != null) {
			return;
		}
		port = settingsPort();
		HttpServer server = null;
		// another process on this machine (the server run alone, another test run) may hold the
		// port for a while: wait for it rather than talk to a server of other code
		for (long end = System.currentTimeMillis() + 300000; server == null; ) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
			} catch (BindException e) {
				if (System.currentTimeMillis() > end) {
					throw new RuntimeException("port " + port + " stays taken", e);
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException ie) {
					throw new RuntimeException(ie);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) {
				dispatch(new Call(exchange));
			}
		});
		server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "localserver");
				t.setDaemon(true);
				return t;
			}
		}));
		server.start();
		System.getProperties().put(LocalServer.class.getName(), server);
	}

	public static synchronized void stop() {
		HttpServer server = (HttpServer) System.getProperties().remove(LocalServer.class.getName());
		if (server != null) {
			server.stop(0);
		}
	}

	/** The base of every URL the server hands out itself (download links). */
	public static String base() {
		return "http://127.0.0.1:" + settingsPort();
	}

	/** Another phone's request, for tests: posts JSON in a form field to a path of this server, returns the answer. */
	public static JSONObject post(String path, String field, JSONObject json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base() + path).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write((field + "=" + URLEncoder.encode(json.toString(), "UTF-8")).getBytes("UTF-8"));
		out.close();
		BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
		try {
			return new JSONObject(in.readLine());
		} finally {
			in.close();
		}
	}

	static void dispatch(Call call) {
		try {
			String path = call.path();
			String key = path;
			if (path.equals("/ASS") || path.equals("/MPS")) {
				key = path + "?t=" + call.param("t");
			}
			Endpoint endpoint = endpoints.get(key);
			for (int i = path.lastIndexOf('/'); endpoint == null && i > 0 && key.indexOf('?') < 0; i = path.lastIndexOf('/', i - 1)) {
				endpoint = endpoints.get(path.substring(0, i + 1));
			}
			if (endpoint == null) {
				call.send(404, "text/plain", ("no endpoint for " + key).getBytes("UTF-8"));
			} else {
				endpoint.answer(call);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				call.send(500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
			} catch (Exception ignored) {
			}
		} finally {
			call.close();
		}
	}

	/** The port of assurl in the settings asset, the one place that fixes it. */
	static int settingsPort() {
		if (port == 0) {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(SETTINGS), "UTF-8"));
				String line;
				while ((line = in.readLine()) != null) {
					if (line.startsWith("assurl=")) {
						port = new URL(line.substring(7).trim()).getPort();
					}
				}
				in.close();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return port;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("local server on " + base());
		Thread.currentThread().join();
	}
}
