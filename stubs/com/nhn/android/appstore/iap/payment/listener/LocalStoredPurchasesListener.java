// Stand-in for the Naver app-store IAP SDK's listener of the purchases stored on the device.
package com.nhn.android.appstore.iap.payment.listener;

import com.nhn.android.appstore.iap.payment.support.PurchasedItem;

import java.util.List;

public interface LocalStoredPurchasesListener {
	void onError(String errorCode, String errorDesc);
	void onRetrivePurchasedItem(List<PurchasedItem> purchasedItemList);
}
