/*
 * Stand-in for Play services' plus.Plus: Google+ over a connected stand-in GoogleApiClient.
 * AccountApi names the signed-in account, forgets it as the default, and revokes the app's
 * access (the auth token GoogleAuthUtil issued for SCOPE_PLUS_LOGIN is invalidated) and
 * disconnects; PeopleApi gives that account's Person.
 */
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
	public static final String API = "plus";
	public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
	public static final Accounts AccountApi = new Accounts();
	public static final People PeopleApi = new People();

	private Plus() {
	}

	public static class Accounts {
		public String getAccountName(GoogleApiClient client) {
			return client.getAccount().name;
		}

		public void clearDefaultAccount(GoogleApiClient client) {
			client.clearDefaultAccount();
		}

		public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
			Account account = client.getAccount();
			AccountManager am = AccountManager.get(client.getContext());
			String token = am.peekAuthToken(account, "oauth2:" + SCOPE_PLUS_LOGIN);
			if (token != null) {
				am.invalidateAuthToken(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE, token);
			}
			client.clearDefaultAccount();
			client.disconnect();
			return new PendingResult<Status>(new Status(0));
		}
	}

	public static class People {
		public Person getCurrentPerson(GoogleApiClient client) {
			Account account = client.getAccount();
			return new Person(AccountManager.get(client.getContext()), account);
		}
	}
}
