package com.callalin.sf;

import android.app.Activity;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.server.AccountServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: the activity that the store build's manifest launches, run in the host. The build is
 * chosen by -Dapp.package (README); it is kept out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		NPAccount.server = new AccountServerStandIn().url();
		Class<? extends Activity> launcher = GameHost.storeActivity();
		System.out.println("Start: " + launcher.getName());
		GameHost.start(launcher);
		GameHost.display(5);
	}
}
