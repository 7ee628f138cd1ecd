/*
 * Replaces GlTest2Renderer's native methods in Robolectric, so the renderer runs without its
 * native library. Each replaced method hands its name and arguments to call(), which appends one
 * line of text to a shared static list. Each line is marked when it was made on the GL thread.
 * count() lets tests check how many calls of a kind arrived. Nothing in this class clears the
 * list.
 */
package com.callalin.red;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the engine's side of GlTest2Renderer's natives in tests: records each call,
 * with its arguments and whether it came on the GL thread.
 */
@Implements(GlTest2Renderer.class)
public class ShadowEngine {
	/**
	 * The list is copy-on-write because the GL thread appends to it while the test thread reads
	 * it.
	 */
	public static final List<String> calls = new CopyOnWriteArrayList<>();

	static void call(String name, Object... args) {
		// GLSurfaceView names its render thread "GLThread" followed by an id, so a thread such as
		// "GLThread 12" gets the "@gl" mark.
		boolean gl = Thread.currentThread().getName().startsWith("GLThread");
		// deepToString prints nested arrays by content. For example, NativeTouch((short) 1, {3,
		// 4}) on the GL thread is recorded as "NativeTouch[1, [3, 4]]@gl", and NativeDraw() off it
		// as "NativeDraw[]".
		calls.add(name + Arrays.deepToString(args) + (gl ? "@gl" : ""));
	}

	/** The calls whose text starts with the given prefix. */
	public static long count(String prefix) {
		// A prefix can include the argument list and the mark. For example, "NativeDraw[]@gl"
		// counts only the draws made on the GL thread.
		return calls.stream().filter(c -> c.startsWith(prefix)).count();
	}

	@Implementation protected static void NativeInit(ByteBuffer data, ByteBuffer send, ByteBuffer receive) {
		// Only the buffer capacities are recorded, not their contents.
		call("NativeInit", data.capacity(), send.capacity(), receive.capacity());
	}
	@Implementation protected static void NativeViewPort(int w, int h, int mw, int mh, int dw, int dh) {
		call("NativeViewPort", w, h, mw, mh, dw, dh);
	}
	@Implementation protected static void NativeUpdate(short[] touch) { call("NativeUpdate", touch); }
	@Implementation protected static void NativeDraw() { call("NativeDraw"); }
	@Implementation protected static void NativePause() { call("NativePause"); }
	@Implementation protected static void NativeResume() { call("NativeResume"); }
	@Implementation protected static void NativeBackButton() { call("NativeBackButton"); }
	@Implementation protected static void NativeTerm() { call("NativeTerm"); }
	@Implementation protected static void NativeTouch(short id, short[] touch) { call("NativeTouch", id, touch); }
	@Implementation protected static void NativeNetWork() { call("NativeNetWork"); }
	@Implementation protected static void NativeCommon(int action) { call("NativeCommon", action); }
	@Implementation protected static void NativeSetNetworkBattleDelayTime(long t) { call("NativeSetNetworkBattleDelayTime", t); }
	@Implementation protected static void NativePlayLockToken(String token) { call("NativePlayLockToken", token); }
	@Implementation protected static void NativeSendPlayLockToken(String token) { call("NativeSendPlayLockToken", token); }
	@Implementation protected static void NativeRestartByPlayLock(String reason) { call("NativeRestartByPlayLock", reason); }
	@Implementation protected static void NativeMovieEnd() { call("NativeMovieEnd"); }
}
