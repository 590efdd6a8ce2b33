// Stand-in for the app's renamed OkHttp ResponseBody; hands on to okhttp3.ResponseBody.
package e;

import java.io.IOException;
import java.io.InputStream;

public final class c0 {
	private final okhttp3.ResponseBody body;

	c0(okhttp3.ResponseBody body) {
		this.body = body;
	}

	/** string */
	public String x() throws IOException {
		return body.string();
	}

	/** byteStream */
	public InputStream a() {
		return body.byteStream();
	}
}
