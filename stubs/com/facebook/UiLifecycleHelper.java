/*
 * Stand-in for the Facebook SDK 3's UiLifecycleHelper: follows an activity that presents Facebook
 * dialogs. It keeps the pending dialog call (across onSaveInstanceState/onCreate too) and hands
 * the matching activity result to the dialog callback: RESULT_OK completes, anything else is an
 * error (FacebookOperationCanceledException). onResume, onPause and onDestroy have nothing to
 * follow here: this stand-in keeps no receivers or session callbacks.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

import java.util.UUID;

public class UiLifecycleHelper {
	private static final String PENDING_CALL_KEY = "com.facebook.UiLifecycleHelper.pendingCall";

	private FacebookDialog.PendingCall pendingCall;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
	}

	public void onCreate(Bundle savedInstanceState) {
		String saved = savedInstanceState == null ? null : savedInstanceState.getString(PENDING_CALL_KEY);
		if (saved != null) {
			pendingCall = new FacebookDialog.PendingCall(UUID.fromString(saved), FacebookDialog.REQUEST_CODE);
		}
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
		if (pendingCall != null) {
			outState.putString(PENDING_CALL_KEY, pendingCall.getCallId().toString());
		}
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
		this.pendingCall = pendingCall;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback) {
		FacebookDialog.PendingCall call = pendingCall;
		if (call == null || requestCode != call.getRequestCode()) {
			return;
		}
		pendingCall = null;
		Bundle extras = data == null || data.getExtras() == null ? new Bundle() : data.getExtras();
		if (callback == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			callback.onComplete(call, extras);
		} else {
			callback.onError(call, new FacebookOperationCanceledException("The share was canceled"), extras);
		}
	}
}
