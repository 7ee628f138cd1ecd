// Stand-in for the Naver app-store IAP SDK's NIAPResult: the answer to a request, with the request's
// type, the result detail (JSON) and an extra value (JSON holding the store's signature).
package com.nhn.android.appstore.iap.result;

public class NIAPResult {

	public enum RequestType {
		INITIALIZE("initialize"), PAYMENT("payment");

		private final String desc;

		RequestType(String desc) {
			this.desc = desc;
		}

		public String getDesc() {
			return desc;
		}
	}

	private final RequestType requestType;
	private final String result;
	private final String extraValue;

	public NIAPResult(RequestType requestType, String result, String extraValue) {
		this.requestType = requestType;
		this.result = result;
		this.extraValue = extraValue;
	}

	public RequestType getRequestType() {
		return requestType;
	}

	public String getResult() {
		return result;
	}

	public String getExtraValue() {
		return extraValue;
	}
}
