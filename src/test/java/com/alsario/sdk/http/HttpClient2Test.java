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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The SDK's blocking HTTP client through the Volley stand-in: form POST, redirect report, failure status. */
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
            byte[] body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    .concat("|" + exchange.getRequestHeaders().getFirst("Action")).getBytes(StandardCharsets.UTF_8);
            if (path.equals("/portal")) {
                exchange.getResponseHeaders().add("Location", base + "/login");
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
        ResponseData posted = client.request(base + "/api", params,
                client.buildHeaders("GetCode", null, null), 1, null);
        assertEquals(0, client.buildStatus(posted, true, false).code);
        assertTrue(((String) posted.data).matches("phone=13800000000&?\\|GetCode"));

        final String[] redirected = new String[1];
        ResponseData followed = client.request(base + "/portal", null, null, 0, url -> redirected[0] = url);
        assertEquals(200, followed.statusCode);
        assertEquals(base + "/login", redirected[0]);

        ResponseData missing = client.request(base + "/missing", null, null, 0, null);
        assertNull(missing.data);
        assertEquals(3072, client.buildStatus(missing, false, false).code);
    }
}
