/*
 * Stand-in for Play services' auth.GoogleAuthException: a token request Google refused (the
 * message names why, e.g. "BadUsername" for an account the device does not hold).
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
	private static final long serialVersionUID = 1L;

	public GoogleAuthException(String message) {
		super(message);
	}
}
