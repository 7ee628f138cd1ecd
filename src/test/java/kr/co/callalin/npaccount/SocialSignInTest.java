package kr.co.callalin.npaccount;

import static kr.co.callalin.npaccount.NPAForGiderosTest.assertHas;
import static kr.co.callalin.npaccount.NPAForGiderosTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.webkit.WebView;

import com.callalin.npaccount.NXJoinWebActivity;
import com.callalin.npaccount.R;
import com.facebook.Session;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.ui.OAuthLoginActivity;

import java.lang.reflect.Field;

import kr.co.callalin.npaccount.resultset.NPResult;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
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
		// A social login starts its terms screen from the game activity itself.
		ShadowActivity.IntentForResult terms = AccountKit.agreeTerms(game);
		NPAForGideros.onActivityResult(game, terms.requestCode, Activity.RESULT_OK, null);
		assertHas(next(), "Login {", "\"errorCode\":0");
	}

	void chooseFacebookAccount() {
		// With an account present, login opens a chooser; the chosen account comes back as
		// KEY_ACCOUNT_NAME.
		NPAForGideros.login(101);
		ShadowActivity.IntentForResult chooser = shadowOf(game).getNextStartedActivityForResult();
		NPAForGideros.onActivityResult(game, chooser.requestCode, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "kim@fb"));
	}

	@Test
	public void facebookRefusedWithoutAccountThenSignedInWithProfile() throws Exception {
		NPAForGideros.login(101);
		// With no Facebook account on the device, the login fails at once with 31202 and no
		// chooser is started.
		assertHas(next(), "\"errorCode\":" + 31202);
		addAccount("kim@fb", Session.ACCOUNT_TYPE);
		// The profile request fails (its token is gone before it is answered): a failed login.
		chooseFacebookAccount();
		accounts.invalidateAuthToken(Session.ACCOUNT_TYPE, accounts.peekAuthToken(new Account("kim@fb", Session.ACCOUNT_TYPE), Session.TOKEN_TYPE));
		assertHas(next(), "Login {", "\"errorCode\":" + NPResult.CODE_FBGRAPHAPI_FAIL);
		chooseFacebookAccount();
		agreeTerms();
		NPAForGideros.userinfo();
		// "Kim" comes from the user data that addAccount set.
		assertHas(next(), "\"name\":\"Kim\"", "\"memType\":101");
		NPAForGideros.logout();
		assertHas(next(), "Logout {", "\"errorCode\":0");
		// Logging out also removes the stored Facebook session.
		assertNull(NPPrefCtl.getInstance().getFBSession());
	}

	void googleAccount() {
		// A package named com.google.android.gms is installed so that Play services is found, and
		// a com.google account is added.
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(game.getPackageManager()).installPackage(gms);
		addAccount("kim@gmail.com", "com.google");
	}

	@Test
	public void googlePlusSignInFriendsAndJoinPage() throws Exception {
		googleAccount();
		// g2 is posted first so that it is the friend listed for the member who signs in next.
		AccountKit.post("/login", "application/json", "{\"memType\":103,\"id\":\"g2\",\"token\":\"t\"}");
		NPAForGideros.login(103);
		agreeTerms();
		NPAForGideros.friends();
		assertHas(next(), "\"subID\":\"g2\"");
		NPAForGideros.userinfo();
		assertHas(next(), "\"name\":\"Kim\"", "\"memType\":103");
		// Without its Google account the profile fails, and a logout then still signs out.
		accounts.removeAccountExplicitly(new Account("kim@gmail.com", "com.google"));
		NPAForGideros.userinfo();
		// With the account removed, userinfo answers 5001 rather than a profile.
		assertHas(next(), "\"errorCode\":5001");
		NPAForGideros.logout();
		assertHas(next(), "Logout {", "\"errorCode\":0");
		// The account is added back so that the sign-up below can read its profile.
		addAccount("kim@gmail.com", "com.google");

		// Sign-up: the Google profile fills in the join page.
		NPGooglePlus.getInstance().loginForNXSignup(game);
		// (Robolectric lists plain starts among those for a result, with request code -1.)
		AccountKit.until(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
		// The join screen is built from the intent that loginForNXSignup started.
		NXJoinWebActivity join = Robolectric.buildActivity(NXJoinWebActivity.class, shadowOf(game).getNextStartedActivityForResult().intent).setup().get();
		String url = shadowOf((WebView) join.findViewById(R.id.npjoin_webview)).getLastLoadedUrl();
		// The address encodes "@" as %40 and takes the nickname from the account's user data.
		// startsWith allows further parameters after these.
		assertTrue(url, url.startsWith(server.url() + "/join?email=kim%40gmail.com&nickname=Kim"));
	}

	/** Play services without the account's Google+ profile. */
	@Implements(Plus.People.class)
	public static class NoProfile {
		@Implementation
		public Person getCurrentPerson(GoogleApiClient client) {
			// A null person means the signed-in account has no Google+ profile.
			return null;
		}
	}

	@Test
	@Config(shadows = NoProfile.class, instrumentedPackages = "com.google.android.gms.plus")
	public void googlePlusWithoutAProfileIsAFailedLogin() throws Exception {
		googleAccount();
		NPAForGideros.login(103);
		// A missing profile fails the login with 20001 before any terms screen.
		assertHas(next(), "Login {", "\"errorCode\":20001");
	}

	void signInWithNaver() throws Exception {
		addAccount("kim@naver.com", OAuthLogin.ACCOUNT_TYPE);
		// login(104) starts OAuthLoginActivity, which in turn starts its own screen. Returning
		// RESULT_OK to it completes the OAuth step, after which the terms follow.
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
		// Waits until the local token is gone and a call with the old token answers with 024.
		AccountKit.until(() -> OAuthLogin.getInstance().getAccessToken(game) == null
				&& OAuthLogin.getInstance().requestApi(game, token, "").contains("024"));
	}

	/** A restart: a new process has a new Naver channel, which nothing has set up yet. */
	static void restartNaverChannel() throws Exception {
		// Setting the static field to null makes the next getInstance build a new channel.
		Field channel = NPNaverChannel.class.getDeclaredField("instance");
		channel.setAccessible(true);
		channel.set(null, null);
	}

	@Test
	public void naverLoginWithoutClientInfoAndTokenDeletionBeforeAnyLogin() throws Exception {
		// An app whose manifest has no meta-data at all: the login says the client info is missing.
		ApplicationInfo app = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo;
		Bundle meta = app.metaData;
		// With the metadata nulled and the channel rebuilt, the login finds no client info.
		app.metaData = null;
		restartNaverChannel();
		NPAForGideros.login(104);
		assertHas(next(), "Login {", "\"errorCode\":" + NPResult.CODE_NAVERCHN_NOT_EXIST_CLIENT_INFO_ERR);
		app.metaData = meta;
		// The metadata is restored and the channel rebuilt again, so the next login reads the
		// client info.
		restartNaverChannel();
		signInWithNaver();
		// After a restart the first call deletes the token, and a login then names the app's client.
		restartNaverChannel();
		String token = OAuthLogin.getInstance().getAccessToken(game);
		// The token is deleted through a new channel that has not logged in.
		NPNaverChannel.getInstance().naverChannelDeleteToken(game);
		AccountKit.until(() -> OAuthLogin.getInstance().requestApi(game, token, "").contains("024"));
		NPNaverChannel.getInstance().naverChannelLogin(game, null);
		assertEquals("Game", shadowOf(game).getNextStartedActivityForResult().intent.getStringExtra("clientName"));
	}

	@Test
	public void naverMemberGetsUserInfoAfterARestart() throws Exception {
		signInWithNaver();
		restartNaverChannel();
		NPAForGideros.userinfo();
		// Only one member has joined, so the Naver member is at index 0; userinfo still finds it
		// after the restart.
		assertHas(next(), "\"memType\":104", "\"npsn\":" + server.members.get(0).npsn);
	}
}
