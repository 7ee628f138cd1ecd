/*
 * Stand-in for the Facebook SDK 3's FacebookAuthorizationException: a login the service refused
 * (here: no Facebook account on the device, or an access token it no longer accepts).
 */
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
	private static final long serialVersionUID = 1L;

	public FacebookAuthorizationException(String message) {
		super(message);
	}
}
