/*
 * Stand-in for the Facebook SDK 3's FacebookException: the base of its errors, and what a
 * FacebookRequestError carries.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookException(String message) {
		super(message);
	}
}
