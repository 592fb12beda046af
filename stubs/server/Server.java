/*
 * Stand-in for the app's own server ("treatwo"), which cannot be had: a small working replacement
 * on loopback (127.0.0.1) over the JDK's com.sun.net.httpserver and fastjson. Api.java answers
 * every REST endpoint the app calls (docs/server-api.md) over an in-memory store seeded from
 * seed.json beside this file; this class carries the HTTP side: the REST envelope, the multipart
 * upload endpoint, and the GETs of images (uploaded files or a plain PNG), the app's own pages and
 * the update file. Point the app at it with -Dtreatme.server=<url()>.
 * Start: java -cp <class path> server.Server [port]   (0 or none = a free port; prints its URL)
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class Server {
	static final String REST = "/treatwo/rest/";
	static final byte[] PNG = png(64, 64, 0xDDDDDD);

	private final HttpServer http;
	private final ExecutorService pool;
	private volatile Api api;
	private volatile boolean updateInChunks;

	private Server(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "treatme-server");
			t.setDaemon(true);
			return t;
		});
		api = new Api(JSON.parseObject(readSeed()), "http://127.0.0.1:" + http.getAddress().getPort());
		http.createContext("/", this::handle);
		http.setExecutor(pool);
	}

	/** Starts the server on 127.0.0.1:port (0 = a free port). */
	public static Server start(int port) throws IOException {
		Server server = new Server(port);
		server.http.start();
		return server;
	}

	public String url() {
		return api.base;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The last SMS code "sent" to a cellphone (the server logs it instead of sending), or null. */
	public String lastSmsCode(String cellphone) {
		synchronized (api) {
			return api.lastSms.get(cellphone);
		}
	}

	/** For tests: the store as seeded, as if the server had just started. */
	public void reset() throws IOException {
		api = new Api(JSON.parseObject(readSeed()), api.base);
		updateInChunks = false;
	}

	/** For tests: the update file is sent in chunks, its length unsaid, as a server streaming it does. */
	public void sendUpdateInChunks() {
		updateInChunks = true;
	}

	/** For tests: an account as registration leaves it (the password is kept as the client's MD5 hash). */
	public void addUser(String cellphone, String passwordHash) {
		synchronized (api) {
			api.addUser(cellphone, passwordHash);
		}
	}

	public static void main(String[] args) throws IOException {
		Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Treatme stand-in server: " + server.url());
	}

	private static String readSeed() throws IOException {
		InputStream in = Server.class.getResourceAsStream("seed.json");
		if (in == null) {
			in = new FileInputStream("stubs/server/seed.json");
		}
		try (InputStream s = in) {
			return new String(s.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			String query = ex.getRequestURI().getRawQuery();
			System.out.println("[treatme server] " + ex.getRequestMethod() + " " + path);
			if ("POST".equals(ex.getRequestMethod())) {
				byte[] body = ex.getRequestBody().readAllBytes();
				JSONObject reply;
				if (path.startsWith(REST)) {
					Map<String, String> p = form(query);
					p.putAll(form(new String(body, StandardCharsets.UTF_8)));
					String name = path.substring(REST.length()).replaceAll("^/+", "");
					reply = api.call(name, path.replaceAll("/+", "/"), p); // signed as the client sends it: repeated slashes merged
				} else if (path.equals("/treatwo/fileUpload")) {
					List<byte[]> files = new ArrayList<>();
					multipart(body, ex.getRequestHeaders().getFirst("Content-Type"), files);
					reply = api.upload(form(query), files);
				} else {
					reply = Api.reply("fail", 404, "接口不存在", new JSONObject());
				}
				send(ex, 200, "application/json;charset=UTF-8",
						JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
			} else {
				get(ex, path);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void get(HttpExchange ex, String path) throws IOException {
		byte[] file;
		String page;
		synchronized (api) {
			file = api.files.get(path);
			page = api.seed.getJSONObject("pages").getString(path);
		}
		String lower = path.toLowerCase();
		if (file != null) {
			send(ex, 200, lower.endsWith(".png") ? "image/png" : "image/jpeg", file);
		} else if (page != null) {
			send(ex, 200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
		} else if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
			send(ex, 200, "image/png", PNG);
		} else if (path.equals(Api.APK)) {
			byte[] apk = "treatme update file (placeholder of the stand-in server)".getBytes(StandardCharsets.UTF_8);
			send(ex, 200, "application/vnd.android.package-archive", apk, updateInChunks ? 0 : apk.length);
		} else {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		send(ex, status, type, body, body.length);
	}

	/** A length of 0 sends the body in chunks. */
	private static void send(HttpExchange ex, int status, String type, byte[] body, long length) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Form or query text to a map; the first value of a name wins; a bare name has the value "". */
	static Map<String, String> form(String text) {
		Map<String, String> map = new HashMap<>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				map.putIfAbsent(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	/** Collects the contents of the multipart parts that carry a filename. */
	static void multipart(byte[] body, String type, List<byte[]> files) {
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) {
			return;
		}
		String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			int next = indexOf(body, delim, start);
			int head = indexOf(body, blank, start);
			if (next < 0 || head < 0 || head > next) {
				break;
			}
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			if (headers.contains("filename=")) {
				int from = head + blank.length;
				int to = next - 2; // the CRLF before the delimiter
				byte[] part = new byte[Math.max(0, to - from)];
				System.arraycopy(body, from, part, 0, part.length);
				files.add(part);
			}
			at = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** A solid-colour RGB PNG. */
	static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				for (int y = 0; y < h; y++) {
					z.write(0);
					for (int x = 0; x < w; x++) {
						z.write(rgb >> 16);
						z.write(rgb >> 8);
						z.write(rgb);
					}
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(ihdr);
			d.writeInt(w);
			d.writeInt(h);
			d.write(new byte[] {8, 2, 0, 0, 0});
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
