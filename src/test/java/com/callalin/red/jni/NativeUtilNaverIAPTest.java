/*
 * Tests the bridge the engine calls for Naver purchases, with NativeUtilNaverIAP's natives
 * replaced by Engine, which records each answer as text. engine() makes a bridge call on the GL
 * thread as the engine would, then drains the main looper so the store's answers reach the
 * natives. The tests cover buy, consume and restore with nothing paid. They also cover store
 * errors and receipts that fail verification, all reported as result 6 with the message in the
 * signature slot. Last, they cover locally stored purchases being counted, consumed, or dropped
 * when their signature fails.
 */
package com.callalin.red.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.callalin.sf.GameHost;
import com.callalin.sf.naver.StreetfighterNaverActivity;
import com.nhn.android.appstore.iap.payment.support.PurchasedItem;
import com.nhn.android.appstore.iap.result.NIAPResult;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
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

/** The Naver build's purchases, from the bridge the engine calls, against the Naver IAP stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeUtilNaverIAPTest.Engine.class)
public class NativeUtilNaverIAPTest {
	/**
	 * Answers can arrive on the GL thread or the main thread while the test reads, so a
	 * thread-safe list is used.
	 */
	static final List<String> calls = new CopyOnWriteArrayList<>();

	@Implements(NativeUtilNaverIAP.class)
	public static class Engine {
		/**
		 * The receipt and signature are bracketed so that empty strings show as "[]".
		 */
		@Implementation protected static void NativeVerified(int type, String receipt, String signature, int result) {
			calls.add("Verified " + type + " [" + receipt + "] [" + signature + "] " + result);
		}
		@Implementation protected static void NativeConsumed(int type, int result) { calls.add("Consumed " + type + " " + result); }
		@Implementation protected static void NativeRestoreInit(int cnt, int result) { calls.add("RestoreInit " + cnt + " " + result); }
	}

	StreetfighterNaverActivity act;

	@Before
	public void setUp() {
		calls.clear();
		// The activity is kept so tests can call its store callbacks directly.
		act = GameHost.start(StreetfighterNaverActivity.class).get();
	}

	/** The engine's call on the GL thread, then the store's answers on the UI thread. */
	static void engine(Runnable call) throws InterruptedException {
		GameHost.onGlThread(call);
		ShadowLooper.idleMainLooper();
	}

	/** A receipt signed by a store key that is not the one the game trusts. */
	static String forged(String receipt) throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		// A 1024-bit key makes generation quicker. The signature is valid for the receipt, but
		// under a key the game does not trust.
		gen.initialize(1024);
		KeyPair keys = gen.generateKeyPair();
		Signature sig = Signature.getInstance("SHA1withRSA");
		sig.initSign(keys.getPrivate());
		sig.update(receipt.getBytes("UTF-8"));
		return Base64.encodeToString(sig.sign(), Base64.NO_WRAP);
	}

	@Test
	public void buyConsumeRestoreWithNothingPaid() throws Exception {
		engine(() -> assertTrue(NativeUtilNaverIAP.buyItem("gem100", "payload", 1100)));
		engine(() -> assertTrue(NativeUtilNaverIAP.consume("{\"receipt\":\"r\"}", 1)));
		engine(() -> assertTrue(NativeUtilNaverIAP.restore()));
		engine(() -> assertFalse(NativeUtilNaverIAP.restoreProcess()));
		// With nothing paid, the buy reports result 1, and restoreProcess returns false and
		// reports Consumed 2 9.
		assertEquals(Arrays.asList("Verified 1 [] [] 1", "Consumed 1 0", "RestoreInit 0 0", "Consumed 2 9"), calls);
	}

	@Test
	public void storeErrorsAndReceiptsThatDoNotCheckAreFailure6() throws Exception {
		act.onError(new NIAPResult(NIAPResult.RequestType.PAYMENT, "{\"code\":\"E1\",\"message\":\"card refused\"}", ""));
		act.onError(new NIAPResult(NIAPResult.RequestType.PAYMENT, "not json", ""));
		String receipt = "{\"receipt\":\"r1\"}";
		act.onPaymentCompleted(new NIAPResult(NIAPResult.RequestType.PAYMENT, receipt, "{\"signature\":\"" + forged(receipt) + "\"}"));
		act.onPaymentCompleted(new NIAPResult(NIAPResult.RequestType.PAYMENT, receipt, "{}"));
		String failed = "Verified 1 [] [영수증 검증에 \n실패 하였습니다.] 6";
		// The error's message field lands in the signature slot, unreadable JSON gives "Error",
		// and both the forged and the missing signature give the same failure text.
		assertEquals(Arrays.asList("Verified 1 [] [card refused] 6", "Verified 1 [] [Error] 6", failed, failed), calls);
	}

	@Test
	public void storedPurchasesAreCountedConsumedAndForgedOnesDropped() throws Exception {
		List<PurchasedItem> store = act.purchasesHelper.localStore;
		// Both stored receipts are signed with fresh keys, so neither verifies.
		store.add(new PurchasedItem(store, "r1", forged("r1")));
		store.add(new PurchasedItem(store, "r2", forged("r2")));
		// restore reports the two stored items as a count of 2.
		engine(() -> NativeUtilNaverIAP.restore());
		engine(() -> NativeUtilNaverIAP.consume("r1", 1));
		// Consuming r1 removes it from the local store, leaving only r2.
		assertEquals(1, store.size());
		// restoreProcess checks r2, finds its signature bad, removes it and reports Verified 2
		// with result 6.
		engine(() -> NativeUtilNaverIAP.restoreProcess());
		assertTrue(store.isEmpty());
		assertEquals(Arrays.asList("RestoreInit 2 0", "Consumed 1 0", "Verified 2 [] [] 6"), calls);
	}
}
