/*
 * Tests PaymentActivity's toasts for the Naver store's answers. Building the activity initialises
 * the store and shows the first toast, and a payment request ends in the cancel toast. The store's
 * error and completion callbacks are called directly. They show the message field of the error
 * JSON, a fixed text for unreadable JSON, and a failure text for a signature that does not verify.
 */
package com.callalin.red.iap.naver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nhn.android.appstore.iap.result.NIAPResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Naver payment screen against the Naver IAP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {
	/**
	 * JUnit makes a new instance per test, so each test gets a freshly built and set-up activity.
	 */
	PaymentActivity act = Robolectric.buildActivity(PaymentActivity.class).setup().get();

	/**
	 * Only the latest toast's text is returned, so each check follows the call it is about.
	 */
	static String shown() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void opensInitialisesAndShowsTheStoreAnswers() {
		assertTrue(shown().startsWith("[ call onReceivedLicenses ]\nRequest Type : initialize\n"));
		act.requestPayment("gem100", 1100, "payload");
		// By this point the activity has shown three toasts in all, the last being the cancel
		// answer to the payment.
		assertEquals(3, ShadowToast.shownToastCount());
		assertTrue(shown().startsWith("[ call onPaymentCanceled ]\nRequest Type : payment\nResult Detail : {\"code\":\"CANCELED\""));
	}

	@Test
	public void showsErrorsAndSignatureFailures() {
		act.onError(new NIAPResult(NIAPResult.RequestType.PAYMENT, "{\"code\":\"E1\",\"message\":\"card refused\"}", ""));
		assertEquals("card refused", shown());
		act.onError(new NIAPResult(NIAPResult.RequestType.PAYMENT, "not json", ""));
		assertEquals("unknown error has occured", shown());
		act.onPaymentCompleted(new NIAPResult(NIAPResult.RequestType.PAYMENT, "{\"receipt\":\"r1\"}", "{\"signature\":\"AAAA\"}"));
		assertEquals("signature verifying failure", shown());
	}
}
