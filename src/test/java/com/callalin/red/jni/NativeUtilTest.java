/*
 * Checks the values and actions that NativeUtil, NativeUtilEditText and GlTest2Renderer give the
 * engine: device identity, vibration, network state, locale, clocks, typed keys and on-screen text
 * fields. Each test first starts StreetfighterActivity through GameHost and draws one frame, so
 * the renderer and its GL thread exist before any reader is called. The shadow of the end-editing
 * callback records each call with an "@gl" suffix when it runs on a thread whose name starts with
 * "GLThread", which lets the test check which thread delivered it. Text-field calls take effect on
 * the main looper, so the tests idle that looper before they read views or the keyboard.
 */
package com.callalin.red.jni;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.callalin.red.GlTest2Renderer;
import com.callalin.sf.GameHost;
import com.callalin.sf.StreetfighterActivity;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The Config installs ShadowEditTextEngine, so NativeEditTextEndEditing appends to its list
 * instead of reaching the engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeUtilTest.ShadowEditTextEngine.class)
public class NativeUtilTest {
	/** The engine's side of NativeUtilEditText: which field ended editing, and on which thread. */
	@Implements(NativeUtilEditText.class)
	public static class ShadowEditTextEngine {
		/**
		 * Copy-on-write because the GL thread appends while the test thread reads. Being static,
		 * it is shared by every test, so editTextFieldsServeTheEngine clears it first.
		 */
		static final List<String> ended = new CopyOnWriteArrayList<>();

		@Implementation
		protected static void NativeEditTextEndEditing(int id) {
			// For example, id 0 ended on the GL thread is recorded as "0@gl", and on any other
			// thread as plain "0".
			ended.add(id + (Thread.currentThread().getName().startsWith("GLThread") ? "@gl" : ""));
		}
	}

	private StreetfighterActivity activity;

	@Before
	public void start() throws Exception {
		// GameHost.start stores the ANDROID_ID, mounts external storage and binds the billing
		// service before it builds and resumes the activity. display(1) then runs surface created,
		// surface changed and one draw on the GL thread.
		activity = GameHost.start(StreetfighterActivity.class).get();
		GameHost.display(1);
	}

	private static void idle(int ms) {
		// idleFor moves the main looper's clock forward by ms and runs whatever falls due within
		// that time, including delayed posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void deviceReadings() {
		// The expected string is the ANDROID_ID that GameHost.start writes into Settings.Secure,
		// and getUniqueID(0) is that string's hashCode.
		assertEquals("9774d56d682e549c", NativeUtil.GetDeviceUniqueIdentifier());
		assertEquals("9774d56d682e549c".hashCode(), GlTest2Renderer.getUniqueID(0));
		assertEquals(activity.getPackageName(), NativeUtil.GetPackageName());
		assertEquals(1, NativeUtil.GetPackageversionCode());
		assertTrue(GlTest2Renderer.getHeapInfo().startsWith("U:"));

		// The Vibrator shadow records the requested duration, so the test can check the 200 ms
		// that was asked for and the stop that follows.
		NativeUtil.Vibrate(200);
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(200, shadowOf(vibrator).getMilliseconds());
		NativeUtil.VibrateStop();
		assertFalse(shadowOf(vibrator).isVibrating());

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the network the shadow starts with, the test expects a connection, and
		// GetNetworkType reports that network's own type.
		assertTrue(NativeUtil.IsConnectedInternet());
		assertEquals(cm.getActiveNetworkInfo().getType(), NativeUtil.GetNetworkType());
		// A Wi-Fi network in the DISCONNECTED state counts as not connected, yet its type is still
		// reported as TYPE_WIFI.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(NativeUtil.IsConnectedInternet());
		assertEquals(ConnectivityManager.TYPE_WIFI, NativeUtil.GetNetworkType());
		// With no active network at all, the connection reads false and the type reads -1.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(NativeUtil.IsConnectedInternet());
		assertEquals(-1, NativeUtil.GetNetworkType());

		// "12a" fails even though "12" matches its start, so PatternMatches needs the whole input
		// to match.
		assertTrue(NativeUtil.PatternMatches("[0-9]+", "123"));
		assertFalse(NativeUtil.PatternMatches("[0-9]+", "12a"));

		// Each case changes the JVM-wide default locale, so the finally block puts the old one
		// back for the tests that follow.
		Locale locale = Locale.getDefault();
		try {
			// Traced case by case: KOREA gives 3, US gives 1, JAPAN gives 0, and both FRENCH and
			// FRANCE give 2.
			int[] languages = new int[5];
			Locale[] locales = { Locale.KOREA, Locale.US, Locale.JAPAN, Locale.FRENCH, Locale.FRANCE };
			for (int i = 0; i < locales.length; i++) {
				Locale.setDefault(locales[i]);
				languages[i] = GlTest2Renderer.LanguageGet(0);
			}
			// French with a country is French too.
			assertEquals("[3, 1, 0, 2, 2]", Arrays.toString(languages));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void timeReadingsFollowTheClocks() throws Exception {
		// GetNewGUID returns the uptime in milliseconds, and TimeGet(0) returns the same value
		// cast to int. Both equalities rely on Robolectric's SystemClock standing still between
		// the reads.
		assertEquals(SystemClock.uptimeMillis(), NativeUtil.GetNewGUID());
		assertEquals((int) SystemClock.uptimeMillis(), GlTest2Renderer.TimeGet(0));
		int wall = GlTest2Renderer.TimeGet(1);
		// Moving ShadowSystemClock by exactly one second moves TimeGet(1) by exactly 1000, so
		// TimeGet(1) follows the clock that the shadow controls.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		assertEquals(1000, GlTest2Renderer.TimeGet(1) - wall);

		// The wall clock, local time: as fields, as yyyyMMddHHmmss, and as the ticks of that time read as UTC.
		long now = LocalDateTime.now().toEpochSecond(ZoneOffset.UTC);
		// The fields hold local wall time. Reading them as UTC gives the same epoch seconds as
		// now, and the 2-second tolerance covers a second boundary passing between the two reads.
		jSFDateTime fields = NativeUtil.GetNowDateTime();
		LocalDateTime read = LocalDateTime.of(fields.m_nYear, fields.m_nMonth, fields.m_nDay, fields.m_nHour, fields.m_nMinute, fields.m_nSecond);
		assertEquals(now, read.toEpochSecond(ZoneOffset.UTC), 2);
		// CalenderGet returns a double whose 14 digits spell yyyyMMddHHmmss. "%.0f" prints it
		// without an exponent or a fraction, so the parser can read it.
		String packed = String.format("%.0f", GlTest2Renderer.CalenderGet(0));
		assertEquals(now, LocalDateTime.parse(packed, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")).toEpochSecond(ZoneOffset.UTC), 2);
		// The ticks are local time read as UTC, in milliseconds: now times 1000, give or take 2000
		// ms.
		long ticks = NativeUtil.GetNowDateTime_UTC();
		assertEquals(now * 1000, ticks, 2000);
		// A real sleep, not a shadow-clock advance, because this reading follows the real wall
		// clock.
		Thread.sleep(1100);
		assertTrue(NativeUtil.GetNowDateTime_UTC() - ticks >= 1000);
	}

	@Test
	public void typedKeysAreReadByTheEngine() {
		// Traced: ENTER finishes the empty entry, A starts a new one, B is added, DEL removes B
		// and C is added. That leaves a count of 2 holding 'a' and 'c', a 0 past the count, and
		// the finish flag at 0.
		for (int key : new int[] { KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_C })
			activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
		assertEquals(Arrays.asList(2, (int) 'a', (int) 'c', 0, 0), Arrays.asList(GlTest2Renderer.CharNumGet(0),
				GlTest2Renderer.CharGet(0), GlTest2Renderer.CharGet(1), GlTest2Renderer.CharGet(2), GlTest2Renderer.CharFinishGet(0)));
		// ENTER marks the entry as finished and leaves its count and characters as they are.
		activity.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(1, GlTest2Renderer.CharFinishGet(0));
		// The next key starts a new entry.
		activity.onKeyDown(KeyEvent.KEYCODE_D, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_D));
		// D clears the finished entry and starts a new one: a count of 1, the character 'd', and
		// the finish flag back at 0.
		assertEquals(Arrays.asList(1, (int) 'd', 0), Arrays.asList(GlTest2Renderer.CharNumGet(0), GlTest2Renderer.CharGet(0), GlTest2Renderer.CharFinishGet(0)));
	}

	@Test
	public void editTextFieldsServeTheEngine() throws Exception {
		// The list is static, so it is emptied here to count only this test's ended edits.
		ShadowEditTextEngine.ended.clear();
		int[] ids = new int[1];
		// The calls run on the GL thread, where the engine makes them, and the one-element array
		// carries the new id out of the lambda.
		GameHost.onGlThread(() -> {
			// The last argument, 5, caps the text: setting "abcdefgh" leaves "abcde".
			ids[0] = NativeUtilEditText.addEditText(10, 20, 200, 40, 128, true, 5);
			NativeUtilEditText.setText(ids[0], "abcdefgh");
			NativeUtilEditText.setTextSize(ids[0], 30);
			NativeUtilEditText.setSoftInputMode(ids[0], true);
		});
		int id = ids[0];
		// The changes made on the GL thread reach the view and the keyboard through the main
		// looper, so 500 ms of it are run first.
		idle(500);
		// The view id is the slot number that addEditText returned, and the first slot is 0.
		EditText field = activity.findViewById(id);
		assertEquals(0, id);
		assertEquals("abcde", NativeUtilEditText.getText(id));
		// setTextSize takes sp, so the expected size in pixels is 30 sp converted through the
		// display's metrics.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, activity.getResources().getDisplayMetrics()), field.getTextSize(), 0.01);
		assertTrue(NativeUtilEditText.isVisible(id));
		InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		NativeUtilEditText.setSoftInputMode(id, false);
		NativeUtilEditText.setVisible(id, false);
		idle(500);
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
		assertFalse(NativeUtilEditText.isVisible(id));

		// Done, and Back in the keyboard, end the editing in the engine on the GL thread.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Back is seen in onKeyPreIme on its ACTION_UP, before the keyboard takes it.
		field.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// idle(0) runs the main-looper posts due now, which queue the end-edit calls for the GL
		// thread. The empty GL event then returns only after the events queued ahead of it have
		// run.
		idle(0);
		GameHost.onGlThread(() -> { });
		// There is one entry for Done and one for Back, both with id 0 and both on the GL thread.
		assertEquals(Arrays.asList("0@gl", "0@gl"), ShadowEditTextEngine.ended);

		// Ten fields at most; a removed one frees its slot.
		for (int i = 1; i < 10; i++)
			assertEquals(i, NativeUtilEditText.addEditText(0, 0, 10, 10, 0, true, 0));
		// Slots 0 through 9 are all taken, so the eleventh field is refused with -1.
		assertEquals(-1, NativeUtilEditText.addEditText(0, 0, 10, 10, 0, true, 0));
		// The view leaves the layout only once the main looper has run, which is why idle(0) comes
		// before the lookup.
		NativeUtilEditText.removeEditText(3);
		idle(0);
		assertNull(activity.findViewById(3));
		// Slot 3 is empty and no field is asked to show the keyboard, so it stays hidden.
		NativeUtilEditText.setSoftInputMode(3, true); // nothing to show the keyboard for
		idle(500);
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
		// With no field in the slot, the keyboard is hidden through the focused one.
		NativeUtilEditText.setSoftInputMode(1, true);
		idle(500);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		// Hiding the keyboard through empty slot 3 goes through the activity's current focus.
		// Setting that focus to field 1, which holds the keyboard, lets the hide take effect.
		shadowOf(activity).setCurrentFocus(activity.findViewById(1)); // the window's focus, as a device reports it
		NativeUtilEditText.setSoftInputMode(3, false);
		idle(500);
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
		// The freed slot 3 is the only free one, and it is given out again.
		assertEquals(3, NativeUtilEditText.addEditText(0, 0, 10, 10, 0, true, 0));
	}
}
