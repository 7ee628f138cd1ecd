/*
 * Plays one video full screen and finishes when it completes or, if the Skip extra is nonzero, on
 * the first touch. In onCreate the Path extra is played from under GlTest2Renderer.getSdcardPath()
 * if that file exists; otherwise it is treated as a raw resource name. onPause remembers the
 * position and stops playback, and onResume sets the source again and seeks back, so playback
 * picks up where it left off. On destroy, GlTest2Renderer.NativeMovieEnd() is called.
 */
package com.callalin.red;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import java.io.File;

public class MovieActivity extends Activity {
	private VideoView m_kvVideo;
	private String m_strPath;
	private int m_nCurrentTime;
	private boolean m_bSleepFlag;
	private int m_nType;   //0 : Asset/Raw, 1 : SDCard, 2 : Stream
	private boolean m_bSkip;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent kIntent = getIntent();
		int rotation = kIntent.getIntExtra("Rotation", 0);
		DebugLog.v("LIFE", "Movie GetValue Rotation : " + rotation);				

		Resources mResources = AppMain.getContext().getResources();
		final int nLayoutRes = mResources.getIdentifier("movie", "layout", AppMain.getContext().getPackageName());
		requestWindowFeature(Window.FEATURE_NO_TITLE); 

		getWindow().setFlags( 
				WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView( nLayoutRes );
	
		WindowManager kWndMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display kDisplay = kWndMgr.getDefaultDisplay();
		DebugLog.d("Android", "[MovieActivity-onCreate] Screen Size( Width : " + kDisplay.getWidth() + 
				                ", Height : " + kDisplay.getHeight() + " )");

		m_nType = kIntent.getIntExtra("Type", 0);
		m_bSkip = kIntent.getIntExtra("Skip", 0) != 0;
		m_strPath = kIntent.getStringExtra("Path");
		// With no path there is nothing to play; finishing here leaves m_kvVideo unset, which
		// onDestroy allows for.
		if (m_strPath == null || m_strPath.length() <= 0) {
			DebugLog.d("Android", "[MovieActivity-onCreate] Intent Extra( path ) is null");
			finish();
			return;
		}
		
		// The file check overrides the Type extra: an existing file gives 1, anything else gives
		// 0.
		File file = new File(GlTest2Renderer.getSdcardPath() + m_strPath);
	    if(file.exists()) {
	    	m_nType = 1;
	    }
	    else {
	    	m_nType = 0;
	    }
	    
	    DebugLog.d("LIFE", "Move Load Type : " + m_nType);

	    // if asset folder
	    if(m_nType == 0) {
	    	// Raw resources are named without an extension, so text from the last dot on is
	    	// dropped, e.g. "intro.mp4" becomes "intro"; a name with no dot stays as it is.
	    	if (m_strPath.lastIndexOf(".") >= 0)
	    		m_strPath = m_strPath.substring(0, m_strPath.lastIndexOf("."));
	    }
	    
		m_nCurrentTime = 0;
		m_bSleepFlag = false;
		
		Resources kRes =  AppMain.getContext().getResources();
		int nVideoRes = kRes.getIdentifier("video", "id", AppMain.getContext().getPackageName());
		m_kvVideo = (VideoView) findViewById(nVideoRes);
		m_kvVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		DebugLog.d("Android", "[MovieActivity-onResume] Movie Resume");
		// SetVideo runs before the seek because onPause stopped playback, which releases the
		// player.
		if(!m_bSleepFlag) {
			SetVideo();
			m_kvVideo.seekTo(m_nCurrentTime);
			m_kvVideo.start();
		}
	}
	
	@Override
    protected void onPause(){
    	DebugLog.d("Android", "[MovieActivity-onPause] Movie Pause");
    	// The position is read before stopPlayback, which releases the player this value comes
    	// from.
    	m_nCurrentTime = m_kvVideo.getCurrentPosition();
    	m_kvVideo.stopPlayback();
        super.onPause();
    }
	
	@Override
	protected void onDestroy(){
		DebugLog.d("Android", "[MovieActivity-onDestroy] Movie End");
		// The view is null when onCreate finished early for a missing path, since onDestroy then
		// runs without the view ever being looked up.
		if (m_kvVideo != null) {
			m_kvVideo.stopPlayback();
		}
		super.onDestroy();
		GlTest2Renderer.NativeMovieEnd();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) { // tap event 가 들어오면 호출 된다.
		if (m_bSkip && event.getAction() == MotionEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		// Without skip, the tap is left unhandled.
		return false;
	}
	
	private void SetVideo() {
		int nResID;
		switch(m_nType) {
		case 0 :
			// Looks up the raw resource by its extension-less name and plays it through an
			// android.resource URI built from the numeric id.
			nResID = AppMain.getContext().getResources().getIdentifier(m_strPath, "raw", getPackageName());
			m_kvVideo.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + nResID));
			break;
		case 1 :
			m_kvVideo.setVideoPath(GlTest2Renderer.getSdcardPath() + m_strPath);
			break;
		case 2 :
			m_kvVideo.setVideoURI(Uri.parse(m_strPath));
			break;
		}
	}
}
