// Stand-in for the app's renamed OkHttpClient; hands on to okhttp3.OkHttpClient.
package e;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public final class w {
	private final okhttp3.OkHttpClient client;

	w(okhttp3.OkHttpClient client) {
		this.client = client;
	}

	/** newCall */
	public e_2 a(z request) {
		return new e_2(client.newCall(request.request));
	}

	/** OkHttpClient.Builder */
	public static final class b_2 {
		private final okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();

		public b_2 a(List<k> specs) {
			List<okhttp3.ConnectionSpec> connectionSpecs = new ArrayList<okhttp3.ConnectionSpec>();
			for (k spec : specs) {
				connectionSpecs.add(spec.spec);
			}
			builder.connectionSpecs(connectionSpecs);
			return this;
		}

		public b_2 a(SSLSocketFactory socketFactory, X509TrustManager trustManager) {
			builder.sslSocketFactory(socketFactory, trustManager);
			return this;
		}

		public w a() {
			return new w(builder.build());
		}
	}
}
