/*
 * Stand-in for Play services' auth.GoogleAuthUtil: OAuth2 tokens for the Google accounts the
 * device holds (AccountManager, type GOOGLE_ACCOUNT_TYPE). The token for an account and scope is
 * its auth token of that scope's type, issued on first use and again once invalidated.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.UUID;

public class GoogleAuthUtil {
	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (available != ConnectionResult.SUCCESS) {
			throw new GooglePlayServicesAvailabilityException("GooglePlayServicesNotAvailable", new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE)));
		}
		AccountManager am = AccountManager.get(context);
		for (Account account : am.getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
			if (account.name.equals(accountName)) {
				String token = am.peekAuthToken(account, scope);
				if (token == null) {
					token = "ya29." + UUID.randomUUID().toString().replace("-", "");
					am.setAuthToken(account, scope, token);
				}
				return token;
			}
		}
		throw new GoogleAuthException("BadUsername");
	}
}
