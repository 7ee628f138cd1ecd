/*
 * Runs StreetfighterActivity under Robolectric with ShadowEngine in place, and checks the engine
 * calls it lists, where "@gl" marks a call made on the GL thread. The tests cover the layout and
 * first frames, forwarding of pause, resume, back and destroy, delivery of the play-lock token and
 * Adbrix events. The token can come from the file the install-referrer receiver writes or from the
 * launch intent's "token" extra. A later intent with a new token sends it on and restarts the
 * engine once.
 */
package com.callalin.sf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.callalin.red.AppMain;
import com.callalin.red.PlayLockInstallReceiver;
import com.callalin.red.ShadowEngine;
import com.callalin.red.TouchSurfaceView;
import com.callalin.red.jni.NativeUtilAdbrix;
import com.callalin.red.jni.NativeUtilEditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
public class GameShellTest {
	/**
	 * PlayLockInstallReceiver writes the token into this app-private file, and the activity reads
	 * it for the engine and then deletes it.
	 */
	private final File tokenFile = RuntimeEnvironment.getApplication().getFileStreamPath("instplaylock.dat");

	@Before
	public void reset() {
		// The call list and AppMain's token fields are static and outlive each test, so they are
		// reset before every test.
		ShadowEngine.calls.clear();
		AppMain.playLockToken = "";
		AppMain.isSendTokenByPlayLock = false;
	}

	@Test
	public void gameStartsAndDraws() throws Exception {
		StreetfighterActivity activity = GameHost.start(StreetfighterActivity.class).get();
		// Three frames are drawn, so exactly three NativeDraw calls are expected on the GL thread.
		GameHost.display(3);

		assertTrue(((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof TouchSurfaceView);
		// The game's area is 16:9 and the margin is what the device has left around it.
		assertEquals(AppMain.kddiScreenWidth * 9, AppMain.kddiScreenHeight * 16, 16);
		assertEquals(AppMain.kddiDeviceScreenWidth, AppMain.kddiScreenWidth + AppMain.kddiScreenMaskWidth);
		assertEquals(AppMain.kddiDeviceScreenHeight, AppMain.kddiScreenHeight + AppMain.kddiScreenMaskHeight);
		// The engine is initialised once on the GL thread, with these exact arguments.
		assertTrue(ShadowEngine.calls.contains("NativeInit[3145728, 4800, 4800]@gl"));
		assertEquals(1, ShadowEngine.count("NativeViewPort[" + AppMain.kddiScreenWidth + ", " + AppMain.kddiScreenHeight));
		assertEquals(3, ShadowEngine.count("NativeDraw[]@gl"));
	}

	@Test
	public void engineFollowsTheActivity() throws Exception {
		ActivityController<StreetfighterActivity> controller = GameHost.start(StreetfighterActivity.class);
		controller.pause();
		controller.resume();
		// Back is consumed (true) and handed to the engine on the GL thread.
		assertTrue(controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// The empty event returns only after the GL events queued before it have run, so the
		// pause, resume and back calls are recorded by then.
		GameHost.onGlThread(() -> { });
		assertTrue(ShadowEngine.calls.containsAll(java.util.Arrays.asList("NativePause[]@gl", "NativeResume[]@gl", "NativeBackButton[]@gl")));
		assertTrue(com.igaworks.IgawCommon.isSessionStarted());

		// After destroy the engine is terminated off the GL thread (no "@gl"). No text field can
		// be added afterwards and restore reports false.
		controller.pause().stop().destroy();
		assertTrue(ShadowEngine.calls.contains("NativeTerm[]"));
		assertEquals(-1, NativeUtilEditText.addEditText(0, 0, 10, 10, 0, true, 8));
		assertFalse(com.callalin.red.jni.NativeUtilIAP.restore());
	}

	@Test
	public void storedTokenReachesTheEngineOnce() throws Exception {
		// "%3D" is a URL-encoded "=", so the referrer carries token=abc123, and the receiver
		// stores only "abc123".
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=x&token%3Dabc123");
		new PlayLockInstallReceiver().onReceive(RuntimeEnvironment.getApplication(), referrer);
		assertEquals("abc123", new String(Files.readAllBytes(tokenFile.toPath())));

		GameHost.start(StreetfighterActivity.class);
		GameHost.display(1);
		assertTrue(ShadowEngine.calls.contains("NativePlayLockToken[abc123]@gl"));
		// The file is gone once the token is delivered, so a later start will not send it again.
		assertFalse(tokenFile.exists());
	}

	@Test
	public void launchTokenWinsAndNewTokenRestarts() throws Exception {
		// A stored token exists, but the launch intent's "token" extra is the one sent. The stored
		// file is removed as well.
		Files.write(tokenFile.toPath(), "stored".getBytes());
		Intent launch = new Intent(RuntimeEnvironment.getApplication(), StreetfighterActivity.class).putExtra("token", "t1");
		ActivityController<StreetfighterActivity> controller = GameHost.start(StreetfighterActivity.class, launch);
		GameHost.display(1);
		assertTrue(ShadowEngine.calls.contains("NativePlayLockToken[t1]@gl"));
		assertFalse(tokenFile.exists());

		controller.pause();
		// The same token as at launch causes no restart.
		controller.newIntent(new Intent().putExtra("token", "t1"));
		controller.resume();
		GameHost.onGlThread(() -> { });
		assertEquals(0, ShadowEngine.count("NativeRestartByPlayLock"));

		controller.pause();
		// A different token is sent to the engine and causes one restart, after which
		// isSendTokenByPlayLock is false again.
		controller.newIntent(new Intent().putExtra("token", "t2"));
		controller.resume();
		GameHost.onGlThread(() -> { });
		assertTrue(ShadowEngine.calls.contains("NativeSendPlayLockToken[t2]@gl"));
		assertEquals(1, ShadowEngine.count("NativeRestartByPlayLock"));
		assertFalse(AppMain.isSendTokenByPlayLock);
	}

	@Test
	public void noTokenAnywhereGivesTheEngineAnEmptyOne() throws Exception {
		// With no file and no extra, the engine still gets a NativePlayLockToken call, with an
		// empty string.
		tokenFile.delete();
		GameHost.start(StreetfighterActivity.class);
		GameHost.display(1);
		assertTrue(ShadowEngine.calls.contains("NativePlayLockToken[]@gl"));
	}

	@Test
	public void analyticsEventsReachIgaworks() {
		// Each call should leave an entry in IgawAdbrix.events() in the form "kind:args".
		NativeUtilAdbrix.firstTimeExperience("tutorial", "end");
		NativeUtilAdbrix.retention("stage1");
		NativeUtilAdbrix.buy("gem");
		assertTrue(com.igaworks.adbrix.IgawAdbrix.events().containsAll(
				java.util.Arrays.asList("firstTimeExperience:tutorial/end", "retention:stage1", "buy:gem")));
	}
}
