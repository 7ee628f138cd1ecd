/*
 * Wraps the billing service's binder. startSetup binds the service and stores the binder in
 * mService only when isBillingSupported answers OK; each later call reads mService into a local
 * first. launchPurchaseFlow remembers the request code and listener, so handleActivityResult can
 * match the activity result, parse it into a Purchase and check its signature. consumeAsync and
 * queryInventoryAsync each start a thread that runs consume or queryPurchases and post the BResult
 * to the main-looper handler. Failures inside these steps travel as a BException that carries its
 * BResult.
 */
package com.callalin.red.iap.googleplay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.callalin.red.DebugLog;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to Google Play's in-app billing service (API 3): set-up, purchase flow, consumption and the
 * owned-items query. Purchase data is trusted only when its signature checks against the public key
 * the helper was given. Consumption and the query run on a background thread; their listeners are
 * called on the main looper, also after dispose.
 */
public class BHelper {
	// Response codes of the billing service (the others are passed on as they come)
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * Used for the service's own answer and also as the helper's code when binding fails or
	 * mService is null (notSetUp).
	 */
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	// The helper's own codes
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;

	/**
	 * Passed as the apiVersion argument of every service call here.
	 */
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String RESPONSE_CODE = "RESPONSE_CODE";

	/**
	 * The application context, so the helper keeps no reference to the activity it was built with.
	 */
	Context mContext;
	/**
	 * Base64 of an X.509-encoded RSA public key; when empty or null, verify rejects every
	 * purchase.
	 */
	String mSignatureBase64;
	boolean mDebugLog = false;
	String mDebugTag = "BHelper";
	ServiceConnection mServiceConn;
	/** Set once set-up found billing supported; read from the background threads. */
	volatile IInAppBillingService mService;
	/**
	 * Set only when a buy screen is actually started; failed launches leave the previous request
	 * code and listener in place.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;
	/**
	 * Bound to the main looper, so results from the worker threads reach listeners on the main
	 * thread.
	 */
	final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(BResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(BResult result, Purchase info);
	}

	public interface OnConsumeFinishedTypeListener {
		void onConsumeFinished(int type, Purchase purchase, BResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(BResult result, BInv inv);
	}

	public BHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable, String tag) {
		mDebugLog = enable;
		mDebugTag = tag;
	}

	/** Binds the billing service and checks that it supports in-app items. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				// Later calls then see null and fail with notSetUp instead of using a dead binder.
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
				BResult result;
				try {
					// A null binder from asInterface is treated like the service answering billing
					// unavailable.
					int response = service == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
							: service.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					// Only a supported service is stored; until then every operation fails with
					// notSetUp.
					if (response == BILLING_RESPONSE_RESULT_OK) {
						mService = service;
						result = new BResult(response, "Setup successful.");
					} else {
						result = new BResult(response, "Error checking for billing v3 support.");
					}
				} catch (RemoteException e) {
					result = new BResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
				}
				// ServiceConnection callbacks run on the main thread, so the listener is called
				// there too.
				if (listener != null) listener.onIabSetupFinished(result);
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		boolean bound;
		try {
			// A false return or a SecurityException means onServiceConnected will not run, so the
			// listener is told at once below.
			bound = mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			bound = false;
		}
		if (!bound && listener != null) {
			listener.onIabSetupFinished(new BResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/** Unbinds the service. Listeners of work already started are still called. */
	public void dispose() {
		logDebug("Disposing.");
		if (mServiceConn != null) {
			try {
				// unbindService throws IllegalArgumentException for a connection that was never
				// bound, for example after bindService failed; that case is only logged.
				mContext.unbindService(mServiceConn);
			} catch (IllegalArgumentException e) {
				logError("unbindService: " + e);
			}
		}
		mServiceConn = null;
		mService = null;
		// A buy-screen result arriving after this makes handleActivityResult return false.
		mPurchaseListener = null;
	}

	/**
	 * Starts Google Play's buy screen for the item; its result comes back through the activity's
	 * onActivityResult to handleActivityResult with the same request code.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		BResult result;
		// Read once, so the null check and the call below use the same binder even if dispose or a
		// disconnect clears mService meanwhile.
		IInAppBillingService service = mService;
		try {
			if (service == null) throw notSetUp();
			logDebug("Constructing buy intent for " + sku);
			Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			// An OK answer without a BUY_INTENT parcelable becomes IABHELPER_BAD_RESPONSE below.
			PendingIntent pendingIntent = response == BILLING_RESPONSE_RESULT_OK ? (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT") : null;
			if (response != BILLING_RESPONSE_RESULT_OK) {
				result = new BResult(response, "Unable to buy item");
			} else if (pendingIntent == null) {
				result = new BResult(IABHELPER_BAD_RESPONSE, "No buy intent for " + sku);
			} else {
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				// The three zeros are flagsMask, flagsValues and extraFlags; the fill-in intent is
				// empty.
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
		} catch (BException e) {
			result = e.getResult();
		} catch (SendIntentException e) {
			result = new BResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		} catch (RemoteException e) {
			result = new BResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		}
		// Each failure path reaches the listener synchronously with a null purchase.
		logError(result.toString());
		if (listener != null) listener.onIabPurchaseFinished(result, null);
	}

	/**
	 * Checks the buy screen's result and hands it to the purchase listener. Returns false for a
	 * request code that is not the purchase flow's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// False tells the caller the result belongs to another request, so it can handle it
		// elsewhere.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		BResult result;
		Purchase purchase = null;
		if (data == null) {
			result = new BResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
		} else if (resultCode == Activity.RESULT_OK) {
			int response = getResponseCode(data.getExtras());
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			logDebug("Purchase data: " + purchaseData + ", signature: " + dataSignature);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				result = new BResult(response, "Problem purchasing item.");
			} else if (purchaseData == null || dataSignature == null) {
				result = new BResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
			} else {
				try {
					// Parsing comes first, so unparsable data is IABHELPER_BAD_RESPONSE whatever
					// its signature; when the check fails, the listener still gets the parsed
					// purchase next to the failure code.
					purchase = new Purchase(purchaseData, dataSignature);
					result = verify(purchaseData, dataSignature) ? new BResult(BILLING_RESPONSE_RESULT_OK, "Success")
							: new BResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku());
				} catch (JSONException e) {
					result = new BResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			result = new BResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else {
			result = new BResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		}
		logDebug("Purchase result: " + result);
		// The listener stays set, so a later result with the same request code reaches it again.
		mPurchaseListener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** Consumes the purchase; the listener gets the type back with the result. */
	public void consumeAsync(final int type, final Purchase purchase, final OnConsumeFinishedTypeListener listener) {
		// Captured on the calling thread; if it is null, consume throws notSetUp and that result
		// still reaches the listener.
		final IInAppBillingService service = mService;
		new Thread(new Runnable() {
			@Override
			public void run() {
				BResult r;
				try {
					consume(service, purchase);
					r = new BResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
				} catch (BException e) {
					r = e.getResult();
				}
				final BResult result = r;
				// Posted even after dispose, since the handler does not depend on the service.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(type, purchase, result);
					}
				});
			}
		}).start();
	}

	/** Asks the service for the owned items; the inventory holds those whose signature checks. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final IInAppBillingService service = mService;
		new Thread(new Runnable() {
			@Override
			public void run() {
				BResult r = new BResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				// On any BException the partly filled inventory is dropped and the listener gets
				// null with the error.
				BInv i = new BInv();
				try {
					queryPurchases(service, i);
				} catch (BException e) {
					r = e.getResult();
					i = null;
				}
				final BResult result = r;
				final BInv inv = i;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(result, inv);
					}
				});
			}
		}).start();
	}

	void consume(IInAppBillingService service, Purchase purchase) throws BException {
		if (service == null) throw notSetUp();
		String token = purchase.getToken();
		// Checked before the remote call, so a purchase without a token fails with
		// IABHELPER_MISSING_TOKEN and the service is never asked.
		if (TextUtils.isEmpty(token)) throw new BException(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
		try {
			logDebug("Consuming sku: " + purchase.getSku() + ", token: " + token);
			int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), token);
			if (response != BILLING_RESPONSE_RESULT_OK) throw new BException(response, "Error consuming sku " + purchase.getSku());
		} catch (RemoteException e) {
			throw new BException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase, e);
		}
	}

	void queryPurchases(IInAppBillingService service, BInv inv) throws BException {
		if (service == null) throw notSetUp();
		// A bad signature does not stop the paging: valid items are still added, and the failure
		// is thrown only after the last page, so queryInventoryAsync hands its listener null.
		boolean verificationFailed = false;
		String continueToken = null;
		try {
			do {
				// continueToken is null for the first page; each answer's INAPP_CONTINUATION_TOKEN
				// asks for the next one, and the loop ends when it is absent or empty, so two
				// pages mean two service calls.
				Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
				int response = getResponseCode(owned);
				if (response != BILLING_RESPONSE_RESULT_OK) throw new BException(response, "Error refreshing inventory (querying owned items).");
				ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// Data and signatures pair by index, so lists of unequal length reject the whole
				// answer.
				if (data == null || signatures == null || data.size() != signatures.size()) {
					throw new BException(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
				}
				for (int i = 0; i < data.size(); i++) {
					if (verify(data.get(i), signatures.get(i))) {
						// addPurchase keys by SKU, so a later purchase of the same SKU replaces an
						// earlier one in the inventory.
						inv.addPurchase(new Purchase(data.get(i), signatures.get(i)));
					} else {
						logError("Purchase signature verification FAILED. Not adding item: " + data.get(i));
						verificationFailed = true;
					}
				}
				continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
			} while (!TextUtils.isEmpty(continueToken));
		} catch (RemoteException e) {
			throw new BException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
		} catch (JSONException e) {
			throw new BException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
		}
		if (verificationFailed) throw new BException(IABHELPER_VERIFICATION_FAILED, "Error refreshing inventory (verifying owned items).");
	}

	/** True when the signature (base64) checks with SHA1withRSA against the helper's public key. */
	boolean verify(String signedData, String signature) {
		// If any input is empty, the check fails without decoding the key.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signature)) return false;
		try {
			// The key is decoded and rebuilt on every call; a malformed key lands in the catch and
			// counts as a failed check.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			logError("Signature verification failed: " + e);
			return false;
		}
	}

	/** The response code in a bundle of the service or a result intent; absent means OK. */
	static int getResponseCode(Bundle b) {
		// A null bundle, such as the extras of an intent that has none, counts as a bad response.
		if (b == null) return IABHELPER_BAD_RESPONSE;
		Object o = b.get(RESPONSE_CODE);
		// Example: no RESPONSE_CODE gives 0, an Integer or Long 7 gives 7, and a String value
		// gives -1002.
		if (o == null) return BILLING_RESPONSE_RESULT_OK;
		return o instanceof Number ? ((Number) o).intValue() : IABHELPER_BAD_RESPONSE;
	}

	/**
	 * Returned rather than thrown, so callers write throw notSetUp() and the compiler sees that
	 * the path ends there.
	 */
	static BException notSetUp() {
		return new BException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service is not set up.");
	}

	void logDebug(String msg) {
		// Debug messages need both enableDebugLogging and DebugLog's own switch; logError needs
		// only the latter.
		if (mDebugLog) DebugLog.d(mDebugTag, msg);
	}

	void logError(String msg) {
		DebugLog.e(mDebugTag, "In-app billing error: " + msg);
	}
}
