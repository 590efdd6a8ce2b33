// Stand-in for the app's renamed OkHttp CipherSuite (four TLS 1.2 suites); hands on to okhttp3.CipherSuite.
package e;

public final class h {
	public static final h m = new h(okhttp3.CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256);
	public static final h r = new h(okhttp3.CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256);
	public static final h i = new h(okhttp3.CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384);
	public static final h j = new h(okhttp3.CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384);

	final okhttp3.CipherSuite suite;

	private h(okhttp3.CipherSuite suite) {
		this.suite = suite;
	}
}
