package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Replacement server for every server the app names (the hosts in stubs/hosts all map to 127.0.0.1).
 * Plain Java on the JDK's HTTP server. Its state lives in memory, seeded at start from the data files
 * stubs/data/*.json (their top-level keys merged into one JSON object); every answer is computed from
 * that state and the request. Endpoints are registered by the modules listed in {@link #MODULES}.
 * Start: {@code ReplacementServer.start()} (tests, start commands) or its main method.
 */
public class ReplacementServer {

	/** An endpoint: computes a reply from the request and the state. */
	public interface Handler {
		Reply handle(Request req) throws Exception;
	}

	/** A module registers its endpoints on the server. */
	public interface Module {
		void register(ReplacementServer server);
	}

	/** Endpoint modules, one per area of the app. */
	static final Module[] MODULES = {
			new UpdateEndpoints(),
			new HomeEndpoints(),
			new AccountEndpoints(),
			new PlayerEndpoints(),
			new MyMusicEndpoints(),
			new FmCoreEndpoints(),
			new FmScreenEndpoints(),
			new OtherScreenEndpoints(),
			new PostcardEndpoints(),
			new LibraryEndpoints(),
	};

	private static ReplacementServer instance;

	public static final Gson GSON = new Gson();

	private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
	private HttpServer http;
	/** The whole state: the data files' top-level keys, changed by the endpoints. */
	public JsonObject state;
	/** Files the server serves by path (host-independent), e.g. audio, images, APKs it makes. */
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** Content types of {@link #files}. */
	public final Map<String, String> fileTypes = new ConcurrentHashMap<String, String>();

	public static synchronized ReplacementServer start() {
		if (instance == null) {
			ReplacementServer s = new ReplacementServer();
			s.reset();
			for (Module m : MODULES) {
				m.register(s);
			}
			try {
				int port = Integer.getInteger("stubserver.port", 80);
				s.http = HttpServer.create(new InetSocketAddress(System.getProperty("stubserver.addr", "127.0.0.1"), port), 50);
			} catch (IOException e) {
				throw new RuntimeException("replacement server cannot listen", e);
			}
			s.http.setExecutor(Executors.newCachedThreadPool());
			s.http.createContext("/", s::serve);
			s.http.start();
			instance = s;
		}
		return instance;
	}

	public static ReplacementServer get() {
		return start();
	}

	/** Stops listening (a test of the error path); {@link #start()} listens again with fresh state. */
	public static synchronized void stop() {
		if (instance != null) {
			instance.http.stop(0);
			instance = null;
		}
	}

	/** Reloads the state from the data files and forgets the files made since. */
	public synchronized void reset() {
		JsonObject merged = new JsonObject();
		File[] data = dataDir().listFiles((d, n) -> n.endsWith(".json"));
		if (data != null) {
			Arrays.sort(data);
			for (File f : data) {
				try {
					JsonObject o = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()),
							StandardCharsets.UTF_8)).getAsJsonObject();
					for (Map.Entry<String, JsonElement> e : o.entrySet()) {
						merged.add(e.getKey(), e.getValue());
					}
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}
		state = merged;
		files.clear();
		fileTypes.clear();
	}

	static File dataDir() {
		return new File(System.getProperty("stubserver.data", "stubs/data"));
	}

	/** Registers a handler for http://host/path ("*" as host: any host). */
	public void route(String host, String path, Handler h) {
		routes.put(host + path, h);
	}

	/** The handler registered for http://host/path, to answer one endpoint as another does. */
	public Handler handler(String host, String path) {
		return routes.get(host + path);
	}

	/** Serves bytes at a path on every host. */
	public String putFile(String path, byte[] bytes, String type) {
		files.put(path, bytes);
		fileTypes.put(path, type);
		return path;
	}

	private void serve(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Request req = new Request(ex);
			Handler h = routes.get(req.host + req.path);
			if (h == null) {
				h = routes.get("*" + req.path);
			}
			if (h != null) {
				synchronized (this) {
					reply = h.handle(req);
				}
			} else if (files.containsKey(req.path)) {
				reply = new Reply(200, fileTypes.get(req.path), files.get(req.path));
			} else {
				reply = Reply.status(404, "no such path: " + req.host + req.path);
			}
		} catch (Exception e) {
			reply = Reply.status(500, String.valueOf(e));
		}
		for (Map.Entry<String, String> h : reply.headers.entrySet()) {
			ex.getResponseHeaders().add(h.getKey(), h.getValue());
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}

	/** A request: method, host (no port), path, and the query and form (or multipart text) parameters. */
	public static class Request {
		public final String method;
		public final String host;
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		/** Multipart file parts: part name to bytes, and their file names. */
		public final Map<String, byte[]> fileParts = new LinkedHashMap<String, byte[]>();
		public final Map<String, String> fileNames = new LinkedHashMap<String, String>();
		public final Map<String, List<String>> headers;
		public final byte[] body;

		Request(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod();
			String h = ex.getRequestHeaders().getFirst("Host");
			host = h == null ? "" : h.replaceAll(":\\d+$", "");
			path = ex.getRequestURI().getRawPath();
			headers = ex.getRequestHeaders();
			parseQuery(ex.getRequestURI().getRawQuery());
			body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"));
			} else if (body.length > 0 && (type == null || type.contains("application/x-www-form-urlencoded"))) {
				parseQuery(new String(body, StandardCharsets.ISO_8859_1));
			}
		}

		public String param(String name) {
			return params.get(name);
		}

		public String header(String name) {
			List<String> v = headers.get(name);
			return v == null || v.isEmpty() ? null : v.get(0);
		}

		private void parseQuery(String q) throws UnsupportedEncodingException {
			if (q == null || q.isEmpty()) {
				return;
			}
			for (String pair : q.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int i = pair.indexOf('=');
				String k = i < 0 ? pair : pair.substring(0, i);
				String v = i < 0 ? "" : pair.substring(i + 1);
				params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			}
		}

		private void parseMultipart(String boundary) {
			byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			List<Integer> at = new ArrayList<Integer>();
			for (int i = 0; i + sep.length <= body.length; i++) {
				if (startsWith(body, i, sep)) {
					at.add(i);
					i += sep.length - 1;
				}
			}
			for (int n = 0; n + 1 < at.size(); n++) {
				int start = at.get(n) + sep.length + 2;
				int end = at.get(n + 1) - 2;
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (headEnd < 0 || headEnd > end) {
					continue;
				}
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
				String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
				if (head.contains("filename=")) {
					fileParts.put(name, content);
					fileNames.put(name, head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
				} else {
					params.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
		}

		private static boolean startsWith(byte[] a, int at, byte[] b) {
			for (int j = 0; j < b.length; j++) {
				if (a[at + j] != b[j]) {
					return false;
				}
			}
			return true;
		}

		private static int indexOf(byte[] a, byte[] b, int from) {
			for (int i = from; i + b.length <= a.length; i++) {
				if (startsWith(a, i, b)) {
					return i;
				}
			}
			return -1;
		}
	}

	/** A reply: status, content type, body and extra headers. */
	public static class Reply {
		public final int status;
		public final String type;
		public final byte[] body;
		public final Map<String, String> headers = new LinkedHashMap<String, String>();

		public Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public static Reply json(Object value) {
			String s = value instanceof String ? (String) value : GSON.toJson(value);
			return new Reply(200, "application/json; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
		}

		public static Reply text(String s) {
			return new Reply(200, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
		}

		public static Reply status(int status, String message) {
			return new Reply(status, "text/plain; charset=UTF-8", message.getBytes(StandardCharsets.UTF_8));
		}

		public Reply header(String name, String value) {
			headers.put(name, value);
			return this;
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("replacement server listening on 127.0.0.1:" + Integer.getInteger("stubserver.port", 80));
		Thread.currentThread().join();
	}
}
