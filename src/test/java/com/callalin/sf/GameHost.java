package com.callalin.sf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import com.android.vending.billing.InAppBillingStandIn;
import com.callalin.red.AppMain;
import com.callalin.red.GlTest2Renderer;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part of running the game: what a device has and Robolectric lacks, and the
 * display's calls to the renderer on the GL thread.
 */
public class GameHost {
	/** A GL10 that does nothing. */
	public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null);

	/** The activity that this build's manifest launches (MAIN/LAUNCHER in its package). */
	@SuppressWarnings("unchecked")
	public static Class<? extends Activity> storeActivity() throws ClassNotFoundException {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		return (Class<? extends Activity>) Class.forName(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0).activityInfo.name);
	}

	/** Gives the device an ANDROID_ID and mounted storage, then builds and resumes the activity. */
	public static <T extends Activity> ActivityController<T> start(Class<T> activity) {
		return start(activity, null);
	}

	public static <T extends Activity> ActivityController<T> start(Class<T> activity, Intent launch) {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		bindStore();
		return Robolectric.buildActivity(activity, launch).setup();
	}

	/** Google Play's billing service, as the device's store app would serve it: the stand-in. */
	public static InAppBillingStandIn bindStore() {
		InAppBillingStandIn store = Robolectric.setupService(InAppBillingStandIn.class);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), store.onBind(bind));
		return store;
	}

	/** Runs r on the GL thread and waits for it, moving the clock on meanwhile as time passes on a device. */
	public static void onGlThread(Runnable r) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AppMain.s_gltest2.mGLSurfaceView.queueEvent(() -> {
			r.run();
			done.countDown();
		});
		for (int i = 0; i < 1000 && !done.await(5, TimeUnit.MILLISECONDS); i++)
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		if (done.getCount() > 0)
			throw new AssertionError("GL thread did not run the event");
	}

	/** The display's part: surface created and sized, then frames drawn. */
	public static void display(int frames) throws InterruptedException {
		GlTest2Renderer renderer = AppMain.s_gltest2.mGLSurfaceView.mRenderer;
		onGlThread(() -> {
			renderer.onSurfaceCreated(GL, null);
			renderer.onSurfaceChanged(GL, AppMain.kddiDeviceScreenWidth, AppMain.kddiDeviceScreenHeight);
			for (int i = 0; i < frames; i++)
				renderer.onDrawFrame(GL);
		});
	}
}
