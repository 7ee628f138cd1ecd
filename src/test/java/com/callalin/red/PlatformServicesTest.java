/*
 * Calls GlTest2Renderer's static engine-facing methods under Robolectric as the native engine
 * would, then checks what reaches the storage folder, the GL texture uploads, the started
 * activities and the ShadowEngine call log. Before each test, GameHost.start gives a fresh
 * StreetfighterActivity, and the call log and upload list are cleared. After each test,
 * multi-touch is turned off and the battle network stopped, so neither setting carries into the
 * next test. Calls that read engine buffers or GL state run through GameHost.onGlThread. Test
 * files go under ResourcePathGet(), the folder the loads read from, and a local HttpServer serves
 * the download zips.
 */
package com.callalin.red;

import static com.callalin.red.GlTest2Renderer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.opengl.GLUtils;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.Surface;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.callalin.npaccount.R;
import com.callalin.red.jni.NativeUtil;
import com.callalin.red.text.jSFTextRender;
import com.callalin.red.text.jSFTextTexture;
import com.callalin.sf.GameHost;
import com.callalin.sf.StreetfighterActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPaint;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

/** The engine's calls into GlTest2Renderer and the screens they open, made as the engine makes them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowEngine.class, PlatformServicesTest.ShadowGLUtils.class })
public class PlatformServicesTest {
	/** The GPU's part: the size of each bitmap uploaded as a texture. */
	@Implements(GLUtils.class)
	public static class ShadowGLUtils {
		/**
		 * Copy-on-write because uploads are added on the GL thread while the test thread reads the
		 * list.
		 */
		static final List<String> uploads = new CopyOnWriteArrayList<>();

		@Implementation
		protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
			uploads.add(bitmap.getWidth() + "x" + bitmap.getHeight());
		}
	}

	/** The host's font has no height or ink: here text is as high as its size (and a quarter below). */
	@Implements(Paint.class)
	public static class ShadowFont extends ShadowPaint {
		/**
		 * The shadowed Paint itself, so the metrics below follow whatever text size the engine
		 * set.
		 */
		@RealObject Paint paint;

		@Implementation
		protected float ascent() { return -paint.getTextSize(); }

		@Implementation
		protected float getFontMetrics(Paint.FontMetrics m) {
			m.ascent = ascent();
			// With a size of 20 this gives ascent -20 and descent 5, so a line measures 25.
			m.descent = paint.getTextSize() / 4;
			return m.descent - m.ascent;
		}

		@Implementation
		protected void getTextBounds(String text, int start, int end, Rect bounds) {
			// Ink runs from the ascent down to the baseline and is as wide as the measured text.
			bounds.set(0, (int) ascent(), (int) paint.measureText(text, start, end), 0);
		}
	}

	// The engine's data buffer size; loads that read more than this are cut to it or fail.
	private static final int MB3 = 3 * 1024 * 1024;
	private StreetfighterActivity activity;
	private File dir;
	// The middle of the game's area (640,360 of 1280x720, kept in tenths) and its corner (0,0).
	private float midX, midY, cornerX, cornerY;

	@Before
	public void start() throws Exception {
		activity = GameHost.start(StreetfighterActivity.class).get();
		GameHost.display(1);
		ShadowEngine.calls.clear();
		ShadowGLUtils.uploads.clear();
		dir = new File(ResourcePathGet());
		// Half of each mask dimension, because the mask is split evenly on both sides of the game
		// area.
		cornerX = AppMain.kddiScreenMaskWidth / 2;
		cornerY = AppMain.kddiScreenMaskHeight / 2;
		midX = cornerX + AppMain.kddiScreenWidth / 2f;
		midY = cornerY + AppMain.kddiScreenHeight / 2f;
	}

	@After
	public void reset() {
		SetMultiTouch(false);
		stopBattleNetwrok(0);
	}

	// Creates missing parent folders, so tests can place files like pack/sub/b.bmv directly.
	private void write(String name, byte[] data) throws IOException {
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
	}

	/** Runs an engine call on the GL thread and gives its result. */
	private static int gl(IntSupplier call) throws InterruptedException {
		// A one-element array carries the result out of the lambda, since a lambda can't assign a
		// local variable.
		int[] result = new int[1];
		GameHost.onGlThread(() -> result[0] = call.getAsInt());
		return result[0];
	}

	private static Object field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		// Reads a static field, which is why the receiver is null.
		return f.get(null);
	}

	/** The data buffer the engine was handed. */
	private static ByteBuffer data() throws Exception {
		// duplicate gives its own position and limit over the same bytes, so reading here leaves
		// the engine's buffer position alone.
		return ((ByteBuffer) field(GlTest2Renderer.class, "s_data_buf")).duplicate();
	}

	private static String data(int length) throws Exception {
		byte[] bytes = new byte[length];
		// Always reads from the start of the buffer, whatever the last load left there.
		data().position(0).get(bytes);
		return new String(bytes);
	}

	private static Intent nextStarted() {
		// Each call removes the intent it returns, so every started activity is checked in order.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void filesLoadFromTheStorageFolder() throws Exception {
		write("a.dat", "hello world".getBytes());
		assertEquals(11, gl(() -> FileLoad("a.dat")));
		assertEquals("hello world", data(11));
		// Offset 6 skips "hello " and the remaining 5 bytes are "world".
		assertEquals(5, gl(() -> FileLoadBmv("a.dat", 6)));
		assertEquals("world", data(5));
		assertEquals(11, gl(() -> FileLoadExternal("a.dat")));
		// FileLoadExternal leaves the buffer's limit at the file length, 11 here.
		assertEquals(11, data().limit());
		assertEquals(11, FileSizeBmv("a.dat"));
		assertTrue(IsExistsInSDCard("a.dat"));
		assertEquals(0, RemoveFileInSDCard("a.dat"));
		assertEquals(activity.getFilesDir().getPath(), GetFilesDir());

		// Gone from the folder, and not among the assets either.
		assertFalse(IsExistsInSDCard("a.dat"));
		assertEquals(-1, RemoveFileInSDCard("a.dat"));
		assertEquals(0, gl(() -> FileLoad("a.dat")));
		assertEquals(0, gl(() -> FileLoadExternal("a.dat")));
		assertEquals(0, FileSizeBmv("a.dat"));
		// A missing file gives -1 from FileLoadBmv but 0 from the other loads and from the size
		// query.
		assertEquals(-1, gl(() -> FileLoadBmv("a.dat", 0)));

		SetIsDebugMode(true);
		try {
			// In debug mode the resource path moves to a folder on external storage.
			assertEquals(Environment.getExternalStorageDirectory() + "/SF_IV_DATA3/", ResourcePathGet());
		} finally {
			SetIsDebugMode(false);
			DebugLog.setDebugLogging(true);
		}
	}

	@Test
	public void loadsStopAtTheThreeMegabyteBuffer() throws Exception {
		write("big.bmv", new byte[MB3 + 10]);
		assertEquals(MB3 + 10, FileSizeBmv("big.bmv"));
		// A file 10 bytes past the buffer gives a full 3 MB from either load, and a second
		// FileLoadBmv at offset MB3 returns the last 10 bytes.
		assertEquals(MB3, gl(() -> FileLoadExternal("big.bmv")));
		assertEquals(MB3, gl(() -> FileLoadBmv("big.bmv", 0)));
		assertEquals(10, gl(() -> FileLoadBmv("big.bmv", MB3)));
		// FileLoad fails on what does not fit, as on a read error.
		assertEquals(0, gl(() -> FileLoad("big.bmv")));
	}

	@Test
	public void texturesLoadPlainAndCoded() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// toByteArray returns a fresh copy, so Encoder changes only the bytes written to c.png,
		// and p.png stays a plain PNG.
		byte[] coded = png.toByteArray();
		Encoder(coded);
		write("p.png", png.toByteArray());
		write("c.png", coded);
		// The result packs the width into the upper 16 bits and the height into the lower ones,
		// giving 8 << 16 | 4 for an 8x4 image.
		assertEquals(8 << 16 | 4, gl(() -> PngFileLoad("p.png")));
		assertEquals(8 << 16 | 4, gl(() -> PngFileLoadExternal("p.png", false)));
		assertEquals(8 << 16 | 4, gl(() -> PngFileLoadExternal("c.png", true)));
		// Neither in the folder nor among the assets: nothing uploaded.
		assertEquals(0, gl(() -> PngFileLoad("none.png")));
		assertEquals(0, gl(() -> PngFileLoadExternal("none.png", true)));
		// Three uploads for the three successful loads; the two missing files add none.
		assertEquals(Arrays.asList("8x4", "8x4", "8x4"), ShadowGLUtils.uploads);
	}

	@Test
	@Config(shadows = ShadowFont.class)
	public void textIsDrawnIntoTheTextTextures() throws Exception {
		// The upper half of TextSizeGet's result grows with the text's length.
		assertTrue(TextSizeGet("abcd", 20) >> 16 > TextSizeGet("ab", 20) >> 16);
		// With ShadowFont a size-20 line is 25 high (20 above, 5 below), and the low half reads
		// 250, ten times that.
		assertEquals(250, TextSizeGet("ab", 20) & 0xFFFF);
		// Index 1 of each canvas array is the set TextBegin(1) and TextEnd(1) draw into and
		// upload.
		Canvas left = ((Canvas[]) field(GlTest2Renderer.class, "s_canvas0"))[1];
		Canvas right = ((Canvas[]) field(GlTest2Renderer.class, "s_canvas1"))[1];
		GameHost.onGlThread(() -> {
			TextBegin(1);
			TextDraw("Hi", 0, 0, 255, 255, 255, 255, 20, 1);
			TextDraw("Hello", 510, 30, 255, 255, 255, 255, 20, 1);
			TextEnd(1);
		});
		// Text running past x 512 goes on in the 128-wide half.
		assertEquals(2, shadowOf(left).getTextHistoryCount());
		assertEquals(1, shadowOf(right).getTextHistoryCount());
		// "Hello" starts at x 510 and the right half begins at 512, so it is drawn again there at
		// 510 - 512 = -2.
		assertEquals(-2f, shadowOf(right).getDrawnTextEvent(0).x, 0);
		assertEquals(Arrays.asList("512x512", "128x512"), ShadowGLUtils.uploads);

		// A new text renderer, whose paint has this test's font.
		Field instance = jSFTextRender.class.getDeclaredField("m_kInstance");
		instance.setAccessible(true);
		// Clearing the singleton makes CreatejSFTextRender build a new renderer now that
		// ShadowFont is in place.
		instance.set(null, null);
		jSFTextTexture[] t = new jSFTextTexture[3];
		boolean[] ok = new boolean[3];
		GameHost.onGlThread(() -> {
			CreatejSFTextRender("sans-serif", 20);
			SetTextFont("none.ttf");
			t[0] = GetTextTexture("Hello", 1, 1, 0xFFFFFFFF, 0xFF000000);
			// Whitespace-only text gives no texture (t[1] is null); in the batch, " " returns
			// false in ok[2].
			t[1] = GetTextTexture("  ", 0, 0, 0xFFFFFFFF, 0);
			ok[0] = BeginCreateTextTexture(100, 30);
			ok[1] = CreateTextTexture("Hi", 0, 0, 2, 2, 0xFFFFFFFF, 0xFF000000);
			ok[2] = CreateTextTexture(" ", 0, 10, 0, 0, 0xFFFFFFFF, 0);
			t[2] = EndCreateTextTexture();
		});
		// The shadow measures one unit per character, so "Hello" is 5 wide and 25 high; the pixels
		// are padded to 8x32 at four bytes each.
		assertEquals(Arrays.asList(5, 25, 8 * 32 * 4), Arrays.asList(t[0].m_nWidth, t[0].m_nHeight, t[0].m_byarrRGB.length));
		assertNull(t[1]);
		assertTrue(ok[0] && ok[1] && !ok[2]);
		// EndCreateTextTexture keeps the requested 100x30 and pads the texture up to 128x32.
		assertEquals(Arrays.asList(100, 30, 128, 32), Arrays.asList(t[2].m_nWidth, t[2].m_nHeight, t[2].m_nTextureWidth, t[2].m_nTextureHeight));
		// A zero width is refused before anything is drawn.
		assertFalse(BeginCreateTextTexture(0, 30));
		SetTextFontSize(40);
		assertEquals(40, GetTextTextureHeight());
		assertEquals(2, GetTextTextureWidth("Hi"));
	}

	/** Ink pixels of a texture, those with any alpha. */
	private static int ink(jSFTextTexture t) {
		int n = 0;
		// Starts at byte 3 and steps by 4 to read the last byte of each four-byte pixel, which is
		// its alpha.
		for (int i = 3; i < t.m_byarrRGB.length; i += 4)
			n += t.m_byarrRGB[i] != 0 ? 1 : 0;
		return n;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void centredAndRightAlignedTextTexturesHoldTheWholeText() throws Exception {
		String text = "Centred and right-aligned";
		int[] ink = new int[6];
		GameHost.onGlThread(() -> {
			CreatejSFTextRender("sans-serif", 20);
			for (int align = 0; align < 3; align++) {
				ink[align] = ink(GetTextTexture(text, 0, align, 0xFFFFFFFF, 0));
				BeginCreateTextTexture(GetTextTextureWidth(text), 30);
				CreateTextTexture(text, 0, 0, 0, align, 0xFFFFFFFF, 0);
				ink[3 + align] = ink(EndCreateTextTexture());
			}
		});
		// A baseline of more than 500 ink pixels for left-aligned text, so that a 5% margin
		// (ink[0] / 20) still detects lost glyphs.
		assertTrue(Arrays.toString(ink), ink[0] > 500);
		for (int i = 1; i < 6; i++)
			assertEquals(Arrays.toString(ink), ink[0], ink[i], ink[0] / 20);
	}

	@Test
	public void storageCountsSizesAndVersions() throws Exception {
		assertEquals(1, isMountedSD(0));
		// The arguments are 100 blocks in all, 20 free and 10 available, and getSdCardFreeBlocks
		// reports the available 10.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 20, 10);
		assertEquals(10, getSdCardFreeBlocks(0));
		write("pack/a.bmv", new byte[100]);
		write("pack/sub/b.bmv", new byte[50]);
		write("c.bmv", new byte[1]);
		write("d.png", new byte[1]);
		// Only c.bmv counts: the .bmv files inside pack are not counted, and d.png has another
		// extension.
		assertEquals(1, getSdCardFileCount(".bmv"));
		// Unlike the file count, the folder size includes the nested sub folder: 100 + 50.
		assertEquals(150, getFolderSize("pack"));
		deleteFolder("pack");
		assertFalse(new File(dir, "pack").exists());
		assertEquals(0, writeResVer("ver.dat", 42));
		assertEquals(42, getResVer("ver.dat"));
		assertEquals(-1, getResVer("none.dat"));
		// Writing a version fails with -1 when the target folder doesn't exist.
		assertEquals(-1, writeResVer("none/ver.dat", 1));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(0, isMountedSD(0));
	}

	private static byte[] zip(String... namesAndTexts) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			// Arguments alternate between an entry name and its text, so an odd trailing name
			// would throw on the missing text.
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
				zip.write(namesAndTexts[i + 1].getBytes());
			}
		}
		return out.toByteArray();
	}

	/** Open, save until the end, close, as the engine does; gives what it read along the way. */
	private static List<Integer> download(String url) throws InterruptedException {
		List<Integer> seen = new ArrayList<>();
		GameHost.onGlThread(() -> {
			// The first three values recorded are the open result, the zip's entry count and the
			// stream's announced size.
			seen.addAll(Arrays.asList(OpenHttpData_intoSD2(url, "dl"), getFileCnt(0), getStreamSize(0)));
			int saved;
			// Each return of 1 means another chunk was saved, and the loaded size so far is
			// recorded after it.
			while ((saved = SaveHttpData_intoSD(0)) == 1)
				seen.add(getLoadedSize(0));
			// The last two values are the save result that ended the loop and the final loaded
			// size.
			seen.addAll(Arrays.asList(saved, getLoadedSize(0)));
			CloseHttpData_intoSD(0);
		});
		return seen;
	}

	@Test
	public void downloadUnpacksAZipFromTheServer() throws Exception {
		byte[] zip = zip("res/", "", "res/a.txt", "hello", "b.txt", "hi");
		// s.zip is the same zip behind a 4-byte big-endian length, which gives the stream a known
		// size.
		byte[] sized = ByteBuffer.allocate(4 + zip.length).putInt(zip.length).put(zip).array();
		Map<String, byte[]> files = Map.of("/p.zip", zip, "/s.zip", sized, "/e.zip", zip("../x.txt", "out"));
		// Port 0 lets the system pick a free port, which is then read back to build the address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = files.get(exchange.getRequestURI().getPath());
			// An unknown path gets a 404 with no body, because -1 means the response has no
			// content.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		File root = Environment.getExternalStorageDirectory(), base = new File(root, "dl");
		try {
			// Without the size prefix the stream's size is unknown (0); a folder's entry is skipped.
			List<Integer> plain = download(url + "/p.zip");
			// Three entries, counting the "res/" folder, and the stream size is 0 because there is
			// no prefix.
			assertEquals(Arrays.asList(0, 3, 0), plain.subList(0, 3));
			// Two chunks of increasing size before the end, and neither reaches the zip's length.
			assertTrue(plain.get(3) > 0 && plain.get(4) > plain.get(3) && plain.get(4) < zip.length);
			// The loop ends with 0 and the loaded size reads 0 again once the plain stream is
			// finished.
			assertEquals(Arrays.asList(0, 0), plain.subList(5, 7));
			assertEquals("hello", new String(Files.readAllBytes(new File(base, "res/a.txt").toPath())));
			assertEquals("hi", new String(Files.readAllBytes(new File(base, "b.txt").toPath())));
			// Only the unpacked entries are kept on disk, not the zip itself.
			assertFalse(new File(base, "p.zip").exists());
			// The sized stream reads in the same chunks, but reports and ends at the full zip
			// length.
			assertEquals(Arrays.asList(0, 3, zip.length, plain.get(3), plain.get(4), 0, zip.length), download(url + "/s.zip"));

			// An entry climbing out of the folder is refused; so is a file the server lacks.
			assertEquals(Arrays.asList(0, 1, 0, -1, 0), download(url + "/e.zip"));
			assertFalse(new File(root, "x.txt").exists());
			assertEquals(-1, download(url + "/none.zip").get(0).intValue());
			// After the close, a save on the same slot also fails with -1.
			assertEquals(-1, SaveHttpData_intoSD(0));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void movieOpensSkipsAndEndsInTheEngine() throws Exception {
		// The display rotation is passed to the movie screen as the "Rotation" extra.
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		write("op.mp4", new byte[1]);
		// The third argument 1 makes the film skippable by a tap; the 0 case comes after.
		MoviePlay("op.mp4", 0, 1);
		Intent intent = nextStarted();
		assertEquals(MovieActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Surface.ROTATION_90, intent.getIntExtra("Rotation", -1));
		ActivityController<MovieActivity> movie = Robolectric.buildActivity(MovieActivity.class, intent).setup();
		// A film found in the storage folder is played from its file path rather than as a
		// resource.
		assertEquals(dir + "/op.mp4", shadowOf((VideoView) movie.get().findViewById(R.id.video)).getVideoPath());
		movie.get().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(movie.get().isFinishing());
		movie.pause().stop().destroy();
		// Tearing the movie screen down reports the film's end to the engine.
		assertTrue(ShadowEngine.calls.contains("NativeMovieEnd[]"));

		// A raw resource (none by that name here), not skippable: a tap does nothing, the film's end closes it.
		MoviePlay("intro.mp4", 0, 0);
		movie = Robolectric.buildActivity(MovieActivity.class, nextStarted()).setup();
		VideoView video = movie.get().findViewById(R.id.video);
		assertEquals("android.resource://" + activity.getPackageName() + "/0", shadowOf(video).getVideoURIString());
		assertFalse(movie.get().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
		assertFalse(movie.get().isFinishing());
		// Calling the completion listener stands in for the film playing to its end.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(movie.get().isFinishing());
		// A raw name with no extension is looked up as it is.
		MoviePlay("intro", 0, 0);
		video = Robolectric.buildActivity(MovieActivity.class, nextStarted()).setup().get().findViewById(R.id.video);
		// Without an extension the name still resolves to resource id 0 here, as "intro.mp4" did.
		assertEquals("android.resource://" + activity.getPackageName() + "/0", shadowOf(video).getVideoURIString());
	}

	@Test
	public void webViewShowsThePageAndWalksBack() {
		NativeUtil.ShowWebView("Notice", "http://127.0.0.1/a");
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, nextStarted()).setup().get();
		assertEquals("Notice", ((TextView) web.findViewById(R.id.webview_title)).getText().toString());
		WebView page = web.findViewById(R.id.webview_main);
		assertEquals("http://127.0.0.1/a", shadowOf(page).getLastLoadedUrl());
		shadowOf(page).pushEntryToHistory("http://127.0.0.1/a");
		shadowOf(page).pushEntryToHistory("http://127.0.0.1/b");
		// With history on the page, Back steps the page back instead of closing the screen.
		web.onBackPressed();
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertFalse(web.isFinishing());
		// The close handler finishes the screen, whatever the page history.
		web.webViewClose(null);
		assertTrue(web.isFinishing());
	}

	@Test
	public void controlsReachTheActivityAndTheStores() throws Exception {
		setOrient(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

		DownLoad(0);
		Intent page = nextStarted();
		// Without the LG app installed, DownLoad(0) opens its web page in a browser.
		assertEquals(Intent.ACTION_VIEW + " http://www.lgworld.com", page.getAction() + " " + page.getDataString());
		ComponentName lg = new ComponentName("com.lge.lgworld", "com.lge.lgworld.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(lg);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(lg, launcher);
		DownLoad(0);
		// Once an activity with a launcher filter is registered for the app, DownLoad(0) launches
		// it directly.
		assertEquals(lg, nextStarted().getComponent());

		NativeUtil.OpenMyAppMarket("market://details?id=x");
		assertEquals("market://details?id=x", nextStarted().getDataString());
		// No app for the address: this game's page in the store, in a browser.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName()));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.browser";
		browser.activityInfo.name = "org.browser.Main";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, browser);
		NativeUtil.OpenMyAppMarket("market://details?id=x");
		assertEquals(store.getDataString(), nextStarted().getDataString());

		selfFinish(0);
		assertTrue(activity.isFinishing());
	}

	/** A touch event with its pointers given as id, x, y. */
	private static MotionEvent touch(int action, float... idXY) {
		// Every pointer takes three values, so the number of pointers is the argument count
		// divided by 3.
		int n = idXY.length / 3;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = (int) idXY[3 * i];
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = idXY[3 * i + 1];
			at[i].y = idXY[3 * i + 2];
		}
		return MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	// A second finger going down, as pointer index 1 shifted into the action's index bits.
	private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

	@Test
	public void singleTouchesReachTheEngineAtOnce() {
		TouchSurfaceView view = AppMain.s_gltest2.mGLSurfaceView;
		// Multi-touch is off here (the @After hook also resets it), so each event is passed to
		// NativeTouch straight away.
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, midX, midY));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, cornerX, cornerY));
		view.onTouchEvent(touch(MotionEvent.ACTION_UP, 0, cornerX, cornerY));
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, midX, midY));
		view.onTouchEvent(touch(SECOND_DOWN, 0, midX, midY, 5, midX, midY));
		view.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 0, midX, midY));
		assertEquals(Arrays.asList(
				"NativeTouch[0, [6400, 3600, 6400, 3600, 6400, 3600, 1, 1]]",
				"NativeTouch[0, [6400, 3600, 0, 0, 6400, 3600, 2, 1]]",
				"NativeTouch[0, [6400, 3600, 0, 0, 0, 0, 3, 0]]",
				"NativeTouch[0, [6400, 3600, 6400, 3600, 6400, 3600, 1, 1]]",
				// Pointer id 5 is past the table: nothing. Cancel releases all five where they were.
				"NativeTouch[0, [6400, 3600, 6400, 3600, 6400, 3600, 3, 0]]",
				"NativeTouch[1, [0, 0, 0, 0, 0, 0, 3, 0]]",
				"NativeTouch[2, [0, 0, 0, 0, 0, 0, 3, 0]]",
				"NativeTouch[3, [0, 0, 0, 0, 0, 0, 3, 0]]",
				"NativeTouch[4, [0, 0, 0, 0, 0, 0, 3, 0]]"), ShadowEngine.calls);
	}

	@Test
	public void multiTouchesReachTheEngineWithTheNextUpdate() throws Exception {
		TouchSurfaceView view = AppMain.s_gltest2.mGLSurfaceView;
		SetMultiTouch(true);
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, midX, midY));
		view.onTouchEvent(touch(SECOND_DOWN, 0, midX, midY, 1, cornerX, cornerY));
		assertEquals(0, ShadowEngine.count("NativeTouch"));
		GameHost.onGlThread(() -> view.mRenderer.onDrawFrame(GameHost.GL));
		// The table has 40 shorts, five slots of eight values each; the first two slots hold the
		// pressed pointers and the rest stay zero.
		short[] table = Arrays.copyOf(new short[] { 6400, 3600, 6400, 3600, 6400, 3600, 1, 1, 0, 0, 0, 0, 0, 0, 1, 1 }, 40);
		assertTrue(ShadowEngine.calls.contains("NativeUpdate[" + Arrays.toString(table) + "]@gl"));
	}

	@Test
	public void frameLoopPacesTheEngineAndRunsItsTimers() throws Exception {
		TouchSurfaceView view = AppMain.s_gltest2.mGLSurfaceView;
		// Sets a 1000 ms frame interval, which matches the one-second clock steps below, so every
		// step is due one frame.
		FrameIntervalSet(1000);
		assertEquals(1000, FrameIntervalGet());
		restartTimeOutTimer(0);
		startbattleSendTimer(0);
		restartBattleNetwrok(0);
		// This flag is checked together with the single NativeCommon[3] call: after the frames it
		// is back to false.
		AppMain.s_bluetooth_stop_flag = true;
		for (int i = 0; i < 30; i++) {
			ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
			GameHost.onGlThread(() -> view.mRenderer.onDrawFrame(GameHost.GL));
		}
		assertTrue(UpdateTimeGet() >= 1000);
		assertEquals(30, ShadowEngine.count("NativeDraw[]@gl"));
		assertEquals(30, ShadowEngine.count("NativeSetNetworkBattleDelayTime"));
		assertEquals(1, ShadowEngine.count("NativeCommon[3]@gl"));
		assertFalse(AppMain.s_bluetooth_stop_flag);
		// A battle send every two frames from the third (2000 ms / 1000), the time-out at 30 frames (30 s).
		assertEquals(14, ShadowEngine.count("NativeCommon[0]@gl"));
		assertEquals(1, ShadowEngine.count("NativeCommon[1]@gl"));
		assertEquals(30 + 14, ShadowEngine.count("NativeNetWork[]@gl"));

		stopTimeOutTimer(0);
		stopBattleNetwrok(0);
		FrameIntervalSet(50);
		stopAnimation(0);
		ShadowEngine.calls.clear();
		// Stopped, the loop only pumps the network until the animation restarts.
		view.queueEvent(() -> view.mRenderer.onDrawFrame(GameHost.GL));
		for (int i = 0; i < 5000 && ShadowEngine.count("NativeNetWork") < 3; i++)
			Thread.sleep(1);
		assertEquals(0, ShadowEngine.count("NativeDraw"));
		restartAnimation(0);
		// An empty GL task only returns once the queue is drained, so the restarted frame has been
		// drawn by then.
		GameHost.onGlThread(() -> { });
		assertTrue(ShadowEngine.count("NativeNetWork[]@gl") >= 3);
		assertEquals(1, ShadowEngine.count("NativeDraw[]@gl"));
		// The stopped time-out and battle timers add no NativeCommon calls after the restart.
		assertEquals(0, ShadowEngine.count("NativeCommon"));
	}
}
