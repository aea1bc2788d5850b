/*
 * A Volley request whose body and headers are set after it is built. Mode 2 sends a UTF-8 JSON
 * string, mode 1 sends UTF-8 plain text, and any other mode sends Volley's form-encoded
 * parameters. Every parsed response becomes a ResponseData with the status code, the decoded body
 * text and the headers, and it goes to the listener given to the constructor. HttpClient2 sets the
 * mode, body, params, headers and a RequestFuture before it queues the request.
 */
package com.alsario.sdk.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/***
 * 封装HTTP请求
 */
public class BodyRequest extends
        Request<ResponseData> {
    /**
     * These are the content types for mode 2 (JSON) and mode 1 (text). Any other mode falls back
     * to super.getBodyContentType().
     */
    private static final String JSON_CONTENT_TYPE = String.format(
            "application/json; charset=%s", "utf-8");
    private static final String TEXT_CONTENT_TYPE = String.format(
            "text/plain; charset=%s", "utf-8");
    /**
     * Form parameters, read only when the mode is neither 1 nor 2. Null falls back to Volley's own
     * parameters.
     */
    private Map<String, String> params = null;
    private Map<String, String> headers = null;
    /**
     * Only stored here, so that HttpClient2.executeRequest can block on it after queueing.
     */
    private RequestFuture<ResponseData> future = null;
    /**
     * 0 by default, which selects form parameters.
     */
    private int mode = 0;
    /**
     * Sent only in modes 1 and 2. A null body yields no body bytes.
     */
    private String body = null;

    private final Response.Listener<ResponseData> listener;

    public RequestFuture<ResponseData> getFuture() {
        return future;
    }

    public BodyRequest(int method, String url,
            Response.Listener<ResponseData> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<ResponseData> parseNetworkResponse(
            NetworkResponse response) {
        // The body is decoded with the charset the headers name (ISO-8859-1 when none). If that
        // charset is unsupported, the platform default charset is used instead.
        String data = null;
        try {
            data = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            data = new String(response.data);
        }
        // fromCache is always false here, and the cache entry is still built from the response
        // headers.
        return Response.success(new ResponseData(
                response.statusCode, data, response.headers, false),
                HttpHeaderParser.parseCacheHeaders(response));
    }

    public void setFuture(RequestFuture<ResponseData> future) {
        this.future = future;
    }

    /**
     * Volley calls this on the delivery thread. In HttpClient2 the listener is the RequestFuture,
     * so this call releases the waiting get().
     */
    protected void deliverResult(ResponseData response) {
        listener.onResponse(response);
    }

    @Override
    protected void deliverResponse(ResponseData response) {
        this.deliverResult(response);
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
    public void setMode(int mode) {
        this.mode = mode;
    }
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setBody(String jsonBody) {
        this.body = jsonBody;
    }
    @Override
    public Map<String, String>
            getHeaders() throws AuthFailureError
   {
        // Returning the map as given means any default header it leaves out is not sent.
        return (this.headers != null) ? this.headers
                : super.getHeaders();
    }
    @Override
    public String getPostBodyContentType() {
        // The post-body accessors delegate to getBodyContentType() and getBody(), so the
        // overridden content type and body apply through either accessor.
        return this.getBodyContentType();
    }
    @Override
    public byte[] getPostBody() throws AuthFailureError {
        return this.getBody();
    }
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return (this.params != null) ? this.params : super
                .getParams();
    }
    @Override
    public String getBodyContentType() {
        // For example, mode 2 gives "application/json; charset=utf-8", while mode 0 keeps Volley's
        // form content type.
        return (mode == 2) ? JSON_CONTENT_TYPE
                : ((mode == 1) ? TEXT_CONTENT_TYPE : super
                        .getBodyContentType());
    }
    @Override
    public byte[] getBody() throws AuthFailureError {
        // The text is encoded as UTF-8 bytes. In mode 1 or 2, a null body or a failed encoding
        // returns null instead of throwing.
        if (mode == 2 || mode == 1) {
            try {
                return body == null ? null : body.getBytes("utf-8");
            } catch (UnsupportedEncodingException uee) {
                VolleyLog
                        .d("Unsupported Encoding while trying to get the bytes of %s using %s",
                                body, "utf-8");
                return null;
            }
        } else {
            return super.getBody();
        }
    }
}
