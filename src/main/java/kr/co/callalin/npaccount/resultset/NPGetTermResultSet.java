/*
 * The terms list starts empty rather than null until an answer fills it.
 */
package kr.co.callalin.npaccount.resultset;

import java.util.ArrayList;
import java.util.List;

public class NPGetTermResultSet extends NPClassInfo {
	public List<NPTerm> terms = new ArrayList<NPTerm>();
}
