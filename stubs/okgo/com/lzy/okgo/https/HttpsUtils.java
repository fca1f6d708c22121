// Stand-in for OkGo's HttpsUtils (com.lzy.okgo), which no registry serves: TLS that trusts exactly the
// certificate(s) read from a stream.
package com.lzy.okgo.https;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsUtils {

	public static class SSLParams {
		public SSLSocketFactory sSLSocketFactory;
		public X509TrustManager trustManager;
	}

	/**
	 * Takes one stream, while OkGo's version takes any number of certificate streams as varargs.
	 * The one stream may still hold several certificates, and each is stored as its own trusted
	 * entry.
	 */
	public static SSLParams getSslSocketFactory(InputStream certificate) {
		try {
			KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
			trusted.load(null, null);
			int n = 0;
			for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(certificate)) {
				trusted.setCertificateEntry("cert" + n++, cert);
			}
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trusted);
			SSLParams params = new SSLParams();
			params.trustManager = (X509TrustManager) tmf.getTrustManagers()[0];
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new X509TrustManager[]{params.trustManager}, null);
			params.sSLSocketFactory = context.getSocketFactory();
			return params;
		} catch (GeneralSecurityException | IOException e) {
			throw new IllegalArgumentException("unusable certificate", e);
		} finally {
			try {
				certificate.close();
			} catch (IOException ignored) {
			}
		}
	}
}
