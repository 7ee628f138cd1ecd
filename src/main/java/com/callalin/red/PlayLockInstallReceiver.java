/*
 * Handles a broadcast carrying a referrer extra, extracts the text after a token marker and stores
 * it in the app-private file instplaylock.dat. Write failures are swallowed, and nothing is
 * written when no marker is found.
 */
package com.callalin.red;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.OutputStream;

public class PlayLockInstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.w("LIFE","PLAYLOCK - PackageName : " + context.getPackageName());
		
		Bundle bundle = intent.getExtras();
		        
		String referrerString = "";
		Object temp = bundle.get("referrer");
		if (temp != null) referrerString = String.valueOf(temp);
        
        DebugLog.w("LIFE","PLAYLOCK - Referrer is: " + referrerString);
        
        String find1 = "token=";
        String find2 = "token%3D";
        String find3 = "token%3d";
        int findLen = find1.length();
        
        // The marker is searched for plain, then percent-encoded in upper and then lower case;
        // findLen follows whichever form matched, so the substring starts right after it.
        int pos = referrerString.indexOf(find1);
        if (pos < 0)
        {
        	pos = referrerString.indexOf(find2);
        	findLen = find2.length();
        }
        
        if (pos < 0)
        {
        	pos = referrerString.indexOf(find3);
        	findLen = find3.length();
        }
        
        if (pos >= 0)
        {
        	// The token runs to the end of the referrer, e.g. "src=a&token=abc&x=1" yields
        	// "abc&x=1".
        	String token = referrerString.substring(pos + findLen);
        	token = token.trim();
        	
        	DebugLog.w("LIFE","PLAYLOCK - token is: " + token);
        	
        	OutputStream os = null;
            try {
                // Each write replaces the file's earlier content; getBytes uses the platform
                // default charset.
                os = new FileOutputStream(context.getFileStreamPath("instplaylock.dat"));
                byte[] buff = token.getBytes();
                os.write(buff);
            }
            catch (Exception e){} 
            finally {
                if(os != null) {
                    try { os.close(); } catch(Exception e) {}
                }
            }
        }
	}
}
