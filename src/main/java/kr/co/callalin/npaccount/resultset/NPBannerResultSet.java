/*
 * Holds a banner answer's banners in a list that starts empty, not null.
 */
package kr.co.callalin.npaccount.resultset;

import java.util.ArrayList;
import java.util.List;

public class NPBannerResultSet extends NPClassInfo {
	public List<NPBanner> banners = new ArrayList<NPBanner>();
}
