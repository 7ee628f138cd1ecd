package kr.co.callalin.npaccount.request;

import kr.co.callalin.npaccount.NPAccount;

/**
 * What a request asks and the account server's path for it. The code is the requestTag its result
 * carries. Add new kinds at the end with a new code.
 */
public enum NPRequestType {
	LoginNexonCom(1, "/login"),
	LoginWithFacebook(2, "/login"),
	LoginWithKakao(3, "/login"),
	LoginWithGPlus(4, "/login"),
	LoginWithNaver(5, "/login"),
	LoginGuest(6, "/login"),
	RecoverUser(7, "/recover"),
	GetUserInfo(10, "/userinfo"),
	GetFriends(11, "/friends"),
	GetTerms(12, "/terms"),
	AgreeTerms(13, "/agree"),
	Logout(20, "/logout"),
	UnregisterService(21, "/unregister"),
	RegisterPush(22, "/push"),
	// Facebook's own Graph requests; they never reach the account server.
	PostFacebook(30, null),
	PostImageFacebook(31, null),
	SendAnalytics(40, "/analytics"),
	GetBanners(41, "/banner"),
	PutCoupon(42, "/coupon");

	private final int code;
	public final String path;

	NPRequestType(int code, String path) {
		this.code = code;
		this.path = path;
	}

	public int getCode() {
		return code;
	}

	/**
	 * The login request of a login type (NPAccount.LOGIN_*), or null for an unknown type.
	 */
	public static NPRequestType ofLoginType(int loginType) {
		switch (loginType) {
		case NPAccount.LOGIN_NEXONCOM: return LoginNexonCom;
		case NPAccount.LOGIN_FACEBOOK: return LoginWithFacebook;
		case NPAccount.LOGIN_KAKAO: return LoginWithKakao;
		case NPAccount.LOGIN_GPLUS: return LoginWithGPlus;
		case NPAccount.LOGIN_NAVER: return LoginWithNaver;
		case NPAccount.LOGIN_GUEST: return LoginGuest;
		default: return null;
		}
	}

	/**
	 * The tag of a login of that type; 0 for an unknown type.
	 */
	public static int getCodeFromLoginType(int loginType) {
		NPRequestType type = ofLoginType(loginType);
		return type == null ? 0 : type.code;
	}
}
