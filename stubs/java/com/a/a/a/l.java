/* Stand-in (stubs/): a small working replacement of an obfuscated Volley build; hands on to com.mcxiaoke.volley 1.0.19. */
package com.a.a.a;

import com.a.a.m;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/** HttpHeaderParser. */
public class l {
    /** parseCharset: ISO-8859-1 when the headers name none. */
    public static String a(Map headers) {
        return HttpHeaderParser.parseCharset(headers);
    }

    /** parseCacheHeaders */
    public static Cache.Entry a(m response) {
        return HttpHeaderParser.parseCacheHeaders(new NetworkResponse(response.a, response.b, response.c, false));
    }
}
