/*
 * Stand-in for IGAWorks' adbrix IgawAdbrix: takes first-time experience, retention and buy events
 * (a name and an optional sub-name), says so in the log, and keeps them, oldest first, as
 * "kind:name" or "kind:name/subName" (events()).
 */
package com.igaworks.adbrix;

import android.util.Log;

import com.igaworks.IgawCommon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IgawAdbrix {
	private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

	public static void firstTimeExperience(String name) {
		record("firstTimeExperience:" + name);
	}

	public static void firstTimeExperience(String name, String subName) {
		record("firstTimeExperience:" + name + "/" + subName);
	}

	public static void retention(String name) {
		record("retention:" + name);
	}

	public static void retention(String name, String subName) {
		record("retention:" + name + "/" + subName);
	}

	public static void buy(String name) {
		record("buy:" + name);
	}

	public static void buy(String name, String subName) {
		record("buy:" + name + "/" + subName);
	}

	/** The events sent so far, oldest first; a test may clear it. */
	public static List<String> events() {
		return EVENTS;
	}

	private static void record(String event) {
		EVENTS.add(event);
		Log.i(IgawCommon.TAG, event);
	}
}
