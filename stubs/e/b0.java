// Stand-in for the app's renamed OkHttp Response; hands on to okhttp3.Response.
package e;

public final class b0 implements java.io.Closeable {
	private final okhttp3.Response response;

	b0(okhttp3.Response response) {
		this.response = response;
	}

	/** isSuccessful */
	public boolean z() {
		return response.isSuccessful();
	}

	/** body */
	public c0 a() {
		return new c0(response.body());
	}

	/** cacheResponse */
	public b0 v() {
		okhttp3.Response cached = response.cacheResponse();
		return cached == null ? null : new b0(cached);
	}

	public void close() {
		response.close();
	}

	@Override
	public String toString() {
		return response.toString();
	}
}
