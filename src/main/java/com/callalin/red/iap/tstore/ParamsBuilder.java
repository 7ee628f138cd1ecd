package com.callalin.red.iap.tstore;

import android.net.Uri;

/**
 * Builds the parameter string of a T store payment request: key=value pairs in the order put,
 * joined by '&', each value URI-encoded so a payload may hold '&' or '='.
 */
public class ParamsBuilder {
	private final StringBuilder params = new StringBuilder();

	public ParamsBuilder put(String key, String value) {
		if (params.length() > 0)
			params.append('&');
		params.append(key).append('=').append(Uri.encode(value == null ? "" : value));
		return this;
	}

	public String build() {
		return params.toString();
	}
}
