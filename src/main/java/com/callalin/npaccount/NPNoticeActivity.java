/*
 * Shows a service's notice board in a WebView and lets the user close it. onCreate builds the list
 * address from NPAccount.server, the account's service ID and the "boardID" extra, then loads it.
 * NPNoticeWebViewClient shows a loading dialog and hides the end button while each page loads,
 * then sets the title from the page and brings the button back. Links to notice hosts load in
 * place and others go to an outside app. Back walks the WebView history before leaving.
 */
package com.callalin.npaccount;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.util.NXLog;

public class NPNoticeActivity extends Activity{
	
	private WebView wv;
	/**
	 * Base address of the notice list; onCreate appends the query, and isNoticeUrl later reads the
	 * base host from it.
	 */
	private String url = NPAccount.server + "/view/noticeList.nx?";
	private TextView tv;
	private ProgressDialog progressDialog;
	private NPAccount account;
	
	@Override
	public void onBackPressed() {
		// Back first steps through pages visited inside the WebView; only on the first page does
		// it close the activity.
		if (wv.canGoBack()) {
	        wv.goBack();
	    } else {
	        super.onBackPressed();
	    }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice);
		
		account = NPAccount.getInstance(this);
		wv = (WebView) findViewById(R.id.npnotice_webview);
		wv.setWebViewClient(new NPNoticeWebViewClient());
		wv.setVerticalScrollbarOverlay(true);
		// on API 14/15 the webview gets a solid translucent background instead of a transparent one
		if(android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 || android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			wv.setBackgroundColor(Color.argb(149, 29, 39, 54));
		}
		else
		{
			wv.setBackgroundColor(Color.TRANSPARENT);
		}
		
		
		
		WebSettings set = wv.getSettings();
		// Scripts run in notice pages; wide viewport plus overview mode zooms out so a page fits
		// the screen width.
		set.setJavaScriptEnabled(true);
		set.setUseWideViewPort(true);
		set.setLoadWithOverviewMode(true);
		
		tv = (TextView) findViewById(R.id.notice_title);
		
		// The dialog built here is the one onPageStarted shows for the first load.
		progressDialog = new ProgressDialog(this);
		progressDialog.setOwnerActivity(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.progress_loading));
		
		url += "svcID=" + account.serviceID;
		// boardID is URL-encoded, so "a b&c" goes as "a%20b%26c" and cannot add parameters of its
		// own; svcID is appended as is.
		url += "&boardID=" + Uri.encode(getIntent().getStringExtra("boardID"));
		wv.loadUrl(url);
	}
	
	public void noticeClose(View v)
	{
		finish();
	}
	
	class NPNoticeWebViewClient extends WebViewClient {
		
		
		@SuppressWarnings("deprecation")
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    // onPageFinished clears the dialog after each load, so every later page builds another
		    // one here.
		    if(progressDialog == null)
		    {
		    	progressDialog = new ProgressDialog(NPNoticeActivity.this);
		    	progressDialog.setOwnerActivity(NPNoticeActivity.this);
		    	progressDialog.setCancelable(false);
		    	progressDialog.setMessage(getString(R.string.progress_loading));
		    }
		    findViewById(R.id.npnotice_end_btn).setVisibility(View.GONE);
		    progressDialog.show();
		}
	
		@Override
		public void onPageFinished(WebView view, String url) {
			// The title and end button update only when this load's dialog is still showing.
			if(progressDialog != null && progressDialog.isShowing())
			{
				tv.setText(view.getTitle());
				try{									
					progressDialog.dismiss();
					progressDialog = null;
				}
				catch(Exception e)
				{
					// A failed dismiss still drops the reference, so the next page builds a new
					// dialog.
					progressDialog = null;
					NXLog.debug("NPNoticeActivity DialogError : " + e.getMessage());
				}
				findViewById(R.id.npnotice_end_btn).setVisibility(View.VISIBLE);
			}
		}
	
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// notice pages stay in the webview, everything else opens externally
			if(isNoticeUrl(url))
			{
				view.loadUrl(url);
			}
			else
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	    	// The outside app opens in its own task.
    	    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	    	startActivity(intent);
			}
			// Returning true in both branches tells the WebView the load is handled here, so it
			// does not also load the address itself.
			return true;
		}
	
		/**
		 * Accepts only http or https hosts equal to the base host, or to "npacapi" or "dev-npacapi"
		 * plus the base host's suffix from its first dot, ignoring case. For base host
		 * "npacapi.example" the suffix is ".example", so "dev-npacapi.example" matches but
		 * "x.npacapi.example" does not. With no dot in the base host, only the bare names match.
		 */
		private boolean isNoticeUrl(String target) {
			Uri uri = Uri.parse(target);
			String scheme = uri.getScheme();
			String host = uri.getHost();
			// The base host comes from the activity's notice-list address.
			String baseHost = Uri.parse(NPNoticeActivity.this.url).getHost();
			if(scheme == null || host == null || baseHost == null)
				return false;
			if(!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme))
				return false;
			int dot = baseHost.indexOf('.');
			String domain = dot >= 0 ? baseHost.substring(dot).toLowerCase(Locale.US) : "";
			host = host.toLowerCase(Locale.US);
			return host.equals(baseHost.toLowerCase(Locale.US)) || host.equals("npacapi" + domain) || host.equals("dev-npacapi" + domain);
		}
	
	    @Override
	    public void onReceivedError(WebView view , int errorCode, String description, String failingUrl) {
	        super.onReceivedError(view, errorCode, description, failingUrl);
	        // Load errors are only logged; the dialog and end button are left to onPageFinished.
	        Log.e("NOTICERROR", "errorCode " + errorCode + " description " + description + " url " + failingUrl);
	    }
	}
}
