/*
 * Drives a native game engine from a GLSurfaceView render thread and serves as the Java side that
 * native code calls back into for files, images, text, time and platform actions. onSurfaceCreated
 * allocates a 3 MB data buffer and two 4800-byte direct buffers plus a touch table, hands them to
 * NativeInit and passes a stored token. onDrawFrame then polls until the frame interval has
 * passed, running network ticks and timeout counters, and finishes with one NativeUpdate and
 * NativeDraw pass. Static loaders either refill the shared data buffer or upload a decoded bitmap
 * to the currently bound GL texture. Almost all state is static, so every instance and every
 * native callback shares it.
 */
package com.callalin.red;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Debug;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.callalin.red.text.jSFTextRender;
import com.callalin.red.text.jSFTextTexture;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.ScatteringByteChannel;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer state is kept in static fields so that static callbacks from native code can reach it
 * without an instance; the instance fields only track frame timing and termination.
 */
public class GlTest2Renderer implements GLSurfaceView.Renderer {
	/**
	 * Saved in onSurfaceCreated; TextEnd and CreatejSFTextRender use it, so they must not run
	 * before the first surface is created.
	 */
	private static GL10 s_gl;
	/**
	 * One 512x512 bitmap per text slot (tex_id 0 or 1); it holds the left 512 pixels of text drawn
	 * by TextDraw.
	 */
	private static Bitmap s_image0[];
	/**
	 * One 128-wide bitmap per text slot; it holds text that runs past x = 512, redrawn shifted
	 * left by 512.
	 */
	private static Bitmap s_image1[];
	private static Canvas s_canvas0[];
	private static Canvas s_canvas1[];
	/**
	 * Shared by TextSizeGet and TextDraw; each of them sets the text size before use, so no size
	 * carries over between calls.
	 */
	private static Paint s_paint;
	/**
	 * While true, onDrawFrame updates, draws and returns on the next frame tick; while false it
	 * keeps looping and calls NativeNetWork on each pass.
	 */
	private static boolean s_Animation_flag;
	/**
	 * When true, NativeNetWork runs on every loop pass even while animation is enabled.
	 */
	private static boolean s_BattleNetwork_flag;
	/**
	 * 3 MB direct buffer shared with native code through NativeInit; each loader clears and
	 * refills it, so a load overwrites the data from the previous one.
	 */
	private static ByteBuffer s_data_buf;
	/**
	 * Send and receive buffers are allocated here and handed to native code; Java never reads or
	 * writes their contents.
	 */
	private static ByteBuffer s_send_buf;
	private static ByteBuffer s_receive_buf;
	/**
	 * Checked at the top of each onDrawFrame loop pass: 1 runs NativeCommon(2), 2 runs
	 * NativeCommon(3); it is then reset to 0.
	 */
	private static int s_receive_flag;
	/**
	 * Frame period in milliseconds, 50 after init. It must be positive, because the timeout checks
	 * in onDrawFrame divide by it.
	 */
	private static long s_frame_interval;
	/**
	 * Milliseconds between the last two frame ticks, e.g. 53 when a tick lands 3 ms late at a 50
	 * ms interval; read by UpdateTimeGet.
	 */
	private static long s_update_time;
	/**
	 * Static, so a renderer built for a recreated surface skips allocation unless the constructor
	 * has reset it.
	 */
	private static boolean s_init_done_flag;
	/**
	 * Eight shorts per touch id: [0,1] position at touch start, [2,3] current position, [4,5]
	 * previous position, [6] status, [7] 1 while the touch is active; units are tenths of a
	 * 1280x720 space.
	 */
	private static short[] s_touch_tbl;
    /**
     * True means native code reads the whole table each frame under the renderer lock; false means
     * TouchSet forwards each change at once.
     */
    private static boolean s_multi_touch_flag = false;
    private static boolean s_touch_enable_flag = true;
	/**
	 * Counter counts frame ticks since the last resend; counter2 counts ticks since
	 * restartTimeOutTimer. At 50 ms that is 40 ticks for the 2 s resend and 600 ticks for the 30 s
	 * timeout.
	 */
	private static boolean s_TimeOutTimer_flag;
	private static int s_TimeOutTimer_counter;
	private static int s_TimeOutTimer_counter2;
	private static boolean s_battleSendTimer_flag;
	/**
	 * The hashCode of ANDROID_ID, so it is only 32 bits and two devices can share a value.
	 */
	private static int s_UniqueID;
	
	/**
	 * Loads the native library when the class is initialized, before any native method can be
	 * called; if loading fails, UnsatisfiedLinkError is thrown.
	 */
	static
    {
        System.loadLibrary("SF");
    }
	
	/**
	 * Debug mode set from native code selects a fixed folder on shared external storage, otherwise
	 * the app-specific external files directory is used. Both results end in '/', so callers
	 * append bare file names.
	 */
	public static String getSdcardPath(){
		String sdcardpath = "";
		if(s_IsDebugMode_From_Native){
			File path = Environment.getExternalStorageDirectory();
			sdcardpath = path.getPath() + "/SF_IV_DATA3/";
		}
		else{
			File externalPath = s_Context.getExternalFilesDir(null);
			DebugLog.d("LIFE", "ExternalFilesDir" + externalPath.getPath());
			sdcardpath = externalPath.getPath() + "/";
		}
		return sdcardpath;
	}
	
	/**
	 * Each constructor overwrites it, so the most recently constructed renderer's context is used
	 * by all static methods.
	 */
	private static Context s_Context;
	
	/**
	 * Clearing s_init_done_flag makes the next onSurfaceCreated reallocate buffers and rerun
	 * NativeInit. Total RAM comes from /proc/meminfo in kB and is divided by 1024, e.g. 3801234 kB
	 * gives about 3712.1 MB.
	 */
	public GlTest2Renderer(Context context) {
		s_Context = context;
		s_init_done_flag = false;
		DebugLog.d("LIFE"," RENDERER!! ");

        m_kTextRender = jSFTextRender.GetInstance();
        m_totalMem = Double.parseDouble(getTotalRAM())/1024;
	}

	/**
	 * Heavy setup runs only while s_init_done_flag is false. The tail of the method runs on every
	 * surface creation and re-enables animation, stops both timers and resets m_prev_time so that
	 * the first frame waits a full interval.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		DebugLog.d("LIFE"," INIT!!! "+s_init_done_flag);
		if (s_init_done_flag == false) {
			s_data_buf = ByteBuffer.allocateDirect(3*1024*1024);
			s_send_buf = ByteBuffer.allocateDirect(4800);
			s_receive_buf = ByteBuffer.allocateDirect(4800);
			s_touch_tbl = new short[TOUCH_ARRAY_MAX*8];
	        for (int i=0 ; i<TOUCH_ARRAY_MAX*8 ; ++i) { s_touch_tbl[i] = 0; }
			m_touch_move_ok_flag = false;
			s_frame_interval = 50;
			m_term_flag = false;
			s_pause_flag = false;
	        m_prev_network_time = SystemClock.uptimeMillis();

			s_gl = gl;
			s_image0 = new Bitmap[2];
			s_image0[0] = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
			s_image0[1] = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
			s_canvas0 = new Canvas[2];
			s_canvas0[0] = new Canvas(s_image0[0]);
			s_canvas0[1] = new Canvas(s_image0[1]);
			s_image1 = new Bitmap[2];
			s_image1[0] = Bitmap.createBitmap(128, 512, Bitmap.Config.ARGB_8888);
			s_image1[1] = Bitmap.createBitmap(128, 512, Bitmap.Config.ARGB_8888);
			s_canvas1 = new Canvas[2];
			s_canvas1[0] = new Canvas(s_image1[0]);
			s_canvas1[1] = new Canvas(s_image1[1]);
			s_paint = new Paint();
			s_paint.setAntiAlias(true);
			s_paint.setTypeface(Typeface.SANS_SERIF);
			// Clears text slot 0 and uploads it so that texture names 2234 and 2235 hold blank
			// images before native code runs; slot 1 is not prepared here.
			TextBegin(0);
			TextEnd(0);

			// Must follow the buffer allocations above, since the same buffer objects are passed
			// to native code.
			NativeInit(s_data_buf, s_send_buf, s_receive_buf);

			// PLAYLOCK
			if(true == AppMain.playLockToken.isEmpty()){
				File _file = s_Context.getFileStreamPath("instplaylock.dat");
				if (true == _file.exists()) {
					InputStream _in = null;
					try
					{
						_in = new FileInputStream(_file);
						byte[] _buffer = new byte[256];
						int _readSize = 0;

						_readSize = _in.read(_buffer);
						_in.close();

						// An empty file gives -1 here, so it is kept and the token stays empty.
						if (_readSize > 0)
						{
							String _str = new String(_buffer, 0, _readSize);
							AppMain.playLockToken = _str;

							DebugLog.w("LIFE", "PLAYLOCK - readSize : " + _readSize);

							_file.delete();
						}
					}
					catch(Exception e) {
						if (_in != null) {
							try {
								_in.close();
							} catch (Exception _io) {}
						}
					}
				}
			}
			else
			{
				File _file = s_Context.getFileStreamPath("instplaylock.dat");
				if (true == _file.exists()) {
					_file.delete();
				}
			}

			NativePlayLockToken(AppMain.playLockToken);

			// Set only after NativeInit, because onDrawFrame returns early until this flag is true
			// and so never drives native code before init.
			s_init_done_flag = true;
			TouchSurfaceView.s_touch_set_ok_flag = true;
			restartAnimation(0);
			stopTimeOutTimer(0);
			stopbattleSendTimer(0);
			s_receive_flag = 0;

            // Reads the Settings.Secure ANDROID_ID; the hash is computed once per process
            // initialization.
            String android_id = Settings.Secure.getString(
                    s_Context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            s_UniqueID = android_id.hashCode();
            DebugLog.d("START", "");
		}
		restartAnimation(0);
		stopTimeOutTimer(0);
		stopbattleSendTimer(0);
		s_receive_flag = 0;
		m_prev_time = SystemClock.uptimeMillis();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
        if(m_kTextRender == null){
            m_kTextRender = jSFTextRender.GetInstance();
        }
        m_kTextRender.InitOpenGLInstance(gl);

		NativeViewPort(AppMain.kddiScreenWidth, AppMain.kddiScreenHeight, AppMain.kddiScreenMaskWidth, AppMain.kddiScreenMaskHeight, AppMain.kddiDeviceScreenWidth, AppMain.kddiDeviceScreenHeight);

        DebugLog.v("BUILD_TYPE", "S_WIDTH=" + String.valueOf(AppMain.kddiScreenWidth));
        DebugLog.v("TEST_KDDI","S_WIDTH=" + String.valueOf(AppMain.kddiScreenWidth));
        DebugLog.v("TEST_KDDI","S_HEIGHT=" + String.valueOf(AppMain.kddiScreenHeight));
        DebugLog.v("TEST_KDDI","S_MASK_WIDTH=" + String.valueOf(AppMain.kddiScreenMaskWidth));
        DebugLog.v("TEST_KDDI","S_MASK_HEIGHT=" + String.valueOf(AppMain.kddiScreenMaskHeight));
	}
	
	private boolean flag = false;
	
	/**
	 * Blocks the render thread in a polling loop that sleeps 1 ms between checks. It returns only
	 * on a frame tick while s_Animation_flag is true, so while animation is off each call keeps
	 * looping and polling NativeNetWork.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		if (m_term_flag == true) { return; }
		if (s_init_done_flag == false) { return; }
		// The interval is copied once, so a FrameIntervalSet made during this call takes effect on
		// the next frame.
		long frame_interval = s_frame_interval; 
		while (true) {
			if (s_receive_flag > 0) {
				if (s_receive_flag == 1) {
					NativeCommon(2);
				}
				else if (s_receive_flag == 2) {
					NativeCommon(3);
				}
				s_receive_flag = 0;
			}

			long current_time = SystemClock.uptimeMillis();
			// Network delay is measured from the last network tick. It is reported only when it
			// exceeds 100 ms; for example, a 180 ms stall at a 50 ms interval reports 180. While
			// paused this timestamp is not advanced, so the first tick after resume reports the
			// whole pause.
			if ((frame_interval <= (current_time - m_prev_network_time)) && (s_pause_flag == false)) {
				long update_time = current_time - m_prev_network_time;
				if (update_time > 100) {
					NativeSetNetworkBattleDelayTime(update_time);
				}
	
				m_prev_network_time = current_time; 				
			}
			if ((s_Animation_flag == false) || (s_BattleNetwork_flag == true)) {
				NativeNetWork();
			}
            
			// A frame tick happens once at least frame_interval ms have passed since the last
			// tick; otherwise the thread sleeps 1 ms.
			if (frame_interval <= (current_time - m_prev_time)) {
				s_update_time = current_time - m_prev_time;
				m_prev_time = current_time;

				// While both timers run, every 2000/frame_interval ticks (40 at 50 ms)
				// NativeCommon(0) is called, followed by an extra network pass. The counter is
				// incremented below, so the first resend comes on the tick after it reaches the
				// limit.
				if(s_battleSendTimer_flag && s_TimeOutTimer_flag)
				{
					if(s_TimeOutTimer_counter >= (2000/frame_interval))
					{
						NativeCommon(0);
						s_TimeOutTimer_counter = 0;
						NativeNetWork();
					}
				}
				// counter2 is only reset by restartTimeOutTimer, so once it reaches
				// 30000/frame_interval, NativeCommon(1) is called on every tick until the timer is
				// restarted or stopped.
				if(s_TimeOutTimer_flag)
				{
					s_TimeOutTimer_counter++;
					s_TimeOutTimer_counter2++;
					if(s_TimeOutTimer_counter2 >= (30000/frame_interval))
					{
						DebugLog.d("BT", "TIMEOUT!!");
						NativeCommon(1);
					}
				}
				
				// Consumes a flag that AppMain raises: NativeCommon(3) runs once and the flag is
				// cleared.
				if(AppMain.s_bluetooth_stop_flag == true)
				{
					NativeCommon(3);
					AppMain.s_bluetooth_stop_flag = false;						
				}

				if (s_Animation_flag == true) {
					if (s_multi_touch_flag) {
						// Uses the same monitor as the synchronized TouchSet, so native code never
						// reads the table in the middle of an update.
						synchronized(this) {
					        NativeUpdate(s_touch_tbl);
						}
					}
					else {
				        NativeUpdate(null);
					}
					NativeDraw();

					m_touch_move_ok_flag = true;
					break;
				}
			}
			else {
				try { Thread.sleep(1); }
				catch (InterruptedException e) {}
			}
		}
	}

	/**
	 * s_pause_flag also stops the network delay measurement in onDrawFrame.
	 */
	public void Pause() {
    	s_pause_flag = true;
		NativePause();
	}
	
	public void BackButton() {
		NativeBackButton();
	}

	public void Resume() {
		s_pause_flag = false;
		NativeResume();
	}

	/**
	 * Once set, each later onDrawFrame returns immediately; only a fresh init in onSurfaceCreated
	 * clears it.
	 */
	public void Term() {
		m_term_flag = true;
		NativeTerm();
	}
	
	/**
	 * Static synchronized locks the class, not the instance monitor that TouchSet and onDrawFrame
	 * share.
	 */
	public static synchronized void SetMultiTouch(boolean isMultiTouch) {
		s_multi_touch_flag = isMultiTouch;
	}
	
	public static boolean isMultiTouch() {
		return s_multi_touch_flag;
	}
	
	public static synchronized void SetEnableTouch(boolean isEnableTouch){
	    s_touch_enable_flag = isEnableTouch;
	}
	
	public static boolean isEnableTouch(){
	    return s_touch_enable_flag;
	}
	
	/**
	 * Maps a screen point into 1280x720 space and stores it in tenths. For example, with mask
	 * width 0 and screen width 1920, x = 960 gives 640.0 and is stored as 6400. Values cast to
	 * short wrap above 32767. Ids at or over TOUCH_ARRAY_MAX are logged and dropped.
	 */
	public synchronized void TouchSet(int id, float x, float y, int status) {		
	    int current_x = 0, current_y = 0;
	    
	    if (s_touch_enable_flag) {
    	    if (id >= TOUCH_ARRAY_MAX) {
                Log.d("TOUCH", "id가 max를 넘음 : " + id);
            } 
            else {
                // map into 1280x720 space, stored in tenths of a unit
                float scaled_x = (((x - AppMain.kddiScreenMaskWidth/2) * 1280.0f) / AppMain.kddiScreenWidth);
                float scaled_y = (((y - AppMain.kddiScreenMaskHeight/2) * 720.0f) / AppMain.kddiScreenHeight);
                current_x = (int)(scaled_x*10.0f);
                current_y = (int)(scaled_y*10.0f);
    	        
        		switch(status) {
        		// Status 1 starts a touch, so start, current and previous positions are all set to
        		// the new point.
        		case 1:
        			s_touch_tbl[id*8+0] = (short)current_x;
        			s_touch_tbl[id*8+1] = (short)current_y;
        			s_touch_tbl[id*8+2] = (short)current_x;
        			s_touch_tbl[id*8+3] = (short)current_y;
        			s_touch_tbl[id*8+4] = (short)current_x;
        			s_touch_tbl[id*8+5] = (short)current_y;
        			s_touch_tbl[id*8+6] = (short)status;
        			s_touch_tbl[id*8+7] = 1;
        			break;
        		// Status 2 shifts current to previous and keeps the touch active; status 3 does
        		// the same and marks it inactive.
        		case 2:
        			s_touch_tbl[id*8+4] = s_touch_tbl[id*8+2];
        			s_touch_tbl[id*8+5] = s_touch_tbl[id*8+3];
        			s_touch_tbl[id*8+2] = (short)current_x;
        			s_touch_tbl[id*8+3] = (short)current_y;
        			s_touch_tbl[id*8+6] = (short)status;
        			s_touch_tbl[id*8+7] = 1;
        			break;
        		case 3:
        			s_touch_tbl[id*8+4] = s_touch_tbl[id*8+2];
        			s_touch_tbl[id*8+5] = s_touch_tbl[id*8+3];
        			s_touch_tbl[id*8+2] = (short)current_x;
        			s_touch_tbl[id*8+3] = (short)current_y;
        			s_touch_tbl[id*8+6] = (short)status;
        			s_touch_tbl[id*8+7] = 0;
        			break;
        		// Status 4 ends the touch at its last known point: the position passed in is
        		// ignored and status 3 is stored.
        		case 4:
        			short old_x = s_touch_tbl[id*8+2];
        			short old_y = s_touch_tbl[id*8+3];
        			s_touch_tbl[id*8+4] = old_x;
        			s_touch_tbl[id*8+5] = old_y;
        			s_touch_tbl[id*8+6] = 3;
        			s_touch_tbl[id*8+7] = 0;
        			break;
            	}
    			// In single-touch mode the id's eight shorts are copied and sent at once; other
    			// statuses still send the unchanged entry.
    			if (s_multi_touch_flag == false) {
    				short[] touch = new short[8];
    				System.arraycopy(s_touch_tbl, id*8+0, touch, 0, 8);
    		        NativeTouch((short)id, touch);
    			}
            }
	    }	    
	}
	
	public static int LocalFileLoad(String file_name) {
		return 0;
	}

	public static int LocalFileSave(String file_name, int size) {
		return 0;
	}

	/**
	 * Opens the file under getSdcardPath and falls back to assets only if opening fails, not if
	 * reading fails. It reads in 4 KB chunks and returns the byte count, or 0 on failure, so an
	 * empty file looks the same as a failure.
	 */
	public static int FileLoad(String file_name) {
		int result = 0;
		int sum_size = 0;
		int size;
		byte[] data_buf = new byte[4*1024];
		InputStream is;

		// The buffer position is left after the data and not flipped. The returned byte count is
		// the only length. A file over 3 MB fails as a read error does.
		s_data_buf.clear();

		try {
			is = new FileInputStream(getSdcardPath() + file_name);
		}
		catch (IOException e) {
			return FileLoadAssets(file_name);
		}

		try {
			while (true) {
				size = is.read(data_buf, 0, 4*1024);
				if (size == -1) { break; }
				s_data_buf.put(data_buf, 0, size);
				sum_size += size;
			}
		}
		catch (IOException | BufferOverflowException e) {
			DebugLog.d("LOAD","FileLoad - LOAD ERR!! " + file_name);
			try {
				is.close();
			} catch (IOException e1) {}
			return result;
		}

		try {
			is.close();
		} catch (IOException e) {
			DebugLog.d("LOAD","FileLoad - CLOSE ERR!! " + file_name);
		}

		DebugLog.d("LOAD","FileLoad - OK!! " + file_name + " " + sum_size);
		result = sum_size;
		return result;
	}

	/**
	 * Same chunked copy as FileLoad but from the APK assets; returns 0 when the asset cannot be
	 * opened or read.
	 */
	private static int FileLoadAssets(String file_name) {
		int result = 0;
		int sum_size = 0;
		int size;
		byte[] data_buf = new byte[4*1024];
		InputStream is;

		s_data_buf.clear();
		try {
			is = s_Context.getAssets().open(file_name);
		}
		catch (IOException e) {
			DebugLog.d("LOAD","FileLoadAssets - OPEN ERR!! " + file_name);
			return result;
		}

		try {
			while (true) {
				size = is.read(data_buf, 0, 4*1024);
				if (size == -1) { break; }
				s_data_buf.put(data_buf, 0, size);
				sum_size += size;
			}
		}
		catch (IOException | BufferOverflowException e) {
			DebugLog.d("LOAD","FileLoadAssets - LOAD ERR!! " + file_name);
			try {
				is.close();
			} catch (IOException e1) {}
			return result;
		}

		try {
			is.close();
		} catch (IOException e) {
			DebugLog.d("LOAD","FileLoadAssets - CLOSE ERR!! " + file_name);
		}

		DebugLog.d("LOAD","FileLoadAssets - OK!! " + file_name + " " + sum_size);
		result = sum_size;
		return result;
	}

	/**
	 * Reads through a channel straight into s_data_buf and flips it, so position is 0 and the
	 * limit is the size, unlike FileLoad. A full buffer makes read return 0, so a file over 3 MB
	 * is cut at 3 MB without an error. After a read error the bytes read so far are still
	 * returned.
	 */
	public static int FileLoadExternal(String file_name) {
		DebugLog.d("LOAD","Try... FileLoadExternal - " + getSdcardPath() + file_name);

		FileInputStream fis = null;
		ScatteringByteChannel sbc = null;

		s_data_buf.clear();

		try {
			fis = new FileInputStream(getSdcardPath() + file_name);
			sbc = fis.getChannel();
		}
		catch (Exception e) {
			DebugLog.d("LOAD","FileLoadExternal - OPEN ERR!! " + file_name);
			return 0;
		}

		int size = 0;
		int read_size = 0;

		try {
			while (true) {
				size = sbc.read(s_data_buf);
				if (size <= 0) { break; }
				read_size += size;
				DebugLog.d("LOAD","FileLoadExternal - LOAD SIZE : " + read_size);
			}
			if (read_size > 0) {
				s_data_buf.flip();
			}
		} catch (Exception e) {
			DebugLog.d("LOAD","FileLoadExternal - LOAD ERR!! " + file_name);
		}

		if (sbc != null) {
			try {
				sbc.close();
			} catch (IOException e) {
				DebugLog.d("LOAD", "FileLoadNio Channel CLOSE ERR!! " + file_name);
			}
		}

		if (fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
				DebugLog.d("LOAD", "FileLoadNio FileInputStream CLOSE ERR!! " + file_name);
			}
		}

		DebugLog.d("LOAD","FileLoadExternal - OK!! " + file_name + " " + read_size);
		return read_size;
	}

	/**
	 * Checks only for existence under getSdcardPath; it does not check whether the path is a file
	 * or a directory.
	 */
	public static boolean IsExistsInSDCard(String file_name) {
		String _path = getSdcardPath() + file_name;
		File _file = new File(_path);
		boolean _result = _file.exists();

		if (_result) {
			DebugLog.d("LOAD", "File exists. " + file_name);
		}
		else {
			DebugLog.d("LOAD", "File doesn't exist. " + file_name);
		}

		return _result;
	}

	/**
	 * Returns -1 when the file is absent and 0 otherwise; the boolean returned by delete is not
	 * checked.
	 */
	public static int RemoveFileInSDCard(String file_name) {
		int _result = -1;
		String _path = getSdcardPath() + file_name;
		File _file = new File(_path);
		boolean _exists = _file.exists();

		if (_exists) {
			try {
				_file.delete();
				_result = 0;
			}
			catch (Exception ex) {
				DebugLog.d("LOAD", "RemoveFileInSDCard error. " + file_name);
			}
		}

		return _result;
	}

	public static String GetFilesDir() {
		return s_Context.getFilesDir().getPath();
	}

	public static String ResourcePathGet() {
		return getSdcardPath();
	}

	/**
	 * A missing file and an empty file both give 0. The length is cast to int, so sizes over 2 GB
	 * wrap. The OK line is logged even after the error path.
	 */
	public static int FileSizeBmv(String file_name) {
		int fileSize = 0;
		try {
		File file = new File(getSdcardPath() + file_name);
		fileSize =(int) file.length();
			if(fileSize==0)
			{
				throw new Exception("file not found on sdcard - " + file_name);
			}
		}
		catch (Exception e) {
			DebugLog.d("LOAD","FileSizeBmv - OPEN ERR!! " + file_name);
		}

		DebugLog.d("LOAD","FileSizeBmv - OK!! " + file_name +" ("+fileSize+")");
		return fileSize;
	}

	/**
	 * Reads from an absolute byte offset without moving the channel's own position and fills up to
	 * 3 MB without flipping. It returns the bytes read, or -1 at end of file or on any failure,
	 * including an open failure that leaves cin null.
	 */
	public static int FileLoadBmv(String file_name, int position) {
		FileInputStream fis = null;
		FileChannel cin = null;
		int read_size = 0;

		DebugLog.d("LOAD","FileLoadBmv - " + file_name + " position : " + position);

		s_data_buf.clear();
		
		try {
			fis = new FileInputStream(getSdcardPath() + file_name);
			cin	= fis.getChannel();
		}
		catch (Exception e) {
			DebugLog.d("LOAD","FileLoadBmv - OPEN ERR!! " + file_name);
		}

		try {
			read_size = cin.read(s_data_buf, position);
		}
		catch (Exception e) {
			DebugLog.d("LOAD","FileLoadBmv - LOAD ERR!! " + file_name);
			read_size = -1;
		}

		if (cin != null) {
			try {
				cin.close();
			} catch (IOException e) {
				DebugLog.d("LOAD", "FileLoadBmv - Channel CLOSE ERR!! " + file_name);
			}
		}

		if (fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
				DebugLog.d("LOAD", "FileLoadBmv - FileInputStream CLOSE ERR!! " + file_name);
			}
		}

		DebugLog.d("LOAD","FileLoadBmv - OK!! " + file_name +" ("+read_size+")");
		return read_size;
	}

    /**
     * Decodes a PNG from external storage or, if that open fails, from assets, and uploads it as
     * level 0 of the texture bound on the calling GL thread. The caller must bind the target
     * first. The return packs width<<16 | height, e.g. 256x128 gives 16777344.
     */
    public static int PngFileLoad(String file_name) {
        int w,h;
        InputStream is = null;
        Bitmap bitmap;

        try {
            is = new FileInputStream(getSdcardPath() + file_name);
        }
        catch (IOException e) {
        	try {
        		is = s_Context.getAssets().open(file_name);
        	} 
        	catch (IOException e1) {
        		DebugLog.e("LOAD","PngFileLoad - OPEN ERR!! " + file_name);
        		return 0;
        	}
        }   
        bitmap = BitmapFactory.decodeStream(is);

        try {
        	is.close();
        } catch (IOException e) {
        	DebugLog.d("LOAD","PngFileLoad - CLOSE ERR!! " + file_name);
        }

        DebugLog.d("LOAD","PngFileLoad - OK!! " + file_name);

        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

        w = bitmap.getWidth();
        h = bitmap.getHeight();
        int ret = ((w << 16) | h);
        bitmap.recycle();

        return ret;
    }

    /**
     * A ByteArrayInputStream reports its exact remaining size through available, so it is read in
     * one call; other streams are copied in 1 KB chunks.
     */
    public static byte[] getBytes(InputStream is) throws IOException {
    	int len;
    	int size = 1024;
    	byte[] buf;

    	if (is instanceof ByteArrayInputStream) {
    		size = is.available();
    		buf = new byte[size];
    		len = is.read(buf, 0, size);
    	}
    	else {
    		ByteArrayOutputStream bos = new ByteArrayOutputStream();
    		buf = new byte[size];
    		while ((len = is.read(buf, 0, size)) != -1)
    		bos.write(buf, 0, len);
    		buf = bos.toByteArray();
    	}

    	return buf;
    }

    /**
     * XORs at most the first 128 bytes in place with the repeating key bytes. Because XOR undoes
     * itself, the same call both scrambles and restores a file.
     */
    public static void Encoder(byte[] src) {
	    String key = "ju8t543434%@277289!@&&%^($#@ejhg!@*()&*($%grehj23@#$!@$!#$";
	    int keyLength = key.length();
	    byte[] keys = key.getBytes();

    	int BufferSize = Math.min(src.length, 128);
	    for(int i=0;i<BufferSize;i++){
	    	src[i] ^= keys[i%keyLength];
	    }
    }

	/**
	 * Reads the whole file into memory, optionally unscrambles its first 128 bytes, then decodes
	 * and uploads it to the bound texture; returns width<<16 | height, or 0 if the file cannot be
	 * read.
	 */
	public static int PngFileLoadExternal(String file_name, boolean IsCrypto) {
		FileInputStream fis;
		int w,h,ret=0;
		Bitmap bitmap;
		byte[] data_buf;

		try {
			fis = new FileInputStream(getSdcardPath() + file_name);
			data_buf = getBytes(fis);
		} catch (IOException e) {
			DebugLog.d("LOAD","PngFileLoadExternal - OPEN ERR!! " + file_name);
			return ret;
		}

		if(IsCrypto){
			Encoder(data_buf);
		}
		bitmap = BitmapFactory.decodeByteArray(data_buf, 0, data_buf.length);

		if (fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
				DebugLog.d("LOAD", "PngFileLoadExternal - FileInputStream CLOSE ERR!! " + file_name);
			}
		}

		DebugLog.d("LOAD","PngFileLoadExternal - OK!! " + file_name);

		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

		w = bitmap.getWidth();
		h = bitmap.getHeight();
		ret = ((w << 16) | h);
		bitmap.recycle();

		return ret;
    }

    /**
     * Asset version of PngFileLoadExternal; a failure to close returns 0 before the upload
     * happens.
     */
    private static int PngFileLoadAssets(String file_name, boolean IsCrypto) {
		int ret = 0;
		InputStream is;
		byte[] data_buf;
		
		try {
			is = s_Context.getAssets().open(file_name);
			data_buf =  getBytes(is); 
		}
		catch (IOException e) {
			DebugLog.d("LOAD","PngFileLoadAssets - OPEN ERR!! " + file_name);
			return ret;
		}

		if(IsCrypto){
			Encoder(data_buf);
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data_buf, 0, data_buf.length);

		try {
			is.close();
		} catch (IOException e) {
			DebugLog.d("LOAD","PngFileLoadAssets - CLOSE ERR!! " + file_name);
			return ret;
		}

		DebugLog.d("LOAD","PngFileLoadAssets - OK!! " + file_name);

		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		ret = ((w << 16) | h); 
		bitmap.recycle();

		return ret;
    }

	public static void DPrint(String mes) {
		DebugLog.d("LIFE",mes);
	}

	static private boolean s_IsDebugMode_From_Native = false;
	/**
	 * Switches getSdcardPath between the two storage roots and turns DebugLog output on or off.
	 */
	public static void SetIsDebugMode(boolean IsDebugMode){
		s_IsDebugMode_From_Native = IsDebugMode;
		DebugLog.setDebugLogging(IsDebugMode);
	}
	
	public static void FrameIntervalSet(int interval) {
		s_frame_interval = interval;
	}
	
	public static int FrameIntervalGet() {		
		return (int)s_frame_interval;
	}

	public static long UpdateTimeGet() {		
        return s_update_time;
	}

	/**
	 * Both values are truncated to int. Uptime wraps after about 24.8 days, and wall time keeps
	 * only its low 32 bits, so only differences between two results are meaningful.
	 */
	public static int TimeGet(int type) {
        int time = 0;

        // type = 0 : local(since boot), type = 1 : global (1/1/1970)
        if (type == 0) {
        	time = (int) SystemClock.uptimeMillis();
        }
        else {
        	time = (int) System.currentTimeMillis();        	
        }

        return time;
	}


	/**
	 * These wrappers let native code reach AppMain.s_gltest2; the int arg of most of them is
	 * ignored.
	 */
	public static void setOrient(int layoutResID) {
		AppMain.s_gltest2.setOrient(layoutResID);
	}

	public static int OpenHttpData_intoSD(String downloadURL) {
		return AppMain.s_gltest2.OpenHttpData_intoSD(downloadURL);
	}

	public static int OpenHttpData_intoSD2(String downloadGateway, String basePath) {
		return AppMain.s_gltest2.OpenHttpData_intoSD(downloadGateway, basePath);
	}

	public static int SaveHttpData_intoSD(int arg) {
		return AppMain.s_gltest2.SaveHttpData_intoSD();
	}

	public static void CloseHttpData_intoSD(int arg) {
		AppMain.s_gltest2.CloseHttpData_intoSD();
	}
	
	public static int getFileCnt(int arg) {
		return AppMain.s_gltest2.getFileCnt();
	}
	
	public static int getStreamSize(int arg) {
		return AppMain.s_gltest2.getStreamSize();
	}
	
	public static int getLoadedSize(int arg) {
		return AppMain.s_gltest2.getLoadedSize();
	}
	public static int isMountedSD(int arg) {
		return AppMain.s_gltest2.isMountedSD();
	}

	public static int getSdCardFreeBlocks(int arg) {
		return AppMain.s_gltest2.getSdCardFreeBlocks();
	}

	public static int getSdCardFileCount(String extention) {
		return  AppMain.s_gltest2.getSdCardFileCount(extention);
	}

	public static void selfFinish(int arg) {
		AppMain.s_gltest2.selfFinish();
	}

	public static void deleteFolder(String path) {
		AppMain.s_gltest2.deleteFolder(path);
	}

	public static int getFolderSize(String path) {
		return AppMain.s_gltest2.getFolderSize(path);
	}

	public static int writeResVer(String path, int ver) {
		return AppMain.s_gltest2.writeResVer(path, ver);
	}

	public static int getResVer(String path) {
		return AppMain.s_gltest2.getResVer(path);
	}

	/**
	 * Packs local time as decimal digits YYYYMMDDhhmmss in a double; the month is made 1-based by
	 * the +1. All values stay below 2^53, so the double holds them exactly.
	 */
	public static double CalenderGet(int arg) {
		Calendar rightNow = Calendar.getInstance();

		int nen = rightNow.get(Calendar.YEAR);

		int gatu = rightNow.get(Calendar.MONTH) +1;

		int hi = rightNow.get(Calendar.DATE);

		int zi = rightNow.get(Calendar.HOUR_OF_DAY);

		int fun = rightNow.get(Calendar.MINUTE);

		int byou = rightNow.get(Calendar.SECOND);

		return nen*10000000000. + gatu*100000000. + hi*1000000. + zi*10000. + fun*100. + byou;
	}
	
	/**
	 * Starts the movie activity with Type, Skip, Path and the current rotation as extras, and
	 * returns without waiting for playback.
	 */
	public static void MoviePlay(String strPath, int nType, int nSkip){
		DebugLog.d("Android", "[GlTest2Renderer-MoviePlay] Path : " + strPath 
				+ ", Type : " + nType 
				+ ", Skip : " + nSkip);
		
        Intent kIntent = new Intent(s_Context, MovieActivity.class);
        kIntent.putExtra("Type", nType);
        kIntent.putExtra("Skip", nSkip);
        kIntent.putExtra("Path", strPath);
        kIntent.putExtra("Rotation", AppMain.s_gltest2.getRotation());

        
        s_Context.startActivity(kIntent);
	}
	
	
	//활성화되어있는 앱 이력을 확인 후 LC가 설치되어있다면 LC를 호출한다.
	//LC가 설치되어있지 않다면 LC 다운로드 사이트로 이동한다.
	public static void DownLoad(int arg){
		
	    String[] pkgnames = new String[] { "com.lge.lgworld", "com.lg.apps.cubeapp", "com.lge.apps.jp.phone" };
	    int flag = 0;
	    boolean isInstall = false;
	
        PackageManager packageManager = s_Context.getPackageManager();

	      Intent intent = new Intent(Intent.ACTION_MAIN);
	      List<ResolveInfo> mApps = packageManager.queryIntentActivities(intent, 0);

	      for ( int j = 0 ; j < mApps.size() ; j++) {

	          ResolveInfo info = mApps.get(j);

	          String _pkgname = info.activityInfo.packageName;
              for(int i=0;i<pkgnames.length;i++){
                  if(_pkgname.equals(pkgnames[i])){
                      isInstall = true;
                      flag = i;
                      break;
                  }
              }
              if(isInstall){
                  break;
              }
	      }
	      
	      if(isInstall){
	          Intent cube_intent = s_Context.getPackageManager().getLaunchIntentForPackage(pkgnames[flag]);
	          
	          s_Context.startActivity(cube_intent);
	      }
	      else{
	          Intent intent2 = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://www.lgworld.com"));
	          s_Context.startActivity(intent2);
            }
	}	
	
	public static int CharGet(int n) {
		return AppMain.CharGet(n);
	}
	
	/**
	 * The n argument is ignored here and in CharFinishGet.
	 */
	public static int CharNumGet(int n) {
		return AppMain.CharNumGet();
	}
	
	public static int CharFinishGet(int n) {
		return AppMain.CharFinishGet();
	}
	
	public static int LanguageGet(int n) {
		int Language = 1; // English
		
		Locale kLocale = Locale.getDefault();
		
		kLocale.getDisplayLanguage();
		
		// Locale equality also compares country, so French is matched by its language alone, as
		// Locale.FRENCH has no country. Any unmatched locale returns 1.
		if(kLocale.equals(Locale.KOREA)){
			
			Language = 3; // Korean
		}
		else if(kLocale.equals(Locale.US)){
			
			Language = 1; // English
		}
		else if(kLocale.equals(Locale.JAPAN)){
			
			Language = 0; // Japanese
		}
		else if(kLocale.getLanguage().equals(Locale.FRENCH.getLanguage())){
			
			Language = 2; // French
		}
		
		return Language;
	}
	
	/**
	 * Width and height are measured in tenths of a pixel and packed as width<<16 | height. For
	 * example, a text 123.45 px wide at height 30.2 gives 1234<<16 | 302. A height must stay below
	 * 6553.6 px to fit in its 16 bits.
	 */
	public static int TextSizeGet(String text, int size) {
		int width, height;
		
		s_paint.setTextSize(size);

		Paint.FontMetrics fm = s_paint.getFontMetrics();
		width = (int)(s_paint.measureText(text)*10);
		height = (int)((-fm.ascent+fm.descent)*10);
		return (width << 16) | height;
	}
	
	/**
	 * Clears both bitmaps of the slot to fully transparent pixels before new text is drawn.
	 */
	public static void TextBegin(int tex_id) {
		s_canvas0[tex_id].drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		s_canvas1[tex_id].drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	}
	
	/**
	 * The y value is the top of the text: ascent is negative, so y - ascent moves down to the
	 * baseline, e.g. y 10 with ascent -20 draws at baseline 30. Text that passes x = 512 is drawn
	 * again on the 128-wide bitmap shifted by -512, so pixels beyond 640 are clipped.
	 */
	public static void TextDraw(String text, int x, int y, int r, int g, int b, int a, int size, int tex_id) {
		s_paint.setARGB(a, r, g, b);
		s_paint.setTextSize(size);

		Paint.FontMetrics fm = s_paint.getFontMetrics();
		
		float as = fm.ascent;
		s_canvas0[tex_id].drawText(text, x, y-as, s_paint);
		if (x + s_paint.measureText(text) > 512) {			
			s_canvas1[tex_id].drawText(text, x-512, y-as, s_paint);
		}
	}
	
	/**
	 * Binds fixed texture names without glGenTextures: 2234 and 2235 for slot 0, 2236 and 2237 for
	 * any other id. It sets linear filtering, edge clamping and modulate, then uploads each
	 * bitmap. It must run on the GL thread after onSurfaceCreated.
	 */
	public static void TextEnd(int tex_id) {
        int[] gltex =  new int[1];

        gltex[0] = (tex_id == 0) ? 2234 : 2236;
        s_gl.glBindTexture(GL10.GL_TEXTURE_2D, gltex[0]);
        s_gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        s_gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        s_gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        s_gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);        
        s_gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, s_image0[tex_id], 0);

        gltex[0] = (tex_id == 0) ? 2235 : 2237;
        s_gl.glBindTexture(GL10.GL_TEXTURE_2D, gltex[0]);
        s_gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        s_gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        s_gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        s_gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);        
        s_gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, s_image1[tex_id], 0);
	}
	
	public static boolean IsAnimationEnable() {
		return s_Animation_flag;
	}

	public static void restartAnimation(int arg) {
		s_Animation_flag = true;
	}
	
	public static void stopAnimation(int arg) {
		s_Animation_flag = false;	
	}

	public static boolean IsBattleNetwrokEnable() {
		return s_BattleNetwork_flag;
	}
	
	public static void restartBattleNetwrok(int arg) {
		s_BattleNetwork_flag = true;
	}
	
	public static void stopBattleNetwrok(int arg) {
		s_BattleNetwork_flag = false;	
	}
	
	/**
	 * Resets both counters so that the 2 s resend and 30 s timeout windows start over.
	 */
	public static void restartTimeOutTimer(int arg) {
		s_TimeOutTimer_flag = true;
		s_TimeOutTimer_counter = 0;
		s_TimeOutTimer_counter2 = 0;
	}
	public static void stopTimeOutTimer(int arg) {
		s_TimeOutTimer_flag = false;
	}
	
	public static void startbattleSendTimer(int arg) {
		s_battleSendTimer_flag  = true;
	}
	public static void stopbattleSendTimer(int arg) {
		s_battleSendTimer_flag = false;
	}
	
	public static int getUniqueID(int n) {
        return s_UniqueID;
	}


	/**
	 * Native entry points; each must be called after the static block has loaded the library, and
	 * most only after NativeInit.
	 */
	private native static void NativeInit(ByteBuffer data_buf, ByteBuffer send_buf, ByteBuffer receive_buf);
	private native static void NativeViewPort(int width, int height, int mask_width, int mask_height, int device_width, int device_height);
	private native static void NativeUpdate(short[] touch_tbl);
	private native static void NativeDraw();
	private native static void NativePause();
	private native static void NativeResume();
	private native static void NativeBackButton();
	private native static void NativeTerm();
	private native static void NativeTouch(short id, short[] touch);
	private native static void NativeNetWork();
	private native static void NativeCommon(int action);

	private native static void NativeSetNetworkBattleDelayTime(long update_time);

	public native static void NativePlayLockToken(String token);
	public native static void NativeSendPlayLockToken(String token);
	public native static void NativeRestartByPlayLock(String reason);
	public native static void NativeMovieEnd();

	
	/**
	 * Uptime timestamps of the last network tick and the last frame tick used by onDrawFrame.
	 */
	private long m_prev_network_time;
	private long m_prev_time;
	private boolean m_term_flag;
	private boolean m_touch_move_ok_flag;
	private static boolean s_pause_flag;
    /**
     * Five touch ids at eight shorts each give a 40-short table.
     */
    public static final int TOUCH_ARRAY_MAX = 5;

	/**
	 * Total RAM in MB, set by the constructor and shown as T in getHeapInfo.
	 */
	private static double m_totalMem;

    /**
     * Text renderer instance; the wrappers below return null, false or 0 while it is null.
     */
    private static jSFTextRender m_kTextRender;
    /**
     * Needs s_gl, so it must be called after onSurfaceCreated.
     */
    public static void CreatejSFTextRender(String strFontName, int nFontSize){
        
        m_kTextRender = jSFTextRender.GetInstance();
        
        if(m_kTextRender != null){
            m_kTextRender.CreatejSFTextRender(strFontName, nFontSize);
            m_kTextRender.InitOpenGLInstance(s_gl);                       
        }
    	
    }
    
    public static jSFTextTexture GetTextTexture(String strText, int nTextType, int nBackType, int nTextColor, int nBackColor){
    	return m_kTextRender != null ? m_kTextRender.GetTextTexture(strText, nTextType, nBackType, nTextColor, nBackColor) : null;
    }
    
    public static boolean BeginCreateTextTexture(int nWidth, int nHeight){
    	return m_kTextRender != null ? m_kTextRender.BeginCreateTextTexture(nWidth, nHeight) : false;
    }
    
    public static boolean CreateTextTexture(String strText, int nMargineX, int nMargineY, int nTextType, int nBackType, int nTextColor, int nBackColor){
    	return m_kTextRender != null ? m_kTextRender.CreateTextTexture(strText, nMargineX, nMargineY, nTextType, nBackType, nTextColor, nBackColor) : false;
    }
    
    public static jSFTextTexture EndCreateTextTexture(){
    	return m_kTextRender != null ? m_kTextRender.EndCreateTextTexture() : null; 
    }
    
    public static int GetTextTextureHeight(){
    	return m_kTextRender != null ? m_kTextRender.GetTextTextureHeight() : 0;
    }
    public static int GetTextTextureWidth(String kStr){
    	return m_kTextRender != null ? m_kTextRender.GetTextTextureWidth(kStr) : 0;
    }

    public static void SetTextFontSize(int fontSize){
        if(m_kTextRender != null){
            m_kTextRender.SetTextFontSize(fontSize);
        }        
    }

    public static void SetTextFont(String strFontPath){
        if(m_kTextRender != null){
            m_kTextRender.SetTextFont(s_Context, strFontPath);
        }        
    }

    /**
     * Values are in MB with two decimals: U is Runtime.totalMemory plus native allocated, T is
     * total RAM, A is system availMem, [N] is native allocated over native heap size, and [D] is
     * Runtime.totalMemory over maxMemory. The "\\n" in the format yields a backslash and an n, not
     * a newline.
     */
    public static String getHeapInfo(){
    	if(s_Context == null)
    		return null;
    	
        Runtime rt = Runtime.getRuntime();
        ActivityManager _am = (ActivityManager)s_Context.getSystemService(Context.ACTIVITY_SERVICE);
    
        double nJavaUsedMemory = rt.totalMemory() / 1048576.0;
        double nJavaFreeMemory  = rt.freeMemory() / 1048576.0;
        double nJavaMaxMemory  = rt.maxMemory() / 1048576.0;
        double nNativeFreeMemory = Debug.getNativeHeapSize() /1048576.0;
        double nNativeUsedMemory = Debug.getNativeHeapAllocatedSize() /1048576.0;
        double nNativeMaxMemory = Debug.getNativeHeapFreeSize()/ 1048576.0;
        
        ActivityManager.MemoryInfo _mi = new ActivityManager.MemoryInfo();
        _am.getMemoryInfo(_mi);
        
        double nAvailMemory = _mi.availMem/ 1048576.0;
        double nThreshold  = _mi.threshold/ 1048576.0;
        
        DecimalFormat _df = new DecimalFormat();      
        _df.setMaximumFractionDigits(2); 
        _df.setMinimumFractionDigits(2); 
         
        String _strMemInfo = "U:%s T:%s A:%s\\n[N]%s / %s \\n[D]%s / %s";
        String _jUsed = _df.format(nJavaUsedMemory + nNativeUsedMemory);
        

        String _jTotal = _df.format(m_totalMem);

        String _nUsed = _df.format(nNativeUsedMemory);
	    String _nMax = _df.format(nNativeFreeMemory);

	    String _dUsed = _df.format(nJavaUsedMemory);
        String _dAvail = _df.format(nJavaMaxMemory);

        return String.format(_strMemInfo,  _jUsed, _jTotal, _df.format(nAvailMemory), _nUsed, _nMax, _dUsed, _dAvail);
    }

    /**
     * Reads only the first line of /proc/meminfo and strips its label and unit, e.g. "MemTotal:
     * 3801234 kB" becomes "3801234".
     */
    public static String getTotalRAM() {
	    RandomAccessFile reader = null;
	    String load = null;
	    try {
	        reader = new RandomAccessFile("/proc/meminfo", "r");
	        load = reader.readLine();
	        reader.close();
	    } catch (IOException ex) {
	        ex.printStackTrace();
	    }
	    return load.replaceAll("MemTotal:", "").replaceAll("kB", "").trim();
    }
}
