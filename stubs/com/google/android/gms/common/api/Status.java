/*
 * Stand-in for Play services' common.api.Status: the outcome of a stand-in call (0 is success).
 */
package com.google.android.gms.common.api;

public class Status {
	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public boolean isSuccess() {
		return statusCode == 0;
	}
}
