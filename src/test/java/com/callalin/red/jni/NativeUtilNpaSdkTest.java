/*
 * Tests the engine's account calls through StreetfighterActivity against an account server that
 * AccountKit.start runs for each test. Engine replaces NativeUtilNpaSdk's natives, recording each
 * answer as text and giving a fixed sender id. pick() starts a login and returns the picker the
 * game opened. guestLogin() runs that picker through a guest login, and on a first login also
 * through the terms screen, then hands the picker's result back to the game. The tests cover the
 * first login and push registration, cancelling, withdrawal and recovery, user info, friends,
 * logout, and an expired token.
 */
package com.callalin.red.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.callalin.npaccount.NPLoginSelectActivity;
import com.callalin.sf.GameHost;
import com.callalin.sf.StreetfighterActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kr.co.callalin.npaccount.AccountKit;
import kr.co.callalin.npaccount.server.AccountServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** The engine's account calls, through the game's activity, against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeUtilNpaSdkTest.Engine.class)
public class NativeUtilNpaSdkTest {
	/**
	 * Answers come from background work while next() reads, so a thread-safe list is used.
	 */
	static final List<String> calls = new CopyOnWriteArrayList<>();

	/** The engine's side of NativeUtilNpaSdk's natives. */
	@Implements(NativeUtilNpaSdk.class)
	public static class Engine {
		@Implementation protected static void NativeLogin(boolean ok, int code) { calls.add("Login " + ok + " " + code); }
		@Implementation protected static void NativeUserInfo(boolean ok, int code, UserInfo u) {
			// Only the presence of a token is recorded, not its value.
			calls.add("UserInfo " + ok + " " + code + (u == null ? "" : " " + u.npsn + " " + u.npaCode + " " + (u.npToken != null)));
		}
		@Implementation protected static void NativeFriendsInfo(boolean ok, int code, FriendInfo[] f) { calls.add("Friends " + ok + " " + code); }
		@Implementation protected static void NativeLogout(boolean ok, int code) { calls.add("Logout " + ok + " " + code); }
		@Implementation protected static void NativeUnregisterService(boolean ok, int code) { calls.add("Unregister " + ok + " " + code); }
		/**
		 * The fixed sender id is what the game reads when it registers for push.
		 */
		@Implementation protected static String NativeGetGCMID() { return "sender-1"; }
	}

	AccountServerStandIn server;
	Activity game;

	static String next() throws InterruptedException {
		// Waits with AccountKit.until until some answer has arrived, then takes the oldest.
		AccountKit.until(() -> !calls.isEmpty());
		return calls.remove(0);
	}

	@Before
	public void setUp() throws Exception {
		calls.clear();
		server = AccountKit.start();
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		// com.google.android.gms is installed as a package before the game starts, so the game
		// finds that package present.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
		game = GameHost.start(StreetfighterActivity.class).get();
	}

	@After
	public void tearDown() {
		// Stopping the server after each test lets the next setUp start a new one with no members.
		server.stop();
	}

	/** The picker the engine's login opens, built, and its result handed back to the game. */
	ShadowActivity.IntentForResult pick() {
		assertTrue(NativeUtilNpaSdk.login());
		ShadowActivity.IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
		// Each of the four sign-in options must be switched on in the picker's intent, and the
		// failing option is named in the message.
		for (String use : new String[] { "useNexonCom", "useFacebook", "useGPlus", "useGuest" })
			assertTrue(use, pick.intent.getBooleanExtra(use, false));
		return pick;
	}

	void guestLogin(ShadowActivity.IntentForResult pick, boolean firstLogin) throws Exception {
		NPLoginSelectActivity picker = Robolectric.buildActivity(NPLoginSelectActivity.class, pick.intent).setup().get();
		picker.GuestLogin(null);
		if (firstLogin) {
			// The terms screen only appears on a member's first login. Until its result comes
			// back, the login type is still 0.
			ShadowActivity.IntentForResult terms = AccountKit.agreeTerms(picker);
			assertEquals("keys live before the terms", 0, NativeUtilNpaSdk.getLoginType());
			shadowOf(picker).receiveResult(terms.intent, Activity.RESULT_OK, null);
		}
		// The picker's result is only final once it is finishing, so the test waits for that
		// before reading it.
		AccountKit.until(picker::isFinishing);
		shadowOf(game).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void firstLoginGoesThroughTermsAndRegistersPushAgain() throws Exception {
		// Before any login, the game registers for push with member number 0.
		AccountKit.until(() -> server.pushRegistrations.containsValue(0L));
		guestLogin(pick(), true);
		assertEquals("Login true 0", next());
		// 9999 is the login type the guest login leaves behind.
		assertEquals(9999, NativeUtilNpaSdk.getLoginType());
		long npsn = server.members.get(0).npsn;
		// After login, push is registered again under the new member's number.
		AccountKit.until(() -> server.pushRegistrations.containsValue(npsn));
	}

	@Test
	public void cancelWithdrawalAndRecovery() throws Exception {
		ShadowActivity.IntentForResult pick = pick();
		NPLoginSelectActivity picker = Robolectric.buildActivity(NPLoginSelectActivity.class, pick.intent).setup().get();
		picker.onBackPressed();
		shadowOf(game).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Backing out of the picker is reported as a failed login with code 10006.
		assertEquals("Login false 10006", next());

		guestLogin(pick(), true);
		assertEquals("Login true 0", next());
		NativeUtilNpaSdk.unregister();
		assertEquals("Unregister true 0", next());
		// Unregistering clears the login type back to 0.
		assertEquals(0, NativeUtilNpaSdk.getLoginType());

		// The withdrawing member's next login is refused; recoverUser brings it back.
		guestLogin(pick(), false);
		// The member is withdrawing, so the server refuses the login with 1301 and no terms screen
		// is shown.
		assertEquals("Login false 1301", next());
		NativeUtilNpaSdk.recoverUser();
		assertEquals("Login true 0", next());
		assertEquals(9999, NativeUtilNpaSdk.getLoginType());
	}

	@Test
	public void userInfoFriendsLogoutAndExpiredToken() throws Exception {
		guestLogin(pick(), true);
		assertEquals("Login true 0", next());
		AccountServerStandIn.Member me = server.members.get(0);
		NativeUtilNpaSdk.getUserInfo();
		assertEquals("UserInfo true 0 " + me.npsn + " " + me.npaCode + " true", next());
		NativeUtilNpaSdk.getFriends();
		assertEquals("Friends true 0", next());
		NativeUtilNpaSdk.logout();
		assertEquals("Logout true 0", next());
		assertEquals(0, NativeUtilNpaSdk.getLoginType());

		// Signed in again, until the token expires: the server asks for a new sign-in.
		guestLogin(pick(), false);
		assertEquals("Login true 0", next());
		// Setting the expiry to 0 makes the member's token expired, so the server answers 2012,
		// and the game resets the login type to 0.
		me.tokenExpires = 0;
		NativeUtilNpaSdk.getUserInfo();
		assertEquals("UserInfo false 2012", next());
		assertEquals(0, NativeUtilNpaSdk.getLoginType());
	}
}
