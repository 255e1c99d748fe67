/*
 * Forwards tagged messages to android.util.Log at four levels, all behind one switch.
 */
package com.evnerix.common_util.tlog;

/**
 * Tagged logging with one switch, in the shape of android.util.Log. A null message is logged as "null".
 */
public final class TLog {
	/**
	 * A compile-time constant: while it is false, every method does nothing.
	 */
	private static final boolean LOG_FLAG = true;

	private TLog() {
	}

	public static void d(String tag, String msg) {
		// The tag also passes through String.valueOf, so a null tag appears as "null".
		if (LOG_FLAG) android.util.Log.d(String.valueOf(tag), String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (LOG_FLAG) android.util.Log.i(String.valueOf(tag), String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (LOG_FLAG) android.util.Log.w(String.valueOf(tag), String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (LOG_FLAG) android.util.Log.e(String.valueOf(tag), String.valueOf(msg));
	}
}
