/*
 * The login type a login-type answer carries, as a plain int.
 */
package kr.co.callalin.npaccount.resultset;

public class NPGetLoginTypeResultSet extends NPClassInfo {
	public int loginType;
}
