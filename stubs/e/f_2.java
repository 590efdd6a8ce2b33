// Stand-in for the app's renamed OkHttp Callback (okhttp3.Callback).
package e;

import java.io.IOException;

public interface f_2 {
	/** onFailure */
	void a(e_2 call, IOException e);

	/** onResponse */
	void a(e_2 call, b0 response) throws IOException;
}
