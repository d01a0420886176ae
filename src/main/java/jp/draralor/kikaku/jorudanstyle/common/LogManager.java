/*
 * Logging helpers that tag each message with the calling class and prefix it with the calling
 * method, both read from a fresh stack trace. d and v output nothing while debug is false; i, w
 * and e always write to Log.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import android.util.Log;

/**
 * LogUtil
 */

public class LogManager {
	private static final boolean debug = false;

	/**
	 * Index 2 skips getClassName or getMethodName and the d/i/w/e/v method, which reaches their
	 * caller; calling the helpers through any other path shifts what is reported.
	 */
	private static final int TRACE_CALLER_COUNT = 2;

	public static void d(String message) {
		if (debug) {
			Log.d(getClassName(), getMethodName() + " : " + message);
		}
	}

	public static void i(String message) {
		Log.i(getClassName(), getMethodName() + " : " + message);
	}

	public static void w(String message) {
		Log.w(getClassName(), getMethodName() + " : " + message);
	}

	public static void e(String message) {
		Log.e(getClassName(), getMethodName() + " : " + message);
	}

	public static void v(String message) {
		if (debug) {
			Log.v(getClassName(), getMethodName() + " : " + message);
		}
	}

	private static String getClassName() {
		String result = "";
		final StackTraceElement ste;
		try {
			ste = new Throwable().getStackTrace()[TRACE_CALLER_COUNT];
			result = ste.getClassName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static String getMethodName() {
		String result = "";
		final StackTraceElement ste;
		try {
			ste = new Throwable().getStackTrace()[TRACE_CALLER_COUNT];
			result = ste.getMethodName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
