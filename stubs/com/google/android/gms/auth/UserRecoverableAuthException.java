/*
 * Stand-in for Play services' auth.UserRecoverableAuthException: a refused token request the
 * user can fix through the intent it carries.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
	private static final long serialVersionUID = 1L;
	private final Intent intent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent == null ? null : new Intent(intent);
	}
}
