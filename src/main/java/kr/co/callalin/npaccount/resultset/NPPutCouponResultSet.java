/*
 * The coupon that a successful coupon answer names, and what it gave.
 */
package kr.co.callalin.npaccount.resultset;

public class NPPutCouponResultSet extends NPClassInfo {
	public String couponCode;
	public String reward;
}
