/*
 * Hosts the game as a plain Android activity and forwards configuration, lifecycle,
 * activity-result and key events to one AppMain instance. It also hands play-lock tokens to
 * AppMain, both from the launching intent and from later intents. On resume it performs a one-shot
 * restart whenever AppMain's static isSendTokenByPlayLock flag is set. Destroying the activity
 * ends the whole process.
 */
package com.callalin.sf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.igaworks.IgawCommon;
import com.callalin.red.AppMain;
import com.callalin.red.DebugLog;

public class StreetfighterActivity extends Activity {
	
	/**
	 * Built during field initialisation with this activity, before onCreate runs; every callback
	 * below delegates to this same instance.
	 */
	public AppMain m_appMain = new AppMain(this);

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		
		m_appMain.onConfigurationChanged(newConfig);
	}
	
	@Override
	 protected void onCreate(Bundle savedInstanceState)
	 {
		DebugLog.d("LIFE", "PLAYLOCK - SF - onCreate");
		
         super.onCreate(savedInstanceState);

         // The launching intent's token is given to AppMain before AppMain.onCreate runs.
         m_appMain.setPlayLockToken(getIntent());
         
         m_appMain.onCreate(savedInstanceState);
     }
	
	
	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data)
	 {		 
		 super.onActivityResult(requestCode, resultCode, data);
		 
		m_appMain.onActivityResult(requestCode, resultCode, data);
	 }
     
     @Override
 	protected void onNewIntent(Intent intent)
 	{
    	 DebugLog.d("LIFE", "PLAYLOCK - SF - onNewIntent");
    	 
 		super.onNewIntent(intent);
 		
 		// The static flag is true only for the duration of this setPlayLockToken call, so during
 		// that call AppMain can see that the token came from a new intent rather than from
 		// onCreate.
 		AppMain.isResumeByPlayLock = true;
 				
 		m_appMain.setPlayLockToken(intent);
 		
 		AppMain.isResumeByPlayLock = false;
 	}
	 
	 
     @Override
     protected void onResume()
     {
    	 super.onResume();
    	 DebugLog.d("LIFE", "PLAYLOCK - SF - onResume");
    	 
    	 m_appMain.onResume();
    	 
    	 // One-shot flag: it is cleared before RestartByPlayLock, so later resumes do not restart
    	 // again unless the flag is set once more.
    	 if(true == AppMain.isSendTokenByPlayLock)
    	 {
    		 AppMain.isSendTokenByPlayLock = false;
    		 
    		 m_appMain.RestartByPlayLock();
    	 }
     }     
     
     @Override
     protected void onPause()
     {
    	 DebugLog.d("LIFE", "PLAYLOCK - SF - onPause");
    	 
    	 m_appMain.onPause();
    	 super.onPause();
    	 // The session is ended after both AppMain and the framework have paused.
    	 IgawCommon.endSession();
     }
     
     @Override
 	 protected void onDestroy()
 	 {       
 	 	m_appMain.onDestroy();

 		super.onDestroy();
 		
 		// Killing the process discards all static state, including AppMain's play-lock flags, so
 		// the next launch starts fresh.
 		android.os.Process.killProcess(android.os.Process.myPid());
 	 }     
     

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// AppMain gets the key first; returning true consumes it, otherwise default activity
		// handling applies.
		if(true == m_appMain.onKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}
}
