/*
 * A screen for one term, filled once in onCreate from two string extras of its starting intent;
 * nothing else changes it afterwards.
 */
package com.callalin.npaccount;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shows one term: the "termTitle" and "termContent" extras.
 */
public class NPTermViewActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.npterm_view);
		((TextView) findViewById(R.id.npterm_view_title)).setText(getIntent().getStringExtra("termTitle"));
		((TextView) findViewById(R.id.npterm_view_content)).setText(getIntent().getStringExtra("termContent"));
	}

	/**
	 * Called by a view; it sets no result, so the starter always gets RESULT_CANCELED with no
	 * data.
	 */
	public void Close(View v) {
		finish();
	}
}
