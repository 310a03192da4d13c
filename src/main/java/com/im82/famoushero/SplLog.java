/*
 * Static logging helpers that write each given string as its own Android log entry under one tag,
 * with a run of spaces appended.
 */
package com.im82.famoushero;

import android.util.Log;

public class SplLog {
	private static final String LOG_TAG = "SplLog";
	private static final String CONTENT_PRE = "               ";

	private static final int LogLevelAll = 0;
	private static final int LogLevelDebug = 10;
	private static final int LogLevelInfo = 20;
	private static final int LogLevelWarn = 30;
	private static final int LogLevelError = 40;
	/**
	 * info, warn and error log only when this value is at or below their level; at 0 all three
	 * log, and debug logs regardless.
	 */
	private static int LogLevel = LogLevelAll;

	public static void debug(String... con) {
		for (String content : con) {
			Log.d(LOG_TAG, content + CONTENT_PRE);
		}
	}

	public static void info(String... con) {
		if (LogLevel <= LogLevelInfo) {
			for (String content : con) {
				Log.i(LOG_TAG, content + CONTENT_PRE);
			}
		}
	}

	public static void warn(String... con) {
		if (LogLevel <= LogLevelWarn) {
			for (String content : con) {
				Log.w(LOG_TAG, content + CONTENT_PRE);
			}
		}
	}

	public static void error(String... con) {
		if (LogLevel <= LogLevelError) {
			for (String content : con) {
				Log.e(LOG_TAG, content + CONTENT_PRE);
			}
		}
	}
}
