// Stand-in for the app's backend server (which cannot be had): a small HTTP server on loopback that
// the app's hosts reach through the JVM proxy setting; it keeps its state in memory and computes
// every answer from that state and the request. Each area's routes live in their own *Routes class.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Backend {

	/** One request: path, parameters of the query and the form (url-encoded or multipart), uploaded files. */
	public static class Req {
		public String method, path, host, query;
		public final Map<String, String> params = new HashMap<>();
		public final Map<String, byte[]> files = new HashMap<>();
		public final Map<String, String> fileNames = new HashMap<>();
		public byte[] body;

		public String p(String name) {
			return params.get(name);
		}

		public int i(String name, int def) {
			String v = params.get(name);
			return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
		}
	}

	/** A route answers with a String (sent as JSON text), a byte[] (sent as is) or null (404). */
	public interface Route {
		Object handle(Req r) throws Exception;
	}

	/** Each area registers its routes and reads its part of the data file. */
	public interface Area {
		void register(Backend b);
	}

	public static final Gson GSON = new Gson();
	private static Backend current;

	public final Map<String, Route> routes = new ConcurrentHashMap<>();
	/** Files the app uploaded, served back under /files/. */
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();
	public final AtomicInteger ids = new AtomicInteger(1000);
	final AccountRoutes accounts = new AccountRoutes();
	public final CourseRoutes courses = new CourseRoutes();
	public final JsonObject data;
	public final int port;
	private final HttpServer server;

	private Backend(JsonObject data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
		route("/files/", r -> files.get(r.path.substring("/files/".length())));
		for (Area a : new Area[] { accounts, new HomeRoutes(), new AlbumRoutes(), courses,
				new StoryRoutes(), new VideoRoutes(), new RedbagRoutes(), new SquareRoutes(), new CoreRoutes() }) {
			a.register(this);
		}
		server.start();
		port = server.getAddress().getPort();
	}

	/** Starts the stand-in with the data file stubs/data/backend.json and points the JVM's HTTP proxy at it. */
	public static Backend start() throws IOException {
		return start(new File("stubs/data/backend.json"));
	}

	public static synchronized Backend start(File dataFile) throws IOException {
		if (current != null) {
			current.server.stop(0);
		}
		JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		current = new Backend(data);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(current.port));
		System.setProperty("http.nonProxyHosts", "");
		return current;
	}

	public static Backend get() {
		return current;
	}

	/** The last SMS code sent to the phone: what its owner reads on it. */
	public String smsCode(String phone) {
		return accounts.codes.get(phone);
	}

	public void route(String path, Route route) {
		routes.put(path, route);
	}

	/** Stores an uploaded file and returns the URL it is served back at on the given host. */
	public String store(String host, String name, byte[] content) {
		String key = ids.incrementAndGet() + "/" + (name == null || name.isEmpty() ? "file" : name);
		files.put(key, content);
		return "http://" + host + "/files/" + key;
	}

	public static String json(Object o) {
		return GSON.toJson(o);
	}

	private void serve(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		r.path = ex.getRequestURI().getPath();
		r.host = ex.getRequestHeaders().getFirst("Host");
		r.query = ex.getRequestURI().getRawQuery();
		parseQuery(ex.getRequestURI().getRawQuery(), r.params);
		r.body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(r, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		} else if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
			parseQuery(new String(r.body, StandardCharsets.UTF_8), r.params);
		}
		Route route = routes.get(r.path);
		String prefix = "";
		for (Map.Entry<String, Route> e : routes.entrySet()) {
			// the longest matching prefix route wins
			if (route == null && e.getKey().endsWith("/") && r.path.startsWith(e.getKey()) && e.getKey().length() > prefix.length()) {
				prefix = e.getKey();
			}
		}
		route = route == null ? routes.get(prefix) : route;
		Object answer;
		int status = 200;
		try {
			answer = route == null ? null : route.handle(r);
		} catch (Exception e) {
			e.printStackTrace();
			answer = "{\"error\":\"" + e + "\"}";
			status = 500;
		}
		if (answer == null) {
			answer = "not found: " + r.path;
			status = 404;
		}
		byte[] out = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		in.transferTo(bo);
		return bo.toByteArray();
	}

	private static void parseQuery(String q, Map<String, String> into) {
		if (q == null || q.isEmpty()) {
			return;
		}
		for (String kv : q.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static void parseMultipart(Req r, String boundary) {
		byte[] b = r.body;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(b, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;
			int next = indexOf(b, delim, start);
			if (next < 0 || start >= b.length) {
				break;
			}
			int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(b, headEnd + 4, next - 2);
			String name = attr(head, "name");
			String fileName = attr(head, "filename");
			if (fileName != null) {
				r.files.put(name, content);
				r.fileNames.put(name, fileName);
			} else if (name != null) {
				r.params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int s = i + key.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	private static int indexOf(byte[] b, byte[] pat, int from) {
		outer: for (int i = Math.max(from, 0); i <= b.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (b[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
