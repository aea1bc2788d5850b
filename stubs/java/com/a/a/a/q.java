/* Stand-in (stubs/): a small working replacement of an obfuscated Volley build; hands on to com.mcxiaoke.volley 1.0.19. */
package com.a.a.a;

import com.a.a.o;
import com.a.a.t;
import com.a.a.u;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import java.util.concurrent.ExecutionException;

/** RequestFuture: get() blocks until the response; a Volley error becomes an ExecutionException. */
public class q implements u, t {
    private final RequestFuture<Object> future = RequestFuture.newFuture();

    public q() {
    }

    /** setRequest */
    public void a(o request) {
        future.setRequest(request);
    }

    @Override
    public void a(Object response) {
        future.onResponse(response);
    }

    @Override
    public void a(VolleyError error) {
        future.onErrorResponse(error);
    }

    public Object get() throws InterruptedException, ExecutionException {
        return future.get();
    }
}
