package com.alsario.sdk.http;

import com.a.a.a.l;
import com.a.a.a.q;
import com.a.a.aa;
import com.a.a.m;
import com.a.a.o;
import com.a.a.s;
import com.a.a.t;
import com.a.a.u;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/***
 * 封装HTTP请求
 */
public class BodyRequest extends
        o {
    /**
     * These are the content types for mode 2 (JSON) and mode 1 (text). Any other mode falls back
     * to super.p().
     */
    private static final String JSON_CONTENT_TYPE = String.format(
            "application/json; charset=%s", "utf-8");
    private static final String TEXT_CONTENT_TYPE = String.format(
            "text/plain; charset=%s", "utf-8");
    private Map params = null;
    private Map headers = null;
    private q future = null;
    /**
     * 0 sends form params, 1 plain text and 2 JSON. HttpClient2 sets it only for a POST with
     * non-null params.
     */
    private int mode = 0;
    private String body = null;

    private final u listener;

    public q getFuture() {
        return future;
    }

    public BodyRequest(int method, String url,
            u listener, t errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected s a(
            m response) {
        // The body is decoded with the charset name from l.a(response.c). If that charset is
        // unsupported, the platform default charset is used instead.
        String data = null;
        try {
            data = new String(response.b,
                    l.a(response.c));
        } catch (UnsupportedEncodingException e) {
            data = new String(response.b);
        }
        // fromCache is always false for results built here.
        return s.a(new ResponseData(
                response.a, data, response.c, false),
                l.a(response));
    }

    public void setFuture(q future) {
        this.future = future;
    }

    protected void deliverResult(ResponseData response) {
        listener.a(response);
    }

    @Override
    protected void a(Object response) { 
        // a(m) above wraps a ResponseData, so the cast holds for results produced there.
        ResponseData result = (ResponseData) response;
        this.deliverResult(result);
    }

    public void setParams(Map params) {
        this.params = params;
    }
    public void setMode(int mode) {
        this.mode = mode;
    }
    public void setHeaders(Map headers) {
        this.headers = headers;
    }

    public void setBody(String jsonBody) {
        this.body = jsonBody;
    }
    @Override
    public Map
            i()
   {
        // Headers given through setHeaders replace the superclass headers entirely. They are not
        // merged.
        return (this.headers != null) ? this.headers
                : super.i();
    }
    @Override
    public String l() {
        // l() and m() delegate to p() and q(), so the overridden content type and body apply
        // through either accessor.
        return this.p();
    }
    @Override
    public byte[] m() {
        return this.q();
    }
    @Override
    protected Map n() {
        return (this.params != null) ? this.params : super
                .n();
    }
    @Override
    public String p() {
        return (mode == 2) ? JSON_CONTENT_TYPE
                : ((mode == 1) ? TEXT_CONTENT_TYPE : super
                        .p());
    }
    @Override
    public byte[] q() {
        // Modes 1 and 2 send the raw body as UTF-8. A null body yields null bytes.
        if (mode == 2 || mode == 1) {
            try {
                return body == null ? null : body.getBytes("utf-8");
            } catch (UnsupportedEncodingException uee) {
                // Java always supports UTF-8, so this branch only logs and returns null.
                aa
                        .d("Unsupported Encoding while trying to get the bytes of %s using %s",
                                body, "utf-8");
                return null;
            }
        } else {
            return super.q();
        }
    }
}
