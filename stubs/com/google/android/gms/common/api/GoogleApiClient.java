/*
 * Stand-in for Play services' common.api.GoogleApiClient, as the Google+ sign-in uses it. It
 * signs in the Google account the device holds (AccountManager, type
 * GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE): the app's default account while the device still holds it,
 * else the device's first Google account, which becomes the default (Plus.AccountApi clears it).
 * connect() answers on the main looper: onConnected, or onConnectionFailed with SERVICE_MISSING
 * when Play services are not installed, SIGN_IN_REQUIRED (resolution: the account chooser) when
 * the device holds no Google account.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	private final Context context;
	private final List<ConnectionCallbacks> connectionCallbacks;
	private final List<OnConnectionFailedListener> failedListeners;
	private boolean connecting;
	private Account account;

	public interface ConnectionCallbacks {
		void onConnected(android.os.Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
			this.context = context;
		}

		/** api and options name what the client is for; this stand-in serves only Google+. */
		public Builder addApi(String api, Object options) {
			return this;
		}

		public Builder addScope(String scope) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			connectionCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(context, connectionCallbacks, failedListeners);
		}
	}

	private GoogleApiClient(Context context, List<ConnectionCallbacks> connectionCallbacks, List<OnConnectionFailedListener> failedListeners) {
		this.context = context;
		this.connectionCallbacks = connectionCallbacks;
		this.failedListeners = failedListeners;
	}

	public void connect() {
		if (connecting || account != null) {
			return;
		}
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				connecting = false;
				int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
				Account[] accounts = AccountManager.get(context).getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
				if (available != ConnectionResult.SUCCESS || accounts.length == 0) {
					ConnectionResult result = available != ConnectionResult.SUCCESS ? new ConnectionResult(available, null)
							: new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, AccountManager.newChooseAccountIntent(null, null,
									new String[] { GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE }, null, null, null, null));
					for (OnConnectionFailedListener listener : failedListeners) {
						listener.onConnectionFailed(result);
					}
					return;
				}
				account = accounts[0];
				String defaultName = prefs().getString("defaultAccount", null);
				for (Account a : accounts) {
					if (a.name.equals(defaultName)) {
						account = a;
					}
				}
				prefs().edit().putString("defaultAccount", account.name).commit();
				for (ConnectionCallbacks callbacks : connectionCallbacks) {
					callbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		connecting = false;
		account = null;
	}

	public boolean isConnecting() {
		return connecting;
	}

	public boolean isConnected() {
		return account != null;
	}

	/** The signed-in account; Plus's calls need a connected client. */
	public Account getAccount() {
		if (account == null) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		return account;
	}

	public Context getContext() {
		return context;
	}

	public void clearDefaultAccount() {
		prefs().edit().remove("defaultAccount").commit();
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("com.google.android.gms.plus", Context.MODE_PRIVATE);
	}
}
