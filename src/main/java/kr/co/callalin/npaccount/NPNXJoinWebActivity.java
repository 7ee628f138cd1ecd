package kr.co.callalin.npaccount;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callalin.npaccount.R;

/**
 * The account server's join page, where an ID and password (login type 1) is made; the EMAIL,
 * NICKNAME and BIRTHDAY extras (from a Google+ profile) fill in its form. Back walks the page
 * history first.
 */
public class NPNXJoinWebActivity extends Activity {
	public static final String EMAIL = "email";
	public static final String NICKNAME = "nickname";
	public static final String BIRTHDAY = "birthday";

	private WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.npjoin);
		wv = (WebView) findViewById(R.id.npjoin_webview);
		wv.setWebViewClient(new WebViewClient());
		String url = NPAccount.server + "/join?";
		for (String key : new String[] { EMAIL, NICKNAME, BIRTHDAY }) {
			String value = getIntent().getStringExtra(key);
			if (value != null)
				url += key + "=" + Uri.encode(value) + "&";
		}
		wv.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		if (wv.canGoBack())
			wv.goBack();
		else
			super.onBackPressed();
	}
}
