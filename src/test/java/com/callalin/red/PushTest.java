/*
 * Checks that a cloud message broadcast reaches GcmIntentService through the app's receiver under
 * a wake lock, and that the service turns it into one notification. receive() sends the broadcast,
 * drains the main looper so the receiver runs, and takes the service intent the receiver started.
 * It then runs that intent through the service on the test thread and checks that the wake lock is
 * released. The tests check the notification's flags, vibration, icon, layout and target activity,
 * that a second message replaces the first, and that other types and empty extras post nothing.
 */
package com.callalin.red;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.callalin.sf.StreetfighterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/** A cloud message broadcast, through the receiver and the service it wakes, as the system runs them. */
	private void receive(Intent message) {
		// The package name goes in as a category, as cloud message broadcasts carry it. A null
		// permission means the broadcast is not limited to holders of one.
		app.sendOrderedBroadcast(message.addCategory(app.getPackageName()), null);
		// The broadcast only queues until the looper is drained, so without this no service would
		// have been started yet.
		shadowOf(Looper.getMainLooper()).idle();
		// If the receiver started no service, this is null and the next line fails on
		// getComponent.
		Intent handed = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), handed.getComponent().getClassName());
		// The lock is checked before the service runs, because the receiver must hold it across
		// the hand-off.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// handleIntent runs the service's work synchronously here rather than on an IntentService
		// worker thread, so the assertions that follow see its result.
		Robolectric.buildIntentService(GcmIntentService.class, handed).create().handleIntent();
		// Every message sent through receive(), including ones the service ignores, must end with
		// the lock released.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	private static Intent message(String text) {
		// The message has no message_type extra, so the service takes it as an ordinary message.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", text).putExtra("meta", "m").putExtra("msgType", "1");
	}

	@Test
	public void messageBecomesANotificationThatOpensTheGame() {
		receive(message("Round one"));
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID);
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// The pattern waits 100 ms and then vibrates for 200 ms.
		assertArrayEquals(new long[] { 100, 200 }, n.vibrate);
		// Resource ids are looked up by name, so the check follows the app's own resources.
		assertEquals(app.getResources().getIdentifier("ic_noti", "drawable", app.getPackageName()), n.icon);
		assertEquals(app.getResources().getIdentifier("nx_notification_collapsed", "layout", app.getPackageName()), n.contentView.getLayoutId());
		// getSavedIntent gives the intent the PendingIntent wraps, which shows the activity a tap
		// opens.
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(StreetfighterActivity.class.getName(), opens.getComponent().getClassName());

		// Both messages are posted under NOTIFICATION_ID, so the second replaces the first. The
		// count stays 1 and the text becomes "Round two".
		receive(message("Round two"));
		assertEquals(1, shadowOf(nm).size());
		assertEquals("Round two", shadowOf(shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID)).getContentText());
	}

	@Test
	public void otherTypesAndEmptyMessagesPostNothing() {
		// A deleted_messages type posts nothing, but receive() still checks that the lock is taken
		// and released.
		receive(message("x").putExtra("message_type", "deleted_messages"));
		// Through the receiver the wake-lock id is always among the extras, so empty ones are handed on directly.
		Robolectric.buildIntentService(GcmIntentService.class, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(new android.os.Bundle())).create().handleIntent();
		assertEquals(0, shadowOf(nm).size());
	}
}
