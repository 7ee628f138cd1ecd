package com.callalin.red.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStandIn;
import com.callalin.red.iap.googleplay.BHelperTest;
import com.callalin.red.iap.googleplay.Purchase;

import java.lang.reflect.Field;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.callalin.sf.GameHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** The Google Play build's purchases, from the bridge the engine calls, against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeUtilIAPTest.Engine.class)
public class NativeUtilIAPTest {
	static final List<String> calls = new CopyOnWriteArrayList<>();

	/** The engine's side of NativeUtilIAP's natives: records what it is handed. */
	@Implements(NativeUtilIAP.class)
	public static class Engine {
		@Implementation protected static void NativeVerified(int type, String json, String signature, int result) {
			calls.add("Verified " + type + " [" + json + "] [" + signature + "] " + result);
		}
		@Implementation protected static void NativeConsumed(int type, int result) { calls.add("Consumed " + type + " " + result); }
		@Implementation protected static void NativeRestoreInit(int cnt, int result) { calls.add("RestoreInit " + cnt + " " + result); }
	}

	InAppBillingStandIn store;
	Activity activity;

	/** The next call, once the helper's background work has posted it to the main looper. */
	static String next() throws InterruptedException {
		for (int i = 0; i < 500 && calls.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return calls.isEmpty() ? "nothing" : calls.remove(0);
	}

	@Before
	public void setUp() {
		calls.clear();
		store = GameHost.bindStore();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		NativeUtilIAP.onCreate(activity);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		NativeUtilIAP.onDestroy();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void buyConsumeRestoreAndDestroy() throws Exception {
		// Unpaid: the store's payment screen ends without a payment, and its result comes back.
		assertTrue(NativeUtilIAP.buyItem("gem100", "payload", 1200));
		ShadowActivity.IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
		assertEquals(NativeUtilIAP.REQ_IAP, buy.requestCode);
		buy.send();
		Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity payment = Robolectric.buildActivity(InAppBillingStandIn.PaymentScreen.class, screen).setup().get();
		NativeUtilIAP.onActivityResult(buy.requestCode, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
		assertEquals("Verified 1 [] [] -1005", next());

		assertFalse(NativeUtilIAP.consume("gem100", 1));

		assertTrue(NativeUtilIAP.restore());
		assertEquals("RestoreInit 0 0", next());
		assertTrue(NativeUtilIAP.restoreProcess());

		NativeUtilIAP.onDestroy();
		// A purchase cached before the destroy stays, unconsumed, without a helper.
		Field list = NativeUtilIAP.class.getDeclaredField("mList");
		list.setAccessible(true);
		Map<String, Purchase> cached = (Map<String, Purchase>) list.get(null);
		cached.put("gem100", new Purchase("{\"productId\":\"gem100\"}", ""));
		assertFalse(NativeUtilIAP.consume("gem100", 1));
		assertTrue(cached.containsKey("gem100"));
		NativeUtilIAP.onActivityResult(NativeUtilIAP.REQ_IAP, Activity.RESULT_OK, new Intent());
		assertEquals("Verified 1 [] [] -10000", next());
		assertEquals("nothing", next());
	}

	@Test
	public void paidItemSignedWithAnotherKey() throws Exception {
		// The test makes the store paid: it owns an item signed with a key of the test's own,
		// which is not the key the game gives the helper.
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		String json = "{\"productId\":\"gem100\",\"purchaseToken\":\"t1\"}";
		store.owned.add(new String[] { json, BHelperTest.sign(keys, json) });

		assertTrue(NativeUtilIAP.buyItem("gem100", "payload", 1200));
		assertEquals("Verified 1 [] [] 7", next());
		assertTrue(NativeUtilIAP.restore());
		assertEquals("RestoreInit 0 -1003", next());
		assertTrue(NativeUtilIAP.restoreProcess());
	}
}
