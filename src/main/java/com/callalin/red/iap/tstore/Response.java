package com.callalin.red.iap.tstore;

/**
 * The T store's answer to a payment: {"result":{"code", "message", "txid", "receipt"}}, code "0000"
 * being a paid one (as Payment reads it).
 */
public class Response {
	public Result result;

	public static class Result {
		public String code;
		public String message;
		public String txid;
		public String receipt;
	}
}
