/*
 * Receives the final URL when a request ended at a different address.
 */
package com.alsario.sdk.http;

/***
 * 重定向接口
 */
public interface RedirectListener {
    void onRedirect(String url);
}
