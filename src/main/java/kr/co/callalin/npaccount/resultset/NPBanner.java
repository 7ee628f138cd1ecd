package kr.co.callalin.npaccount.resultset;

/**
 * A banner: its serial (what "not today" is kept under in NPPrefCtl), the address of its page or
 * image, and the landing info a click hands the game.
 */
public class NPBanner extends NPClassInfo {
	public int serial;
	public String url;
	public String landingInfo;
}
