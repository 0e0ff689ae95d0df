package com.pribetro.android.infrastructure.utils;

import android.util.Log;

/**
 * Log wrapper on {@link Log}: lines below LOG_LEVEL are dropped, and a null message is logged as
 * "null" (most callers pass an exception's message).
 */
public final class CADMLog {

	/** The lowest {@link Log} level that is written. */
	private static final int LOG_LEVEL = Log.VERBOSE;

	private CADMLog() {
	}

	public static boolean canLog(int androidLogLevel) {
		return androidLogLevel >= LOG_LEVEL;
	}

	public static void v(String tag, String msg) {
		if (canLog(Log.VERBOSE)) Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (canLog(Log.DEBUG)) Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (canLog(Log.INFO)) Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (canLog(Log.WARN)) Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (canLog(Log.ERROR)) Log.e(tag, String.valueOf(msg));
	}
}
