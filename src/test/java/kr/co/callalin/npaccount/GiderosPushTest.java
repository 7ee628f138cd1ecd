package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GiderosPushTest.ShadowGideros.class)
public class GiderosPushTest {
	static final List<String> received = new ArrayList<>();

	/** The Gideros side of NPAForGideros's natives. */
	@Implements(NPAForGideros.class)
	public static class ShadowGideros {
		@Implementation public void onNPARecvPush(String msg) { received.add(msg); }
	}

	@Test
	public void pushReachesGiderosBeforeAndAfterGetInstance() {
		NPAForGideros.instance = null;
		NPAForGideros.sendMessageToGideros("early");
		NPAForGideros.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
		NPAForGideros.sendMessageToGideros("late");
		assertEquals(List.of("early", "late"), received);
	}
}
