/*
 * Supplies user-facing message strings for the account module in Korean or English. Each NPRES
 * constant maps to one text per language through two switch methods. getText picks between them
 * from the device's default locale at call time.
 */
package kr.co.callalin.npaccount;

import java.util.Locale;

public class NPResource {

	/**
	 * Each constant has a case in both getKor and getEng, so a new constant needs a text in each
	 * or it returns "".
	 */
	public enum NPRES {
		npres_already_login,
		npres_loginsuccess,
		npres_loginfailed,
		npres_logincancel,
		npres_need_input_email,
		npres_need_input_nickname,
		npres_idpw_error,
		npres_request_failed,
		npres_check_network,
		npres_need_refresh_gplus_token,
		npres_plusclient_loading,
		npres_banner_not_registered,
		npres_fbsession_error,
		npres_fbappid_or_hashkey_invalid,
		npres_fbunknown_error,
		npres_need_naver_client_info,
		npres_read_fail_naver_client_info,
		npres_naverchn_login_failed,
		npres_naverchn_refresh_token_failed,
		npres_failed_get_google_account,
		npres_link_google_account,
		/**
		 * Single-word labels rather than full messages.
		 */
		npres_alert, npres_cancel, npres_link,
		npres_user_cancle_link_google_account,
		npres_not_logined_nexon_com,
		npres_facebook_get_write_perm_failed,
		npres_facebook_session_closed_during_feed,
		npres_put_coupon_user_canceled;


		public String getText() {
			// Korean is chosen only when the default locale's language code is "ko", as for ko_KR.
			// Every other locale, including one with no language, gets English. The locale is read
			// on every call.
			return Locale.getDefault().getLanguage().equals("ko") ? getKor() : getEng();
		}

		/**
		 * Korean texts, one case per constant in declaration order.
		 */
		public String getKor() {
			switch (this) {
			case npres_already_login:
				return "이미 로그인되어 있는 사용자입니다.";
			case npres_loginsuccess:
				return "로그인되었습니다.";
			case npres_loginfailed:
				return "로그인에 실패하였습니다.";
			case npres_logincancel:
				return "로그인을 취소하였습니다.";
			case npres_need_input_email:
				return "이메일 정보가 필요합니다.";
			case npres_need_input_nickname:
				return "닉네임 정보가 필요합니다.";
			case npres_idpw_error:
				return "아이디 또는 비밀번호 오류입니다.";
			case npres_request_failed:
				return "요청에 실패하였습니다.";
			case npres_check_network:
				return "요청에 실패하였습니다. 네트워크 환경을 체크해주세요.";
			case npres_need_refresh_gplus_token:
				return "잠시 후 다시 시도해주십시오.";
			case npres_plusclient_loading:
				// The Korean text names the sign-in in progress, while the English one is a plain
				// "Loading...", so the two switches are worded separately.
				return "G+ 로그인 중입니다.";
			case npres_banner_not_registered:
				return "등록되어 있는 배너가 없습니다.";
			case npres_fbsession_error:
				return "페이스북 연동이 해제되었습니다.";
			case npres_fbappid_or_hashkey_invalid:
				return "페이스북 앱 설정 오류입니다.";
			case npres_fbunknown_error:
				return "페이스북 연동중 오류가 발생하였습니다.";

			case npres_need_naver_client_info:
				return "네이버 클라이언트 정보가 없습니다.";
			case npres_read_fail_naver_client_info:
				return "네이버 OAuth 클라이언트 정보를 읽어오는데 실패했습니다.";
			case npres_naverchn_login_failed:
				return "네이버 로그인에 실패하였습니다.";
			case npres_naverchn_refresh_token_failed:
				return "네이버 로그인이 해제되었습니다.";
			case npres_failed_get_google_account:
				return "디바이스에 구글 계정을 등록해주세요.";
			case npres_link_google_account:
				return "계정을 사용하는 넥슨닷컴 계정과 연결합니다. 한번 연결된건 안바뀝니다. 다른 계정으로는 결제 안됩니다.";
			case npres_alert:
				return "알림";
			case npres_cancel:
				return "취소";
			case npres_link:
				return "연결";
			case npres_user_cancle_link_google_account:
				return "취소되었습니다.";
			case npres_not_logined_nexon_com:
				return "넥슨닷컴에 로그인되어 있지 않습니다.";
			case npres_facebook_get_write_perm_failed:
				return "페이스북 글쓰기에 실패하였습니다.";
			case npres_facebook_session_closed_during_feed:
				return "페이스북에 로그아웃되었습니다.";
			case npres_put_coupon_user_canceled:
				return "쿠폰입력을 취소하였습니다.";
			// No current constant reaches this, since every one has a case; it yields "" for a
			// constant added without a Korean text.
			default:
				return "";
			}
		}

		/**
		 * Fallback language for getText, so these texts are shown in every non-Korean locale.
		 */
		public String getEng() {
			switch (this) {
			case npres_already_login:
				return "User already logged in.";
			case npres_loginsuccess:
				return "You're logged in.";
			case npres_loginfailed:
				return "Login failed";
			case npres_logincancel:
				return "Login cancel";
			case npres_need_input_email:
				return "Need email information";
			case npres_need_input_nickname:
				return "Need nickname information";
			case npres_idpw_error:
				return "ID or password error";
			case npres_request_failed:
				return "Request failed.";
			case npres_check_network:
				return "Request failed. Please check your network settings.";
			case npres_need_refresh_gplus_token:
				return "Please try again later.";
			case npres_plusclient_loading:
				return "Loading...";
			case npres_banner_not_registered:
				return "There is no registered banner.";
			case npres_fbsession_error:
				return "Facebook unlinked";
			case npres_fbappid_or_hashkey_invalid:
				return "Facebook application setting Error";
			case npres_fbunknown_error:
				return "An error occurred during a connect to facebook";

			case npres_need_naver_client_info:
				return "not exist a NAVER oauth client info";
			case npres_read_fail_naver_client_info:
				return "read fail a NAVER oauth client info";
			case npres_naverchn_login_failed:
				return "login failed to NAVER";
			case npres_naverchn_refresh_token_failed:
				return "You're logouted from NAVER";
			case npres_failed_get_google_account:
				return "Add a google Account on your device";
			case npres_link_google_account:
				return "This links the account to the member account that uses it. Once linked, it can't be changed. You can't pay with another account.";
			case npres_alert:
				return "Notice";
			case npres_cancel:
				return "Cancle";
			case npres_link:
				return "Link";
			case npres_user_cancle_link_google_account:
				return "User cancel";
			case npres_not_logined_nexon_com:
				return "The login is invalid. Please login with Nexon account";
			case npres_facebook_get_write_perm_failed:
				return "Posting to Facebook failed.";
			case npres_facebook_session_closed_during_feed:
				return "You're logged out of Facebook.";
			// This English text is shared with npres_user_cancle_link_google_account, while their
			// Korean texts differ.
			case npres_put_coupon_user_canceled:
				return "User cancel";
			// As in the Korean switch, no current constant reaches this.
			default:
				return "";
			}
		}
	};
}
