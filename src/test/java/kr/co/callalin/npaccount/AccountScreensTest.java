/*
 * Drives the account SDK's screens from both callers, the engine's static NativeUtilNpaSdk methods
 * and NPAForGideros, against an AccountServerStandIn started fresh for each test. The two shadows
 * replace the callbacks into the engine and the Gideros game, and each callback appends one string
 * to calls. next() waits for the oldest of these and removes it, so the callbacks are checked in
 * the order they came. Each screen is started for result from the game activity: the tests take
 * the started intent from the activity's shadow, build that screen themselves, then press its
 * buttons or call its WebView client. Page contents are fetched over HTTP from the server.
 */
package kr.co.callalin.npaccount;

import static kr.co.callalin.npaccount.NPAForGiderosTest.assertHas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.callalin.npaccount.NPBannerActivity;
import com.callalin.npaccount.NPNoticeActivity;
import com.callalin.npaccount.NPShareActivity;
import com.callalin.npaccount.R;
import com.callalin.red.WebViewActivity;
import com.callalin.red.jni.NativeUtil;
import com.callalin.red.jni.NativeUtilNpaSdk;
import com.callalin.sf.GameHost;
import com.callalin.sf.StreetfighterActivity;

import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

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
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Notices, banners, pages, coupons, sharing and analytics, from the engine (NativeUtilNpaSdk) and
 * a Gideros game (NPAForGideros) on the game's activity, against the account server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AccountScreensTest.Engine.class, AccountScreensTest.Gideros.class })
public class AccountScreensTest {
	// Callbacks arrive on the GL thread and on background threads while the test thread removes
	// them, hence a copy-on-write list. setUp empties it.
	static final List<String> calls = new CopyOnWriteArrayList<>();

	@Implements(NativeUtilNpaSdk.class)
	public static class Engine {
		@Implementation protected static void NativeShowNotice() {
			// The suffix shows that the notice was asked for on the GL thread.
			calls.add("ShowNotice" + (Thread.currentThread().getName().startsWith("GLThread") ? "@gl" : ""));
		}
		@Implementation protected static void NativeCommonShare(int app) { calls.add("Share " + app); }
		/**
		 * The fighter tag the SDK reads from the engine is fixed, so it can be looked for in the
		 * customer-service page.
		 */
		@Implementation protected static String NativeGetFighterTag() { return "RYU#7"; }
	}

	@Implements(NPAForGideros.class)
	public static class Gideros {
		@Implementation public void onNPALogin(String json) { calls.add("Login " + json); }
		@Implementation public void onNPABannerClick(String info) { calls.add("BannerClick " + info); }
		@Implementation public void onNPABannerFailed(String json) { calls.add("BannerFailed " + json); }
		@Implementation public void onNPAEndingBannerClick(String info) { calls.add("EndingClick " + info); }
		@Implementation public void onNPAEndingBannerFailed(String json) { calls.add("EndingFailed " + json); }
		@Implementation public void onNPAEndingBannerDismiss() { calls.add("EndingDismiss"); }
		@Implementation public void onNPAEndingBannerExit() { calls.add("EndingExit"); }
		@Implementation public void onNPAPutCoupon(String json) { calls.add("Coupon " + json); }
	}

	AccountServerStandIn server;
	Activity game;

	// AccountKit.until polls up to 1500 times, 10 ms apart, while running the main looper, and
	// fails with "timed out" if no callback comes.
	static String next() throws InterruptedException {
		AccountKit.until(() -> !calls.isEmpty());
		return calls.remove(0);
	}

	static String page(String url) throws Exception {
		// The "\A" delimiter makes the whole response a single token.
		try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		}
	}

	Intent started() {
		return shadowOf(game).getNextStartedActivityForResult().intent;
	}

	NPBannerActivity bannerScreen() throws Exception {
		// The banner screen starts only after a background request to the server, so the test
		// waits for it first.
		AccountKit.until(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
		return Robolectric.buildActivity(NPBannerActivity.class, started()).setup().get();
	}

	static void click(NPBannerActivity banner) {
		WebView wv = banner.findViewById(R.id.npbanner_webview);
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "npbanner://click"));
	}

	@Before
	public void setUp() throws Exception {
		calls.clear();
		// AccountKit.start clears the SDK's singletons and points NPAccount at a new server. The
		// NPAForGideros instance is then created for the game activity before its static methods
		// are used.
		server = AccountKit.start();
		game = GameHost.start(StreetfighterActivity.class).get();
		NPAForGideros.getInstance(game);
	}

	@After
	public void tearDown() {
		// Each setUp starts a new server, so the old one is stopped after every test.
		server.stop();
	}

	@Test
	public void engineNoticeKeepsItsLinksAndBackWalksTheHistory() throws Exception {
		// Notices are keyed by package plus "/notice", and each one is a title and body pair.
		server.notices.put(game.getPackageName() + "/notice", Collections.singletonList(new String[] { "Patch 1.2", "Two new fighters." }));
		NativeUtilNpaSdk.showNotice();
		NPNoticeActivity board = Robolectric.buildActivity(NPNoticeActivity.class, started()).setup().get();
		WebView wv = board.findViewById(R.id.npnotice_webview);
		String list = server.url() + "/view/noticeList.nx?svcID=" + game.getPackageName() + "&boardID=notice";
		assertEquals(list, shadowOf(wv).getLastLoadedUrl());
		shadowOf(wv).pushEntryToHistory(list); // the WebView's part: a loaded page joins its history
		// For example "…/noticeList.nx?svcID=p&boardID=notice" becomes
		// "…/notice.nx?svcID=p&boardID=notice&no=0", which is the first notice.
		String notice = list.replace("List.nx", ".nx") + "&no=0";
		// The list page is HTML, so the link's "&" appears as "&amp;".
		assertTrue(page(list).contains(notice.replace("&", "&amp;")));
		assertTrue(page(notice).contains("Two new fighters."));

		WebViewClient client = shadowOf(wv).getWebViewClient();
		// A link to the server's notice page opens inside the board's WebView.
		client.shouldOverrideUrlLoading(wv, notice);
		assertEquals(notice, shadowOf(wv).getLastLoadedUrl());
		shadowOf(wv).pushEntryToHistory(notice);
		// A link to any other host leaves the board and is sent out as an ACTION_VIEW intent.
		client.shouldOverrideUrlLoading(wv, "https://fighters.example/guide");
		Intent outside = started();
		assertEquals(Intent.ACTION_VIEW + " https://fighters.example/guide", outside.getAction() + " " + outside.getDataString());
		// With a page in the history, Back returns to the list and the board stays open. Only the
		// end button closes it.
		board.onBackPressed();
		assertEquals(list, wv.getUrl());
		assertFalse(board.isFinishing());
		board.findViewById(R.id.npnotice_end_btn).performClick();
		assertTrue(board.isFinishing());
	}

	@Test
	public void engineBannerNoneNotTodayAndDismissalEachLeadToTheNotice() throws Exception {
		// With no banner registered, the engine is sent straight to the notice, on the GL thread.
		NativeUtilNpaSdk.showBanner();
		assertEquals("ShowNotice@gl", next());
		server.addBanner("1", "shop:sale");
		NativeUtilNpaSdk.showBanner();
		NPBannerActivity banner = bannerScreen();
		click(banner);
		// "Not today" closes the banner and leads to the notice, just as having no banner did.
		banner.findViewById(R.id.npbanner_not_today).performClick();
		assertTrue(banner.isFinishing());
		assertEquals("ShowNotice@gl", next());
		// Put off for today: not shown again, a failure.
		NativeUtilNpaSdk.showBanner();
		assertEquals("ShowNotice@gl", next());
		assertNull(shadowOf(game).getNextStartedActivityForResult());
	}

	@Test
	public void engineWebViewAndCustomerServiceShowTheServersPagesInTheGame() throws Exception {
		// The title and the URL are passed to WebViewActivity unchanged as extras.
		NativeUtilNpaSdk.showWebView("Event", "https://u");
		Intent web = started();
		assertEquals(WebViewActivity.class.getName() + " Event https://u", web.getComponent().getClassName() + " " + web.getStringExtra("title") + " " + web.getStringExtra("url"));
		NativeUtilNpaSdk.showCustomerService();
		WebViewActivity cs = Robolectric.buildActivity(WebViewActivity.class, started()).setup().get();
		String page = page(shadowOf((WebView) cs.findViewById(R.id.webview_main)).getLastLoadedUrl());
		// The page lists the device id, the fighter tag from the Engine shadow and the version
		// name.
		assertTrue(page, page.contains("questionInfos: [" + NativeUtil.GetDeviceUniqueIdentifier() + ", RYU#7, " + NativeUtil.GetPackageversionName() + "]"));
	}

	@Test
	public void engineShareEachTargetReachesTheEngine() throws Exception {
		// Facebook, Twitter, messaging and mail are installed, KakaoTalk is not.
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		// Each installed app is registered as resolving its share intent. Kakao has no entry, so
		// that target falls back to the store page.
		for (Intent app : new Intent[] { new Intent(send).setPackage(NPShareActivity.COM_FACEBOOK_KATANA), new Intent(send).setPackage(NPShareActivity.COM_TWITTER_ANDROID),
				new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")), new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")) }) {
			ResolveInfo ri = new ResolveInfo();
			ri.activityInfo = new ActivityInfo();
			ri.activityInfo.packageName = app.getPackage() + "";
			ri.activityInfo.name = app.getPackage() + ".Share";
			shadowOf(game.getPackageManager()).addResolveInfoForIntent(app, ri);
		}
		String text = "[Win]\nI won\nhttps://u";
		// Each row holds the NPShareActivity method, the code the engine should get, and the
		// expected "package data body". For Kakao that is null package, the market URL and a null
		// body.
		String[][] targets = { { "FB", "3", "com.facebook.katana null https://u" }, { "Twitter", "2", "com.twitter.android null " + text },
				{ "Kakao", "5", "null market://details?id=com.kakao.talk null" }, { "SMS", "6", "null smsto: " + text },
				{ "Email", "7", "null mailto: " + text } };
		for (String[] target : targets) {
			NativeUtilNpaSdk.commonShare("Win", "I won", "https://u");
			ShadowActivity.IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
			assertEquals(38936, pick.requestCode);
			NPShareActivity share = Robolectric.buildActivity(NPShareActivity.class, pick.intent).setup().get();
			// The button handler is called by name with a null View, as the layout's click would
			// call it.
			NPShareActivity.class.getMethod(target[0], View.class).invoke(share, (View) null);
			Intent sent = started();
			// SMS carries the text in "sms_body" and the other targets in EXTRA_TEXT.
			String body = sent.hasExtra("sms_body") ? sent.getStringExtra("sms_body") : sent.getStringExtra(Intent.EXTRA_TEXT);
			assertEquals(target[2], sent.getPackage() + " " + sent.getDataString() + " " + body);
			// The share screen's result is handed back to the game, which passes the chosen
			// target's code to the engine.
			shadowOf(game).receiveResult(pick.intent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
			assertEquals("Share " + target[1], next());
		}
	}

	@Test
	public void engineShareBySmsOrEmailWithoutSuchAnAppIsCancelled() throws Exception {
		// With checkActivities on, starting an intent that nothing resolves fails. The SMS and
		// mail screens therefore close with RESULT_CANCELED.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		for (String target : new String[] { "SMS", "Email" }) {
			NativeUtilNpaSdk.commonShare("Win", "I won", "https://u");
			NPShareActivity share = Robolectric.buildActivity(NPShareActivity.class, started()).setup().get();
			NPShareActivity.class.getMethod(target, View.class).invoke(share, (View) null);
			assertTrue(share.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(share).getResultCode());
		}
	}

	@Test
	public void giderosBannerClickIsClosedByDismissBannerAndAnEmptyGroupFails() throws Exception {
		// Group 2 has no banner yet, so the failure JSON carries error 40001 and the
		// not-registered message.
		NPAForGideros.showBanner(2);
		assertHas(next(), "BannerFailed {", "\"errorCode\":40001", NPResource.NPRES.npres_banner_not_registered.getText());
		server.addBanner("2", "event:7");
		NPAForGideros.showBanner(2);
		NPBannerActivity banner = bannerScreen();
		// The banner page served for the group contains the target that was registered with it.
		assertTrue(page(shadowOf((WebView) banner.findViewById(R.id.npbanner_webview)).getLastLoadedUrl()).contains("event:7"));
		click(banner);
		assertEquals("BannerClick event:7", next());
		// dismissBanner closes the banner screen that is open.
		NPAForGideros.dismissBanner();
		assertTrue(banner.isFinishing());
	}

	@Test
	public void giderosEndingBannerClickExitDismissalAndFailure() throws Exception {
		// The "ending" group has no banner yet, so the first call fails with 40001.
		NPAForGideros.showEndingBanner();
		assertHas(next(), "EndingFailed {", "\"errorCode\":40001");
		server.addBanner("ending", "shop:gems");
		NPAForGideros.showEndingBanner();
		NPBannerActivity banner = bannerScreen();
		click(banner);
		assertEquals("EndingClick shop:gems", next());
		NPAForGideros.showEndingBanner();
		(banner = bannerScreen()).findViewById(R.id.npbanner_exit).performClick();
		assertEquals("EndingExit", next());
		NPAForGideros.showEndingBanner();
		(banner = bannerScreen()).onBackPressed();
		assertEquals("EndingDismiss", next());
		assertTrue(banner.isFinishing());
	}

	@Test
	public void giderosNoticeFaqAndCustomerServiceWithItsJson() throws Exception {
		NPAForGideros.showNotice();
		// The notice board is opened with "notice" as its boardID extra.
		assertEquals("notice", started().getStringExtra("boardID"));
		NPAForGideros.showFAQ();
		assertTrue(page(started().getStringExtra("url")).contains("<title>FAQ</title>"));
		NPAForGideros.showCustomerService("{\"questionInfos\":[\"dev-1\",\"RYU#7\"]}");
		// The strings in the JSON's questionInfos array appear in the page that the server
		// renders.
		assertTrue(page(started().getStringExtra("url")).contains("questionInfos: [dev-1, RYU#7]"));
		NPAForGideros.showCustomerService();
		// Without JSON the URL carries only the service id.
		assertEquals(server.url() + "/view/cs.nx?svcID=" + game.getPackageName(), started().getStringExtra("url"));
	}

	// Opens the coupon dialog, waits until it shows, then types the code into its EditText.
	AlertDialog couponDialog(String code) throws Exception {
		NPAForGideros.showCouponInput();
		AccountKit.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(code);
		return dialog;
	}

	@Test
	public void giderosCouponIsTakenOnceAndACancelIsReported() throws Exception {
		// Redeeming a coupon needs a login: the Kakao login goes through the terms screen, and its
		// result is handed back to NPAForGideros.
		NPAForGideros.loginForKakao("k1", "kakao-token");
		ShadowActivity.IntentForResult terms = AccountKit.agreeTerms(game);
		NPAForGideros.onActivityResult(game, terms.requestCode, Activity.RESULT_OK, null);
		assertHas(next(), "Login {", "\"errorCode\":0");
		server.coupons.put("SF-2024", "500 gems");
		couponDialog("SF-2024").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertHas(next(), "Coupon {", "\"errorCode\":0", "\"reward\":\"500 gems\"");
		// The same code a second time is refused with 10005, and Cancel reports 10101 with the
		// user-canceled message.
		couponDialog("SF-2024").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertHas(next(), "\"errorCode\":10005", "taken already");
		couponDialog("SF-2025").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertHas(next(), "\"errorCode\":10101", NPResource.NPRES.npres_put_coupon_user_canceled.getText());
	}

	@Test
	public void giderosAnalyticsReachTheServer() throws Exception {
		NPAForGideros.startSession();
		NPAForGideros.sendScreen("lobby");
		NPAForGideros.sendEvent("battle", "win", "ryu", 3);
		NPAForGideros.sendEcommerceTransaction("t1", "store", 4.99, 0.5, 0, "USD");
		NPAForGideros.sendEcommerceItem("t1", "gems", "gem500", "currency", 4.99, 1, "USD");
		NPAForGideros.endSession();
		// Six records, one per call. The TreeSet sorts the kinds, so the check does not depend on
		// the order in which they arrive.
		AccountKit.until(() -> server.analytics.size() == 6);
		TreeSet<Object> kinds = new TreeSet<>();
		for (Map<String, Object> r : server.analytics)
			kinds.add(r.get("kind"));
		assertEquals("[endSession, event, item, screen, startSession, transaction]", kinds.toString());
	}
}
