package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Replacement backend (not the real servers): one JDK HttpServer on 127.0.0.1 serving the app's four
 * base URLs under the path prefixes /index, /wsbs, /push and /yun, all sharing one {@link State}
 * seeded from stubs/server/data. Each area adds its endpoints in its own class with a
 * {@code static void register(ReplacementServer s)}; the classes named in {@link #AREAS} are
 * registered when present. Endpoint table: stubs/server/README.md.
 *
 * <pre>  java stubserver.ReplacementServer 8080 [dataDir]</pre>
 */
public class ReplacementServer {

	/** Area classes registered at start, in this order, when they exist. */
	static final String[] AREAS = {"ShellApi", "AccountApi", "PersonalApi", "GovernmentApi",
			"PubwebApi", "AlsarioApi", "WifiApi", "CommonApi", "AppCenterApi"};

	/** One endpoint: reads the request and writes one reply through the exchange. */
	public interface Handler {
		void handle(Exchange x) throws Exception;
	}

	private final HttpServer http;
	private final State state;
	private final Map<String, Handler> routes = new HashMap<>();
	private final Map<String, Handler> prefixRoutes = new LinkedHashMap<>();

	/** Binds 127.0.0.1:port (0 = a free port) and registers every area; call {@link #start()}. */
	public ReplacementServer(int port, File dataDir) throws IOException {
		state = new State(dataDir);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", ex -> Exchange.dispatch(this, ex));
		route("", "GET", "/sms", x -> {
			String code = state.sms(x.param("phone"));
			if (code == null)
				x.text(404, "text/plain", "no code sent to this phone");
			else
				x.text(200, "text/plain", code);
		});
		for (String b : new String[] {"index", "wsbs", "push", "yun"}) {
			String prefix = "/" + b + "/files/";
			route(b, "GET", "/files/*", x -> {
				String name = x.path().substring(prefix.length());
				if (name.contains(".."))
					x.text(403, "text/plain", "forbidden");
				else
					x.file(state.file(name));
			});
		}
		for (String area : AREAS) {
			try {
				Class.forName("stubserver." + area).getMethod("register", ReplacementServer.class)
						.invoke(null, this);
			} catch (ClassNotFoundException absent) {
				// that area has no endpoints yet
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(area, e);
			}
		}
	}

	public ReplacementServer(int port) throws IOException {
		this(port, new File(System.getProperty("stubserver.data", "stubs/server/data")));
	}

	/**
	 * Adds an endpoint. base is "index", "wsbs", "push", "yun" or "" (no prefix); method is an HTTP
	 * method or "*"; a path ending in "/*" matches everything below it.
	 */
	public void route(String base, String method, String path, Handler handler) {
		String full = (base.isEmpty() ? "" : "/" + base) + path;
		if (full.endsWith("/*"))
			prefixRoutes.put(method + " " + full.substring(0, full.length() - 1), handler);
		else
			routes.put(method + " " + full, handler);
	}

	Handler find(String method, String path) {
		if (method.equals("HEAD"))
			method = "GET";
		Handler h = routes.get(method + " " + path);
		if (h == null)
			h = routes.get("* " + path);
		for (Map.Entry<String, Handler> e : prefixRoutes.entrySet()) {
			if (h != null)
				break;
			String key = e.getKey();
			int sp = key.indexOf(' ');
			String m = key.substring(0, sp);
			if ((m.equals(method) || m.equals("*")) && path.startsWith(key.substring(sp + 1)))
				h = e.getValue();
		}
		return h;
	}

	public ReplacementServer start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	public State state() {
		return state;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The base URL the app is given for one prefix, e.g. base("yun") = http://127.0.0.1:8080/yun. */
	public String base(String prefix) {
		return "http://127.0.0.1:" + port() + "/" + prefix;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		ReplacementServer s = args.length > 1 ? new ReplacementServer(port, new File(args[1]))
				: new ReplacementServer(port);
		s.start();
		System.out.println("Replacement server on 127.0.0.1:" + s.port() + ", data " + s.state.dataDir);
		for (String b : new String[] {"index", "wsbs", "push", "yun"})
			System.out.println("  " + b + " URL: " + s.base(b));
		System.out.println("  SMS codes: http://127.0.0.1:" + s.port() + "/sms?phone=<phone>");
	}
}
