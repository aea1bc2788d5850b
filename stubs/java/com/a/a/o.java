/* Stand-in (stubs/): a small working replacement of an obfuscated Volley build; hands on to com.mcxiaoke.volley 1.0.19. */
package com.a.a;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Collections;
import java.util.Map;

/** Request: method 0 GET, 1 POST. */
public abstract class o extends Request<Object> {
    private boolean flag;

    public o(int method, String url, final t err) {
        super(method, url, err == null ? null : new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                err.a(error);
            }
        });
    }

    /** parseNetworkResponse */
    protected abstract s a(m response);

    /** deliverResponse */
    protected abstract void a(Object response);

    public Map i() {
        return Collections.emptyMap();
    }

    public String l() {
        return p();
    }

    public byte[] m() {
        return q();
    }

    protected Map n() {
        return null;
    }

    public String p() {
        return super.getBodyContentType();
    }

    public byte[] q() {
        try {
            return superBody();
        } catch (AuthFailureError e) {
            return null;
        }
    }

    private byte[] superBody() throws AuthFailureError {
        return super.getBody();
    }

    public void a(boolean shouldCache) {
        setShouldCache(shouldCache);
    }

    public void b(boolean flag) {
        this.flag = flag;
    }

    public void a(f retryPolicy) {
        setRetryPolicy(retryPolicy);
    }

    /** The URL after redirects. */
    public String c() {
        return getUrl();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return i();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return n();
    }

    @Override
    public String getBodyContentType() {
        return p();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return q();
    }

    @Override
    public String getPostBodyContentType() {
        return l();
    }

    @Override
    public byte[] getPostBody() throws AuthFailureError {
        return m();
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        return a(new m(response)).response;
    }

    @Override
    protected void deliverResponse(Object response) {
        a(response);
    }
}
