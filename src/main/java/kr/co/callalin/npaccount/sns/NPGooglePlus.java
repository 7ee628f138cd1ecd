/*
 * Connects a Google Play services client for Google+ and, once connected, does one of five jobs
 * chosen by connectionType: NP login, user info, friends list, join-screen signup, or account
 * revoke. The entries store their arguments in shared fields before calling connect, and the
 * connection callbacks read those fields back. For login, user info and friends, onConnected
 * fetches an OAuth token on a new thread and passes it to NPAccount requests. Either their results
 * or a failure result reach the listener. A failed connection may open the Play services
 * resolution screen, and onActivityResult must then be called to reconnect.
 */
package kr.co.callalin.npaccount.sns;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NPNXJoinWebActivity;
import kr.co.callalin.npaccount.NPPrefCtl;
import kr.co.callalin.npaccount.NPResource;
import kr.co.callalin.npaccount.request.NPGetFriendsRequest;
import kr.co.callalin.npaccount.request.NPGetUserInfoRequest;
import kr.co.callalin.npaccount.request.NPLoginRequest;
import kr.co.callalin.npaccount.request.NPRequestType;
import kr.co.callalin.npaccount.resultset.NPGetFriendsResult;
import kr.co.callalin.npaccount.resultset.NPLoginResult;
import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.npaccount.resultset.NPUserInfo;
import kr.co.callalin.npaccount.resultset.NPUserInfoResult;
import kr.co.callalin.util.NXLog;

/**
 * Singleton that drives Google+ sign-in for the account listener. Each public entry rebuilds the
 * client and sets connectionType, and onConnected, onConnectionFailed and onConnectionSuspended
 * branch on it. A later call replaces both fields and disconnects the earlier client.
 */
public class NPGooglePlus 
implements GoogleApiClient.ConnectionCallbacks, 
		   GoogleApiClient.OnConnectionFailedListener{
    /**
     * Log tag for the token errors in onConnected.
     */
    private static final String TAG = "NPGCM";
    
    /**
     * Request code given to startResolutionForResult; onActivityResult reconnects without checking
     * it.
     */
    private static final int RC_SIGN_IN = 9000;
    
    /**
     * Values of connectionType; each picks one branch in onConnected, onConnectionFailed and
     * onConnectionSuspended. TYPE_FOR_LOGOUT has no branch in the failure or suspend handlers, so
     * a failed logout connection does nothing.
     */
    private static final int TYPE_FOR_LOGIN = 0 ;
    private static final int TYPE_FOR_GETUSERINFO = 1;
    private static final int TYPE_FOR_GETFRIENDS = 2;
    private static final int TYPE_FOR_NXSIGNUP = 3;
    private static final int TYPE_FOR_LOGOUT = 4;
    
	/**
	 * Null until the first entry call, and set to null again when a revoke result arrives.
	 */
	private GoogleApiClient mGoogleApiClient;
	
	/**
	 * Set only by getFriends and read when the friends request is built.
	 */
	public String friendFilterType;
	
	/**
	 * Set by every entry except a logout on a connected client; a later call overwrites it, even
	 * if the earlier connection's callbacks have not run yet.
	 */
	private int connectionType;
	
	/**
	 * True after a resolution screen is started, or after a user-info or friends failure was
	 * reported; while true, the next connection failure only clears it. Example: the user cancels
	 * the resolution, RESULT_CANCELED leaves it true, onActivityResult reconnects, and the
	 * repeated failure clears it with nothing more shown.
	 */
	private boolean mIntentInProgress;
	
	/**
	 * Holds the Google+ id and token; set by login, getUserInfo and getFriends, the only types
	 * whose onConnected branch reads it.
	 */
	private NPPrefCtl prefCtl;
	
	/**
	 * Not set by loginForNXSignup or logout, so it keeps the listener of the last request entry.
	 */
	public NPAccount.NPListener npListener;
	
	private static NPGooglePlus instance;
	
	private Activity activity;
	
    /**
     * Disconnects and replaces any existing client. Also keeps the activity used later for the
     * token call, error dialogs and the join screen.
     */
    private void createGoogleApiClient(Activity actv){
    	// The old client reports to this same object, so it is disconnected before being dropped.
    	if(mGoogleApiClient != null)
    		mGoogleApiClient.disconnect();
    	mGoogleApiClient = null;
    	activity = actv;
    	
    	 // The client reports both success and failure to this instance, which is why the per-call
    	 // state lives in fields.
    	 mGoogleApiClient = new GoogleApiClient.Builder(actv)
         .addApi(Plus.API, null)
         .addScope(Plus.SCOPE_PLUS_LOGIN)
         .addConnectionCallbacks(this)
         .addOnConnectionFailedListener(this)
         .build();
	}
	
	private NPGooglePlus(){};
	
	/**
	 * Double-checked creation: the lock is taken only while instance is still null.
	 */
	public static NPGooglePlus getInstance(){
		if( instance == null ){
			synchronized (NPGooglePlus.class) {
				if( instance == null ){
					instance = new NPGooglePlus();
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * Fields are set before connect so the callbacks see this request's type, listener and
	 * preferences.
	 */
	public void login(Activity actv, NPPrefCtl pref, NPAccount.NPListener listener){
		createGoogleApiClient(actv);
		npListener = listener;
		prefCtl = pref;
		connectionType = TYPE_FOR_LOGIN;
		
        mGoogleApiClient.connect();
	}
	
	public void getUserInfo(Activity actv, NPPrefCtl pref, NPAccount.NPListener listener){
		createGoogleApiClient(actv);
		npListener = listener;
		prefCtl = pref;
		connectionType = TYPE_FOR_GETUSERINFO;
		mGoogleApiClient.connect();
	}
	
	/**
	 * filterType is kept in friendFilterType and passed unchanged to NPGetFriendsRequest.
	 */
	public void getFriends(Activity actv, String filterType, NPPrefCtl pref, NPAccount.NPListener listener){
		createGoogleApiClient(actv);
		npListener = listener;
		prefCtl = pref;
		friendFilterType = filterType;
		connectionType = TYPE_FOR_GETFRIENDS;
		mGoogleApiClient.connect();
	}
	
	/**
	 * Keeps npListener and prefCtl from earlier calls; the signup branch of onConnected uses
	 * neither.
	 */
	public void loginForNXSignup(Activity actv){
		createGoogleApiClient(actv);
        connectionType = TYPE_FOR_NXSIGNUP;
        mGoogleApiClient.connect();
	}
	
	/**
	 * With no connected client, it connects first and onConnected does the revoke. Otherwise it
	 * revokes on the current client. The field is cleared only when the revoke result arrives.
	 */
	public void logout(Activity actv){
		// A client that exists but is still connecting is replaced, and the revoke waits for the
		// new connection.
		if(mGoogleApiClient == null || !mGoogleApiClient.isConnected()){
	        createGoogleApiClient(actv);
	        connectionType = TYPE_FOR_LOGOUT;
	        mGoogleApiClient.connect();
		} else {
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
        	Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient)
            .setResultCallback(new ResultCallback<Status>() {
                public void onResult(Status status) {
                	mGoogleApiClient = null;
                }
            });
		}
	}
	
	/**
	 * Only RESULT_OK clears mIntentInProgress; any other code leaves it set, so the reconnect
	 * below gets one failure callback that just clears it.
	 */
	public void onActivityResult(Activity actv, int requestCode, int responseCode, Intent intent){
		if (responseCode == Activity.RESULT_OK) {
			mIntentInProgress = false;
        }
		// An active or starting connection is not restarted.
		if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
	}

	@Override
	public void onConnected(Bundle arg0) {
		// Read once, before any branch; me may be null, and the branches below deal with that
		// case.
		final String accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
		final Person me = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
		
		Log.e("AccountName", accountName+"");
		Log.e("me", me+"");
        
        if(connectionType == TYPE_FOR_NXSIGNUP){
        	String nickname = null;
        	String birthday = null;
			
			if(me != null){
				nickname = me.getDisplayName();
				birthday = me.getBirthday();
			}
			
			Log.d("PLUSInfo", nickname+" "+birthday+" "+accountName);
			
			// The profile is already in locals, so access is revoked at once and the field is
			// cleared when the result arrives; the join screen starts without waiting for it.
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
        	Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient)
            .setResultCallback(new ResultCallback<Status>() {
                public void onResult(Status status) {
                	mGoogleApiClient = null;
                }
            });
			// The join screen needs a nickname and an email; birthday may still be null.
			if(nickname != null && accountName != null){
				
				Class clazz = null;
				try{
					// The class is resolved by name at run time; if that fails, the trace is
					// printed and clazz stays null.
					clazz = Class.forName("com.callalin.npaccount.NXJoinWebActivity");
				}catch (ClassNotFoundException e){
					e.printStackTrace();
				}
				
				Intent intent = new Intent(activity, clazz);
				intent.putExtra(NPNXJoinWebActivity.EMAIL, accountName);
				intent.putExtra(NPNXJoinWebActivity.NICKNAME, nickname);
				intent.putExtra(NPNXJoinWebActivity.BIRTHDAY, birthday);
				activity.startActivity(intent);
			} else {
				Toast.makeText(activity, "G+ 정보를 읽어오는데 실패하였습니다.", Toast.LENGTH_SHORT).show();
			}
        } else if(connectionType == TYPE_FOR_LOGOUT){
        	// Reached when logout found no connected client and connected first.
        	Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
        	Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient)
            .setResultCallback(new ResultCallback<Status>() {
                public void onResult(Status status) {
                	mGoogleApiClient = null;
                }
            });
        } else {
        	// The token thread and the request callbacks answer the request this connection was
        	// made for, even when another one starts meanwhile.
        	final int connectionType = this.connectionType;
        	final NPAccount.NPListener npListener = this.npListener;
        	final String friendFilterType = this.friendFilterType;
        	// The id is stored before the token thread starts, so the requests below read it from
        	// prefCtl.
        	if(me != null)
        		prefCtl.setGPlusID(me.getId());
        	
        	// GoogleAuthUtil.getToken blocks on the network and may not run on the main thread.
        	// The listener calls for token failures below also run on this thread.
        	Thread getTokenThread = new Thread( new Runnable() {
            	
            	@Override
    			public void run() {
                	String token = null;
                	Throwable loginThrowable = null;
                	try {
                       // Without a profile there is no Google+ id: reported as a failed token.
                       if(me == null)
                           throw new GoogleAuthException("no Google+ profile");
                       // Asks for the same plus.login scope the client was built with.
                       token = GoogleAuthUtil.getToken(NPGooglePlus.this.activity, accountName, "oauth2:https://www.googleapis.com/auth/plus.login");
                       // Stored only on success; on failure the earlier token stays in prefCtl
                       // until removeAll below.
                       prefCtl.setGPlusToken(token);
                    } catch (GooglePlayServicesAvailabilityException playEx) {
                    	// Caught before GoogleAuthException because it is a subclass, as Java
                    	// requires; each catch keeps the throwable for the failure text.
                    	loginThrowable = playEx;
                       Log.e(TAG, "Unrecoverable authentication exception: " + playEx.getMessage(), playEx);
                    } catch (GoogleAuthException authEx) {
                       Log.e(TAG, "Unrecoverable authentication exception: " + authEx.getMessage(), authEx);
                       loginThrowable = authEx;
                    } catch (IOException ioEx) {
                       Log.i(TAG, "transient error encountered: " + ioEx.getMessage());
                       loginThrowable = ioEx;
                    }
                	
                	NXLog.debug("GPLUS ID"+prefCtl.getGPlusID()+ " GPLUS TOKEN " + (token != null ? "received" : "null"));

                	// connectionType is the one this connection was made for, whatever request
                	// started in the meantime.
                	if(connectionType == TYPE_FOR_LOGIN){
                		NXLog.debug("GooglePLus Login");
	                	// On failure all stored preferences are removed, and the listener gets
	                	// CODE_GPLUSLOGIN_FAIL tagged LoginWithGPlus.
	                	if(token == null){
	                		prefCtl.removeAll();
		        			if(npListener != null){
		        				NPLoginResult res = ( new NPLoginResult(NPResult.CODE_GPLUSLOGIN_FAIL, NPResource.NPRES.npres_loginfailed.getText(), "get gplus token failed " + loginThrowable.getMessage()) );
		        				res.requestTag = NPRequestType.LoginWithGPlus.getCode();
		        				npListener.onResult(res);
		        			}
	                	}else{
		        			// Sends the stored id and the new token with LOGIN_GPLUS; NPAccount's
		        			// request reports to npListener.
		        			NPLoginRequest req = new NPLoginRequest(NPRequestType.LoginWithGPlus, npListener);
		        			req.set(prefCtl.getGPlusID(), token, NPAccount.LOGIN_GPLUS);
		        			NPAccount.getInstance().sendRequest(req);
	                	}
                	}else if(connectionType == TYPE_FOR_GETUSERINFO){
                		NXLog.debug("GooglePlus GetUserInfo");
	                	if(token == null){
	                		prefCtl.removeAll();
		        			if(npListener != null){
		        				NPUserInfoResult res = ( new NPUserInfoResult(NPResult.CODE_GPLUSLOGIN_FAIL, NPResource.NPRES.npres_loginfailed.getText(), "get gplus token failed " + loginThrowable.getMessage()) );
		        				res.requestTag = NPRequestType.GetUserInfo.getCode();
		        				npListener.onResult(res);
		        			}
	                	}else{
	                		NPGetUserInfoRequest req = new NPGetUserInfoRequest(new NPAccount.NPListener() {
								@Override
								public void onResult(NPResult result) {
									Log.i("Test",result+"");
									
									// Only a result with errorCode 0 is filled in, with a new
									// NPUserInfo assigned over the one in the server result.
									if(result.errorCode == 0){
										((NPUserInfoResult)result).result.npsnUserInfo = new NPUserInfo();

										NPUserInfo info = ((NPUserInfoResult)result).result.npsnUserInfo;
										// The profile read on connect: the client may be replaced by now.
										info.memType = prefCtl.getLoginType();
										// me is not null here: a null profile throws before
										// getToken, so token stays null and the failure branch
										// runs instead.
										info.subID = me.getId();
										info.name = me.getDisplayName();
										// pictureUrl is null when the profile has no image.
										info.pictureUrl = me.hasImage() ? me.getImage().getUrl() : null;
										info.npsn = prefCtl.getNPSN();
									}
									
									if(npListener != null)
										npListener.onResult(result);
								}
							});
	                		NPAccount.getInstance().sendRequest(req);
	                	}
                	} else if(connectionType == TYPE_FOR_GETFRIENDS){
                		NXLog.debug("GooglePlus GetFriends");
	                	if(token == null){
	                		prefCtl.removeAll();
		        			if(npListener != null){
		        				NPGetFriendsResult res = ( new NPGetFriendsResult(NPResult.CODE_GPLUSLOGIN_FAIL, NPResource.NPRES.npres_loginfailed.getText(), "get gplus token failed " + loginThrowable.getMessage()) );
		        				res.requestTag = NPRequestType.GetFriends.getCode();
		        				npListener.onResult(res);
		        			}
	                	}else{
	                		NPGetFriendsRequest req = new NPGetFriendsRequest(new NPAccount.NPListener() {
								@Override
								public void onResult(NPResult result) {
									// On code 31202 the Google+ access is revoked through logout
									// and preferences are cleared; the result goes to the listener
									// either way.
									if( result.errorCode == 31202 ){
										NPGooglePlus.this.logout(activity);
										prefCtl.removeAll();
									}
									
 									if(npListener != null)
										npListener.onResult(result);
								}
							});
	                		// Uses the token just saved in prefCtl, sent as a Bearer value, with
	                		// the login type and the caller's filter.
	                		req.set("Bearer "+prefCtl.getGPlusToken(), prefCtl.getGPlusID(), prefCtl.getLoginType(), friendFilterType);
	                		NPAccount.getInstance().sendRequest(req);
	                	}
                	}
                }
            });
        	getTokenThread.start();
        }
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		NXLog.debug("connection failed");
		// Login and signup try to resolve the failure on screen; the outcome comes back through
		// onActivityResult.
		if(connectionType == TYPE_FOR_LOGIN|| connectionType == TYPE_FOR_NXSIGNUP){
			if (mIntentInProgress) {
				mIntentInProgress = false;
	        } else if (result.hasResolution()) {
	            try {
	            	mIntentInProgress = true;
	                result.startResolutionForResult(activity, RC_SIGN_IN);
	            } catch (IntentSender.SendIntentException e) {
	                mIntentInProgress = false;
	                // If the resolution intent cannot be sent, the flag is cleared and a plain
	                // reconnect is tried.
	                mGoogleApiClient.connect();
	            }
	        } else {
	        	int errorCode = result.getErrorCode();
	        	// With no resolution, Play services shows its error dialog on the stored activity,
	        	// with request code 0.
	        	Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, activity, 0);
	        	dialog.show();
	        }
		}else if(connectionType == TYPE_FOR_GETUSERINFO){
			if (mIntentInProgress) {
				mIntentInProgress = false;
	        } else if (result.hasResolution()) {
	        	// No resolution screen for user info: the failure goes to the listener as code
	        	// 5001 tagged GetUserInfo, and the flag makes the next failure silent.
	        	mIntentInProgress = true;
	        	NPUserInfoResult res = new NPUserInfoResult(5001, NPResource.NPRES.npres_loginfailed.getText(), result.toString());
	        	res.requestTag = NPRequestType.GetUserInfo.getCode();
	        	
	        	if(npListener != null)
	        		npListener.onResult(res);
	        } else {
	        	int errorCode = result.getErrorCode();
	        	Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, activity, 0);
	        	dialog.show();
	        }
		}else if(connectionType == TYPE_FOR_GETFRIENDS){
			if (mIntentInProgress) {
				mIntentInProgress = false;
	        } else if (result.hasResolution()) {
	        	mIntentInProgress = true;
	        	// Same as the user-info case, tagged GetFriends.
	        	NPGetFriendsResult res = new NPGetFriendsResult(5001, NPResource.NPRES.npres_loginfailed.getText(), result.toString());
	        	res.requestTag = NPRequestType.GetFriends.getCode();
	        	if(npListener != null)
	        		npListener.onResult(res);
	        } else {
	        	int errorCode = result.getErrorCode();
	        	Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, activity, 0);
	        	dialog.show();
	        }
		}
	}

	@Override
	public void onConnectionSuspended(int arg0) {
		NXLog.debug("connection suspended");
		// Only a user-info connection reconnects after a suspend; the other types do nothing.
		if(connectionType == TYPE_FOR_LOGIN|| connectionType == TYPE_FOR_NXSIGNUP){
		} else if(connectionType == TYPE_FOR_GETUSERINFO){
	        mGoogleApiClient.connect();
		} else if(connectionType == TYPE_FOR_GETFRIENDS){
		}
	}
}
