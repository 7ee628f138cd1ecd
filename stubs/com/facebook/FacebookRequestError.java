/*
 * Stand-in for the Facebook SDK 3's FacebookRequestError: the Graph error a stand-in Request
 * answers (190 for an access token that expired or was invalidated).
 */
package com.facebook;

public class FacebookRequestError {
	private final int errorCode;
	private final String errorMessage;

	FacebookRequestError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public FacebookException getException() {
		return errorCode == 190 ? new FacebookAuthorizationException(errorMessage) : new FacebookException(errorMessage);
	}

	@Override
	public String toString() {
		return "{FacebookRequestError: errorCode: " + errorCode + ", errorMessage: " + errorMessage + "}";
	}
}
