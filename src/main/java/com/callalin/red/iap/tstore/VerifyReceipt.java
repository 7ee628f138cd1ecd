package com.callalin.red.iap.tstore;

import com.google.gson.Gson;

/**
 * The receipt-check server's answer, which Payment logs.
 */
public class VerifyReceipt {
	public int status;
	public String detail;
	public String message;

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
