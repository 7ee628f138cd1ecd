package kr.co.callalin.npaccount.resultset;

/**
 * result is never null (an empty list when the request failed), since NPTermsActivity reads it
 * before the error code.
 */
public class NPGetTermResult extends NPResult {
	public NPGetTermResultSet result = new NPGetTermResultSet();
}
