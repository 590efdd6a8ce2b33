// Stand-in for the app's renamed Gson TypeToken: subclassed as new a_2<T>() {} to capture T.
package b.c.d.x;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class a_2<T> {
	protected a_2() {
	}

	/** getType */
	public Type b() {
		return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}
}
