package com.solsatra.android.GAND.GloftSPHO;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * The result is always exactly what the platform default verifier returns for the same host and
 * session.
 */
final class AllowAllHostnameVerifier implements HostnameVerifier {
	// Captured before this verifier can be installed as the default, so it never calls itself
	private static final HostnameVerifier DEFAULT_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();
	
	@Override
	public final boolean verify(final String s, final SSLSession sslSession) {
		return DEFAULT_VERIFIER.verify(s, sslSession);
	}
}
