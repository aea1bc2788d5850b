/*
 * Wraps the X509 trust manager of the platform's default TrustManagerFactory so TlsSocketFactory
 * can install it in its own SSLContext. Each of the three checks is passed straight to that
 * manager.
 */
package com.alsario.sdk.crashcaught.http;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class PlatformTrustManager implements X509TrustManager {

	PlatformTrustManager(TlsSocketFactory socketFactory) throws NoSuchAlgorithmException, KeyStoreException {

		owner = socketFactory;

		// certificate checks are delegated to the platform's default trust store
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory load the platform's default trust store.
		factory.init((KeyStore) null);
		X509TrustManager found = null;
		// The first X509TrustManager found is used; if none exists the constructor throws
		// KeyStoreException, so no instance is built with a null delegate.
		for (TrustManager manager : factory.getTrustManagers()) {
			if (manager instanceof X509TrustManager) {
				found = (X509TrustManager) manager;
				break;
			}
		}
		if (found == null) {
			throw new KeyStoreException("No X509TrustManager available");
		}
		platformManager = found;

	}

	final TlsSocketFactory owner;

	private final X509TrustManager platformManager;

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		// Any CertificateException from the platform manager reaches the TLS handshake unchanged.
		platformManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		platformManager.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return platformManager.getAcceptedIssuers();
	}

}
