/*
 * Gates debug logging behind one process-wide switch that any thread may flip.
 */
package com.fenrelia.framework.common.base;

import android.util.Log;

/**
 * Debug logging of the SDK. Off until setDebug(true) is called.
 */
public class LogUtil {

	/**
	 * volatile, so a change made on one thread is seen by logging calls on other threads.
	 */
	private static volatile boolean debug;

	/**
	 * Logs at DEBUG level while debug is on; does nothing otherwise.
	 */
	public static void d(String tag, String msg) {
		if (debug) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	/**
	 * Whether debug output (such as User.toString's full form) is on.
	 */
	public static boolean isDebug() {
		return debug;
	}

	public static void setDebug(boolean on) {
		debug = on;
	}
}
