package kr.co.callalin.npaccount;

import static kr.co.callalin.npaccount.NPAForGiderosTest.assertHas;
import static kr.co.callalin.npaccount.NPAForGiderosTest.next;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.webkit.WebView;

import com.callalin.npaccount.NXJoinWebActivity;
import com.callalin.npaccount.R;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.ui.OAuthLoginActivity;

import java.lang.reflect.Field;

import kr.co.callalin.npaccount.server.AccountServerStandIn;
import kr.co.callalin.npaccount.sns.NPGooglePlus;
import kr.co.callalin.npaccount.sns.NPNaverChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Sign-in through Facebook, Google+ and Naver with the account the device holds for each. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NPAForGiderosTest.Gideros.class)
public class SocialSignInTest {
	AccountServerStandIn server;
	Activity game;
	AccountManager accounts;

	@Before
	public void setUp() throws Exception {
		NPAForGiderosTest.calls.clear();
		server = AccountKit.start();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		NPAForGideros.getInstance(game);
		accounts = AccountManager.get(game);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	void addAccount(String name, String type) {
		Bundle data = new Bundle();
		data.putString("name", "Kim");
		accounts.addAccountExplicitly(new Account(name, type), null, data);
	}

	/** The first login's terms, agreed, and the login's JSON. */
	void agreeTerms() throws Exception {
		ShadowActivity.IntentForResult terms = AccountKit.agreeTerms(game);
		NPAForGideros.onActivityResult(game, terms.requestCode, Activity.RESULT_OK, null);
		assertHas(next(), "Login {", "\"errorCode\":0");
	}

	@Test
	public void facebookRefusedWithoutAccountThenSignedInWithProfile() throws Exception {
		NPAForGideros.login(101);
		assertHas(next(), "\"errorCode\":" + 31202);
		addAccount("kim@fb", com.facebook.Session.ACCOUNT_TYPE);
		NPAForGideros.login(101);
		ShadowActivity.IntentForResult chooser = shadowOf(game).getNextStartedActivityForResult();
		NPAForGideros.onActivityResult(game, chooser.requestCode, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "kim@fb"));
		agreeTerms();
		NPAForGideros.userinfo();
		assertHas(next(), "\"name\":\"Kim\"", "\"memType\":101");
		NPAForGideros.logout();
		assertHas(next(), "Logout {", "\"errorCode\":0");
		assertNull(NPPrefCtl.getInstance().getFBSession());
	}

	@Test
	public void googlePlusSignInFriendsAndJoinPage() throws Exception {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(game.getPackageManager()).installPackage(gms);
		addAccount("kim@gmail.com", "com.google");
		AccountKit.post("/login", "application/json", "{\"memType\":103,\"id\":\"g2\",\"token\":\"t\"}");
		NPAForGideros.login(103);
		agreeTerms();
		NPAForGideros.friends();
		assertHas(next(), "\"subID\":\"g2\"");
		NPAForGideros.userinfo();
		assertHas(next(), "\"name\":\"Kim\"", "\"memType\":103");

		// Sign-up: the Google profile fills in the join page.
		NPGooglePlus.getInstance().loginForNXSignup(game);
		// (Robolectric lists plain starts among those for a result, with request code -1.)
		AccountKit.until(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
		NXJoinWebActivity join = Robolectric.buildActivity(NXJoinWebActivity.class, shadowOf(game).getNextStartedActivityForResult().intent).setup().get();
		String url = shadowOf((WebView) join.findViewById(R.id.npjoin_webview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.url() + "/join?email=kim%40gmail.com&nickname=Kim"));
	}

	void signInWithNaver() throws Exception {
		addAccount("kim@naver.com", OAuthLogin.ACCOUNT_TYPE);
		NPAForGideros.login(104);
		OAuthLoginActivity screen = Robolectric.buildActivity(OAuthLoginActivity.class, shadowOf(game).getNextStartedActivityForResult().intent).setup().get();
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		agreeTerms();
	}

	@Test
	public void naverSignInRefreshAndWithdrawal() throws Exception {
		signInWithNaver();
		NPAForGideros.userinfo();
		assertHas(next(), "\"memType\":104");
		// Withdrawal revokes the app's Naver token.
		String token = OAuthLogin.getInstance().getAccessToken(game);
		NPAForGideros.unregisterSVC();
		assertHas(next(), "Unregister {", "\"errorCode\":0");
		AccountKit.until(() -> OAuthLogin.getInstance().getAccessToken(game) == null
				&& OAuthLogin.getInstance().requestApi(game, token, "").contains("024"));
	}

	@Test
	public void naverMemberGetsUserInfoAfterARestart() throws Exception {
		signInWithNaver();
		// A restart: a new process has a new Naver channel, which nothing has set up yet.
		Field channel = NPNaverChannel.class.getDeclaredField("instance");
		channel.setAccessible(true);
		channel.set(null, null);
		NPAForGideros.userinfo();
		assertHas(next(), "\"memType\":104", "\"npsn\":" + server.members.get(0).npsn);
	}
}
