/*
 * Static pass-throughs that forward first-time-experience, retention and purchase events to the
 * IgawAdbrix SDK, each by name with an optional sub-name, and then log them. The SDK call runs
 * first, so a call that throws skips the log line.
 */
package com.callalin.red.jni;

import com.igaworks.adbrix.IgawAdbrix;
import com.callalin.red.DebugLog;

public class NativeUtilAdbrix {
    public static void firstTimeExperience(String strExpName) {
        IgawAdbrix.firstTimeExperience(strExpName);
        DebugLog.d("LIFE", " NativeUtilAdbrix firstTimeExperience: "+ strExpName);
    }
    public static void firstTimeExperience(String strExpName, String strExpSubName) {
        IgawAdbrix.firstTimeExperience(strExpName, strExpSubName);
        // The log joins name and sub-name with no separator, so "a" and "b" show as "ab".
        DebugLog.d("LIFE", " NativeUtilAdbrix firstTimeExperience: "+ strExpName+strExpSubName);
    }
    public static void retention(String strRetName) {
		IgawAdbrix.retention(strRetName);
        DebugLog.d("LIFE", " NativeUtilAdbrix retention: "+ strRetName);
	}
    public static void retention(String strRetName, String strRetSubName) {
		IgawAdbrix.retention(strRetName, strRetSubName);
        DebugLog.d("LIFE", " NativeUtilAdbrix retention: "+ strRetName+strRetSubName);
	}  
    
    public static void buy(String strBuyName) {
		IgawAdbrix.buy(strBuyName);
        DebugLog.d("LIFE", " NativeUtilAdbrix buy: "+ strBuyName);
	}
    public static void buy(String strBuyName, String strBuySubName) {
		IgawAdbrix.buy(strBuyName, strBuySubName);
        DebugLog.d("LIFE", " NativeUtilAdbrix buy: "+ strBuyName+strBuySubName);
	} 
}
