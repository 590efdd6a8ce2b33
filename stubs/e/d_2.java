// Stand-in for the app's renamed OkHttp CacheControl; hands on to okhttp3.CacheControl.
package e;

import java.util.concurrent.TimeUnit;

public final class d_2 {
	final okhttp3.CacheControl cacheControl;

	d_2(okhttp3.CacheControl cacheControl) {
		this.cacheControl = cacheControl;
	}

	/** CacheControl.Builder */
	public static final class a_2 {
		private final okhttp3.CacheControl.Builder builder = new okhttp3.CacheControl.Builder();

		/** noCache */
		public a_2 b() {
			builder.noCache();
			return this;
		}

		/** maxStale */
		public a_2 a(int maxStale, TimeUnit unit) {
			builder.maxStale(maxStale, unit);
			return this;
		}

		public d_2 a() {
			return new d_2(builder.build());
		}
	}
}
