/*
 * Holds the signed-in member's npsn, npaCode and npToken, and its own NPUserInfo record.
 */
package kr.co.callalin.npaccount.resultset;

public class NPUserInfoResultSet extends NPClassInfo {
	public long npsn;
	public String npaCode;
	public String npToken;
	public NPUserInfo npsnUserInfo;
}
