package kr.co.callalin.npaccount.resultset;

/**
 * A login's answer; result is null unless the server answered it.
 */
public class NPLoginResult extends NPResult {
	public NPLoginResultSet result;

	public NPLoginResult() {
	}

	public NPLoginResult(int errCode, String errMsg) {
		super(errCode, errMsg);
	}

	public NPLoginResult(int errCode, String errMsg, String errDetail) {
		super(errCode, errMsg, errDetail);
	}
}
