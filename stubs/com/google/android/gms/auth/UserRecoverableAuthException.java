/*
 * Stand-in for Play services' auth.UserRecoverableAuthException: a refused token request the
 * user can fix.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
	private static final long serialVersionUID = 1L;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
	}
}
