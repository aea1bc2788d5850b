/* Stand-in (stubs/): a small working replacement of an obfuscated Volley build; hands on to com.mcxiaoke.volley 1.0.19. */
package com.a.a;

import com.android.volley.VolleyLog;

/** VolleyLog. */
public class aa {
    public static void d(String format, Object... args) {
        VolleyLog.d(format, args);
    }
}
