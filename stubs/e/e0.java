// Stand-in for the app's renamed OkHttp TlsVersion; hands on to okhttp3.TlsVersion.
package e;

public enum e0 {
	TLS_1_2(okhttp3.TlsVersion.TLS_1_2),
	TLS_1_1(okhttp3.TlsVersion.TLS_1_1),
	TLS_1_0(okhttp3.TlsVersion.TLS_1_0);

	final okhttp3.TlsVersion version;

	e0(okhttp3.TlsVersion version) {
		this.version = version;
	}
}
