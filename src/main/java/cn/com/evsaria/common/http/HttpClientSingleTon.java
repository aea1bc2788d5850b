package cn.com.evsaria.common.http;

/**
 * HttpClientContext under its older name: HttpClientSingleTon.getInstance() is the same single
 * HttpClientContext with the same client.
 */
public class HttpClientSingleTon extends HttpClientContext {
	private HttpClientSingleTon() {
	}
}
