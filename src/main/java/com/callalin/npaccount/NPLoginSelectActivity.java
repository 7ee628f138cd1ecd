/*
 * Offers a choice of login methods and reports the outcome to its caller as the activity result.
 * onCreate hides the buttons the launching intent did not enable. Each login button shows a
 * loading dialog and hands npListener to NPAccount.login, while the site login opens
 * NPLoginActivity for a result. Results coming back through onActivityResult are forwarded to
 * NPAccount, whose callback finishes with RESULT_OK on error code 0. A withdrawal code from either
 * path finishes with RESULT_CANCELED plus an "errorCode" extra, and the overridden finish waits
 * for a showing dialog to be dismissed before closing.
 */
package com.callalin.npaccount;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.util.NXLog;

public class NPLoginSelectActivity extends Activity {
	public ProgressDialog progressDialog;
	public LinearLayout nploginBox;
	public NPAccount npAccount;
	/**
	 * Request code handed to the Play Services error dialog; its result returns through
	 * onActivityResult like any other result.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nplogin_select);
		// checkLayout must run after setContentView, since it looks up the buttons in the inflated
		// layout.
		checkLayout();
		nploginBox = (LinearLayout) findViewById(R.id.nplogin_box);
		npAccount = NPAccount.getInstance(this);
		checkProgressDialog();
	}

	protected void onPause()
	{
		super.onPause();
		// The login box is hidden while paused and shown again in onResume.
		nploginBox.setVisibility(View.INVISIBLE);
	}
	
	protected void onResume()
	{
		super.onResume();
		nploginBox.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onBackPressed() {
		// Back acts like the close button, so the caller receives RESULT_CANCELED.
		Close(nploginBox);
	}
	
	/**
	 * Each call replaces progressDialog with a new non-cancelable loading dialog, so every login
	 * attempt starts with a fresh one that is not yet shown; clearing FLAG_DIM_BEHIND leaves the
	 * screen behind it undimmed.
	 */
	private void checkProgressDialog()
	{
		progressDialog = null;
		if(progressDialog == null)
		{
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.progress_loading));
			progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}
	

	
	/**
	 * Each of the four flags defaults to false, so a button stays visible only when its extra is
	 * present and true; with no intent every button is left as laid out.
	 */
	private void checkLayout()
	{
		Intent args = getIntent();
		if(args != null)
		{
			if( args.getBooleanExtra("useNexonCom", false) == false)
			{
				findViewById(R.id.nplogin_nxcom_btn).setVisibility(View.GONE);
			}	
			if( args.getBooleanExtra("useFacebook", false) == false)
			{
				findViewById(R.id.nplogin_fb_btn).setVisibility(View.GONE);
			}
			if( args.getBooleanExtra("useGPlus", false) == false)
			{
				findViewById(R.id.nplogin_gplus_btn).setVisibility(View.GONE);
			}
			if( args.getBooleanExtra("useGuest", false) == false)
			{
				findViewById(R.id.nplogin_guest_btn).setVisibility(View.GONE);
			}
		}
	}
	
	public void Close(View v)
	{
		this.setResult(RESULT_CANCELED);
		finish();
	}
	
	public void finish()
	{
		// With a dialog on screen, closing is deferred to its dismiss listener; progressDialog is
		// then cleared so a later finish call takes the direct path.
		if(progressDialog != null && progressDialog.isShowing())
		{
			// finish only once the dialog is gone
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				public void onDismiss(DialogInterface dialog) {
					// Calls Activity.finish directly, bypassing this override.
					NPLoginSelectActivity.super.finish();
				}
			});
			try
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			catch(IllegalArgumentException iae)
			{
				// If dismiss throws, the error is only logged.
				NXLog.error("Dialog Error : " + iae.getMessage());
			}
		}
		else
		{
			super.finish();
		}
	}
	
	public void FBLogin(View v)
	{
		// A fresh dialog is shown before the request so the user cannot act while NPAccount works;
		// the result arrives in npListener.
		checkProgressDialog();
		progressDialog.show();
		npAccount.login(this, NPAccount.LOGIN_FACEBOOK, npListener);
	}

	public void GuestLogin(View v)
	{
		checkProgressDialog();
		progressDialog.show();
		npAccount.login(this, NPAccount.LOGIN_GUEST, npListener);
	}
	
	public void GPlusLogin(View v)
	{
		// Google+ login first checks Play Services and shows no loading dialog of its own. A
		// recoverable error shows the platform's resolution dialog, while an unsupported device
		// only logs, so the button appears to do nothing.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	    if ( resultCode != ConnectionResult.SUCCESS ) 
	    {
	        if(GooglePlayServicesUtil.isUserRecoverableError(resultCode))
	        {
	            GooglePlayServicesUtil.getErrorDialog(resultCode,this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
	        } 
	        else
	        {
	            Log.i("GooglePlusLogin", "This device is not supported.");
	        }
	    }
	    else
	    {
	    	npAccount.login(this, NPAccount.LOGIN_GPLUS, npListener);
	    }
	}
	
	public void ShowNXComLogin(View v)
	{
		Intent intent = new Intent(this, NPLoginActivity.class);		
		// The result comes back to onActivityResult under REQ_LOGIN.
		startActivityForResult(intent, NPAccount.REQ_LOGIN);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled sub-activity removes any loading dialog before NPAccount sees the result.
		if(resultCode == Activity.RESULT_CANCELED)
		{
			if(progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
		}
		
		// Every result, whatever its request code, is passed to NPAccount, which reports through
		// the listener below.
		npAccount = NPAccount.getInstance(this);
		npAccount.onActivityResult(this, requestCode, resultCode, data, new NPAccount.NPListener() {		
			public void onResult(NPResult result) {
				if(progressDialog != null && progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
				// Error codes other than 0 and the withdrawal code only dismiss the dialog and
				// leave this screen open.
				if(result.errorCode == 0)
				{
					NPLoginSelectActivity.this.setResult(Activity.RESULT_OK);
					NPLoginSelectActivity.this.finish();
				}else if(result.errorCode == NPResult.CODE_WITHDRAWAL_PROCESSING_BY_THE_USER){
					Intent intent = new Intent();
					intent.putExtra("errorCode", result.errorCode);
					NPLoginSelectActivity.this.setResult(Activity.RESULT_CANCELED, intent);
					NPLoginSelectActivity.this.finish();
				}
			}
		});	
	}

	/**
	 * Callback for the login calls; it switches to the UI thread before touching the dialog or
	 * showing a toast. Error code 0 takes neither branch, so on success this listener neither
	 * closes the screen nor dismisses the dialog.
	 */
	private NPAccount.NPListener npListener = new NPAccount.NPListener() {
		public void onResult(final NPResult result) {
			 
			NPLoginSelectActivity.this.runOnUiThread(new Runnable() {	
				public void run() {
					if(result.errorCode == NPResult.CODE_WITHDRAWAL_PROCESSING_BY_THE_USER)
					{
						if(progressDialog != null && progressDialog.isShowing())
						{
							try
							{
								progressDialog.dismiss();
								progressDialog = null;
							}
							catch(IllegalArgumentException iae)
							{
								NXLog.error("Dialog Error : " + iae.getMessage());
							}
						}
						Intent intent = new Intent();
						intent.putExtra("errorCode", result.errorCode);
						NPLoginSelectActivity.this.setResult(Activity.RESULT_CANCELED, intent);
						NPLoginSelectActivity.this.finish();						
					}					
					else if(result.errorCode != 0){
						if(progressDialog != null && progressDialog.isShowing())
						{
							try
							{
							progressDialog.dismiss();
							progressDialog = null;
							}
							catch(IllegalArgumentException iae)
							{
								NXLog.error("Dialog Error : " + iae.getMessage());
							}
						}
						// Any other failure shows the server's error text and keeps the screen
						// open for another try.
						Toast.makeText(getApplicationContext(), result.errorText, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}		
	};
}
