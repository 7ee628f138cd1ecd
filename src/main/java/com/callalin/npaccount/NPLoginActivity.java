package com.callalin.npaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NPPrefCtl;
import kr.co.callalin.npaccount.NPResource;
import kr.co.callalin.npaccount.request.NPRequestType;
import kr.co.callalin.npaccount.resultset.NPResult;

/**
 * The ID-and-password login (login type 1), or with the "recover" extra the recovery of a
 * withdrawing member by its ID and password. Finishes with RESULT_OK once signed in (after the
 * terms on a first login), or RESULT_CANCELED with an "errorCode" extra: the cancel (10006, or
 * 10013 when recovering) or 1301. A wrong ID or password stays here with a message.
 */
public class NPLoginActivity extends Activity {
	private boolean recover;
	private EditText idText;
	private EditText pwText;
	private NPAccount npAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nplogin);
		recover = getIntent().getBooleanExtra("recover", false);
		setTitle(recover ? R.string.nplogin_recover_title : R.string.nplogin_title);
		npAccount = NPAccount.getInstance(this);
		idText = (EditText) findViewById(R.id.nplogin_id);
		pwText = (EditText) findViewById(R.id.nplogin_pw);
		idText.setText(NPPrefCtl.getInstance().getLastNexonComID());
	}

	public void Login(View v) {
		String id = idText.getText().toString().trim();
		String pw = pwText.getText().toString();
		if (id.length() == 0 || pw.length() == 0) {
			Toast.makeText(this, NPResource.NPRES.npres_idpw_error.getText(), Toast.LENGTH_SHORT).show();
			return;
		}
		npAccount.loginWith(this, recover ? NPRequestType.RecoverUser : NPRequestType.LoginNexonCom,
				NPAccount.LOGIN_NEXONCOM, id, pw, listener);
	}

	public void Join(View v) {
		startActivity(new Intent(this, NXJoinWebActivity.class));
	}

	public void Close(View v) {
		finishWith(Activity.RESULT_CANCELED, recover ? NPResult.CODE_RECOVERY_USER_CANCELED : NPResult.CODE_LOGIN_USER_CANCELED);
	}

	@Override
	public void onBackPressed() {
		Close(null);
	}

	private void finishWith(int resultCode, int errorCode) {
		setResult(resultCode, new Intent().putExtra("errorCode", errorCode));
		finish();
	}

	/**
	 * The terms' answer, started by NPAccount on a first login.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		npAccount.onActivityResult(this, requestCode, resultCode, data, listener);
	}

	private final NPAccount.NPListener listener = new NPAccount.NPListener() {
		public void onResult(final NPResult result) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (result.errorCode == 0) {
						NPPrefCtl.getInstance().setLastNexonComID(idText.getText().toString().trim());
						finishWith(Activity.RESULT_OK, 0);
					} else if (result.errorCode == NPResult.CODE_WITHDRAWAL_PROCESSING_BY_THE_USER) {
						finishWith(Activity.RESULT_CANCELED, result.errorCode);
					} else {
						String text = result.errorCode == NPResult.CODE_RECOVERY_USER_WRONG_ID_PW_ERROR
								? NPResource.NPRES.npres_idpw_error.getText() : result.errorText;
						Toast.makeText(NPLoginActivity.this, text, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	};
}
