/*
 * Stand-in for Play services' gcm.GoogleCloudMessaging. register gives the app a registration id
 * for its sender ids, the same one while they stay the same (kept in the app's preferences); it fails
 * with IOException as GCM does: "MAIN_THREAD" on the main thread, "SERVICE_NOT_AVAILABLE"
 * without Play services, "INVALID_SENDER" without a sender id. getMessageType reads a received
 * message intent (com.google.android.c2dm.intent.RECEIVE) as GCM does: its "message_type" extra,
 * absent meaning MESSAGE_TYPE_MESSAGE; null for any other intent.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0 || TextUtils.isEmpty(senderIds[0])) {
			throw new IOException("INVALID_SENDER");
		}
		SharedPreferences prefs = checkService();
		String senders = TextUtils.join(",", senderIds);
		String registrationId = prefs.getString("registrationId", null);
		if (registrationId == null || !senders.equals(prefs.getString("senders", null))) {
			registrationId = "APA91b" + UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("senders", senders).putString("registrationId", registrationId).commit();
		}
		return registrationId;
	}

	public String getMessageType(Intent intent) {
		if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			return null;
		}
		String messageType = intent.getStringExtra("message_type");
		return messageType == null ? MESSAGE_TYPE_MESSAGE : messageType;
	}

	private SharedPreferences checkService() throws IOException {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IOException("MAIN_THREAD");
		}
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
			throw new IOException("SERVICE_NOT_AVAILABLE");
		}
		return context.getSharedPreferences("com.google.android.gms.gcm", Context.MODE_PRIVATE);
	}
}
