// Stand-in for the app's renamed OkHttp FormBody; hands on to okhttp3.FormBody.
package e;

public final class q {
	final okhttp3.FormBody body;

	q(okhttp3.FormBody body) {
		this.body = body;
	}

	/** FormBody.Builder */
	public static final class a_2 {
		private final okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();

		/** add */
		public a_2 a(String name, String value) {
			builder.add(name, value);
			return this;
		}

		public q a() {
			return new q(builder.build());
		}
	}
}
