package kr.co.callalin.npaccount.resultset;

/**
 * The member a login signed in: its keys, whether it still has to agree to the terms, and, when
 * the server refused the login because the member is withdrawing (1301), the key that recovers it.
 */
public class NPLoginResultSet extends NPClassInfo {
	public long npsn;
	public String npToken;
	public String masterKey;
	public boolean needAgree;
	public String withdrawalKey;
}
