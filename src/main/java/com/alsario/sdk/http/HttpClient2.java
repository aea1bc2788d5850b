/*
 * Sends HTTP requests synchronously through one shared Volley queue and turns the results into
 * status codes. performRequest builds a BodyRequest, with a query string for GET and a JSON, text
 * or form body for POST. It uses a RequestFuture as both the listener and the error listener,
 * queues the request and blocks in executeRequest until the future completes, then reports any URL
 * change to a RedirectListener. buildStatus maps the ResponseData to a RequestStatus, and
 * buildHeaders makes the standard header map. The first getInstance call creates the queue and
 * keeps its Context, and later Contexts are ignored.
 */
package com.alsario.sdk.http;

import android.content.Context;
import android.os.Build;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.RequestFuture;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class HttpClient2 {
    private static HttpClient2 instance = null;
    private Context context = null;
    private RequestQueue requestQueue = null;

    private HttpClient2(Context context) {
        this.context = context;
        // The connection follows no redirect itself: BasicNetwork follows a 301 or 302 and keeps
        // its target as the request's URL. Results are delivered off the main looper, so the
        // caller's wait never needs the main thread.
        HurlStack stack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpURLConnection connection = super.createConnection(url);
                connection.setInstanceFollowRedirects(false);
                return connection;
            }
        };
        // Uses no response cache and four network dispatcher threads. start() launches the
        // dispatchers, so requests added afterwards are processed.
        this.requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(stack), 4,
                new ExecutorDelivery(Executors.newCachedThreadPool()));
        this.requestQueue.start();
    }
    public static HttpClient2 getInstance(Context context) {
        if (instance == null) {
            instance = new HttpClient2(context);
        }
        return instance;
    }

    /** A query key or value, URL-encoded as UTF-8. */
    private static String encode(String s) {
        try {
            // String.valueOf turns a null key or value into the text null before encoding. A space
            // becomes "+" and "&" becomes "%26".
            return URLEncoder.encode(String.valueOf(s), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * Blocks the calling thread with no timeout until the future completes. With no future set, it
     * returns null right after queueing. Interruption, or a Volley error wrapped in an
     * ExecutionException, becomes a ResponseData with status 0 and that exception, which
     * buildStatus maps to 2048 or 3072.
     */
    public ResponseData executeRequest(
            BodyRequest request) {
        ResponseData postResult = null;
        this.requestQueue.add(request);
        try {
            if (request.getFuture() != null) {
                postResult = request
                        .getFuture().get();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            postResult = new ResponseData(0, null, null,
                    false, e);
        } catch (ExecutionException e) {
            e.printStackTrace();
            postResult = new ResponseData(0, null, null,
                    false, e);
        }
        return postResult;
    }

    /**
     * The text goes in under the key "String", which performRequest reads back in mode 1 and sends
     * as the whole body.
     */
    public ResponseData requestWithText(String url,
            String text, Map headers, int method,
            RedirectListener redirectListener) {
        Map params = new HashMap();
        params.put("String", text);
        return performRequest(url, params, headers,
                method, 1, redirectListener);
    }

    public ResponseData performRequest(String url,
            Map params, Map headers, int method, int mode, RedirectListener redirectListener) {
        RequestFuture<ResponseData> future = RequestFuture.newFuture();
        // GET: parameters go into the query string
        if (method == Request.Method.GET) {
            // Pairs are joined with &, e.g. {a=1, b=2} gives ?a=1&b=2 in map iteration order. Keys
            // and values must be Strings and are URL-encoded as UTF-8.
            String query = "";
            int index = 0;
            if (params != null) {
                for (Iterator it = params.entrySet()
                        .iterator(); it.hasNext();) {
                    query = (index == 0) ? query
                            : query + "&";
                    Map.Entry elem = (Map.Entry) it.next();
                    query += encode((String) elem.getKey());
                    query += "=";
                    query += encode((String) elem.getValue());
                    index++;
                }
                if (!query.equals("")) {
                    url += ("?" + query);
                }
            }
        }
        // Because the future is both listeners, a success or an error completes it, and the wait
        // in executeRequest ends either way.
        BodyRequest request = new BodyRequest(
                method, url, future, future);
        request.setShouldCache(false);
        // POST: mode 2 sends JSON, mode 1 plain text, otherwise form parameters
        if (method == Request.Method.POST) {
            // Null params send no body in any mode. Methods other than GET and POST ignore params
            // entirely.
            if (params != null) {
                if (mode == 2) {
                    // Each entry becomes a JSON string member, so {a=1} is sent as {"a":"1"}.
                    request.setBody(new JSONObject(
                            params).toString());
                    request.setMode(2);
                } else if (mode == 1) {
                    // Only the "String" entry is sent. Without it the body is the empty string.
                    String temp = "";
                    if (params.containsKey("String")) {
                        temp = (String) params
                                .get("String");
                    }
                    request.setBody(temp.toString());
                    request.setMode(1);
                } else {
                    request.setParams(params);
                }
            }
        }
        // Headers passed here replace the defaults entirely; see BodyRequest.getHeaders().
        if (headers != null) {
            request.setHeaders(headers);
        }
        // The first timeout is 20 s, with up to 5 retries. Volley adds the current timeout times
        // the 1.0 multiplier on each retry, so the timeouts run 20, 40, 80, 160, 320 and 640 s.
        request.setRetryPolicy(
                new DefaultRetryPolicy(20000, 5,
                        1.0F));
        future.setRequest(request);
        request.setFuture(future);
        ResponseData postResult = executeRequest(request);
        // After the wait, the requested URL is compared case-insensitively with request.getUrl().
        // Any difference is passed to the redirect listener on the caller's thread.
        if (!url.equalsIgnoreCase(request.getUrl())) {
            if (redirectListener != null) {
                redirectListener.onRedirect(request.getUrl());
            }
        }
        return postResult;
    }

    /**
     * Mode 0: a GET puts params in the query string and a POST sends them as form fields.
     */
    public ResponseData request(String url, Map params, Map headers, int method, RedirectListener redirectListener) {
        return performRequest(url, params, headers, method, 0, redirectListener);
    }

    /**
     * A null result gives 8192, an InterruptedException gives 2048 and an ExecutionException gives
     * 3072. A response with no exception goes through the status checks below.
     */
    public RequestStatus buildStatus(ResponseData postResult, boolean needData, boolean checkRedirectStatus) {
        RequestStatus rs = new RequestStatus(this);
        if (postResult == null) {
            rs.code = 8192;
            rs.message = "HTTP request Failed by Unknown reason!";
        } else {
            if (postResult.exception != null) {
                if (postResult.exception instanceof InterruptedException) {
                    rs.code = 2048;
                } else if (postResult.exception instanceof ExecutionException) {
                    rs.code = 3072;
                }
                rs.message = "HTTP request Failed because accured exceptions: " + postResult.exception.getMessage();
            } else {
                // 301, 302 and 307 count as success only when checkRedirectStatus is set. Any
                // other status except 200 takes the error branch.
                if (postResult.statusCode == 200 || (
                        checkRedirectStatus && (postResult.statusCode == 301 || postResult.statusCode == 302 || postResult.statusCode == 307)
                )) {
                    String content = (String) postResult.data;
                    // needData requires a body. A 200 with null data gives 4096 instead of 0.
                    if (needData && content == null) {
                        rs.code = 4096;
                        rs.message = "HTTP Request OK, but content data in response is null";
                    } else {
                        rs.code = 0;
                        rs.message = "HTTP Success";
                    }

                } else {
                    // The status is ORed with 0x400 (1024). A 404 gives 1428 and a 500 gives 1524.
                    rs.code = 0x400 | postResult.statusCode;
                    rs.message = "HTTP request Failed! Status code is " + postResult.statusCode;
                }
            }
        }
        return rs;
    }

    /***
     * 构建HTTP请求头
     */
    public Map buildHeaders(String action, String contentType, String contentEncoding) {
        Map headers = new HashMap();
        String model = Build.MODEL;
        String version = Build.VERSION.RELEASE;
        // The value is Android/1.0.0/ followed by the device model and the OS release, separated
        // by a slash.
        String clientAgent = "Android" + "/" + "1.0.0" + "/" + model + "/" + version;
        headers.put("Client-Agent", clientAgent);
        headers.put("APIVersion", "1.0.0");
        headers.put("Action", action);
        // A null or empty content type or encoding leaves that header out.
        if (contentType != null && !"".equalsIgnoreCase(contentType)) {
            headers.put("Content-Type", contentType);
        }
        if (contentEncoding != null && !"".equalsIgnoreCase(contentEncoding)) {
            headers.put("Content-Encoding", contentEncoding);
        }
        return headers;
    }

}
