/*
 * Converts requests to JSON and parses JSON into Response or VerifyReceipt.
 */
package com.callalin.red.iap.tstore;

public interface Converter {
    String toJson(CommandRequest src);
    Response fromJson(String json);
    VerifyReceipt fromJson2VerifyReceipt(String json);
}
