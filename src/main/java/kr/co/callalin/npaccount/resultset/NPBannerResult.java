package kr.co.callalin.npaccount.resultset;

/**
 * A banner group's banners, in the order they are shown; result is never null.
 */
public class NPBannerResult extends NPResult {
	public NPBannerResultSet result = new NPBannerResultSet();
}
