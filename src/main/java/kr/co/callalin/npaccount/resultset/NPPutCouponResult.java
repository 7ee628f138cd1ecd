package kr.co.callalin.npaccount.resultset;

/**
 * The server's answer to a coupon: on success what it gave (result); null result otherwise.
 */
public class NPPutCouponResult extends NPResult {
	public NPPutCouponResultSet result;
}
