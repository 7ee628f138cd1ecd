/*
 * Stand-in for Google Play's in-app billing service (API 3), which the Play Store app
 * (com.android.vending) serves under the action "com.android.vending.billing.InAppBillingService.BIND".
 * It answers unpaid: nothing is ever bought. The buy intent opens PaymentScreen, which takes no
 * payment and ends as a user leaving it (RESULT_CANCELED, response 1 user canceled); the owned
 * list is empty; consuming a token that is not owned answers 8 (not owned). The purchases it owns
 * are kept in {@link #owned}, which only a test fills.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingStandIn extends Service {
	static final int RESPONSE_OK = 0;
	static final int RESPONSE_USER_CANCELED = 1;
	static final int RESPONSE_BILLING_UNAVAILABLE = 3;
	static final int RESPONSE_ITEM_ALREADY_OWNED = 7;
	static final int RESPONSE_ITEM_NOT_OWNED = 8;

	/** Owned purchases, each { purchase data JSON, its signature }. */
	public final List<String[]> owned = new ArrayList<String[]>();

	private final IInAppBillingService.Stub mBinder = new IInAppBillingService.Stub() {
		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return apiVersion >= 3 && "inapp".equals(type) ? RESPONSE_OK : RESPONSE_BILLING_UNAVAILABLE;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle b = new Bundle();
			if (find("productId", sku) != null) {
				b.putInt("RESPONSE_CODE", RESPONSE_ITEM_ALREADY_OWNED);
				return b;
			}
			Intent screen = new Intent(InAppBillingStandIn.this, PaymentScreen.class).putExtra("sku", sku);
			b.putInt("RESPONSE_CODE", RESPONSE_OK);
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingStandIn.this, 0, screen,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			return b;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
			synchronized (owned) {
				for (String[] p : owned) {
					skus.add(field(p[0], "productId"));
					data.add(p[0]);
					signatures.add(p[1]);
				}
			}
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", RESPONSE_OK);
			b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
			b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return b;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			synchronized (owned) {
				return owned.remove(find("purchaseToken", purchaseToken)) ? RESPONSE_OK : RESPONSE_ITEM_NOT_OWNED;
			}
		}
	};

	private String[] find(String name, String value) {
		synchronized (owned) {
			for (String[] p : owned) {
				if (field(p[0], name).equals(value)) return p;
			}
		}
		return null;
	}

	private static String field(String json, String name) {
		try {
			return new JSONObject(json).optString(name);
		} catch (JSONException e) {
			return "";
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/** The screen the buy intent opens. No payment can be made here: it ends at once, unpaid. */
	public static class PaymentScreen extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", RESPONSE_USER_CANCELED));
			finish();
		}
	}
}
