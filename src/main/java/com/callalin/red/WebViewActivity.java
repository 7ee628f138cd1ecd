/*
 * Shows one web page in a WebView, taking the page from the url extra and the heading from the
 * title extra, with the layout and view ids found by name at runtime. SFWebViewClient shows a
 * non-cancelable loading dialog at each page start and dismisses it when the page finishes. The
 * dialog is created lazily in onCreate or, if still absent, at page start. Back steps through the
 * page history before leaving the activity.
 */
package com.callalin.red;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class WebViewActivity extends Activity {
	private WebView wv;
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.d("LIFE", "onCreate WebView.");
		
		Resources mResources = AppMain.getContext().getResources();
		final int nLayoutRes = mResources.getIdentifier("webview", "layout", AppMain.getContext().getPackageName());
		
		super.onCreate(savedInstanceState);
		setContentView(nLayoutRes);
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String url = intent.getStringExtra("url");
		
		DebugLog.d("LIFE", "onCreate WebView. title : " + title + " / url : " + url);
		
		final int nTitleRes = mResources.getIdentifier("webview_title", "id", AppMain.getContext().getPackageName());
		TextView title_text = (TextView)findViewById(nTitleRes);
		title_text.setText(title);
		
		final int nWebViewRes = mResources.getIdentifier("webview_main", "id", AppMain.getContext().getPackageName());
		wv = (WebView) findViewById(nWebViewRes);
		wv.setWebViewClient(new SFWebViewClient());
		wv.setWebChromeClient(new WebChromeClient());
		wv.setVerticalScrollbarOverlay(true);
		WebSettings webSet = wv.getSettings();
		// JavaScript is on, and wide viewport with overview mode zooms a page laid out for a wider
		// screen out to fit the view width.
		webSet.setJavaScriptEnabled(true); 
		webSet.setUseWideViewPort(true);
		webSet.setLoadWithOverviewMode(true);
		if(progressDialog == null) {
			final int nLoadingRes = mResources.getIdentifier("progress_loading", "string", AppMain.getContext().getPackageName());
			progressDialog = new ProgressDialog(this);
			progressDialog.setOwnerActivity(this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(nLoadingRes));
		}
		wv.loadUrl(url);

		DebugLog.d("LIFE", "onCreate WebView. Finished.");
	}

	class SFWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
			if(progressDialog == null) {
				Resources mResources = AppMain.getContext().getResources();
				final int nLoadingRes = mResources.getIdentifier("progress_loading", "string", AppMain.getContext().getPackageName());
				progressDialog = new ProgressDialog(WebViewActivity.this);
				progressDialog.setOwnerActivity(WebViewActivity.this);
				progressDialog.setCancelable(false);
				progressDialog.setMessage(getString(nLoadingRes));
			}
			progressDialog.show();
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The default returns false, so links open inside this WebView rather than being
			// handed to another app.
			return super.shouldOverrideUrlLoading(view, url);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			DebugLog.e("LIFE", "errorCode " + errorCode + " description " + description + " url " + failingUrl);
		}
	}
	
	@Override
	protected void onDestroy() {
		DebugLog.d("LIFE", "onDestroy WebView.");
		super.onDestroy();
		// removeAllViews and then destroy free the WebView, and nulling the field drops this
		// activity's reference to it.
		if(wv != null)
		{
			wv.removeAllViews();
			wv.destroy();
			wv = null;
		}
		// A dialog still showing when its activity is destroyed would outlive the activity's
		// window, so it is dismissed first.
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		progressDialog = null;
	}
	
	/**
	 * The single View parameter fits an android:onClick handler in a layout.
	 */
	public void webViewClose(View view) {
        finish();
	}
	
	@Override
	public void onBackPressed() {
		// canGoBack is false on the first page, so back then closes the activity.
		if(wv.canGoBack()) {
			wv.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
