/*
 * Stand-in for the Facebook SDK 3's model.GraphObject: the JSON a stand-in Graph request answers.
 */
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {
	private final JSONObject json;

	public GraphObject(JSONObject json) {
		this.json = json;
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}
}
