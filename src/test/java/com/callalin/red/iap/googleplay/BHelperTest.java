/*
 * Tests BHelper, the Google Play billing helper, against the InAppBillingStandIn that
 * GameHost.bindStore returns. Each helper callback appends a line of text to got. next() waits for
 * that line, because the helper posts its answers to the main looper. The paid test goes through
 * setup, a purchase rejected for a bad signature, a purchase with a good one, an inventory query
 * and a double consume. The other test shows that without the bound service every call answers 3,
 * the billing-unavailable response.
 */
package com.callalin.red.iap.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingStandIn;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.callalin.sf.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BHelper's checks against the billing stand-in, which a test may set to paid. */
@RunWith(RobolectricTestRunner.class)
public class BHelperTest {
	/**
	 * Callbacks write here from posted work while next() reads and removes on the test thread, so
	 * a thread-safe list is used.
	 */
	final List<String> got = new CopyOnWriteArrayList<>();
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** The host's part: the billing service's binding answers with the stand-in. */
	public static String sign(KeyPair keys, String data) throws Exception {
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(keys.getPrivate());
		s.update(data.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
	}

	/** The next answer, once the helper's work has posted it to the main looper. */
	String next() throws InterruptedException {
		// Waits up to 500 rounds of 10 ms, about 5 s, draining the main looper each time. It
		// returns "nothing" rather than throwing, so a missing answer shows up in the assertion.
		for (int i = 0; i < 500 && got.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return got.isEmpty() ? "nothing" : got.remove(0);
	}

	@Test
	public void paidPurchaseIsCheckedOwnedAndConsumed() throws Exception {
		// The store object's owned list is what the later inventory query reports.
		InAppBillingStandIn store = GameHost.bindStore();
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// The helper gets the generated public key as Base64 X.509 bytes, so only signatures made
		// by sign() with this pair verify.
		BHelper helper = new BHelper(activity, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
		helper.startSetup(r -> got.add("setup " + r.getResponse()));
		assertEquals("setup 0", next());

		// Request code 7 must match the code passed to handleActivityResult below, or the helper
		// would not treat the result as its own.
		helper.launchPurchaseFlow(activity, "gem100", 7, (r, p) -> got.add(r.getResponse() + " " + (p == null ? null : p.getSku())), "payload");
		// The test answers as a paid payment screen would, and the store then owns the item.
		String json = "{\"productId\":\"gem100\",\"purchaseToken\":\"t1\"}", signature = sign(keys, json);
		Intent paid = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json);
		// The signature covers json plus a space, so it does not match json. Verification fails
		// with -1003, yet the callback still receives the purchase and its sku.
		assertTrue(helper.handleActivityResult(7, Activity.RESULT_OK, new Intent(paid).putExtra("INAPP_DATA_SIGNATURE", sign(keys, json + " "))));
		assertEquals("-1003 gem100", next());
		assertTrue(helper.handleActivityResult(7, Activity.RESULT_OK, new Intent(paid).putExtra("INAPP_DATA_SIGNATURE", signature)));
		assertEquals("0 gem100", next());
		// The purchase flow does not add the item to the store, so the signed pair is added here
		// for the query to find.
		store.owned.add(new String[] { json, signature });

		helper.queryInventoryAsync((r, inv) -> got.add(r.getResponse() + " " + inv.getAllOwnedSkus()));
		assertEquals("0 [gem100]", next());
		Purchase purchase = new Purchase(json, signature);
		// The type 2 is passed through unchanged to the consume callback, which shows up as the
		// first number of "2 0".
		helper.consumeAsync(2, purchase, (type, p, r) -> got.add(type + " " + r.getResponse()));
		assertEquals("2 0", next());
		// The first consume removed the item, so the second is answered 8, the item-not-owned
		// response.
		helper.consumeAsync(2, purchase, (type, p, r) -> got.add(type + " " + r.getResponse()));
		assertEquals("2 8", next());
	}

	@Test
	public void withoutTheServiceNothingStarts() throws Exception {
		// bindStore is not called here, so setup finds no service, and the key is never used.
		BHelper helper = new BHelper(activity, "key");
		helper.startSetup(r -> got.add("setup " + r.getResponse()));
		assertEquals("setup 3", next());
		helper.launchPurchaseFlow(activity, "gem100", 7, (r, p) -> got.add("buy " + r.getResponse()), "payload");
		assertEquals("buy 3", next());
		helper.queryInventoryAsync((r, inv) -> got.add("query " + r.getResponse() + " " + inv));
		// A failed query hands the callback a null inventory.
		assertEquals("query 3 null", next());
	}
}
