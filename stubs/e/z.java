// Stand-in for the app's renamed OkHttp Request; hands on to okhttp3.Request.
package e;

import okhttp3.HttpUrl;

public final class z {
	final okhttp3.Request request;

	z(okhttp3.Request request) {
		this.request = request;
	}

	/** url */
	public HttpUrl g() {
		return request.url();
	}

	/** Request.Builder */
	public static final class a_2 {
		private final okhttp3.Request.Builder builder = new okhttp3.Request.Builder();

		/** url */
		public a_2 b(String url) {
			builder.url(url);
			return this;
		}

		/** cacheControl */
		public a_2 a(d_2 cacheControl) {
			builder.cacheControl(cacheControl.cacheControl);
			return this;
		}

		/** post */
		public a_2 a(q body) {
			builder.post(body.body);
			return this;
		}

		public z a() {
			return new z(builder.build());
		}
	}
}
