/*
 * X509TrustManager that passes client and server chain checks to the platform default trust
 * manager, taken from TrustManagerFactory with the default algorithm and the system keystore. A
 * null or empty chain, or a null or empty authType, makes either check return without throwing.
 * getAcceptedIssuers reports no issuers.
 */
package com.gh.accelerator.core;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustAllManager implements X509TrustManager {

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (chain == null || chain.length == 0 || authType == null || authType.isEmpty()) {
			return;
		}
		systemTrustManager().checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (chain == null || chain.length == 0 || authType == null || authType.isEmpty()) {
			return;
		}
		systemTrustManager().checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}

	// Platform default trust manager that performs the actual certificate validation
	private static X509TrustManager systemTrustManager() throws CertificateException {
		try {
			// A new factory is set up on every check, and the first X509TrustManager it offers is
			// used; setup failures are rethrown wrapped in CertificateException.
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No default X509TrustManager available");
	}
}
