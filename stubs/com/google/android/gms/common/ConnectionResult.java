/*
 * Stand-in for Play services' common.ConnectionResult: why a stand-in GoogleApiClient did not
 * connect (SERVICE_MISSING without the Play services package, SIGN_IN_REQUIRED without a Google
 * account, whose resolution is the account chooser where one can be added).
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SIGN_IN_REQUIRED = 4;

	private final int errorCode;
	private final Intent resolution;

	public ConnectionResult(int errorCode, Intent resolution) {
		this.errorCode = errorCode;
		this.resolution = resolution;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public boolean hasResolution() {
		return resolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (resolution != null) {
			try {
				activity.startActivityForResult(resolution, requestCode);
			} catch (ActivityNotFoundException e) {
				throw new IntentSender.SendIntentException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "ConnectionResult{statusCode=" + errorCode + ", resolution=" + resolution + "}";
	}
}
