package kr.co.callalin.npaccount.resultset;

import com.google.gson.Gson;

/**
 * Base of the results and their parts: toString prints the class name and the fields as JSON.
 */
public class NPClassInfo {
	@Override
	public String toString() {
		return getClass().getSimpleName() + new Gson().toJson(this);
	}
}
