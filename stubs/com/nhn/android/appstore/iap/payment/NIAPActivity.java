// Stand-in for the Naver app-store IAP SDK's NIAPActivity: the activity a game extends to reach the
// store, which answers through the seven callbacks below, on the UI thread. There is no store app
// here, so nothing can be paid: initialize reports the app's licences (none, unsigned), a payment
// request gets its sequence number and is then canceled, and the local store of paid purchases
// stays empty unless a test puts a PurchasedItem in it.
package com.nhn.android.appstore.iap.payment;

import android.app.Activity;
import android.util.Log;

import com.nhn.android.appstore.iap.payment.listener.LocalStoredPurchasesListener;
import com.nhn.android.appstore.iap.payment.support.PurchasedItem;
import com.nhn.android.appstore.iap.result.NIAPResult;
import com.nhn.android.appstore.iap.result.NIAPResult.RequestType;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public abstract class NIAPActivity extends Activity {

	private static final String TAG = "NIAP";

	public final PurchasesHelper purchasesHelper = new PurchasesHelper();
	private int paymentSeq;

	protected void initialize(final String appCode, String key) {
		Log.d(TAG, "initialize " + appCode);
		runOnUiThread(new Runnable() {
			public void run() {
				onReceivedLicenses(new NIAPResult(RequestType.INITIALIZE,
						"{\"appCode\":" + JSONObject.quote(appCode) + ",\"licenses\":[]}", "{\"signature\":\"\"}"));
			}
		});
	}

	public void requestPayment(String productCode, int price, String payload) {
		Log.d(TAG, "requestPayment " + productCode + " price " + price + ": no store app, nothing is paid");
		runOnUiThread(new Runnable() {
			public void run() {
				onReceivedPaymentSeq(new NIAPResult(RequestType.PAYMENT, "{\"paymentSeq\":" + (++paymentSeq) + "}", ""));
				onPaymentCanceled(new NIAPResult(RequestType.PAYMENT,
						"{\"code\":\"CANCELED\",\"message\":\"no store app: the payment was not made\"}", ""));
			}
		});
	}

	public abstract void onReceivedPaymentSeq(NIAPResult result);
	public abstract void onPaymentCompleted(NIAPResult result);
	public abstract void onPaymentCanceled(NIAPResult result);
	public abstract void onError(NIAPResult result);
	public abstract void onReceivedReceipt(NIAPResult result);
	public abstract void onReceivedProductInfos(NIAPResult result);
	public abstract void onReceivedLicenses(NIAPResult result);

	public class PurchasesHelper {
		/** Paid purchases kept on the device; nothing is paid here, so only a test adds one. */
		public final List<PurchasedItem> localStore = new ArrayList<PurchasedItem>();

		public void getLocalStoredPurchases(final LocalStoredPurchasesListener listener) {
			runOnUiThread(new Runnable() {
				public void run() {
					listener.onRetrivePurchasedItem(new ArrayList<PurchasedItem>(localStore));
				}
			});
		}
	}
}
