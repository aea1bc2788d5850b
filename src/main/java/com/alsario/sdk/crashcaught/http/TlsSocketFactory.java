/*
 * Adapts Apache's SSLSocketFactory so both socket-creation paths use its own TLS SSLContext,
 * initialised with a PlatformTrustManager, instead of a context built from the truststore given to
 * the superclass.
 */
package com.alsario.sdk.crashcaught.http;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {
	 
/**
 * The field initialiser runs before the constructor body, so the context exists by the time it is
 * initialised there.
 */
SSLContext sslContext = SSLContext.getInstance("TLS");
 
	public TlsSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		super(truststore);
 
	 	TrustManager tm = new PlatformTrustManager(this);
	 	// No key managers means no client certificate is offered; a null SecureRandom selects the
	 	// default source.
	 	sslContext.init(null, new TrustManager[] { tm }, null);
	}
 
	@Override
	public Socket createSocket() throws IOException {
	 	return sslContext.getSocketFactory().createSocket();
	}
 
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// Layers TLS over an already connected socket; autoClose decides whether closing the TLS
		// socket also closes it.
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}
}
