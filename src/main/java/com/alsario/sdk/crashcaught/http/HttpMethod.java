/*
 * Request methods for HttpHelper.request; only GET and POST send anything.
 */
package com.alsario.sdk.crashcaught.http;

public enum HttpMethod{
	GET,
	POST,
	DELETE,
	PUT
}
