package com.callalin.red.iap.tstore;

import com.google.gson.Gson;

/**
 * Gives the Converter between the T store's JSON and its classes, done with Gson.
 */
public class ConverterFactory {
	private static final Gson GSON = new Gson();

	private static final Converter CONVERTER = new Converter() {
		@Override
		public String toJson(CommandRequest src) {
			return GSON.toJson(src);
		}

		@Override
		public Response fromJson(String json) {
			return GSON.fromJson(json, Response.class);
		}

		@Override
		public VerifyReceipt fromJson2VerifyReceipt(String json) {
			return GSON.fromJson(json, VerifyReceipt.class);
		}
	};

	public static Converter getConverter() {
		return CONVERTER;
	}
}
