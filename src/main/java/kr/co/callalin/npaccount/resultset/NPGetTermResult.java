package kr.co.callalin.npaccount.resultset;

/**
 * result is never null (an empty list when the request failed).
 */
public class NPGetTermResult extends NPResult {
	public NPGetTermResultSet result = new NPGetTermResultSet();
}
