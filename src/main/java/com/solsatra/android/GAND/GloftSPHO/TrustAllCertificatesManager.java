/*
 * Client and server certificate chains pass only when the platform's default X509 trust manager
 * accepts them. That manager is looked up again on every call, which builds a new
 * TrustManagerFactory each time.
 */
package com.solsatra.android.GAND.GloftSPHO;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllCertificatesManager implements X509TrustManager {
	
	// Certificate checks are handed to the platform's default trust manager
	private static X509TrustManager defaultTrustManager() throws CertificateException {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory load the platform's default trust store.
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager)
					return (X509TrustManager) manager;
			}
		} catch (GeneralSecurityException e) {
			// Setup failures surface as CertificateException, so a check that cannot obtain the
			// default manager rejects the chain instead of passing it.
			throw new CertificateException(e);
		}
		throw new CertificateException("No default X509TrustManager");
	}
	
	@Override
	public final void checkClientTrusted(final X509Certificate[] array, final String s) throws CertificateException {
		defaultTrustManager().checkClientTrusted(array, s);
	}
	
	@Override
	public final void checkServerTrusted(final X509Certificate[] array, final String s) throws CertificateException {
		defaultTrustManager().checkServerTrusted(array, s);
	}
	
	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		try {
			return defaultTrustManager().getAcceptedIssuers();
		} catch (CertificateException e) {
			// A lookup failure reports no accepted issuers instead of throwing.
			return new X509Certificate[0];
		}
	}
}
