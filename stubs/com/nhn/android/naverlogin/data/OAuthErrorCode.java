/*
 * Stand-in for the Naver login SDK's data.OAuthErrorCode: why the last login or refresh failed.
 */
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode {
	NONE("", ""),
	USER_CANCEL("user_cancel", "the user canceled the login"),
	ACCESS_DENIED("access_denied", "no Naver account on this device"),
	INVALID_GRANT("invalid_grant", "the refresh token is invalid or expired");

	private final String code;
	private final String desc;

	OAuthErrorCode(String code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public String getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}
}
