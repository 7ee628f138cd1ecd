/*
 * Stand-in for Play services' auth.GooglePlayServicesAvailabilityException: a token request made
 * while Play services are not installed; the intent opens their store page.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
	private static final long serialVersionUID = 1L;

	public GooglePlayServicesAvailabilityException(String message, Intent intent) {
		super(message, intent);
	}
}
