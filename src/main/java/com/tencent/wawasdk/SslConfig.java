/*
 * Supplies the platform's default hostname verifier and default SSLContext; getSslContext returns
 * null if the default context cannot be obtained.
 */
package com.tencent.wawasdk;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class SslConfig {

	public static HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

	public static SSLContext getSslContext() {
		try {
			return SSLContext.getDefault();
		} catch (Exception e) {
			return null;
		}
	}
}
