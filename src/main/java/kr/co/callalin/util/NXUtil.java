package kr.co.callalin.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class NXUtil {
	/**
	 * True when some installed activity answers the intent.
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}
}
