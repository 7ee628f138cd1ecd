/*
 * Stand-in for the Naver login SDK's ui.OAuthLoginActivity (declared in the app's manifest, as the
 * SDK asks): the login screen OAuthLogin.startOauthLoginActivity opens, titled with the app's
 * client name. With no Naver account on the device the login fails at once (access_denied);
 * otherwise it asks the account chooser for one: RESULT_OK signs in the chosen account (the
 * first when the result names none), anything else is the user's cancel (user_cancel).
 */
package com.nhn.android.naverlogin.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.data.OAuthErrorCode;

public class OAuthLoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("clientName"));
		if (savedInstanceState != null) {
			return;
		}
		if (AccountManager.get(this).getAccountsByType(OAuthLogin.ACCOUNT_TYPE).length == 0) {
			OAuthLogin.getInstance().finishLogin(this, null, OAuthErrorCode.ACCESS_DENIED);
			finish();
		} else {
			startActivityForResult(AccountManager.newChooseAccountIntent(null, null,
					new String[] { OAuthLogin.ACCOUNT_TYPE }, null, null, null, null), 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Account chosen = null;
		String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
		for (Account account : AccountManager.get(this).getAccountsByType(OAuthLogin.ACCOUNT_TYPE)) {
			if (chosen == null && (name == null || name.equals(account.name))) {
				chosen = account;
			}
		}
		if (resultCode != RESULT_OK) {
			OAuthLogin.getInstance().finishLogin(this, null, OAuthErrorCode.USER_CANCEL);
		} else {
			OAuthLogin.getInstance().finishLogin(this, chosen, chosen == null ? OAuthErrorCode.ACCESS_DENIED : OAuthErrorCode.NONE);
		}
		finish();
	}
}
