/*
 * Thin static wrappers over android.util.Log for info, error and exception messages, each under a
 * tag the caller passes.
 */
package com.zaldeto.crosspromotion;

import android.util.Log;

public class CpLog {

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void logException(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
