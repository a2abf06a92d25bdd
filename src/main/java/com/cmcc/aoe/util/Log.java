package com.cmcc.aoe.util;

/**
 * The push client's log: android.util.Log under the same levels, and showTestInfo for the trace
 * of the registration and message steps.
 */
public final class Log {
	/**
	 * Logs at info level, the same as i.
	 */
	public static void showTestInfo(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
