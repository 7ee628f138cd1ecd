package kr.co.callalin.npaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.EditText;

import com.callalin.npaccount.NPBannerActivity;
import com.callalin.npaccount.NPLoginActivity;
import com.callalin.npaccount.NPLoginSelectActivity;
import com.callalin.npaccount.NPNoticeActivity;
import com.callalin.npaccount.NPShareActivity;
import com.callalin.npaccount.NPTermsActivity;
import com.callalin.npaccount.R;
import com.callalin.red.WebViewActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.nhn.android.naverlogin.OAuthLogin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.callalin.npaccount.request.NPGetFriendsRequest;
import kr.co.callalin.npaccount.request.NPGetUserInfoRequest;
import kr.co.callalin.npaccount.request.NPLoginRequest;
import kr.co.callalin.npaccount.request.NPRequest;
import kr.co.callalin.npaccount.request.NPRequestType;
import kr.co.callalin.npaccount.resultset.NPBanner;
import kr.co.callalin.npaccount.resultset.NPBannerResult;
import kr.co.callalin.npaccount.resultset.NPLoginResult;
import kr.co.callalin.npaccount.resultset.NPLoginResultSet;
import kr.co.callalin.npaccount.resultset.NPPutCouponResult;
import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.npaccount.resultset.NPTerm;
import kr.co.callalin.npaccount.resultset.NPUserInfoResult;
import kr.co.callalin.npaccount.sns.NPFacebook;
import kr.co.callalin.npaccount.sns.NPGooglePlus;
import kr.co.callalin.npaccount.sns.NPNaverChannel;
import kr.co.callalin.util.NXLog;

/**
 * The account SDK's centre. A login (the picker, ID and password, Facebook, Google+, Naver, Kakao
 * or guest) asks the account server for the member; the npsn and keys it answers are kept as
 * NPPrefCtl's temp keys, and become the live ones (copyFromTempKeys) at once, or, on a member's
 * first login, once the terms are agreed (NPTermsActivity, whose result comes back through
 * onActivityResult). Requests go to {@link #server} on a background thread, and listeners are
 * called on that thread; screens report through the calling activity's onActivityResult, which
 * must reach onActivityResult here.
 */
public class NPAccount {
	public interface NPListener {
		void onResult(NPResult result);
	}

	public interface NPBannerListener {
		void onFailed(NPResult result);

		void onBannerClick(Activity activity, String landingInfo);

		void onDismissBanner();
	}

	public interface NPEndingBannerListener extends NPBannerListener {
		void onExit(Activity activity);
	}

	/**
	 * The account server; the system property "npaccount.server" or an assignment points it
	 * elsewhere (the stand-in in tests).
	 */
	public static String server = System.getProperty("npaccount.server", "https://npacapi.example");

	public static final int LOGIN_NEXONCOM = 1, LOGIN_FACEBOOK = 101, LOGIN_KAKAO = 102, LOGIN_GPLUS = 103,
			LOGIN_NAVER = 104, LOGIN_GUEST = 9999;
	/**
	 * Request codes of the screens: the picker, NPLoginActivity (also used by the picker), the
	 * terms, Google sign-in's resolution and the share screen (read by NativeUtilNpaSdk).
	 */
	public static final int REQ_LOGIN_SELECT = 38930, REQ_LOGIN = 38931, REQ_TERMS = 38932, REQ_GPLUS = 9000,
			REQ_SHARE = 38936;

	private static NPAccount instance;

	/** The service, by default the package; the notice board and the server know it by this. */
	public String serviceID;
	private final Context context;
	private final NPPrefCtl pref;
	private Activity activity;
	private boolean facebookPending;
	private boolean gplusStarted;

	private NPAccount(Context c) {
		context = c.getApplicationContext();
		serviceID = context.getPackageName();
		pref = NPPrefCtl.getInstance(context, serviceID);
	}

	/**
	 * The instance, or null until getInstance(Context) made it.
	 */
	public static NPAccount getInstance() {
		return instance;
	}

	/**
	 * Makes the instance on first use; the game's activity given is kept for the calls that have
	 * none (not the SDK's own screens, which close soon). With a null context this is
	 * getInstance().
	 */
	public static synchronized NPAccount getInstance(Context c) {
		if (c == null)
			return instance;
		if (instance == null)
			instance = new NPAccount(c);
		if (c instanceof Activity && !c.getClass().getName().startsWith("com.callalin.npaccount."))
			instance.activity = (Activity) c;
		return instance;
	}

	private static NPLoginResult loginResult(int code, NPResource.NPRES text, int loginType) {
		NPLoginResult r = new NPLoginResult(code, text.getText());
		r.requestTag = NPRequestType.getCodeFromLoginType(loginType);
		return r;
	}

	private boolean alreadyLoggedIn(NPListener listener) {
		if ("".equals(pref.getNPToken()))
			return false;
		listener.onResult(loginResult(NPResult.CODE_ALREADY_LOGIN, NPResource.NPRES.npres_already_login, pref.getLoginType()));
		return true;
	}

	/**
	 * Opens the login picker; its result, through onActivityResult, reaches the listener.
	 */
	public void login(Activity act, NPListener listener) {
		getInstance(act);
		if (alreadyLoggedIn(listener))
			return;
		Intent intent = new Intent(act, NPLoginSelectActivity.class);
		intent.putExtra("useNexonCom", true);
		intent.putExtra("useFacebook", true);
		intent.putExtra("useGPlus", true);
		intent.putExtra("useGuest", true);
		act.startActivityForResult(intent, REQ_LOGIN_SELECT);
	}

	/**
	 * Logs in by type (LOGIN_*). ID and password opens NPLoginActivity; Facebook, Google+ and
	 * Naver sign in at their service first and hand its id and token to the server.
	 */
	public void login(final Activity act, final int loginType, final NPListener listener) {
		getInstance(act);
		if (alreadyLoggedIn(listener))
			return;
		final NPListener done = afterLogin(act, loginType, listener);
		switch (loginType) {
		case LOGIN_NEXONCOM:
			act.startActivityForResult(new Intent(act, NPLoginActivity.class), REQ_LOGIN);
			break;
		case LOGIN_FACEBOOK:
			facebookPending = true;
			NPFacebook.login(act, pref, new NPFacebook.OnFacebookLoginListener() {
				public void onComplete(NPFacebook.NPFacebookOpenSessionResult r) {
					facebookPending = false;
					if (r.errorCode != 0)
						done.onResult(new NPLoginResult(r.errorCode, r.errorText, r.errorDetail));
					else
						sendRequest(new NPLoginRequest(NPRequestType.LoginWithFacebook, done).set(r.fbID, r.accessToken, LOGIN_FACEBOOK));
				}
			});
			break;
		case LOGIN_GPLUS:
			gplusStarted = true;
			NPGooglePlus.getInstance().login(act, pref, done);
			break;
		case LOGIN_NAVER:
			NPNaverChannel.getInstance().naverChannelLogin(act, new NPListener() {
				public void onResult(NPResult r) {
					if (r.errorCode != 0) {
						done.onResult(new NPLoginResult(r.errorCode, r.errorText, r.errorDetail));
						return;
					}
					// The Naver id comes from its profile API, a network call: off the UI thread.
					new Thread(new Runnable() {
						public void run() {
							String token = NPNaverChannel.getInstance().getAccessToken();
							Matcher id = Pattern.compile("<id>([^<]*)</id>").matcher(String.valueOf(
									OAuthLogin.getInstance().requestApi(context, token, "https://apis.naver.com/nidlogin/nid/getHashId_v2.xml")));
							if (id.find())
								sendRequest(new NPLoginRequest(NPRequestType.LoginWithNaver, done).set(id.group(1), token, LOGIN_NAVER));
							else
								done.onResult(new NPLoginResult(NPResult.CODE_NAVERCHN_LOGIN_FAILED,
										NPResource.NPRES.npres_naverchn_login_failed.getText(), "no Naver profile"));
						}
					}).start();
				}
			});
			break;
		case LOGIN_GUEST:
			String deviceID = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
			sendRequest(new NPLoginRequest(NPRequestType.LoginGuest, done).set(deviceID, "", LOGIN_GUEST));
			break;
		default:
			listener.onResult(new NPLoginResult(NPResult.CODE_INVALID_ARGS, NPResource.NPRES.npres_loginfailed.getText(),
					"unknown login type " + loginType));
		}
	}

	public void loginForKakao(Activity act, String kakaoID, String kakaoAccessToken, NPListener listener) {
		getInstance(act);
		if (!alreadyLoggedIn(listener))
			loginWith(act, NPRequestType.LoginWithKakao, LOGIN_KAKAO, kakaoID, kakaoAccessToken, listener);
	}

	/**
	 * Sends a login (or RecoverUser) with an id and token already in hand, then goes on as every
	 * login does (afterLogin).
	 */
	public void loginWith(Activity act, NPRequestType type, int memType, String id, String token, NPListener listener) {
		sendRequest(new NPLoginRequest(type, afterLogin(act, memType, listener)).set(id, token, memType));
	}

	/**
	 * What follows the server's answer to a login: the keys become temp keys; a member that has
	 * not agreed to the terms is sent to NPTermsActivity (its result comes to onActivityResult),
	 * any other becomes live at once, and a picker that started it is closed. A refusal because the
	 * member is withdrawing keeps the key that recoverUser needs.
	 */
	private NPListener afterLogin(final Activity act, final int memType, final NPListener listener) {
		return new NPListener() {
			public void onResult(NPResult r) {
				if (r.requestTag == 0)
					r.requestTag = NPRequestType.getCodeFromLoginType(memType);
				NPLoginResultSet set = r instanceof NPLoginResult ? ((NPLoginResult) r).result : null;
				if (r.errorCode == NPResult.CODE_WITHDRAWAL_PROCESSING_BY_THE_USER) {
					pref.setTempLoginType(memType);
					pref.setWithDrawalUserInfo(set == null ? null : set.withdrawalKey);
				}
				if (r.errorCode != 0 || set == null) {
					listener.onResult(r);
					return;
				}
				pref.setWithDrawalUserInfo(null);
				pref.setTempNPSN(set.npsn);
				pref.setTempNPToken(set.npToken);
				pref.setTempMasterKey(set.masterKey);
				pref.setTempLoginType(memType);
				if (set.needAgree) {
					act.runOnUiThread(new Runnable() {
						public void run() {
							act.startActivityForResult(new Intent(act, NPTermsActivity.class), REQ_TERMS);
						}
					});
					return;
				}
				pref.copyFromTempKeys();
				listener.onResult(r);
				if (act instanceof NPLoginSelectActivity)
					act.runOnUiThread(new Runnable() {
						public void run() {
							act.setResult(Activity.RESULT_OK);
							act.finish();
						}
					});
			}
		};
	}

	/**
	 * Brings back a member whose withdrawal is in progress (a login refused with 1301): at once
	 * with the key that refusal carried, or through NPLoginActivity's ID and password when there
	 * is none (an ID-and-password member). The outcome reaches the listener as a login's does.
	 */
	public void recoverUser(Activity act, NPListener listener) {
		getInstance(act);
		String key = pref.getWithDrawalUserInfo();
		if (key != null) {
			NPLoginRequest req = new NPLoginRequest(NPRequestType.RecoverUser, afterLogin(act, pref.getTempLoginType(), listener));
			req.put("withdrawalKey", key);
			sendRequest(req);
		} else {
			act.startActivityForResult(new Intent(act, NPLoginActivity.class).putExtra("recover", true), REQ_LOGIN);
		}
	}

	/**
	 * Results of the screens this class starts. Other request codes are ignored, except a
	 * Facebook login's while one waits for it.
	 */
	public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data, NPListener listener) {
		getInstance(act);
		NXLog.debug("NPAccount onActivityResult " + requestCode + " " + resultCode);
		int loginType = pref.getTempLoginType();
		if (requestCode == REQ_LOGIN_SELECT || requestCode == REQ_LOGIN) {
			if (resultCode == Activity.RESULT_OK) {
				listener.onResult(loginResult(0, NPResource.NPRES.npres_loginsuccess, pref.getLoginType()));
			} else {
				int code = data == null ? NPResult.CODE_LOGIN_USER_CANCELED : data.getIntExtra("errorCode", NPResult.CODE_LOGIN_USER_CANCELED);
				listener.onResult(loginResult(code, code == NPResult.CODE_LOGIN_USER_CANCELED
						? NPResource.NPRES.npres_logincancel : NPResource.NPRES.npres_loginfailed, loginType));
			}
		} else if (requestCode == REQ_TERMS) {
			if (resultCode == Activity.RESULT_OK) {
				pref.copyFromTempKeys();
				listener.onResult(loginResult(0, NPResource.NPRES.npres_loginsuccess, loginType));
			} else {
				listener.onResult(loginResult(NPResult.CODE_LOGIN_USER_CANCELED, NPResource.NPRES.npres_logincancel, loginType));
			}
		} else if (requestCode == REQ_GPLUS) {
			if (resultCode != Activity.RESULT_OK)
				listener.onResult(loginResult(NPResult.CODE_LOGIN_USER_CANCELED, NPResource.NPRES.npres_logincancel, LOGIN_GPLUS));
			else if (gplusStarted)
				NPGooglePlus.getInstance().onActivityResult(act, requestCode, resultCode, data);
		} else if (facebookPending && requestCode != REQ_SHARE) {
			if (resultCode != Activity.RESULT_OK)
				facebookPending = false;
			NPFacebook.onActivityResult(act, requestCode, resultCode, data, pref, listener);
		}
	}

	/**
	 * Sends the request on a new thread with the live npToken unless it carries one. An answer
	 * that the token is no longer good (CODE_NEED_AUTH) signs the device out.
	 */
	public void sendRequest(final NPRequest request) {
		if (!request.has("npToken"))
			request.put("npToken", pref.getNPToken());
		new Thread(new Runnable() {
			public void run() {
				NPResult result = request.execute(server);
				if (result.errorCode == NPResult.CODE_NEED_AUTH)
					pref.removeAll();
				if (request.listener != null)
					request.listener.onResult(result);
			}
		}).start();
	}

	/**
	 * The terms the user checked, for the member of the latest login (the temp token).
	 */
	public void agree(Activity act, List<NPTerm> terms, NPListener listener) {
		sendRequest(new NPRequest(NPRequestType.AgreeTerms, NPResult.class, listener)
				.put("npToken", pref.getTempNPToken()).put("terms", terms));
	}

	/**
	 * The live login type, or 0 when nobody is signed in.
	 */
	public int getLoginType() {
		return "".equals(pref.getNPToken()) ? 0 : pref.getLoginType();
	}

	/**
	 * The member from the server; for Facebook and Google+ its profile there (npsnUserInfo), for
	 * Naver after its token is refreshed. Always an NPUserInfoResult.
	 */
	public void getUserInfo(final NPListener listener) {
		switch (pref.getLoginType()) {
		case LOGIN_GPLUS:
			NPGooglePlus.getInstance().getUserInfo(activity, pref, listener);
			return;
		case LOGIN_FACEBOOK:
			sendRequest(new NPGetUserInfoRequest(new NPListener() {
				public void onResult(NPResult r) {
					if (r.errorCode == 0)
						NPFacebook.getUserInfo(r, context, pref, listener);
					else
						listener.onResult(r);
				}
			}));
			return;
		case LOGIN_NAVER:
			// After a restart nothing has set up the channel yet: init does, as at withdrawal.
			if (activity != null)
				NPNaverChannel.getInstance().init(activity);
			new Thread(new Runnable() {
				public void run() {
					NPNaverChannel.getInstance().naverChannelRefreshToken(context, new NPListener() {
						public void onResult(NPResult r) {
							if (r.errorCode == 0) {
								sendRequest(new NPGetUserInfoRequest(listener));
							} else {
								NPUserInfoResult u = new NPUserInfoResult(r.errorCode, r.errorText, r.errorDetail);
								u.requestTag = r.requestTag;
								listener.onResult(u);
							}
						}
					});
				}
			}).start();
			return;
		default:
			sendRequest(new NPGetUserInfoRequest(listener));
		}
	}

	public void getFriends(NPListener listener) {
		getFriends(null, listener);
	}

	/**
	 * The member's friends at its sign-in service; Google+ asks with its own token. Always an
	 * NPGetFriendsResult.
	 */
	public void getFriends(String filter, NPListener listener) {
		int loginType = pref.getLoginType();
		if (loginType == LOGIN_GPLUS) {
			NPGooglePlus.getInstance().getFriends(activity, filter, pref, listener);
			return;
		}
		String token = "";
		if (loginType == LOGIN_FACEBOOK && pref.getFBSession() != null)
			token = NPFacebook.getAccessToken(context, pref);
		sendRequest(new NPGetFriendsRequest(listener).set(token, pref.getFBID(), loginType, filter));
	}

	public void logout(NPListener listener) {
		signOut(NPRequestType.Logout, listener);
	}

	/**
	 * Withdraws the member from the service; a later login of it is refused with 1301 until
	 * recoverUser.
	 */
	public void unregisterService(NPListener listener) {
		signOut(NPRequestType.UnregisterService, listener);
	}

	/**
	 * After the server agreed: signs out of the member's service too (Facebook's stored session,
	 * Google+, Naver: its token forgotten, or revoked on withdrawal) and clears NPPrefCtl.
	 */
	private void signOut(NPRequestType type, final NPListener listener) {
		final int loginType = pref.getLoginType();
		final boolean withdraw = type == NPRequestType.UnregisterService;
		sendRequest(new NPRequest(type, NPResult.class, new NPListener() {
			public void onResult(NPResult r) {
				if (r.errorCode == 0) {
					if (loginType == LOGIN_FACEBOOK && pref.getFBSession() != null)
						NPFacebook.remove(context, pref);
					if ((loginType == LOGIN_GPLUS || loginType == LOGIN_NAVER) && activity != null) {
						final Activity act = activity;
						act.runOnUiThread(new Runnable() {
							public void run() {
								if (loginType == LOGIN_GPLUS) {
									NPGooglePlus.getInstance().logout(act);
								} else if (withdraw) {
									// Revokes the app's token at Naver, which also signs out.
									NPNaverChannel.getInstance().init(act);
									NPNaverChannel.getInstance().naverChannelDeleteToken(act);
								} else {
									NPNaverChannel.getInstance().naverChannelLogout(act);
								}
							}
						});
					}
					pref.removeAll();
				}
				listener.onResult(r);
			}
		}));
	}

	/**
	 * Registers the device for push with the sender id, and the registration with the server (with
	 * the member when one is signed in). Nothing happens without a sender id.
	 */
	public void gcmInit(Activity act, final String senderID) {
		getInstance(act);
		if (senderID == null || senderID.length() == 0) {
			NXLog.debug("gcmInit: no sender id");
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					String regID = GoogleCloudMessaging.getInstance(context).register(senderID);
					sendRequest(new NPRequest(NPRequestType.RegisterPush, NPResult.class, logListener)
							.put("regID", regID).put("senderID", senderID));
				} catch (Exception e) {
					NXLog.error("gcmInit: " + e);
				}
			}
		}).start();
	}

	private final NPListener logListener = new NPListener() {
		public void onResult(NPResult result) {
			NXLog.debug("NPAccount " + result);
		}
	};

	/**
	 * The service's notice board "notice" (NPNoticeActivity, on the server's board pages).
	 */
	public void showNotice(Activity act) {
		act.startActivity(new Intent(act, NPNoticeActivity.class).putExtra("boardID", "notice"));
	}

	/**
	 * Pages are shown in the game's WebViewActivity, under the title.
	 */
	private void openPage(Activity act, String title, String url) {
		act.startActivity(new Intent(act, WebViewActivity.class).putExtra("title", title).putExtra("url", url));
	}

	public void showFAQ(Activity act) {
		openPage(act, context.getString(R.string.npfaq_title), server + "/view/faq.nx?svcID=" + Uri.encode(serviceID));
	}

	public void showWeb(Activity act, String title, String url) {
		openPage(act, title, url);
	}

	public void showCustomerService(Activity act) {
		showCustomerService(act, null);
	}

	/**
	 * The customer service page; params (such as "questionInfos", a list of the device, player
	 * and version) go with it as JSON, for the page to send with the question.
	 */
	public void showCustomerService(Activity act, Map params) {
		openPage(act, context.getString(R.string.npcs_title), server + "/view/cs.nx?svcID=" + Uri.encode(serviceID)
				+ (params == null ? "" : "&info=" + Uri.encode(new Gson().toJson(params))));
	}

	/**
	 * The group's banners from the server, less those put off for today (NPPrefCtl's banner
	 * dates), shown one after another in NPBannerActivity, which reports clicks and the dismissal;
	 * none left is onFailed with CODE_NOT_REGISTERED_BANNER, a failed request onFailed with its
	 * result.
	 */
	public void showBanner(Activity act, int groupCode, NPBannerListener listener) {
		showBanners(act, String.valueOf(groupCode), false, listener);
	}

	/**
	 * The "ending" group's banners, for a game about to close: the screen also offers Exit.
	 */
	public void showEndingBanner(Activity act, NPEndingBannerListener listener) {
		showBanners(act, "ending", true, listener);
	}

	private void showBanners(final Activity act, String group, final boolean ending, final NPBannerListener listener) {
		sendRequest(new NPRequest(NPRequestType.GetBanners, NPBannerResult.class, new NPListener() {
			public void onResult(NPResult r) {
				final ArrayList<NPBanner> shown = new ArrayList<NPBanner>();
				if (r.errorCode == 0)
					for (NPBanner b : ((NPBannerResult) r).result.banners)
						if (!NPBannerActivity.today().equals(pref.getNotShowDateForBanner(b.serial)))
							shown.add(b);
				if (r.errorCode == 0 && shown.isEmpty()) {
					r = new NPResult(NPResult.CODE_NOT_REGISTERED_BANNER, NPResource.NPRES.npres_banner_not_registered.getText());
					r.requestTag = NPRequestType.GetBanners.getCode();
				}
				if (r.errorCode != 0) {
					listener.onFailed(r);
					return;
				}
				act.runOnUiThread(new Runnable() {
					public void run() {
						NPBannerActivity.listener = listener;
						act.startActivity(new Intent(act, NPBannerActivity.class).putExtra("banners", new Gson().toJson(shown))
								.putExtra("ending", ending));
					}
				});
			}
		}).put("group", group));
	}

	/**
	 * Asks the user for a coupon in a dialog on act, then the server what it gives: an
	 * NPPutCouponResult, or CODE_PUT_COUPON_USER_CANCELED when the dialog is cancelled.
	 */
	public void showInputCoupon(final Activity act, final NPListener listener) {
		act.runOnUiThread(new Runnable() {
			public void run() {
				final EditText code = new EditText(act);
				code.setSingleLine();
				new AlertDialog.Builder(act).setTitle(R.string.npcoupon_title).setView(code)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								sendRequest(new NPRequest(NPRequestType.PutCoupon, NPPutCouponResult.class, listener)
										.put("couponCode", code.getText().toString().trim()));
							}
						}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								NPResult r = new NPResult(NPResult.CODE_PUT_COUPON_USER_CANCELED, NPResource.NPRES.npres_put_coupon_user_canceled.getText());
								r.requestTag = NPRequestType.PutCoupon.getCode();
								listener.onResult(r);
							}
						}).show();
			}
		});
	}

	private Intent shareIntent(Activity act, String title, String text, String url) {
		return new Intent(act, NPShareActivity.class).putExtra(Intent.EXTRA_SUBJECT, title)
				.putExtra(Intent.EXTRA_TEXT, text).putExtra("url", url);
	}

	public void commonShare(Activity act, String title, String text, String url) {
		act.startActivity(shareIntent(act, title, text, url));
	}

	public void commonShareForResult(Activity act, String title, String text, String url) {
		act.startActivityForResult(shareIntent(act, title, text, url), REQ_SHARE);
	}

	private void sendRecord(String kind, Object... fields) {
		NPRequest req = new NPRequest(NPRequestType.SendAnalytics, NPResult.class, logListener).put("kind", kind);
		for (int i = 0; i + 1 < fields.length; i += 2)
			req.put((String) fields[i], fields[i + 1]);
		sendRequest(req);
	}

	public void sendEvent(String category, String action, String label, long value) {
		sendRecord("event", "category", category, "action", action, "label", label, "value", value);
	}

	public void sendScreen(String screenName) {
		sendRecord("screen", "screenName", screenName);
	}

	public void sendEcommerceTransaction(String transactionID, String affiliation, double revenue, double tax, double shipping, String currencyCode) {
		sendRecord("transaction", "transactionID", transactionID, "affiliation", affiliation, "revenue", revenue,
				"tax", tax, "shipping", shipping, "currencyCode", currencyCode);
	}

	public void sendEcommerceItem(String transactionID, String name, String sku, String category, double price, long quantity, String currencyCode) {
		sendRecord("item", "transactionID", transactionID, "name", name, "sku", sku, "category", category,
				"price", price, "quantity", quantity, "currencyCode", currencyCode);
	}

	public void startSession() {
		sendRecord("startSession");
	}

	public void endSession() {
		sendRecord("endSession");
	}
}
