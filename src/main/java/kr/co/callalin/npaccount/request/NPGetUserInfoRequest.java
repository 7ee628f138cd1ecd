package kr.co.callalin.npaccount.request;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.resultset.NPUserInfoResult;

/**
 * The signed-in member (found by the npToken NPAccount.sendRequest adds).
 */
public class NPGetUserInfoRequest extends NPRequest {
	public NPGetUserInfoRequest(NPAccount.NPListener listener) {
		super(NPRequestType.GetUserInfo, NPUserInfoResult.class, listener);
	}
}
