/* Stand-in (stubs/): a small working replacement of an obfuscated Volley build; hands on to com.mcxiaoke.volley 1.0.19. */
package com.a.a;

import com.android.volley.NetworkResponse;

import java.util.Map;

/** NetworkResponse: a status, b data, c headers. */
public class m {
    public final int a;
    public final byte[] b;
    public final Map c;
    final NetworkResponse response;

    public m(NetworkResponse response) {
        this.response = response;
        this.a = response.statusCode;
        this.b = response.data;
        this.c = response.headers;
    }
}
