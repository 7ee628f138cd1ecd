/*
 * Static helpers that native code calls for device, package, clock, vibration, network and
 * web-view services. The constructor stores a Context, an Activity and the vibrator service in
 * static fields, so it must run before the methods that read them; several of those return an
 * empty string, false or -1 until then. A later construction replaces the stored values for every
 * caller. The clock methods refresh one shared Calendar, and the web view opens by posting to the
 * stored activity's UI thread.
 */
package com.callalin.red.jni;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;

import com.callalin.red.DebugLog;
import com.callalin.red.WebViewActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class NativeUtil {
	
    private static Context   	 		m_kpContext = null;
    private static Activity 			s_MainActivity = null;
    private static Calendar     		m_kpCalendar;
    private static Vibrator				m_Vib;
    
    public NativeUtil( Context kpContext, Activity main ) {
        m_kpContext = kpContext;
        s_MainActivity = main;
        // Looked up once here; Vibrate and VibrateStop do nothing while this is null.
        m_Vib = (Vibrator)kpContext.getSystemService( Context.VIBRATOR_SERVICE );
    }

    /**
     * Returns the secure-settings Android ID, or an empty string before the constructor has stored
     * a context.
     */
    public static String GetDeviceUniqueIdentifier() {
        return (m_kpContext == null) ? "" : Settings.Secure.getString( m_kpContext.getContentResolver(), Settings.Secure.ANDROID_ID );
    }
    
    public static String GetPlatformInf() {
        // Release string first, model in parentheses: release 13 and model M give "Android OS
        // 13(M)".
        return String.format( "Android OS %s(%s)", android.os.Build.VERSION.RELEASE, android.os.Build.MODEL );
    }

    public static String GetDeviceModel() {
        return  Build.MODEL;
    }
    
    public static String GetDeviceManufacturer() {
        return  Build.MANUFACTURER;
    }
    
    public static String GetSDKVersion() {
        return  Build.VERSION.RELEASE;
    }
    
    public static int GetSDKVersionINT() {
        return  Build.VERSION.SDK_INT;
    }
    
    public static String GetSerialNumber() {
        String strSerialNum = Build.SERIAL;
        DebugLog.d( "Android", "[NativeUtil-GetSerialNumber] Serial Number : " + strSerialNum );
        return strSerialNum;
    }

    public static boolean IsDebuggerConnected(){
        return Debug.isDebuggerConnected();
    }
    
    public static String GetPackageName() {
        String strPackName = "";
        if( m_kpContext == null ) {
            strPackName = "";
        }
        else{
            strPackName = m_kpContext.getPackageName();
            DebugLog.d( "Android", "[NativeUtil-GetPackageName] Package Name : " + strPackName );
        }  
        
        return strPackName;
    }

    public static void OpenMyAppMarket(String Addr) { 
       // Opens the given URI; if no activity handles it, falls back to the store web page for this
       // package.
       final String appPackageName = m_kpContext.getPackageName(); 
       try {	 
    	   Intent myIntent = new Intent( Intent.ACTION_VIEW, Uri.parse(Addr));
    	   // NEW_TASK lets startActivity work from a context that is not an activity.
    	   myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	   m_kpContext.startActivity(myIntent);
       } catch ( ActivityNotFoundException anfe) {
    	   m_kpContext.startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
       } 
   }
    
    public static int  GetPackageversionCode(){
    	// Stays -1 when the package lookup throws NameNotFoundException.
    	int versionCode = -1;
	    try{
	    	PackageInfo pinfo = m_kpContext.getPackageManager().getPackageInfo(m_kpContext.getPackageName(), 0);
	    	versionCode = pinfo.versionCode;
	    } 
	    catch(PackageManager.NameNotFoundException e){
	    	e.printStackTrace();
	    }
	    
	    return versionCode;
    }
    
    public static String GetPackageversionName() {
        // Empty when no context is stored or the package lookup fails.
        String mVersion = "";
        if( m_kpContext == null ) {
        	mVersion = "";
        }
        else{
        	try{
        		mVersion = m_kpContext.getPackageManager().getPackageInfo(m_kpContext.getPackageName(), 0).versionName;
        		DebugLog.d( "Android", "[NativeUtil-] " + mVersion );
        	}  
        	catch( PackageManager.NameNotFoundException e){
        		e.printStackTrace();
        	}
        }  
        
        return mVersion;
    }
    
    public static long GetNewGUID() {
        // Milliseconds since boot, not counting deep sleep: the count restarts after a reboot, and
        // two calls in the same millisecond return the same value.
        long lNonce = SystemClock.uptimeMillis();
        DebugLog.d( "Android", "[NativeUtil-GetNewGUID] Nonce : " + lNonce );
        return lNonce;
    }
    
    /**
     * Reads the clock afresh on each call, as GetNowDateTime does. Date.UTC takes the year less
     * 1900 and the month counted from 0, as Calendar counts it.
     */
    public static long GetNowDateTime_UTC() {
        m_kpCalendar = Calendar.getInstance();
        // Local calendar fields are read as if they were UTC, so with the device two hours ahead
        // of UTC the result runs two hours ahead of System.currentTimeMillis(). Milliseconds are
        // dropped, which leaves a multiple of 1000.
        long lNow = Date.UTC( m_kpCalendar.get( Calendar.YEAR ) - 1900,
                              m_kpCalendar.get( Calendar.MONTH ),
                              m_kpCalendar.get( Calendar.DAY_OF_MONTH ),
                              m_kpCalendar.get( Calendar.HOUR_OF_DAY ),
                              m_kpCalendar.get( Calendar.MINUTE ),
                              m_kpCalendar.get( Calendar.SECOND ) );
        
        DebugLog.d( "Android", "[NativeUtil-GetNowDateTime_UTC] Now Ticks : " + lNow );
        return lNow;
    }
    
    public static jSFDateTime GetNowDateTime() {
        m_kpCalendar = Calendar.getInstance();
        // Unlike the UTC variant, the month is passed 1-based: Calendar's 0 for January becomes 1.
        jSFDateTime kNow = new jSFDateTime( m_kpCalendar.get( Calendar.YEAR ),
                                            m_kpCalendar.get( Calendar.MONTH ) + 1,
                                            m_kpCalendar.get( Calendar.DAY_OF_MONTH ),
                                            m_kpCalendar.get( Calendar.HOUR_OF_DAY ),
                                            m_kpCalendar.get( Calendar.MINUTE ),
                                            m_kpCalendar.get( Calendar.SECOND ) );
                
        DebugLog.d( "Android", "[NativeUtil-GetNowDateTime] Now Date Time : " + kNow.toString() );
        return kNow;
    }
    
    public static void Vibrate(long milliseconds)
    {
    	if( m_Vib != null )
    		m_Vib.vibrate(milliseconds);
    }
    
    public static void VibrateStop()
    {
    	if( m_Vib != null )
    		m_Vib.cancel();    	
    }

    public static void ShowWebView(final String title, final String url) {
    	DebugLog.d("LIFE", "title : "+title+" / url : "+url);
    	
    	// The work runs on the stored activity's UI thread, and a failed start is only logged, not
    	// thrown.
    	s_MainActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if ( s_MainActivity != null )
				{
					Intent intent = new Intent(s_MainActivity, WebViewActivity.class);
					// The page address and title travel as the "url" and "title" extras.
					intent.putExtra("url", url);
					intent.putExtra("title", title);
					try
					{
						s_MainActivity.startActivity(intent);
					}
					catch (Exception e)
					{
						DebugLog.d("LIFE", "ShowWebView: " + e.getMessage() + ", " + e.getCause());
					}
				}
			}
		});

    }

    public static boolean PatternMatches(String regularExpression, String input) {
    	DebugLog.d("LIFE", "PatternMatches: " + regularExpression + ", "+input);
    	// Pattern.matches needs the whole input to match: "[0-9]+" matches "123" but not "a123".
    	// An invalid expression throws PatternSyntaxException.
    	return Pattern.matches(regularExpression, input);
    }
    
    // 인터넷 연결 확인
    public static boolean IsConnectedInternet() {
    	
    	
    	if( m_kpContext == null ) {
            return false;
        }
    	ConnectivityManager cm = (ConnectivityManager) m_kpContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    	 
    	boolean bResult = false;
    	
		NetworkInfo netInfo = cm.getActiveNetworkInfo();		
		int nType = 0;
		// Only an active network that reports itself connected counts; the type is read just for
		// the log line.
		if ((netInfo != null) && netInfo.isConnected()) {			
			bResult = true;			
			nType = netInfo.getType();
		}
		
		DebugLog.d("LIFE", "IsConnectedInternet: "+bResult + " / type: " + nType);
		return bResult;
    }

    public static int GetNetworkType(){
    	if( m_kpContext == null ) {
            return -1;
        }
    	ConnectivityManager cm = (ConnectivityManager) m_kpContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    	
    	// Returns the active network's ConnectivityManager type constant even when it is not
    	// connected, or -1 when there is no active network or no context.
    	int nType = -1;
		NetworkInfo netInfo = cm.getActiveNetworkInfo();		
		if ( netInfo != null )
			nType = netInfo.getType();
		
		DebugLog.d("LIFE", "GetNetworkType: "+nType);
		return nType;
    }
}
