package com.callalin.red;

import android.util.Log;

/**
 * Forwards to android.util.Log while logging is on; the engine switches it with SetIsDebugMode.
 */
public class DebugLog {
	private static boolean s_logging = true;

	public static void setDebugLogging(boolean logging) {
		s_logging = logging;
	}

	public static void d(String tag, String msg) {
		if (s_logging) Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (s_logging) Log.e(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (s_logging) Log.w(tag, msg);
	}

	public static void v(String tag, String msg) {
		if (s_logging) Log.v(tag, msg);
	}
}
