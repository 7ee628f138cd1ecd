/*
 * The user-info request's answer, which NPRequest.fail builds through the no-argument constructor
 * when a request fails.
 */
package kr.co.callalin.npaccount.resultset;

public class NPUserInfoResult extends NPResult {
	public NPUserInfoResultSet result;

	public NPUserInfoResult() {
	}

	public NPUserInfoResult(int errCode, String errMsg, String errDetail) {
		super(errCode, errMsg, errDetail);
	}
}
