package com.callalin.red.iap.googleplay;

/**
 * The outcome of a billing operation: a response code of the billing service (0 is success), or a
 * negative code of BHelper's own, with a message.
 */
public class BResult {
	int mResponse;
	String mMessage;

	public BResult(int response, String message) {
		mResponse = response;
		mMessage = (message == null || message.trim().length() == 0 ? "Error" : message) + " (response: " + response + ")";
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == BHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "BResult: " + mMessage;
	}
}
