package kr.co.callalin.util;

import android.util.Log;

/**
 * The account SDK's log, written to android.util.Log under the tag "NXLog".
 */
public class NXLog {
	private static final String TAG = "NXLog";

	public static void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
