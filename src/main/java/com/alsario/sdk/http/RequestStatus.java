/*
 * Result of HttpClient2.buildStatus: code 0 on success, else an error code.
 */
package com.alsario.sdk.http;

public class RequestStatus {
	final HttpClient2 client;
	public int code;
	public String message;

	public RequestStatus(HttpClient2 c) {
		client = c;
	}
}
