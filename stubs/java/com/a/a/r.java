/* Stand-in (stubs/): a small working replacement of an obfuscated Volley build; hands on to com.mcxiaoke.volley 1.0.19. */
package com.a.a;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.ResponseDelivery;

/** RequestQueue. */
public class r extends RequestQueue {
    public r(Cache cache, Network network, int threads, ResponseDelivery delivery) {
        super(cache, network, threads, delivery);
    }

    /** add */
    public void a(o request) {
        add(request);
    }
}
