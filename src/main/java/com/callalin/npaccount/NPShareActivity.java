/*
 * Share picker that forwards a subject, text and "url" taken from its launching intent to one
 * chosen app and reports which one as the "shareAppNo" result. The app buttons route through
 * share. It sends a text ACTION_SEND to that package or hands Facebook to the NPFacebook helper,
 * and opens the store page when the package cannot take the intent. SMS and Email build their own
 * SENDTO intents. The NPFacebook helper is created in onCreate and receives this activity's
 * resume, pause, destroy, saved-state and activity-result calls.
 */
package com.callalin.npaccount;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import kr.co.callalin.npaccount.sns.NPFacebook;
import kr.co.callalin.util.NXUtil;

public class NPShareActivity extends Activity {

	/**
	 * Created in onCreate; every lifecycle method below uses it.
	 */
	private NPFacebook fbshare;
	/**
	 * Bundle from onCreate, kept for fbshare.share; it is null on a first launch.
	 */
	private Bundle instanceState;
	/**
	 * Codes returned to the caller in the "shareAppNo" extra.
	 */
	public static final int SHARE_BAND = 0;
	public static final int SHARE_LINE = 1;
	public static final int SHARE_TWITTER = 2;
	public static final int SHARE_FACEBOOK = 3;
	public static final int SHARE_KAKAOSTORY = 4;
	public static final int SHARE_KAKAOTALK = 5;
	public static final int SHARE_SMS = 6;
	public static final int SHARE_EMAIL = 7;
	
	/**
	 * Keys that share maps to SHARE_SMS and SHARE_EMAIL; the SMS and Email buttons report those
	 * codes directly.
	 */
	public static final String SMS = "sms";
	public static final String EMAIL = "email";
	
	public static final String COM_FACEBOOK_KATANA = "com.facebook.katana";
	public static final String COM_TWITTER_ANDROID = "com.twitter.android";
	public static final String JP_NAVER_LINE_ANDROID = "jp.naver.line.android";
	public static final String COM_NHN_ANDROID_BAND = "com.nhn.android.band";
	public static final String COM_KAKAO_TALK = "com.kakao.talk";
	public static final String COM_KAKAO_STORY = "com.kakao.story";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.npshare);
		instanceState = savedInstanceState;
		
		fbshare = new NPFacebook();
		fbshare.createUiHelper(this, savedInstanceState);
	}

	protected void onResume()
	{
		super.onResume();
		// The helper receives 0, 1 and 2 on resume, pause and destroy respectively.
		fbshare.shareClose(0);
	}
	
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		fbshare.shareSaveInstanceState(outState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		fbshare.shareClose(1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		fbshare.shareClose(2);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		fbshare.shareResult(requestCode, resultCode, data);
	}
	
	public void Close(View v)
	{
		finish();
	}
	
	public void share(String packageName)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is "[subject]\ntext\nurl"; subject "News", text "Hi" and url "u" give
        // "[News]\nHi\nu". A missing extra appears as the word "null".
        intent.putExtra(Intent.EXTRA_TEXT, "[" + getIntent().getStringExtra(Intent.EXTRA_SUBJECT) + "]\n" + getIntent().getStringExtra(Intent.EXTRA_TEXT) + "\n" + getIntent().getStringExtra("url"));
        intent.setPackage(packageName);
		
	    // The check uses the package-targeted intent, so Facebook counts as present only when its
	    // package can receive a text share.
	    if(NXUtil.isIntentAvailable(NPShareActivity.this, intent)) {
	    	
	    	if(packageName.equals(NPShareActivity.COM_FACEBOOK_KATANA))
	    	{
	    		// Facebook gets subject, text and url separately through the helper instead of the
	    		// plain-text intent.
	    		fbshare.share(this, instanceState, getIntent().getStringExtra(Intent.EXTRA_SUBJECT), getIntent().getStringExtra(Intent.EXTRA_TEXT), getIntent().getStringExtra("url"));
	    		
	    	}
	    	else
	    	{
	    		startActivity(intent);
	    	}
    	}else {	    
    	    // target app not installed: open its store page
    	    Intent installIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    	    installIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	    startActivity(installIntent);
    	}
	    
	    // The result is RESULT_OK with a code even when only the store page was opened; packages
	    // not listed below report SHARE_BAND.
	    Intent retIntent = new Intent();
	    int shareAppNo = SHARE_BAND;
	    if(packageName.equals(COM_FACEBOOK_KATANA))
	    {
	    	shareAppNo = SHARE_FACEBOOK;
	    }
	    else if(packageName.equals(COM_KAKAO_STORY))
	    {
	    	shareAppNo = SHARE_KAKAOSTORY;
	    }
	    else if(packageName.equals(COM_KAKAO_TALK))
	    {
	    	shareAppNo = SHARE_KAKAOTALK;
	    }
	    else if(packageName.equals(COM_NHN_ANDROID_BAND))
	    {
	    	shareAppNo = SHARE_BAND;
	    }
	    else if(packageName.equals(COM_TWITTER_ANDROID))
	    {
	    	shareAppNo = SHARE_TWITTER;
	    }
	    else if(packageName.equals(JP_NAVER_LINE_ANDROID))
	    {
	    	shareAppNo = SHARE_LINE;
	    }
	    else if(packageName.equals(SMS))
	    {
	    	shareAppNo = SHARE_SMS;
	    }
	    else if(packageName.equals(EMAIL))
	    {
	    	shareAppNo = SHARE_EMAIL;
	    }
	    
	    retIntent.putExtra("shareAppNo", shareAppNo);
	    this.setResult(Activity.RESULT_OK, retIntent);
	    this.finish();
	}
	
	public void Kakao(View v)
	{
		share(NPShareActivity.COM_KAKAO_TALK);
	}
	
	public void KakaoStory(View v)
	{
		share(NPShareActivity.COM_KAKAO_STORY);
	}
	
	public void FB(View v)
	{
		share(NPShareActivity.COM_FACEBOOK_KATANA);
	}
	
	public void Twitter(View v)
	{
		share(NPShareActivity.COM_TWITTER_ANDROID);
	}
	
	public void Line(View v)
	{
		share(NPShareActivity.JP_NAVER_LINE_ANDROID);
	}
	
	public void Band(View v)
	{
		share(NPShareActivity.COM_NHN_ANDROID_BAND);
	}
	
	public void SMS(View v)
	{
		// An "smsto:" SENDTO with no number opens a messaging app without a recipient; the same
		// combined text goes in "sms_body".
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", "[" + getIntent().getStringExtra(Intent.EXTRA_SUBJECT) + "]\n" + getIntent().getStringExtra(Intent.EXTRA_TEXT) + "\n" + getIntent().getStringExtra("url"));
        
        // With no messaging app (a tablet, say) nothing is shared: the picker closes cancelled.
        if(!NXUtil.isIntentAvailable(NPShareActivity.this, intent)) {
        	finish();
        	return;
        }
        startActivity(intent);
        
        Intent retIntent = new Intent();
        retIntent.putExtra("shareAppNo", SHARE_SMS);
	    // SMS is reported once the messaging app has been launched, not once a message is sent.
	    this.setResult(Activity.RESULT_OK, retIntent);
	    this.finish();
        
	}
	
	public void Email(View v)
	{
		// Email carries the combined text in EXTRA_TEXT of a "mailto:" SENDTO intent with no
		// recipient or subject.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));

        intent.putExtra(Intent.EXTRA_TEXT, "[" + getIntent().getStringExtra(Intent.EXTRA_SUBJECT) + "]\n" + getIntent().getStringExtra(Intent.EXTRA_TEXT) + "\n" + getIntent().getStringExtra("url"));
        
        // With no mail app nothing is shared: the picker closes cancelled.
        if(!NXUtil.isIntentAvailable(NPShareActivity.this, intent)) {
        	finish();
        	return;
        }
        startActivity(intent);
        
        Intent retIntent = new Intent();
        retIntent.putExtra("shareAppNo", SHARE_EMAIL);
	    // As with SMS, success means the mail app was launched.
	    this.setResult(Activity.RESULT_OK, retIntent);
	    this.finish();
	}
}
