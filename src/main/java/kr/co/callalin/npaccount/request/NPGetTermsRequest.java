package kr.co.callalin.npaccount.request;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NPPrefCtl;
import kr.co.callalin.npaccount.resultset.NPGetTermResult;

/**
 * The terms of service, each with whether the member of the latest login (its temp token: the
 * terms come before the keys are live) agreed to it. NPPrefCtl must exist (NPAccount makes it).
 */
public class NPGetTermsRequest extends NPRequest {
	public NPGetTermsRequest(NPAccount.NPListener listener) {
		super(NPRequestType.GetTerms, NPGetTermResult.class, listener);
		put("npToken", NPPrefCtl.getInstance().getTempNPToken());
	}
}
