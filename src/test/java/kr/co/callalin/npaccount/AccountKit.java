package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callalin.npaccount.NPTermViewActivity;
import com.callalin.npaccount.NPTermsActivity;
import com.callalin.npaccount.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import kr.co.callalin.npaccount.server.AccountServerStandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Test help for the account SDK: a fresh SDK on a fresh stand-in server, and the waits. */
public class AccountKit {
	public static AccountServerStandIn server;

	/** Forgets the SDK's singletons and points NPAccount at a new stand-in server. */
	public static AccountServerStandIn start() throws Exception {
		for (Class<?> c : new Class<?>[] { NPAccount.class, NPPrefCtl.class, NPAForGideros.class }) {
			java.lang.reflect.Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		server = new AccountServerStandIn();
		NPAccount.server = server.url();
		return server;
	}

	/** Waits for the background requests, running the main looper's posts meanwhile. */
	public static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** A plain request to the server, as another device or the join page's form sends it. */
	public static void post(String path, String contentType, String body) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(server.url() + path).openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", contentType);
		try (OutputStream out = con.getOutputStream()) {
			out.write(body.getBytes("UTF-8"));
		}
		assertEquals(200, con.getResponseCode());
	}

	/**
	 * The user's part of a first login: on the terms screen the activity started, checks every
	 * term and agrees. Returns the screen's request, whose RESULT_OK the caller hands back.
	 */
	public static ShadowActivity.IntentForResult agreeTerms(Activity from) throws Exception {
		until(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		ActivityController<NPTermsActivity> c = Robolectric.buildActivity(NPTermsActivity.class, started.intent);
		shadowOf(c.get()).setCallingActivity(from.getComponentName());
		NPTermsActivity terms = c.setup().get();
		ViewGroup list = terms.findViewById(R.id.npterms_terms);
		until(() -> list.getChildCount() == 2);
		// A term opens in its own screen.
		list.getChildAt(0).findViewById(R.id.npterms_item_view).performClick();
		NPTermViewActivity view = Robolectric.buildActivity(NPTermViewActivity.class, shadowOf(terms).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("Terms of Service", ((TextView) view.findViewById(R.id.npterm_view_title)).getText().toString());
		for (int i = 0; i < 2; i++)
			list.getChildAt(i).findViewById(R.id.npterms_item_checkbox).performClick();
		terms.Agree(null);
		until(terms::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
		return started;
	}
}
