/*
 * Wraps one HttpExchange for the replacement server. dispatch first parses the query and then a
 * url-encoded form body into one map, where the first value of a name wins. It then finds the
 * handler for the method and path and runs it while holding the lock on the shared State, then
 * closes the exchange. A handler that sends nothing gets a 204, and an exception gives a 500
 * unless a reply already went out. Every reply passes through bytes, which throws on a second
 * reply; obj, resp, result and success build the ordered JSON envelopes that handlers hand to json
 * or gbk.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the replacement server: one request and its reply. Parameters are the query and a
 * url-encoded form body together; replies are JSON (UTF-8 or GBK), text or bytes, always with a
 * Content-Length.
 */
public final class Exchange {

	public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final Charset GBK = Charset.forName("GBK");

	private final ReplacementServer server;
	private final HttpExchange ex;
	private final Map<String, String> params = new LinkedHashMap<>();
	private byte[] body;
	private boolean replied;

	private Exchange(ReplacementServer server, HttpExchange ex) {
		this.server = server;
		this.ex = ex;
	}

	static void dispatch(ReplacementServer server, HttpExchange ex) throws IOException {
		Exchange x = new Exchange(server, ex);
		try {
			x.readParams();
			ReplacementServer.Handler h = server.find(ex.getRequestMethod(), ex.getRequestURI().getPath());
			if (h == null) {
				x.text(404, "text/plain", "no endpoint " + ex.getRequestMethod() + " " + x.path());
			} else {
				synchronized (server.state()) {
					h.handle(x);
				}
				if (!x.replied)
					x.text(204, "text/plain", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (!x.replied)
				x.text(500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private void readParams() throws IOException {
		parse(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
		String type = header("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded"))
			parse(new String(body(), charset(type)), charset(type));
	}

	private void parse(String s, Charset cs) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), cs);
			params.putIfAbsent(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), cs));
		}
	}

	private static Charset charset(String contentType) {
		int i = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
		return i < 0 ? StandardCharsets.UTF_8 : Charset.forName(contentType.substring(i + 8).trim());
	}

	// ---------------------------------------------------------------- request

	public State state() {
		return server.state();
	}

	public ReplacementServer server() {
		return server;
	}

	public String method() {
		return ex.getRequestMethod();
	}

	/** The full path, prefix included, e.g. /yun/app/version. */
	public String path() {
		return ex.getRequestURI().getPath();
	}

	/** A query or form parameter, or null. */
	public String param(String name) {
		return params.get(name);
	}

	public String param(String name, String otherwise) {
		String v = params.get(name);
		return v == null ? otherwise : v;
	}

	public int intParam(String name, int otherwise) {
		try {
			return Integer.parseInt(params.get(name).trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	public Map<String, String> params() {
		return params;
	}

	public String header(String name) {
		return ex.getRequestHeaders().getFirst(name);
	}

	public byte[] body() throws IOException {
		if (body == null) {
			try (InputStream in = ex.getRequestBody()) {
				body = in.readAllBytes();
			}
		}
		return body;
	}

	/** The body as text, in the request's charset (UTF-8 if none). */
	public String bodyText() throws IOException {
		return new String(body(), charset(header("Content-Type")));
	}

	public JsonObject jsonBody() throws IOException {
		return JsonParser.parseString(bodyText()).getAsJsonObject();
	}

	/** host[:port] the request was sent to. */
	public String host() {
		String h = header("Host");
		return h != null ? h : "127.0.0.1:" + server.port();
	}

	/** An absolute URL on this server for a path such as /yun/files/ad1.png; absolute URLs pass. */
	public String url(String path) {
		if (path == null || path.isEmpty() || path.contains("://"))
			return path;
		return "http://" + host() + (path.startsWith("/") ? "" : "/") + path;
	}

	// ---------------------------------------------------------------- reply

	public void setHeader(String name, String value) {
		ex.getResponseHeaders().set(name, value);
	}

	/** 200, the object as UTF-8 JSON. */
	public void json(Object o) throws IOException {
		json(200, o);
	}

	public void json(int status, Object o) throws IOException {
		bytes(status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	/** 200, the object as JSON in GBK bytes (for handlers that decode GBK). */
	public void gbk(Object o) throws IOException {
		bytes(200, "application/json; charset=GBK", GSON.toJson(o).getBytes(GBK));
	}

	public void text(int status, String contentType, String text) throws IOException {
		bytes(status, contentType + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	public void bytes(int status, String contentType, byte[] b) throws IOException {
		if (replied)
			throw new IllegalStateException("replied twice");
		replied = true;
		setHeader("Content-Type", contentType);
		boolean noBody = method().equals("HEAD") || status == 204 || status == 304;
		if (method().equals("HEAD"))
			setHeader("Content-Length", String.valueOf(b.length));
		ex.sendResponseHeaders(status, noBody ? -1 : b.length == 0 ? -1 : b.length);
		if (!noBody && b.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(b);
			}
		}
	}

	/** A file with its length; 404 if it is missing. */
	public void file(File f) throws IOException {
		if (!f.isFile()) {
			text(404, "text/plain", "no file " + f.getName());
			return;
		}
		String n = f.getName().toLowerCase();
		String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") ? "image/jpeg"
				: n.endsWith(".html") ? "text/html; charset=utf-8" : n.endsWith(".apk")
				? "application/vnd.android.package-archive" : "application/octet-stream";
		bytes(200, type, Files.readAllBytes(f.toPath()));
	}

	public void redirect(String location) throws IOException {
		setHeader("Location", url(location));
		bytes(302, "text/plain", new byte[0]);
	}

	// ---------------------------------------------------------------- envelopes

	/** An ordered JSON object from name/value pairs. */
	public static Map<String, Object> obj(Object... nameValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < nameValues.length; i += 2)
			m.put((String) nameValues[i], nameValues[i + 1]);
		return m;
	}

	/** {"status":200,"result":result} */
	public static Map<String, Object> result(Object result) {
		return obj("status", 200, "result", result);
	}

	/** {"respCode":code,"respMsg":msg,"respData":data}; 100 = success. */
	public static Map<String, Object> resp(int code, String msg, Object data) {
		return obj("respCode", code, "respMsg", msg, "respData", data);
	}

	/** {"success":ok, more name/value pairs...} */
	public static Map<String, Object> success(boolean ok, Object... more) {
		Map<String, Object> m = obj("success", ok);
		m.putAll(obj(more));
		return m;
	}
}
