/*
 * Stand-in for the Facebook SDK 3's Session. It signs in the Facebook account the device holds
 * (AccountManager, account type ACCOUNT_TYPE, the Facebook app's): openActiveSession starts the
 * account chooser for that type for result (DEFAULT_AUTHORIZE_ACTIVITY_CODE), and the result the
 * activity hands to onActivityResult opens the session with the chosen account (or the first one
 * when the result names none), or ends the login in CLOSED_LOGIN_FAILED: with a
 * FacebookOperationCanceledException when the user backed out, a FacebookAuthorizationException
 * when the device holds no such account. The access token is the account's auth token of type
 * TOKEN_TYPE, issued on first use; invalidating it (AccountManager.invalidateAuthToken) or
 * removing the account makes Graph requests answer error 190. Serializable, as the SDK's is;
 * restoreSession reads it back from the bundle key the SDK saves it under. Status callbacks are
 * called at once on each state change.
 */
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String ACCOUNT_TYPE = "com.facebook.auth.login";
	public static final String TOKEN_TYPE = "access_token";
	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 64206;
	private static final String SAVE_SESSION_KEY = "com.facebook.sdk.Session.saveSessionKey";

	private static Session activeSession;

	private transient Context context;
	private transient List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	private String accountName;
	private String accessToken;
	private final ArrayList<String> permissions = new ArrayList<String>();

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	Session(Context context) {
		this.context = context;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/** Without allowLoginUI the session stays CREATED: this stand-in caches no token to open it from. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		session.addCallback(callback);
		if (AccountManager.get(activity).getAccountsByType(ACCOUNT_TYPE).length == 0) {
			session.change(SessionState.CLOSED_LOGIN_FAILED, new FacebookAuthorizationException("No Facebook account on this device"));
		} else if (allowLoginUI) {
			session.state = SessionState.OPENING;
			activity.startActivityForResult(AccountManager.newChooseAccountIntent(null, null,
					new String[] { ACCOUNT_TYPE }, null, null, null, null), DEFAULT_AUTHORIZE_ACTIVITY_CODE);
		}
		return session;
	}

	/** tokenCachingStrategy is the SDK's token cache; this stand-in keeps none. Null when the bundle holds no session. */
	public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback, Bundle bundle) {
		byte[] bytes = bundle.getByteArray(SAVE_SESSION_KEY);
		if (bytes == null) {
			return null;
		}
		try {
			Session session = (Session) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
			session.context = context;
			session.callbacks = new ArrayList<StatusCallback>();
			session.addCallback(callback);
			return session;
		} catch (Exception e) {
			return null;
		}
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE || state != SessionState.OPENING) {
			return false;
		}
		if (resultCode != Activity.RESULT_OK) {
			change(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("User canceled log in."));
			return true;
		}
		String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
		AccountManager am = AccountManager.get(context);
		for (Account account : am.getAccountsByType(ACCOUNT_TYPE)) {
			if (name == null || name.equals(account.name)) {
				accountName = account.name;
				accessToken = am.peekAuthToken(account, TOKEN_TYPE);
				if (accessToken == null) {
					accessToken = "EAA" + UUID.randomUUID().toString().replace("-", "");
					am.setAuthToken(account, TOKEN_TYPE, accessToken);
				}
				permissions.add("public_profile");
				change(SessionState.OPENED, null);
				return true;
			}
		}
		change(SessionState.CLOSED_LOGIN_FAILED, new FacebookAuthorizationException("No Facebook account " + name + " on this device"));
		return true;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public String getAccessToken() {
		return accessToken;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	public void addCallback(StatusCallback callback) {
		if (callback != null) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/** Granted at once while the token is still good; otherwise the session closes as a failed login. */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		if (validAccount() == null) {
			change(SessionState.CLOSED_LOGIN_FAILED, new FacebookAuthorizationException("Error validating access token"));
			return;
		}
		for (String permission : request.permissions) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
		change(SessionState.OPENED_TOKEN_UPDATED, null);
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		permissions.clear();
		change(SessionState.CLOSED, null);
	}

	/** The account this session speaks for, or null when it is not open or its token is no longer the account's. */
	Account validAccount() {
		if (!isOpened() || context == null) {
			return null;
		}
		AccountManager am = AccountManager.get(context);
		for (Account account : am.getAccountsByType(ACCOUNT_TYPE)) {
			if (account.name.equals(accountName) && accessToken.equals(am.peekAuthToken(account, TOKEN_TYPE))) {
				return account;
			}
		}
		return null;
	}

	Context getContext() {
		return context;
	}

	private void change(SessionState newState, Exception exception) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, exception);
		}
	}
}
