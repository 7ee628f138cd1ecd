/*
 * Stand-in for the Facebook SDK 3's widget.FacebookDialog: the share dialog, presented by the
 * Facebook app (package FACEBOOK_APP). It can be presented when that app takes text shares
 * (ACTION_SEND); present() starts that share for result (REQUEST_CODE) with the link as the text,
 * the name as the subject and the description, and the PendingCall it returns is what a
 * UiLifecycleHelper matches the result against.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class FacebookDialog {
	public static final String FACEBOOK_APP = "com.facebook.katana";
	public static final int REQUEST_CODE = 64207;

	private final Activity activity;
	private final Intent intent;

	public enum ShareDialogFeature {
		SHARE_DIALOG
	}

	public interface Callback {
		void onComplete(PendingCall pendingCall, Bundle data);

		void onError(PendingCall pendingCall, Exception error, Bundle data);
	}

	public static class PendingCall {
		private final UUID callId;
		private final int requestCode;

		public PendingCall(UUID callId, int requestCode) {
			this.callId = callId;
			this.requestCode = requestCode;
		}

		public UUID getCallId() {
			return callId;
		}

		public int getRequestCode() {
			return requestCode;
		}
	}

	public static class ShareDialogBuilder {
		private final Activity activity;
		private final Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(FACEBOOK_APP);

		public ShareDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		public ShareDialogBuilder setLink(String link) {
			intent.putExtra(Intent.EXTRA_TEXT, link);
			return this;
		}

		public ShareDialogBuilder setName(String name) {
			intent.putExtra(Intent.EXTRA_SUBJECT, name);
			return this;
		}

		public ShareDialogBuilder setDescription(String description) {
			intent.putExtra("description", description);
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog(activity, intent);
		}
	}

	private FacebookDialog(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(FACEBOOK_APP);
		return !context.getPackageManager().queryIntentActivities(share, 0).isEmpty();
	}

	public PendingCall present() {
		activity.startActivityForResult(intent, REQUEST_CODE);
		return new PendingCall(UUID.randomUUID(), REQUEST_CODE);
	}
}
