package kr.co.callalin.npaccount.request;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.resultset.NPLoginResult;

/**
 * A login (or, with RecoverUser, the recovery of a withdrawing member) by member type, the id at
 * that service and its token (the password for type 1).
 */
public class NPLoginRequest extends NPRequest {
	public NPLoginRequest(NPRequestType type, NPAccount.NPListener listener) {
		super(type, NPLoginResult.class, listener);
	}

	public NPLoginRequest set(String id, String token, int memType) {
		put("id", id);
		put("token", token);
		put("memType", memType);
		return this;
	}
}
