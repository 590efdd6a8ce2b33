// Stand-in for the app's renamed Gson; hands on to com.google.gson.Gson.
package b.c.d;

import java.lang.reflect.Type;

public final class e_2 {
	private final com.google.gson.Gson gson = new com.google.gson.Gson();

	/** fromJson */
	public <T> T a(String json, Type type) {
		return gson.fromJson(json, type);
	}

	/** fromJson */
	public <T> T a(String json, Class<T> type) {
		return gson.fromJson(json, type);
	}
}
