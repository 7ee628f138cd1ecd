/*
 * Stand-in for IGAWorks' IgawCommon: takes the analytics session's starts and ends, says so in the
 * log, and keeps whether a session is open (isSessionStarted).
 */
package com.igaworks;

import android.app.Activity;
import android.util.Log;

public class IgawCommon {
	public static final String TAG = "IGAWorks";
	private static volatile boolean sessionStarted;

	public static void startSession(Activity activity) {
		sessionStarted = true;
		Log.i(TAG, "startSession " + activity.getClass().getSimpleName());
	}

	public static void endSession() {
		sessionStarted = false;
		Log.i(TAG, "endSession");
	}

	public static boolean isSessionStarted() {
		return sessionStarted;
	}
}
