/* Stand-in (stubs/): a small working replacement of an obfuscated Volley build; hands on to com.mcxiaoke.volley 1.0.19. */
package com.a.a;

import com.android.volley.Cache;
import com.android.volley.Response;

/** Response. */
public class s {
    final Response<Object> response;

    private s(Response<Object> response) {
        this.response = response;
    }

    /** success */
    public static s a(Object result, Cache.Entry entry) {
        return new s(Response.success(result, entry));
    }
}
