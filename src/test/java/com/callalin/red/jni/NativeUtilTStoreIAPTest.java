/*
 * Tests the bridge the engine calls for T store purchases. Engine replaces NativeUtilTStoreIAP's
 * natives and records each answer as text. engine() runs a bridge call on the GL thread, then
 * drains the main looper. Two tests use the default store answer, with nothing paid and with a
 * missing product id. The third swaps in PaidStore, which records the request text and answers at
 * once with a paid result or with one the game cannot read.
 */
package com.callalin.red.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.callalin.sf.GameHost;
import com.callalin.sf.tstore.StreetfighterTStoreActivity;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

/** The T store build's purchases, from the bridge the engine calls, through Payment and the T store stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeUtilTStoreIAPTest.Engine.class)
public class NativeUtilTStoreIAPTest {
	static final List<String> calls = new CopyOnWriteArrayList<>();

	@Implements(NativeUtilTStoreIAP.class)
	public static class Engine {
		@Implementation protected static void NativeVerified(int type, String receipt, String signature, int result) {
			calls.add("Verified " + type + " [" + receipt + "] [" + signature + "] " + result);
		}
		@Implementation protected static void NativeConsumed(int type, int result) { calls.add("Consumed " + type + " " + result); }
		@Implementation protected static void NativeRestoreInit(int cnt, int result) { calls.add("RestoreInit " + cnt + " " + result); }
	}

	/**
	 * A paid answer with result code "0000", a transaction id and a receipt.
	 */
	static final String PAID = "{\"result\":{\"code\":\"0000\",\"message\":\"\",\"txid\":\"TX1\",\"receipt\":\"R1\"}}";

	/** A T store that was paid: the test's own, in place of the stand-in's answer. */
	@Implements(IapPlugin.class)
	public static class PaidStore {
		/**
		 * The fields are static so the test can read the request and change the answer between
		 * calls.
		 */
		static String request, answer = PAID;

		@Implementation
		protected Bundle sendPaymentRequest(String param, IapPlugin.RequestCallback callback) {
			request = param;
			// The callback runs before the method returns, so the answer arrives during the buy
			// call itself.
			callback.onResponse(new IapResponse(answer));
			Bundle req = new Bundle();
			req.putString("req.id", "paid1");
			return req;
		}
	}

	@Before
	public void setUp() {
		calls.clear();
		GameHost.start(StreetfighterTStoreActivity.class);
	}

	static void engine(Runnable call) throws InterruptedException {
		GameHost.onGlThread(call);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void buyConsumeRestoreWithNothingPaid() throws Exception {
		engine(() -> assertTrue(NativeUtilTStoreIAP.buyItem("gem100", "payload", 1100)));
		engine(() -> assertTrue(NativeUtilTStoreIAP.consume("R1", 1)));
		engine(() -> assertTrue(NativeUtilTStoreIAP.restore()));
		engine(() -> assertFalse(NativeUtilTStoreIAP.restoreProcess()));
		// With nothing paid, the buy fails with the store's message, the consume succeeds, and
		// restore reports one item, which restoreProcess reports with result 0.
		assertEquals(Arrays.asList("Verified 1 [] [No payment was made: there is no T store here.] 6", "Consumed 1 0",
				"RestoreInit 1 0", "Verified 2 [] [] 0"), calls);
	}

	@Test
	public void aRequestWithoutProductIsAnError() throws Exception {
		// An empty product id is refused with the message that appid and product_id are required.
		engine(() -> NativeUtilTStoreIAP.buyItem("", "payload", 1100));
		assertEquals(Arrays.asList("Verified 1 [] [appid and product_id are required] 6"), calls);
	}

	@Test
	@Config(instrumentedPackages = "com.skplanet.dodo", shadows = PaidStore.class)
	public void aPaidPurchaseHandsTheEngineTheAnswerAndPayload() throws Exception {
		engine(() -> NativeUtilTStoreIAP.buyItem("gem100", "pay&load=1", 1100));
		// The payload is URL-encoded into tid ("&" becomes %26 and "=" becomes %3D), while
		// product_name and bpinfo are sent empty.
		assertEquals("appid=YOUR_APP_ID&product_id=gem100&product_name=&tid=pay%26load%3D1&bpinfo=", PaidStore.request);
		// On success, the engine gets the whole answer JSON as the receipt and the raw payload in
		// the signature slot, with result 0.
		assertEquals(Arrays.asList("Verified 1 [" + PAID + "] [pay&load=1] 0"), calls);
		// An answer the game cannot read is a failure for the engine too.
		PaidStore.answer = "{\"result\":{}}";
		engine(() -> NativeUtilTStoreIAP.buyItem("gem100", "payload", 1100));
		PaidStore.answer = PAID;
		// Index 1 is read because the first entry is the earlier paid purchase.
		assertEquals("Verified 1 [] [No value for code] 6", calls.get(1));
	}
}
