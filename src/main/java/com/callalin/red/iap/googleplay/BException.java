/*
 * Checked exception that carries a BResult; every constructor ends in the (BResult, Exception)
 * one, which takes the message from the result and keeps it for getResult.
 */
package com.callalin.red.iap.googleplay;

@SuppressWarnings("serial")
public class BException extends Exception {
	BResult mResult;

	public BException(BResult r) {
		this(r, null);
	}

	public BException(int response, String message) {
		this(new BResult(response, message));
	}

	public BException(BResult r, Exception cause) {
		super(r.getMessage(), cause);
		mResult = r;
	}

	public BException(int response, String message, Exception cause) {
		this(new BResult(response, message), cause);
	}

	public BResult getResult() {
		return mResult;
	}
}
