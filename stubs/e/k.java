// Stand-in for the app's renamed OkHttp ConnectionSpec; hands on to okhttp3.ConnectionSpec.
package e;

public final class k {
	public static final k f = new k(okhttp3.ConnectionSpec.MODERN_TLS);
	public static final k g = new k(okhttp3.ConnectionSpec.COMPATIBLE_TLS);
	public static final k h_2 = new k(okhttp3.ConnectionSpec.CLEARTEXT);

	final okhttp3.ConnectionSpec spec;

	k(okhttp3.ConnectionSpec spec) {
		this.spec = spec;
	}

	/** ConnectionSpec.Builder */
	public static final class a_2 {
		private final okhttp3.ConnectionSpec.Builder builder;

		public a_2(k spec) {
			builder = new okhttp3.ConnectionSpec.Builder(spec.spec);
		}

		public a_2 a(e0... versions) {
			okhttp3.TlsVersion[] tlsVersions = new okhttp3.TlsVersion[versions.length];
			for (int i = 0; i < versions.length; i++) {
				tlsVersions[i] = versions[i].version;
			}
			builder.tlsVersions(tlsVersions);
			return this;
		}

		public a_2 a(h... suites) {
			okhttp3.CipherSuite[] cipherSuites = new okhttp3.CipherSuite[suites.length];
			for (int i = 0; i < suites.length; i++) {
				cipherSuites[i] = suites[i].suite;
			}
			builder.cipherSuites(cipherSuites);
			return this;
		}

		public k a() {
			return new k(builder.build());
		}
	}
}
