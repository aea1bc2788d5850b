/*
 * Builds an Apache HttpClient whose thread-safe connection manager serves http on port 80 with
 * plain sockets and https on port 443 through TlsSocketFactory, which is given an empty key store
 * of the default type; if any step throws, the stack trace is printed and a default client is
 * returned instead.
 */
package com.alsario.sdk.crashcaught.http;

import java.security.KeyStore;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * HTTPS client: https on 443 through TlsSocketFactory (platform trust), plain http on 80.
 */
public class HttpsClientFactory {

	public static HttpClient createClient() {
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with a null stream and password creates the store empty instead of reading
			// one.
			trustStore.load(null, null);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", new TlsSocketFactory(trustStore), 443));
			HttpParams params = new BasicHttpParams();
			return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
		} catch (Exception e) {
			e.printStackTrace();
			return new DefaultHttpClient();
		}
	}
}
