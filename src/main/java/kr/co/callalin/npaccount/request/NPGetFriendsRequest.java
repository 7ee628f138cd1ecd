package kr.co.callalin.npaccount.request;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.resultset.NPGetFriendsResult;

/**
 * The signed-in member's friends at its sign-in service. filter "friends" or "invites" asks for
 * one list only; anything else for both.
 */
public class NPGetFriendsRequest extends NPRequest {
	public NPGetFriendsRequest(NPAccount.NPListener listener) {
		super(NPRequestType.GetFriends, NPGetFriendsResult.class, listener);
	}

	public NPGetFriendsRequest set(String token, String id, int loginType, String filter) {
		put("snsToken", token);
		put("snsID", id);
		put("loginType", loginType);
		put("filter", filter);
		return this;
	}
}
