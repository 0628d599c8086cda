// Stand-in for the app's logistics server, written for this project: an HTTP server on loopback
// (JDK only) answering the app's android/<name> calls and androidfile/upload…File uploads, and
// serving tariff.html, app/update.apk and the uploaded files (upload/<id>.<ext>).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Start with {@link #start(int)} (port 0 = a free one) or from the command line:
 * {@code java stubserver.StubServer PORT [SEED]}. The seed is the constructor's path, else the
 * system property {@code stubserver.seed}, else {@code stubs/server/seed.txt} under the working
 * directory.
 */
public class StubServer {
	/** Upload call name → the key PersonEditFragment reads the {url, id} from. */
	static final Map<String, String> UPLOAD_KEYS = Map.of("uploadPersonPicFile", "perpic", "uploadCardPicFile",
			"cardpic", "uploadDrvLicFile", "drvlic", "uploadVehLicFile", "vehlic", "uploadVehPicFile", "vehpic");

	private final HttpServer http;
	private final ExecutorService pool;
	private final Logistics data;

	private StubServer(int port, Path seed) throws IOException {
		data = new Logistics(seed != null ? seed : Paths.get(System.getProperty("stubserver.seed", "stubs/server/seed.txt")));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	public static StubServer start(int port) throws IOException { return new StubServer(port, null); }

	public static StubServer start(int port, Path seed) throws IOException { return new StubServer(port, seed); }

	public int port() { return http.getAddress().getPort(); }

	/** http://127.0.0.1:PORT/ — what App.ipOfServer is set to. */
	public String baseUrl() { return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port() + "/"; }

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The last text "sent" to this phone: the validate code of getValidateCode or the password of resetpassword. */
	public String lastSms(String phone) { synchronized (data) { return data.lastSms.get(phone); } }

	/** The last position uploadLocation kept for this user id: lng, lat, loctype, addr; null if none. */
	public Map<String, String> lastLocation(String userid) {
		synchronized (data) {
			Map<String, String> l = data.locations.get(userid);
			return l == null ? null : new LinkedHashMap<>(l);
		}
	}

	/** Changes the app version that updateApp offers (the seed's appversion at start). */
	public void offerVersion(String appversion) { synchronized (data) { data.app.put("appversion", appversion); } }

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: java stubserver.StubServer PORT [SEED_FILE]");
			System.exit(2);
		}
		StubServer s = start(Integer.parseInt(args[0]), args.length > 1 ? Paths.get(args[1]) : null);
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		System.out.println("stubserver: the logistics server stand-in listens on " + s.baseUrl());
		new CountDownLatch(1).await();
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			String[] seg = path.split("/");
			String last = seg.length > 0 ? seg[seg.length - 1] : "", parent = seg.length > 1 ? seg[seg.length - 2] : "";
			// the server's address as the caller used it, e.g. http://127.0.0.1:PORT/
			String host = ex.getRequestHeaders().getFirst("Host");
			String dir = path.substring(0, path.length() - last.length());
			String base = "http://" + (host != null ? host : InetAddress.getLoopbackAddress().getHostAddress() + ":" + port())
					+ dir.substring(0, dir.length() - parent.length() - (parent.isEmpty() ? 0 : 1));
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (parent.equals("android")) {
				Map<String, String> p = form(ex.getRequestURI().getRawQuery());
				if (!ct.startsWith("multipart/")) p.putAll(form(new String(body, StandardCharsets.UTF_8)));
				Map<String, Object> a;
				try {
					a = data.call(last, p, base);
				} catch (Logistics.Refusal r) {
					a = refusal(r.getMessage());
				}
				if (a == null) sendJson(ex, 404, refusal("没有这个接口: " + last));
				else sendJson(ex, 200, a);
			} else if (parent.equals("androidfile") && last.startsWith("upload")) {
				Map<String, Object> a = new LinkedHashMap<>();
				try {
					String filename = null; // the part named "file", else the first part that is a file
					byte[] fileData = null;
					if (ct.startsWith("multipart/form-data")) {
						for (Part part : multipart(body, ct))
							if (part.filename != null && (fileData == null || "file".equals(part.name))) {
								filename = part.filename;
								fileData = part.data;
							}
					}
					Map<String, Object> up = data.upload(filename, fileData);
					a.put("suc", "y");
					a.put(UPLOAD_KEYS.getOrDefault(last, "file"), up);
					a.put("msg", "上传成功");
				} catch (Logistics.Refusal r) {
					a = refusal(r.getMessage());
				}
				sendJson(ex, 200, a);
			} else if (path.endsWith("/tariff.html")) {
				send(ex, 200, "text/html; charset=utf-8", data.tariffHtml().getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith("/app/update.apk")) {
				send(ex, 200, "application/vnd.android.package-archive", apk());
			} else if (parent.equals("upload") && data.file("upload/" + last) != null) {
				send(ex, 200, mime(last), data.file("upload/" + last));
			} else {
				send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendJson(ex, 500, refusal("服务器错误: " + e));
		} finally {
			ex.close();
		}
	}

	static Map<String, Object> refusal(String msg) {
		Map<String, Object> a = new LinkedHashMap<>();
		a.put("suc", "n");
		a.put("err", msg);
		a.put("exception", msg); // the order and history lists read this key
		return a;
	}

	/** The update file: a small zip naming the offered version. */
	private byte[] apk() throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			z.putNextEntry(new ZipEntry("README.txt"));
			String v;
			synchronized (data) { v = data.app.getOrDefault("appversion", ""); }
			z.write(("Update " + v + " of the driver app, served by the logistics server stand-in.\n")
					.getBytes(StandardCharsets.UTF_8));
			z.closeEntry();
		}
		return b.toByteArray();
	}

	static String mime(String name) {
		String n = name.toLowerCase();
		return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
				: n.endsWith(".gif") ? "image/gif" : "application/octet-stream";
	}

	static void sendJson(HttpExchange ex, int code, Map<String, Object> a) throws IOException {
		StringBuilder s = new StringBuilder();
		json(s, a);
		send(ex, code, "application/json; charset=utf-8", s.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(bytes);
		}
	}

	/** k=v&k2=v2, each name and value URL-decoded once (UTF-8). */
	static Map<String, String> form(String raw) {
		Map<String, String> m = new LinkedHashMap<>();
		if (raw == null) return m;
		for (String kv : raw.split("&")) {
			if (kv.isEmpty()) continue;
			int eq = kv.indexOf('=');
			m.put(decode(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : decode(kv.substring(eq + 1)));
		}
		return m;
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static void json(StringBuilder s, Object v) {
		if (v == null) {
			s.append("null");
		} else if (v instanceof Map) {
			s.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first) s.append(',');
				first = false;
				json(s, String.valueOf(e.getKey()));
				s.append(':');
				json(s, e.getValue());
			}
			s.append('}');
		} else if (v instanceof List) {
			s.append('[');
			for (int i = 0; i < ((List<?>) v).size(); i++) {
				if (i > 0) s.append(',');
				json(s, ((List<?>) v).get(i));
			}
			s.append(']');
		} else if (v instanceof Number || v instanceof Boolean) {
			s.append(v);
		} else {
			s.append('"');
			for (char c : v.toString().toCharArray()) {
				if (c == '"' || c == '\\') s.append('\\').append(c);
				else if (c == '\n') s.append("\\n");
				else if (c == '\r') s.append("\\r");
				else if (c == '\t') s.append("\\t");
				else if (c < 0x20) s.append(String.format("\\u%04x", (int) c));
				else s.append(c);
			}
			s.append('"');
		}
	}

	// ---------------------------------------------------------------- multipart/form-data

	static class Part {
		String name, filename;
		byte[] data;
	}

	static List<Part> multipart(byte[] body, String contentType) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		List<Part> parts = new ArrayList<>();
		if (!bm.find()) return parts;
		byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break; // closing delimiter
			start += 2; // CRLF after the delimiter
			int end = indexOf(body, next, start), headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (end < 0 || headEnd < 0 || headEnd > end) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			Part p = new Part();
			Matcher n = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"").matcher(head);
			Matcher f = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
			p.name = n.find() ? n.group(1) : "";
			p.filename = f.find() ? f.group(1) : null;
			p.data = Arrays.copyOfRange(body, headEnd + 4, end);
			parts.add(p);
			pos = end + 2;
		}
		return parts;
	}

	static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}
}
