/*
 * Handles an incoming cloud message on the IntentService worker thread. It reads the message, meta
 * and msgType extras into a map and posts a notification built from a custom collapsed layout. It
 * then passes the intent to GcmBroadcastReceiver.completeWakefulIntent, whether or not anything
 * was posted. Layouts, strings, ids and the icon are looked up by name in the running package, and
 * the activity opened on tap is picked by package name, so the same code serves the
 * com.callalin.sf, .naver and .tstore builds. Of the map, only the message text reaches the
 * notification; meta and type are only logged.
 */
package com.callalin.red;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.callalin.sf.StreetfighterActivity;
import com.callalin.sf.naver.StreetfighterNaverActivity;
import com.callalin.sf.tstore.StreetfighterTStoreActivity;

import java.util.HashMap;

public class GcmIntentService extends IntentService {
	public static final String TAG = "SF_GCM";
	static final String KEY_TYPE = "msgType";
	static final String KEY_META = "meta";
	static final String KEY_MESSAGE = "message";

	/**
	 * Read into curNotiID for each notification and used as both the PendingIntent request code
	 * and the notification id, so while it stays 1 each new message replaces the previous
	 * notification.
	 */
	public static int NOTIFICATION_ID = 1;
	NotificationCompat.Builder builder;

	private NotificationManager mNotificationManager;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Only regular GCM messages are handled; any other message type
			 * is ignored.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {

				// These defaults apply to any missing key, so a push with only a message gets
				// empty meta and type "0"; String.valueOf turns a value of any type into text.
				String message = "";
				String meta    = "";
				String type    = "0";

				Object temp = extras.get(KEY_MESSAGE);
				if (temp != null)
					message = String.valueOf(temp);

				temp = extras.get(KEY_META);
				if (temp != null)
					meta = String.valueOf(temp);

				temp = extras.get(KEY_TYPE);
				if (temp != null)
					type = String.valueOf(temp);

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(KEY_MESSAGE, message);
				map.put(KEY_TYPE, type);
				map.put(KEY_META, meta);

				// Post notification of received message.

				DebugLog.d(TAG, "Received: "  + "msgType[" + type+ "] " + "meta[" + meta + "] " + "message["+ message + "]");
				DebugLog.d(TAG, "Received: "  + extras.toString());

				sendNotification(map);              
			}
		}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}


	private void sendNotification(HashMap<String, Object> data) {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int curNotiID = NOTIFICATION_ID;
		Intent intent = null;
		
		// Only these three package names map to a launch activity; the name compared is the
		// build's application package, not this class's Java package.
		if (getApplicationContext().getPackageName().equals("com.callalin.sf"))
		{
			intent = new Intent(this, StreetfighterActivity.class);
		} 
		else if (getApplicationContext().getPackageName().equals("com.callalin.sf.naver"))
		{
			intent = new Intent(this, StreetfighterNaverActivity.class);
		}
		else if (getApplicationContext().getPackageName().equals("com.callalin.sf.tstore"))
		{
			intent = new Intent(this, StreetfighterTStoreActivity.class);
		}
				 
		PendingIntent contentIntent = PendingIntent.getActivity(this, curNotiID, intent,
				0);

		String packageName = getApplicationContext().getPackageName();
		Resources res = getApplicationContext().getResources();


		long[] vibPattern = { 100, 200 };
		// getIdentifier returns 0 when a name is absent from the package, so each of these names
		// must exist in every build's resources.
		int appNameRes = res.getIdentifier("noti_title", "string",
				packageName);
		int iconRes = res.getIdentifier("ic_noti", "drawable",
				packageName);
		String title = (String) getText(appNameRes);
		String msg = (String) data.get(KEY_MESSAGE);
		// An AM/PM marker followed by 12-hour time, e.g. a message at 15:07 shows as "PM 3:07",
		// with the marker text following the locale.
		String currentTime = DateFormat.format("aa h:mm", System.currentTimeMillis()).toString();
		int nx_notification_collapsed_id = res.getIdentifier(
				"nx_notification_collapsed", "layout", packageName);
		int collapsed_title_id = res.getIdentifier("collapsed_title", "id",
				packageName);
		int collapsed_message_id = res.getIdentifier("collapsed_message", "id",
				packageName);
		int collapsed_time_id = res.getIdentifier("collapsed_time", "id",
				packageName);

		// The custom layout carries the title, message and arrival time; the builder below also
		// sets the message as plain content text and cancels the notification when it is tapped.
		RemoteViews collapsedView = new RemoteViews(packageName,
				nx_notification_collapsed_id);
		collapsedView.setTextViewText(collapsed_title_id, title);
		collapsedView.setTextViewText(collapsed_message_id, msg);
		collapsedView.setTextViewText(collapsed_time_id, currentTime);
		
		// Build Notification
		Notification noti = new NotificationCompat.Builder(this)
		.setSmallIcon(iconRes)
		.setContent(collapsedView)
		.setAutoCancel(true)
		.setContentIntent(contentIntent)
		.setContentText((String) data.get(KEY_MESSAGE))
		.setVibrate(vibPattern).build();

		mNotificationManager.notify(curNotiID, noti);

	}

}
