/*
 * Stand-in for the Facebook SDK 3's HttpMethod: how a stand-in Graph request is made.
 */
package com.facebook;

public enum HttpMethod {
	GET, POST
}
