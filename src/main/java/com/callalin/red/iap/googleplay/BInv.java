package com.callalin.red.iap.googleplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The owned items an inventory query found, by SKU.
 */
public class BInv {
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	/** A new list each call, which the caller may change. */
	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>(mPurchaseMap.keySet());
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public void erasePurchase(String sku) {
		mPurchaseMap.remove(sku);
	}

	public void clearPurchase() {
		mPurchaseMap.clear();
	}

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}
