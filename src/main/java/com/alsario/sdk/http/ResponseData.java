/*
 * Holds the outcome of one HTTP request. It carries either the status, the body, the headers and a
 * cache flag, or status 0 with the exception when the request failed before a response came. The
 * four-argument constructor leaves exception null, and no field can change after construction.
 */
package com.alsario.sdk.http;

import java.util.Map;

public class ResponseData {
    public final int statusCode;
    public final Object data;
    public final Map headers;
    public final boolean fromCache;
    public final Exception exception;
    public ResponseData(int statusCode,
            Object data, Map headers,
            boolean fromCache) {
        this(statusCode, data, headers, fromCache, null);
    }
    public ResponseData(int statusCode,
            Object data, Map headers,
            boolean fromCache, Exception ex) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
        this.fromCache = fromCache;
        this.exception = ex;
    }
}
