package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.callalin.npaccount.NPLoginActivity;
import com.callalin.npaccount.NPTermsActivity;
import com.callalin.npaccount.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.npaccount.server.AccountServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A Gideros game's account calls through NPAForGideros, against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NPAForGiderosTest.Gideros.class)
public class NPAForGiderosTest {
	/**
	 * The list is static so that the shadow's methods, and SocialSignInTest, can reach it. It is
	 * thread-safe, so appends from callbacks and removals in next() may interleave.
	 */
	static final List<String> calls = new CopyOnWriteArrayList<>();

	/** The Gideros side of NPAForGideros's natives: the JSON each is handed. */
	@Implements(NPAForGideros.class)
	public static class Gideros {
		/**
		 * Each callback is tagged with its kind, so a check such as "Login {" tells a login
		 * callback apart from any other.
		 */
		@Implementation public void onNPALogin(String json) { calls.add("Login " + json); }
		@Implementation public void onNPAGetUserinfo(String json) { calls.add("UserInfo " + json); }
		@Implementation public void onNPAGetFriends(String json) { calls.add("Friends " + json); }
		@Implementation public void onNPALogout(String json) { calls.add("Logout " + json); }
		@Implementation public void onNPAUnregisterService(String json) { calls.add("Unregister " + json); }
		@Implementation public void onNPAGetLoginType(String json) { calls.add("LoginType " + json); }
		@Implementation public void onNPARecvPush(String msg) { calls.add("Push " + msg); }
	}

	AccountServerStandIn server;
	Activity game;

	/**
	 * Waits for at least one callback and removes the oldest one. An unexpected extra callback
	 * therefore shows up as a mismatch on the following check.
	 */
	static String next() throws InterruptedException {
		AccountKit.until(() -> !calls.isEmpty());
		return calls.remove(0);
	}

	/**
	 * These are substring checks, so the order of the JSON fields does not matter; a failure names
	 * the missing part.
	 */
	static void assertHas(String json, String... parts) {
		for (String part : parts)
			assertTrue(json + " lacks " + part, json.contains(part));
	}

	@Before
	public void setUp() throws Exception {
		// The list outlives each test, so it is cleared to keep leftover callbacks from being
		// read.
		calls.clear();
		server = AccountKit.start();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		NPAForGideros.getInstance(game);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void kakaoLoginUserInfoFriendsAndLogout() throws Exception {
		// Another Kakao member, signed in on its own device.
		AccountKit.post("/login", "application/json", "{\"memType\":102,\"id\":\"k2\",\"token\":\"t2\"}");
		NPAForGideros.loginForKakao("k1", "kakao-token");
		ShadowActivity.IntentForResult terms = AccountKit.agreeTerms(game);
		// The terms result is fed back with the terms screen's own request code; only after this
		// does the Login callback appear.
		NPAForGideros.onActivityResult(game, terms.requestCode, Activity.RESULT_OK, null);
		assertHas(next(), "Login {", "\"errorCode\":0");
		NPAForGideros.userinfo();
		// Member 0 is k2, posted first, so the member who just logged in, k1, is at index 1.
		assertHas(next(), "\"subID\":\"k1\"", "\"memType\":102", "\"npsn\":" + server.members.get(1).npsn);
		NPAForGideros.friends();
		assertHas(next(), "\"friends\":[{", "\"subID\":\"k2\"");
		NPAForGideros.getLoginType();
		assertHas(next(), "\"loginType\":102");
		NPAForGideros.logout();
		assertHas(next(), "Logout {", "\"errorCode\":0");
		NPAForGideros.getLoginType();
		// After logout the login type falls back to 0.
		assertHas(next(), "\"loginType\":0");
	}

	@Test
	public void termsThatFailToLoadCloseTheirScreenAsACancel() throws Exception {
		NPAForGideros.loginForKakao("k1", "kakao-token");
		// Waits until loginForKakao has started the terms screen.
		AccountKit.until(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		// Port 1 on localhost refuses connections, so the terms screen built next cannot load.
		NPAccount.server = "http://127.0.0.1:1"; // the network is gone
		ActivityController<NPTermsActivity> c = Robolectric.buildActivity(NPTermsActivity.class, started.intent);
		// The calling activity is set so that the result the terms screen sets is recorded for the
		// game.
		shadowOf(c.get()).setCallingActivity(game.getComponentName());
		NPTermsActivity terms = c.setup().get();
		AccountKit.until(terms::isFinishing);
		NPAForGideros.onActivityResult(game, started.requestCode, shadowOf(terms).getResultCode(), null);
		// A terms screen that closes on its own is reported as CODE_LOGIN_USER_CANCELED.
		assertHas(next(), "Login {", "\"errorCode\":" + NPResult.CODE_LOGIN_USER_CANCELED);
	}

	@Test
	public void idLoginRefusesAWrongPasswordAndTakesAJoinedMember() throws Exception {
		NPAForGideros.nexonLogin();
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(NPAccount.REQ_LOGIN, started.requestCode);
		NPLoginActivity login = Robolectric.buildActivity(NPLoginActivity.class, started.intent).setup().get();
		((EditText) login.findViewById(R.id.nplogin_id)).setText("hong");
		((EditText) login.findViewById(R.id.nplogin_pw)).setText("secret");
		// Login is invoked directly, with a null view.
		login.Login(null);
		AccountKit.until(() -> "ID or password error".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login keeps the login screen open.
		assertFalse(login.isFinishing());

		// Joined on the join page (its form's post), the same ID and password sign in.
		AccountKit.post("/join", "application/x-www-form-urlencoded", "id=hong&password=secret&nickname=Hong");
		login.Login(null);
		ShadowActivity.IntentForResult terms = AccountKit.agreeTerms(login);
		shadowOf(login).receiveResult(terms.intent, Activity.RESULT_OK, null);
		AccountKit.until(login::isFinishing);
		// Both the result code and the result intent of the login screen are forwarded to the
		// game.
		NPAForGideros.onActivityResult(game, started.requestCode, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertHas(next(), "\"errorCode\":0");
		assertEquals(1, NPAccount.getInstance().getLoginType());
		// An ID login has login type 1 and stores the ID it used.
		assertEquals("hong", NPPrefCtl.getInstance().getLastNexonComID());
	}

	@Test
	public void pushReachesGiderosBeforeAndAfterGetInstance() {
		// Clearing the instance puts NPAForGideros back in its state before any getInstance.
		NPAForGideros.instance = null;
		NPAForGideros.sendMessageToGideros("early");
		NPAForGideros.getInstance(game);
		NPAForGideros.sendMessageToGideros("late");
		// The push sent before getInstance is not dropped and arrives ahead of the later one.
		assertEquals(List.of("Push early", "Push late"), calls);
	}
}
