package com.callalin.red;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.igaworks.IgawCommon;
import com.callalin.red.jni.NativeUtil;
import com.callalin.red.jni.NativeUtilEditText;
import com.callalin.red.jni.NativeUtilIAP;
import com.callalin.red.jni.NativeUtilNpaSdk;
import com.callalin.sf.StreetfighterActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * The game shell each store build's activity hosts: it shows the engine's GL view, passes the
 * activity's life to the engine and serves the engine's calls that need the activity.
 */
public class AppMain {
	public static Activity m_Activity;
	/** The running AppMain. */
	public static AppMain s_gltest2;

	/** The play-lock token handed to the engine; never null. */
	public static String playLockToken = "";
	public static boolean isResumeByPlayLock = false;
	public static boolean isSendTokenByPlayLock = false;
	public static boolean s_bluetooth_stop_flag = false;

	// The game's 16:9 area on the device, the margin left around it, and the device's own size.
	public static int kddiScreenWidth, kddiScreenHeight;
	public static int kddiScreenMaskWidth, kddiScreenMaskHeight;
	public static int kddiDeviceScreenWidth, kddiDeviceScreenHeight;

	// Characters typed since the last finished entry; Enter finishes it.
	private static StringBuilder s_chars = new StringBuilder();
	private static boolean s_char_finish = false;

	public TouchSurfaceView mGLSurfaceView;
	private final boolean m_bGooglePlay;
	private ZipDownloadUncompresser2 m_download;

	/** Runs in the activity's field initializer, so nothing here may need its context. */
	public AppMain(Activity activity) {
		m_Activity = activity;
		s_gltest2 = this;
		m_bGooglePlay = activity instanceof StreetfighterActivity;
	}

	public static Context getContext() {
		return m_Activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		m_Activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_Activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setScreenSize();

		// The renderer's class loads the engine library, so the view comes before the first native call.
		mGLSurfaceView = new TouchSurfaceView(m_Activity);
		new NativeUtil(m_Activity, m_Activity);
		NativeUtilEditText.onCreate(m_Activity);
		NativeUtilNpaSdk.onCreate(m_Activity);
		if (m_bGooglePlay)
			NativeUtilIAP.onCreate(m_Activity);

		m_Activity.setContentView(mGLSurfaceView);
	}

	private void setScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		m_Activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The game is landscape, whatever way the display reports itself.
		kddiDeviceScreenWidth = Math.max(dm.widthPixels, dm.heightPixels);
		kddiDeviceScreenHeight = Math.min(dm.widthPixels, dm.heightPixels);
		if (kddiDeviceScreenWidth * 9 > kddiDeviceScreenHeight * 16) {
			kddiScreenHeight = kddiDeviceScreenHeight;
			kddiScreenWidth = kddiDeviceScreenHeight * 16 / 9;
		} else {
			kddiScreenWidth = kddiDeviceScreenWidth;
			kddiScreenHeight = kddiDeviceScreenWidth * 9 / 16;
		}
		kddiScreenMaskWidth = kddiDeviceScreenWidth - kddiScreenWidth;
		kddiScreenMaskHeight = kddiDeviceScreenHeight - kddiScreenHeight;
	}

	public void onResume() {
		mGLSurfaceView.onResume();
		mGLSurfaceView.queueEvent(new Runnable() {
			public void run() {
				mGLSurfaceView.mRenderer.Resume();
			}
		});
		IgawCommon.startSession(m_Activity);
	}

	public void onPause() {
		mGLSurfaceView.queueEvent(new Runnable() {
			public void run() {
				mGLSurfaceView.mRenderer.Pause();
			}
		});
		mGLSurfaceView.onPause();
	}

	/** The GL thread is paused by now and ends with the view, so the engine is terminated here. */
	public void onDestroy() {
		mGLSurfaceView.mRenderer.Term();
		if (m_bGooglePlay)
			NativeUtilIAP.onDestroy();
		NativeUtilEditText.onDestroy();
		NativeUtilNpaSdk.onDestroy();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (m_bGooglePlay)
			NativeUtilIAP.onActivityResult(requestCode, resultCode, data);
		NativeUtilNpaSdk.onActivityResult(requestCode, resultCode, data);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		setScreenSize();
	}

	/** Back goes to the engine; other keys with a character are typed into the entry. */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mGLSurfaceView.queueEvent(new Runnable() {
				public void run() {
					mGLSurfaceView.mRenderer.BackButton();
				}
			});
			return true;
		}
		synchronized (s_chars) {
			if (s_char_finish) {
				s_chars.setLength(0);
				s_char_finish = false;
			}
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				s_char_finish = true;
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_DEL) {
				if (s_chars.length() > 0)
					s_chars.setLength(s_chars.length() - 1);
				return true;
			}
			int c = event.getUnicodeChar();
			if (c == 0)
				return false;
			s_chars.append((char) c);
			return true;
		}
	}

	public static int CharGet(int n) {
		synchronized (s_chars) {
			return (n >= 0 && n < s_chars.length()) ? s_chars.charAt(n) : 0;
		}
	}

	public static int CharNumGet() {
		return s_chars.length();
	}

	public static int CharFinishGet() {
		return s_char_finish ? 1 : 0;
	}

	/** Takes the play-lock token of the intent; from onNewIntent a new one restarts the game on the next resume. */
	public void setPlayLockToken(Intent intent) {
		String token = intent == null ? null : intent.getStringExtra("token");
		if (token == null || token.isEmpty())
			return;
		if (isResumeByPlayLock && !token.equals(playLockToken))
			isSendTokenByPlayLock = true;
		playLockToken = token;
	}

	public void RestartByPlayLock() {
		final String token = playLockToken;
		mGLSurfaceView.queueEvent(new Runnable() {
			public void run() {
				GlTest2Renderer.NativeSendPlayLockToken(token);
				GlTest2Renderer.NativeRestartByPlayLock("playlock");
			}
		});
	}

	public void setOrient(int orientation) {
		m_Activity.setRequestedOrientation(orientation);
	}

	public int getRotation() {
		return m_Activity.getWindowManager().getDefaultDisplay().getRotation();
	}

	public void selfFinish() {
		m_Activity.finish();
	}

	public int OpenHttpData_intoSD(String downloadURL) {
		return OpenHttpData_intoSD(downloadURL, null);
	}

	public int OpenHttpData_intoSD(String downloadGateway, String basePath) {
		m_download = new ZipDownloadUncompresser2(0, downloadGateway, basePath);
		return m_download.OpenHttpData_intoSD(downloadGateway, basePath);
	}

	public int SaveHttpData_intoSD() {
		return m_download == null ? -1 : m_download.SaveHttpData_intoSD();
	}

	public void CloseHttpData_intoSD() {
		if (m_download != null)
			m_download.CloseHttpData_intoSD();
		m_download = null;
	}

	public int getFileCnt() {
		return m_download == null ? 0 : m_download.getStreamCnt();
	}

	public int getStreamSize() {
		return m_download == null ? 0 : m_download.getStreamSize();
	}

	public int getLoadedSize() {
		return m_download == null ? 0 : m_download.getLoadedSize();
	}

	public int isMountedSD() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? 1 : 0;
	}

	public int getSdCardFreeBlocks() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return (int) stat.getAvailableBlocksLong();
	}

	/** Files in the game's storage folder whose name ends with the extension. */
	public int getSdCardFileCount(String extension) {
		String[] names = new File(GlTest2Renderer.getSdcardPath()).list();
		int count = 0;
		if (names != null)
			for (String name : names)
				if (name.endsWith(extension))
					count++;
		return count;
	}

	// The engine names folders and files inside the game's storage folder.
	private static File storageFile(String path) {
		return new File(GlTest2Renderer.getSdcardPath() + path);
	}

	public void deleteFolder(String path) {
		deleteAll(storageFile(path));
	}

	private static void deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteAll(child);
		file.delete();
	}

	public int getFolderSize(String path) {
		return (int) sizeOf(storageFile(path));
	}

	private static long sizeOf(File file) {
		File[] children = file.listFiles();
		if (children == null)
			return file.length();
		long size = 0;
		for (File child : children)
			size += sizeOf(child);
		return size;
	}

	/** Returns 0 once the version is written, -1 on failure. */
	public int writeResVer(String path, int ver) {
		try {
			FileOutputStream os = new FileOutputStream(storageFile(path));
			os.write(String.valueOf(ver).getBytes());
			os.close();
			return 0;
		} catch (Exception e) {
			DebugLog.e("LIFE", "writeResVer " + e.getMessage());
			return -1;
		}
	}

	/** Returns the written version, or -1 when there is none. */
	public int getResVer(String path) {
		try {
			FileInputStream is = new FileInputStream(storageFile(path));
			byte[] buf = new byte[16];
			int len = is.read(buf);
			is.close();
			return Integer.parseInt(new String(buf, 0, Math.max(len, 0)).trim());
		} catch (Exception e) {
			return -1;
		}
	}
}
