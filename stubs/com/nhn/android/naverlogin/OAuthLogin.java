/*
 * Stand-in for the Naver login SDK's OAuthLogin. It signs in the Naver account the device holds
 * (AccountManager, type ACCOUNT_TYPE) through its login screen (ui.OAuthLoginActivity) and tells
 * the handler. Access and refresh tokens are the account's auth tokens of types ACCESS_TOKEN and
 * REFRESH_TOKEN, issued on first use; the app's copy (with the account and the expiry, an hour
 * on) is kept in its preferences, as the SDK keeps it. refreshAccessToken replaces the access
 * token while the account still holds the refresh token (invalidate it to make the refresh fail
 * with invalid_grant); logout forgets the app's copy; logoutAndDeleteToken also invalidates both
 * tokens. requestApi answers the profile (id, email) of the account whose access token it is given.
 */
package com.nhn.android.naverlogin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.nhn.android.naverlogin.ui.OAuthLoginActivity;

import java.util.UUID;

public class OAuthLogin {
	public static final String ACCOUNT_TYPE = "com.nhn.android.naver";
	public static final String ACCESS_TOKEN = "access_token";
	public static final String REFRESH_TOKEN = "refresh_token";

	private static OAuthLogin instance;

	private String clientName;
	private OAuthLoginHandler handler;
	private OAuthErrorCode lastError = OAuthErrorCode.NONE;

	public static synchronized OAuthLogin getInstance() {
		if (instance == null) {
			instance = new OAuthLogin();
		}
		return instance;
	}

	public void init(Context context, String clientId, String clientSecret, String clientName, String callbackUrl) {
		this.clientName = clientName;
	}

	/** Whether the SDK may send the user to the store for the Naver app: this stand-in needs no app, so there is no link to allow. */
	public void setMarketLinkWorking(boolean working) {
	}

	public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
		this.handler = handler;
		activity.startActivity(new Intent(activity, OAuthLoginActivity.class).putExtra("clientName", clientName));
	}

	/** Ends the login the login screen ran: the account signed in, or null and why not. */
	public void finishLogin(Context context, Account account, OAuthErrorCode error) {
		lastError = account == null ? error : OAuthErrorCode.NONE;
		if (account != null) {
			AccountManager am = AccountManager.get(context);
			prefs(context).edit().putString("account", account.name)
					.putString(ACCESS_TOKEN, issue(am, account, ACCESS_TOKEN))
					.putString(REFRESH_TOKEN, issue(am, account, REFRESH_TOKEN))
					.putLong("expiresAt", System.currentTimeMillis() / 1000 + 3600).commit();
		}
		if (handler != null) {
			handler.sendEmptyMessage(account != null ? 1 : 0);
		}
	}

	public String getAccessToken(Context context) {
		return prefs(context).getString(ACCESS_TOKEN, null);
	}

	public String getRefreshToken(Context context) {
		return prefs(context).getString(REFRESH_TOKEN, null);
	}

	public long getExpiresAt(Context context) {
		return prefs(context).getLong("expiresAt", 0);
	}

	public String getTokenType(Context context) {
		return getAccessToken(context) == null ? null : "bearer";
	}

	public OAuthErrorCode getLastErrorCode(Context context) {
		return lastError;
	}

	public String getLastErrorDesc(Context context) {
		return lastError.getDesc();
	}

	public String refreshAccessToken(Context context) {
		SharedPreferences prefs = prefs(context);
		AccountManager am = AccountManager.get(context);
		String refresh = prefs.getString(REFRESH_TOKEN, null);
		Account account = account(am, prefs.getString("account", null));
		if (account == null || refresh == null || !refresh.equals(am.peekAuthToken(account, REFRESH_TOKEN))) {
			lastError = OAuthErrorCode.INVALID_GRANT;
			return null;
		}
		String old = prefs.getString(ACCESS_TOKEN, null);
		if (old != null) {
			am.invalidateAuthToken(ACCOUNT_TYPE, old);
		}
		String access = issue(am, account, ACCESS_TOKEN);
		prefs.edit().putString(ACCESS_TOKEN, access).putLong("expiresAt", System.currentTimeMillis() / 1000 + 3600).commit();
		lastError = OAuthErrorCode.NONE;
		return access;
	}

	public void logout(Context context) {
		prefs(context).edit().clear().commit();
	}

	public boolean logoutAndDeleteToken(Context context) {
		AccountManager am = AccountManager.get(context);
		for (String type : new String[] { ACCESS_TOKEN, REFRESH_TOKEN }) {
			String token = prefs(context).getString(type, null);
			if (token != null) {
				am.invalidateAuthToken(ACCOUNT_TYPE, token);
			}
		}
		logout(context);
		return true;
	}

	/** Answers the profile API whatever the url, as XML; resultcode 024 for a token no account holds. */
	public String requestApi(Context context, String accessToken, String url) {
		AccountManager am = AccountManager.get(context);
		for (Account account : am.getAccountsByType(ACCOUNT_TYPE)) {
			if (accessToken != null && accessToken.equals(am.peekAuthToken(account, ACCESS_TOKEN))) {
				String id = am.getUserData(account, "id");
				id = id != null ? id : String.valueOf(account.name.hashCode() & 0x7fffffff);
				return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><data><result><resultcode>00</resultcode><message>success</message></result>"
						+ "<response><id>" + TextUtils.htmlEncode(id) + "</id><email>" + TextUtils.htmlEncode(account.name) + "</email></response></data>";
			}
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><data><result><resultcode>024</resultcode><message>Authentication failed</message></result></data>";
	}

	private static Account account(AccountManager am, String name) {
		for (Account account : am.getAccountsByType(ACCOUNT_TYPE)) {
			if (account.name.equals(name)) {
				return account;
			}
		}
		return null;
	}

	private static String issue(AccountManager am, Account account, String type) {
		String token = am.peekAuthToken(account, type);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			am.setAuthToken(account, type, token);
		}
		return token;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.nhn.android.naverlogin", Context.MODE_PRIVATE);
	}
}
