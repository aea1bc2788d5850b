/*
 * Runs HttpClient2 and the AC and AP handlers against a JDK HttpServer on a free loopback port,
 * started fresh before each test. The server echoes the request body, then "|" and the Action
 * header, then "?" and the raw query when there is one, as a UTF-8 text reply. /portal instead
 * answers 302 to /login, and /missing answers 404 with the same echo. The tests read that echo to
 * see what the client actually sent.
 */
package com.alsario.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.alsario.sdk.manager.SDKConfig;
import com.alsario.sdk.manager.auth.AcHandler;
import com.alsario.sdk.manager.auth.ApHandler;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The SDK's blocking HTTP client on Volley: form POST, redirect report, failure status. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpClient2Test {
    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            // Example: a POST with body "phone=13800000000" and Action GetCode echoes
            // "phone=13800000000|GetCode". With no Action header, getFirst returns null and the
            // echo shows "|null".
            byte[] body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    .concat("|" + exchange.getRequestHeaders().getFirst("Action"))
                    .concat(query == null ? "" : "?" + query).getBytes(StandardCharsets.UTF_8);
            if (path.equals("/portal")) {
                exchange.getResponseHeaders().add("Location", base + "/login");
                // Length -1 sends the redirect with no body at all.
                exchange.sendResponseHeaders(302, -1);
            } else {
                exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
                exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        // base is set after start but before any request, so the handler's Location header sees
        // its final value.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void postsFormWithHeadersAndReportsRedirectsAndFailures() {
        HttpClient2 client = HttpClient2.getInstance(RuntimeEnvironment.getApplication());
        Map params = new HashMap();
        params.put("phone", "13800000000");
        // With method 1 the params travel as a form body, as the echo shows; with 0, as below,
        // they go into the query string.
        ResponseData posted = client.request(base + "/api", params,
                client.buildHeaders("GetCode", null, null), 1, null);
        assertEquals(0, client.buildStatus(posted, true, false).code);
        // The pattern allows an optional trailing "&" after the single form field.
        assertTrue(((String) posted.data).matches("phone=13800000000&?\\|GetCode"));

        final String[] redirected = new String[1];
        // The listener receives the redirect target, and the result is the 200 reply from /login.
        ResponseData followed = client.request(base + "/portal", null, null, 0, url -> redirected[0] = url);
        assertEquals(200, followed.statusCode);
        assertEquals(base + "/login", redirected[0]);

        ResponseData missing = client.request(base + "/missing", null, null, 0, null);
        assertNull(missing.data);
        // The 404 carries a body, yet data is null, and buildStatus maps this failure to 3072 with
        // these flags.
        assertEquals(3072, client.buildStatus(missing, false, false).code);

        // a GET's parameters are URL-encoded
        Map query = new HashMap();
        query.put("url", "http://p.example/a b?x=1&y=中");
        // URL form encoding turns the space into "+", escapes the reserved characters, and writes
        // the Chinese character as its three UTF-8 bytes.
        assertEquals("|null?url=http%3A%2F%2Fp.example%2Fa+b%3Fx%3D1%26y%3D%E4%B8%AD",
                client.request(base + "/api", query, null, 0, null).data);
    }

    @Test
    public void gatewayAnswersWithoutResultCodeOrRedirectAreFailures() throws Exception {
        HttpClient2 client = HttpClient2.getInstance(RuntimeEnvironment.getApplication());
        AcHandler ac = new AcHandler(client);
        Map params = ac.buildAuthParams("13800000000", "tok", "ac1", "127.0.0.1");
        // The echo reply holds no Result field, so both authenticate and logoff on the AC handler
        // report -1.
        assertEquals(-1, new JSONObject(ac.authenticate(base + "/api", params)).getInt("Result"));
        assertEquals(-1, new JSONObject(ac.logoff(base + "/api", params)).getInt("Result"));

        // an AP handler used again: the earlier login's redirect does not count for the next
        String portal = SDKConfig.portalUrl;
        SDKConfig.portalUrl = base;
        try {
            ApHandler ap = new ApHandler(client);
            assertEquals(0, new JSONObject(ap.authenticate(base + "/portal", null)).getInt("Result"));
            // The same handler is reused: /portal redirects and succeeds with 0, while /api sends
            // no redirect and gives -1, showing the earlier redirect is not carried over.
            assertEquals(-1, new JSONObject(ap.authenticate(base + "/api", null)).getInt("Result"));
        } finally {
            SDKConfig.portalUrl = portal;
        }
    }
}
