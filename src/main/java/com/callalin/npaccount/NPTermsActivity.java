/*
 * Lists the terms the server returns, collects the user's agreement to each, and reports the
 * outcome as the activity result. onCreate shows a loading dialog and sends NPGetTermsRequest with
 * the listener from makeGetTermsListener. That listener fills the terms field and inflates one row
 * per term with a toggle image and a view button. Agree sends the list to NPAccount.agree only
 * after every term is marked agreed, finishing with RESULT_OK on success. Closing, disagreeing or
 * a failed term load finish with RESULT_CANCELED.
 */
package com.callalin.npaccount;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.request.NPGetTermsRequest;
import kr.co.callalin.npaccount.resultset.NPGetTermResult;
import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.npaccount.resultset.NPTerm;
import kr.co.callalin.util.NXLog;

public class NPTermsActivity extends Activity {
	private NPAccount npAccount;
	private LinearLayout termsLayout;
	/**
	 * Server's term list, shared by the rows, whose check images flip each term's isAgree, and by
	 * Agree.
	 */
	List<NPTerm> terms;

	private ProgressDialog progressDialog;
	/**
	 * Built in makeGetTermsListener, which must run before the request that takes it is created.
	 */
	private NPAccount.NPListener getTermsListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog is shown before the layout is set, and stays up until the server answers.
		progressDialog = new ProgressDialog(this);
		progressDialog.setOwnerActivity(NPTermsActivity.this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(NPTermsActivity.this.getString(R.string.progress_loading));
		progressDialog.show();
		
		setContentView(R.layout.npterms);

		makeGetTermsListener();

		npAccount = NPAccount.getInstance(this);

		termsLayout = (LinearLayout) findViewById(R.id.npterms_terms);

		// transparent background when opened from the login flow
		String parentClassName = this.getCallingActivity().getClassName();
		if (parentClassName.contains("NPLoginActivity") || parentClassName.contains("NPLoginSelectActivity") || parentClassName.contains("NPTermsActivity")) {
			LinearLayout tempLayout = (LinearLayout) findViewById(R.id.terms_layout);
			tempLayout.setBackgroundColor(Color.TRANSPARENT);
		}

		NPGetTermsRequest getTermsRequest = new NPGetTermsRequest(getTermsListener);
		npAccount.sendRequest(getTermsRequest);

	}

	private void makeGetTermsListener() {
		getTermsListener = new NPAccount.NPListener() {
			public void onResult(final NPResult result) {
				// The listener assumes a term-list result, so the cast comes before the error
				// check.
				NPGetTermResult getTermResult = (NPGetTermResult) result;

				NXLog.debug(getTermResult.toString());

				// Terms that fail to load close the screen as a cancel, showing the result text.
				if (result.errorCode != 0) {
					NPTermsActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(NPTermsActivity.this, result.toString(), Toast.LENGTH_LONG).show();
							Close(null);
						}
					});
					return;
				}

				// Assigned before posting to the UI thread, so the rows and Agree work on the same
				// list.
				terms = getTermResult.result.terms;				
				
				NPTermsActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						LayoutInflater layoutInflater = getLayoutInflater();

						for (NPTerm npTerm : terms) {

							View v = layoutInflater.inflate(R.layout.npterms_item, null, false);
							ImageView checkBox = (ImageView) v.findViewById(R.id.npterms_item_checkbox);
							TextView textView = (TextView) v.findViewById(R.id.npterms_item_title);
							Button showTerm = (Button) v.findViewById(R.id.npterms_item_view);

							textView.setText(npTerm.title);

							// Each row's image and button carry their own NPTerm as tag, so the
							// shared click code finds the right term.
							checkBox.setTag(npTerm);

							// toggles the term's agreement state
							checkBox.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									ImageView tmpCheckBox = (ImageView) v;
									NPTerm npTerm = (NPTerm) tmpCheckBox.getTag();

									// 0 becomes 1 and any other value becomes 0.
									if (npTerm.isAgree == 0) {
										tmpCheckBox.setImageResource(R.drawable.check_t);
										npTerm.isAgree = 1;
									} else {
										tmpCheckBox.setImageResource(R.drawable.check_n);
										npTerm.isAgree = 0;
									}
								}
							});

							showTerm.setTag(npTerm);
							showTerm.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									NPTerm term = (NPTerm) v.getTag();
									Intent intent = new Intent(NPTermsActivity.this,
											NPTermViewActivity.class);
									intent.putExtra("termTitle", term.title);
									intent.putExtra("termContent", term.contents);

									NPTermsActivity.this.startActivity(intent);

								}
							});

							termsLayout.addView(v);
							// Set inside the loop, so an empty term list never shows the box here.
							findViewById(R.id.nplogin_box).setVisibility(View.VISIBLE);
						}
					}
				});

			}
		};
	}

	public void Close(View v) {
		this.setResult(Activity.RESULT_CANCELED);
		finish();
	}

	/**
	 * Same outcome as Close.
	 */
	public void Disagree(View v) {
		this.setResult(Activity.RESULT_CANCELED);
		finish();
	}

	public void Agree(View v) {
		NXLog.debug(terms.toString());
		// A single unchecked term stops the request with a toast; an empty list passes straight
		// through to agree.
		for (NPTerm term : terms) {
			if (term.isAgree != 1) {
				Toast.makeText(this, R.string.need_terms_agree, Toast.LENGTH_LONG)
						.show();
				return;
			}
		}

		// The same loading dialog covers the agree call until it answers.
		progressDialog.show();
		NPAccount.NPListener agreeTermListener = new NPAccount.NPListener() {
			public void onResult(final NPResult result) {
				NPTermsActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						if (result.errorCode == 0) {
							NPTermsActivity.this.setResult(Activity.RESULT_OK);
							finish();
						} else {

							// On failure the screen stays open and the user may tap Agree again.
							Toast.makeText(NPTermsActivity.this, result.toString(), Toast.LENGTH_LONG).show();
						}
					}
				});

			}
		};

		npAccount.agree(this, terms, agreeTermListener);
	}
}
