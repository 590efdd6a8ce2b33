// Stand-in for the app's renamed OkHttp Call; hands on to okhttp3.Call.
package e;

import java.io.IOException;

public final class e_2 {
	private final okhttp3.Call call;

	e_2(okhttp3.Call call) {
		this.call = call;
	}

	/** enqueue */
	public void a(final f_2 callback) {
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(okhttp3.Call c, IOException e) {
				callback.a(e_2.this, e);
			}

			@Override
			public void onResponse(okhttp3.Call c, okhttp3.Response response) throws IOException {
				callback.a(e_2.this, new b0(response));
			}
		});
	}

	/** request */
	public z d() {
		return new z(call.request());
	}
}
