package com.callalin.npaccount;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NPPrefCtl;
import kr.co.callalin.npaccount.resultset.NPBanner;

/**
 * Banners ("banners" extra, JSON), one at a time: the banner's page or image in a WebView, where
 * following its link is the click (reported with this screen and the banner's landing info; the
 * screen stays until closed). "Not today" keeps the banner off until tomorrow (NPPrefCtl's banner
 * date) and then goes on as Close does: to the next banner or, after the last, the dismissal. An
 * ending banner ("ending" extra) also offers Exit. NPAccount sets listener before starting it.
 */
public class NPBannerActivity extends Activity {
	public static NPAccount.NPBannerListener listener;

	private NPAccount.NPBannerListener bannerListener;
	private NPBanner[] banners;
	private int index;
	private WebView wv;

	/** The banner dates' form, yyyyMMdd. */
	public static String today() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.npbanner);
		bannerListener = listener;
		banners = new Gson().fromJson(getIntent().getStringExtra("banners"), NPBanner[].class);
		findViewById(R.id.npbanner_exit).setVisibility(getIntent().getBooleanExtra("ending", false) ? View.VISIBLE : View.GONE);
		wv = (WebView) findViewById(R.id.npbanner_webview);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				bannerListener.onBannerClick(NPBannerActivity.this, banners[index].landingInfo);
				return true;
			}
		});
		wv.loadUrl(banners[index].url);
	}

	public void NotToday(View v) {
		NPPrefCtl.getInstance().setNotShowDateForBanner(banners[index].serial, today());
		Close(v);
	}

	public void Close(View v) {
		if (++index < banners.length) {
			wv.loadUrl(banners[index].url);
		} else {
			finish();
			bannerListener.onDismissBanner();
		}
	}

	public void Exit(View v) {
		((NPAccount.NPEndingBannerListener) bannerListener).onExit(this);
	}

	@Override
	public void onBackPressed() {
		Close(null);
	}
}
