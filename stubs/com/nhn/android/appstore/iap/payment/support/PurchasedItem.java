// Stand-in for the Naver app-store IAP SDK's PurchasedItem: a paid purchase kept in the device's
// local store, with its receipt (the purchase result) and the store's signature of it.
package com.nhn.android.appstore.iap.payment.support;

import java.util.List;

public class PurchasedItem {
	private final List<PurchasedItem> localStore;
	private final String purchaseResult;
	private final String signature;

	public PurchasedItem(List<PurchasedItem> localStore, String purchaseResult, String signature) {
		this.localStore = localStore;
		this.purchaseResult = purchaseResult;
		this.signature = signature;
	}

	public String getPurchaseResult() {
		return purchaseResult;
	}

	public String getSignature() {
		return signature;
	}

	public void removeFromLocal() {
		localStore.remove(this);
	}

	@Override
	public String toString() {
		return purchaseResult;
	}
}
