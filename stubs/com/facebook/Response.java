/*
 * Stand-in for the Facebook SDK 3's Response: what a stand-in Graph request answered, either a
 * graph object or an error.
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
	private final GraphObject graphObject;
	private final FacebookRequestError error;

	Response(GraphObject graphObject, FacebookRequestError error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	@Override
	public String toString() {
		return "{Response: error: " + error + ", graphObject: " + (graphObject == null ? null : graphObject.getInnerJSONObject()) + "}";
	}
}
