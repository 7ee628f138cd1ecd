/*
 * Stand-in for the Facebook SDK 3's FacebookOperationCanceledException: the user backed out of
 * the login (or share) screen.
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	private static final long serialVersionUID = 1L;

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
