/*
 * Stand-in for Play services' plus.model.people.Person: the signed-in account's profile, from its
 * AccountManager user data "id" (default: a number derived from the account name), "name"
 * (default: the account name), "birthday" and "picture" (none without them).
 */
package com.google.android.gms.plus.model.people;

import android.accounts.Account;
import android.accounts.AccountManager;

public class Person {
	private final String id;
	private final String displayName;
	private final String birthday;
	private final String imageUrl;

	public static class Image {
		private final String url;

		Image(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}

	public Person(AccountManager am, Account account) {
		String userId = am.getUserData(account, "id");
		String name = am.getUserData(account, "name");
		id = userId != null ? userId : String.valueOf(account.name.hashCode() & 0x7fffffff);
		displayName = name != null ? name : account.name;
		birthday = am.getUserData(account, "birthday");
		imageUrl = am.getUserData(account, "picture");
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getBirthday() {
		return birthday;
	}

	public boolean hasImage() {
		return imageUrl != null;
	}

	public Image getImage() {
		return imageUrl == null ? null : new Image(imageUrl);
	}

	@Override
	public String toString() {
		return "Person{id=" + id + ", displayName=" + displayName + "}";
	}
}
