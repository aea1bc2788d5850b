/* Replacement server (stubs/server): the captive portal the WiFi SDK (com.alsario.sdk) talks to, as one
 * process with its own main. Two listeners share one router: 127.0.0.1:<port> serves what the SDK is pointed
 * at by settings (ApiConfig.URL = base()/request, SDKConfig.portalUrl = base(), the portal page, the AP
 * gateway at DhcpInfo.gateway:gw_port, the WISPr gateway), and 127.0.0.1:80 serves the host names fixed in
 * the app (the probe host, the portal test host, the third platform), which the JVM maps to 127.0.0.1 with
 * -Djdk.net.hosts.file. No network beyond loopback is used. */
package stubserver.portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class PortalServer {
    public static final String PROBE_HOST = "www.baidu.com", TEST_HOST = "portal.51iwifi.com",
            THIRD_HOST = "portal.example";
    public final PortalState state = new PortalState();
    private final HttpServer api, fixed;

    /** Listens on 127.0.0.1:port (0 = a free one) and on 127.0.0.1:fixedPort for the fixed host names. */
    public PortalServer(int port, int fixedPort) throws IOException {
        fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", fixedPort), 0);
        api = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (HttpServer s : new HttpServer[] {api, fixed}) {
            s.createContext("/", this::handle);
            s.start();
        }
    }

    public int port() {
        return api.getAddress().getPort();
    }

    /** ApiConfig.URL is base() + "/request"; SDKConfig.portalUrl is base(). */
    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        api.stop(0);
        fixed.stop(0);
    }

    private void handle(HttpExchange ex) {
        try {
            Call c = new Call(ex);
            synchronized (state) {
                route(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private void route(Call c) throws IOException {
        if (PROBE_HOST.equals(c.host)) {
            Detection.probe(this, c);
        } else if (TEST_HOST.equals(c.host)) {
            c.send(200, "text/html; charset=utf-8", "<html><head><title>认证服务器</title></head><body>ok</body></html>");
        } else if (THIRD_HOST.equals(c.host)) {
            ThirdPlatform.handle(this, c);
        } else if (c.path.equals("/request")) {
            PortalApi.handle(this, c);
        } else if (c.path.startsWith("/portal")) {
            Detection.portal(this, c);
        } else if (c.path.equals("/smartwifi/auth")) {
            ApGateway.handle(this, c);
        } else if (c.path.startsWith("/wispr/")) {
            WisprGateway.handle(this, c);
        } else {
            c.send(404, "text/plain", "not found");
        }
    }

    /** One request: host without port, path, lenient parameters (query, then a form or text body), raw body. */
    static final class Call {
        final HttpExchange ex;
        final String host, path, body;
        final Map<String, String> params = new HashMap<>();

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceAll(":\\d+$", "");
            path = ex.getRequestURI().getRawPath();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                in.transferTo(out);
            }
            body = out.toString(StandardCharsets.UTF_8);
            parse(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && (type.startsWith("application/x-www-form-urlencoded") || type.startsWith("text/plain"))) {
                parse(body);
            }
        }

        /** Pairs split on '&'; the first value of a key wins (an unencoded URL inside a value adds its own pairs). */
        private void parse(String query) {
            if (query == null) {
                return;
            }
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    params.putIfAbsent(pair.substring(0, i), decode(pair.substring(i + 1)));
                }
            }
        }

        static String decode(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        String p(String key) {
            return params.get(key);
        }

        void send(int status, String type, String text, String... headers) throws IOException {
            for (int i = 0; i + 1 < headers.length; i += 2) {
                ex.getResponseHeaders().set(headers[i], headers[i + 1]);
            }
            byte[] b = text.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(b);
            }
        }

        void redirect(String location) throws IOException {
            ex.getResponseHeaders().set("Location", location);
            ex.sendResponseHeaders(302, -1);
        }
    }

    /** Runs the portal: args [port, default 8090] [auth type of the hotspot, default AP_AUTH]. Port 80 needs root. */
    public static void main(String[] args) throws IOException {
        PortalServer s = new PortalServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090, 80);
        s.state.hotspot("hotspot-1", args.length > 1 ? args[1] : "AP_AUTH");
        s.state.log = true;
        System.out.println("Portal replacement on " + s.base() + " and 127.0.0.1:80 (" + PROBE_HOST + ", "
                + TEST_HOST + ", " + THIRD_HOST + ")\n  ApiConfig.URL = " + s.base() + "/request\n  SDKConfig.portalUrl = "
                + s.base() + "\n  DHCP gateway = 127.0.0.1\n  SMS codes are printed here.");
    }
}
