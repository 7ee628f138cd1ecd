/*
 * A login-type answer, built here only with an error code and message.
 */
package kr.co.callalin.npaccount.resultset;

public class NPGetLoginTypeResult extends NPResult {
	public NPGetLoginTypeResultSet result;

	public NPGetLoginTypeResult(int errCode, String errMsg) {
		super(errCode, errMsg);
	}
}
