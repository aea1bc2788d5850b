/* Stand-in (stubs/): a small working replacement of an obfuscated Volley build; hands on to com.mcxiaoke.volley 1.0.19. */
package com.a.a;

import com.android.volley.DefaultRetryPolicy;

/** DefaultRetryPolicy. */
public class f extends DefaultRetryPolicy {
    public f(int timeoutMs, int maxRetries, float backoff) {
        super(timeoutMs, maxRetries, backoff);
    }
}
