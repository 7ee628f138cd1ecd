/*
 * Stand-in for Play services' common.api.Status: the outcome of a stand-in call.
 */
package com.google.android.gms.common.api;

public class Status {
	public Status(int statusCode) {
	}
}
