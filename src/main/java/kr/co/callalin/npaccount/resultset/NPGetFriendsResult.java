/*
 * The friends request's answer, which NPRequest.fail builds through the no-argument constructor
 * when a request fails.
 */
package kr.co.callalin.npaccount.resultset;

public class NPGetFriendsResult extends NPResult {
	public NPGetFriendsResultSet result;

	public NPGetFriendsResult() {
	}

	public NPGetFriendsResult(int errCode, String errMsg, String errDetail) {
		super(errCode, errMsg, errDetail);
	}
}
