/*
 * Wraps the Naver OAuth login library in a singleton. It reads client credentials from the
 * application's manifest meta-data, initializes the library once, and passes the login outcome to
 * an NPAccount listener. naverChannelLogin starts the login screen; its handler reports code 0 on
 * success, a cancel code when the error is user_cancel, and a failure code otherwise. Logout,
 * token deletion and refresh each create the library instance first if needed, so they work
 * without a prior init.
 */
package kr.co.callalin.npaccount.sns;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NPResource;
import kr.co.callalin.npaccount.request.NPRequestType;
import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.util.NXLog;

public class NPNaverChannel {
    private static NPNaverChannel instance = null;
    /**
     * The context the library is called with; replaced by init, naverChannelLogin and
     * naverChannelDeleteToken.
     */
    private Context mContext;
    private OAuthLogin mOAuthLoginInstance;
    /**
     * Built once and reused; it reads mLoginListener when the library calls it, so it reports to
     * the listener of the latest login.
     */
    private OAuthLoginHandler mOAuthLoginHandler = null;
    /**
     * Credentials from meta-data; any may be null, and naverChannelLogin will not start while one
     * is.
     */
    private String clientID = null;
    private String clientSecret = null;
    private String clientName = null;
    private String callbackURL = null;
    /**
     * Set only by naverChannelLogin and called by the handler.
     */
    private NPAccount.NPListener mLoginListener;
    public static final NPNaverChannel getInstance() {
        if (instance == null) {
            synchronized( NPNaverChannel.class ) {
                if (instance == null) {
                    instance = new NPNaverChannel();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the credentials on every call, but the library instance and handler are created only
     * on the first. Later credential changes reach only the null check in naverChannelLogin.
     */
    public void init(Activity activity){
    	this.mContext = activity;
    	this.readOAuthClientInfoFromAppInfo(activity);
    	this.makeOAuthLogin(activity);
    	this.makeOAuthLoginHandler();
    }
    
    /**
     * Needs the library instance made by init or by one of the logout, delete or refresh methods.
     */
    public String getAccessToken(){
    	return mOAuthLoginInstance.getAccessToken(mContext);
    }

    private void makeOAuthLoginHandler(){
        if(mOAuthLoginHandler == null){ 
        	mOAuthLoginHandler = new OAuthLoginHandler() {
                @Override
                public void run(boolean success) {
                    // Success reports code 0 with an empty message; the token values read below
                    // stay in locals.
                    if (success) {
                        String accessToken = mOAuthLoginInstance.getAccessToken(mContext);
                        String refreshToken = mOAuthLoginInstance.getRefreshToken(mContext);
                        long expiresAt = mOAuthLoginInstance.getExpiresAt(mContext);
                        String tokenType = mOAuthLoginInstance.getTokenType(mContext);

                        NXLog.debug("NAVER OAuthLoginSuccess");
                        
                       mLoginListener.onResult(new NPResult(0,""));
                        
                    } else {
                        String errorCode = mOAuthLoginInstance.getLastErrorCode(mContext).getCode();
                        String errorDesc = mOAuthLoginInstance.getLastErrorDesc(mContext);
                        
                        NXLog.debug("NAVER OAuthLoginFailed errorCode:" + errorCode + ", errorDesc:" + errorDesc);
                        // The library's user_cancel code maps to the cancel result and any other
                        // code to the login-failed result, both with the library's code and
                        // description in the detail.
                        if("user_cancel".equals(errorCode)){
                            mLoginListener.onResult(new NPResult(NPResult.CODE_LOGIN_USER_CANCELED, NPResource.NPRES.npres_logincancel.getText(), "naver errcode " + errorCode + " errdesc" + errorDesc));
                        } else {
                            mLoginListener.onResult(new NPResult(NPResult.CODE_NAVERCHN_LOGIN_FAILED, NPResource.NPRES.npres_naverchn_login_failed.getText(), "naver errcode " + errorCode + " errdesc" + errorDesc));
                        }
                    }
                };
            };
        }
    }

    private void makeOAuthLogin(Context context){
        if(mOAuthLoginInstance == null){
            // Built once, with the credentials read first: a logout, deletion or refresh may come
            // before init. Later calls keep the first context and credentials.
            readOAuthClientInfoFromAppInfo(context);
            mOAuthLoginInstance = OAuthLogin.getInstance();
            mOAuthLoginInstance.init(context,
                    clientID,
                    clientSecret,
                    clientName,
                    callbackURL
                    );
            mOAuthLoginInstance.setMarketLinkWorking(false);
        }
    }
    
    private void readOAuthClientInfoFromAppInfo(Context context){
        try {
            // If the application has no meta-data, ai.metaData is null and the fields stay null, as
            // missing keys leave them; naverChannelLogin checks them.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(ai.metaData == null)
                return;
            this.clientID =     ai.metaData.getString("NAVER_OAUTH_CLIENT_ID");
            this.clientSecret = ai.metaData.getString("NAVER_OAUTH_CLIENT_SECRET");
            this.clientName =   ai.metaData.getString("NAVER_OAUTH_CLIENT_NAME");
            this.callbackURL =  ai.metaData.getString("NAVER_OAUTH_CALLBACK_URL");
        } catch (PackageManager.NameNotFoundException e) {
            // On NameNotFoundException the trace is printed and the fields keep their earlier
            // values.
            e.printStackTrace();
        }
    }
    
    public void naverChannelLogin(Activity activity, NPAccount.NPListener listener) {

    	this.mContext = activity;
    	this.mLoginListener = listener;
    	// init re-reads the credentials, so the check below sees the manifest's current values.
    	this.init(activity);
    	
        // If any of the four values is missing, the listener gets the missing-info code with all
        // four in the detail, and no login screen is shown.
        if(clientID == null || clientSecret == null|| clientName == null || callbackURL == null ){
        	NPResult npResult = new NPResult(NPResult.CODE_NAVERCHN_NOT_EXIST_CLIENT_INFO_ERR, NPResource.NPRES.npres_need_naver_client_info.getText(), "clientID = "+clientID+" clientSecret ="+clientSecret+" clientName = "+clientName+" callbackURL = "+callbackURL);
        	listener.onResult(npResult);
        }else{
        	mOAuthLoginInstance.startOauthLoginActivity(activity, mOAuthLoginHandler);
        }
    }

    public void naverChannelLogout(final Context context) {
    	makeOAuthLogin(context);
        // Uses the context passed here rather than mContext.
        mOAuthLoginInstance.logout(context);
    }
    
    public void naverChannelDeleteToken(final Context context) {
    	makeOAuthLogin(context);
    	// Runs the library's logoutAndDeleteToken on an AsyncTask, with mContext set to the context
    	// passed here.
    	this.mContext = context;
    	new DeleteTokenTask().execute();
    }

    public void naverChannelRefreshToken(Context context, NPAccount.NPListener listener) {
        makeOAuthLogin(context);

        // Runs on the calling thread with the context passed, the same call RefreshTokenTask makes
        // in doInBackground. Any failure is tagged as GetUserInfo.
        String accessToken = mOAuthLoginInstance.refreshAccessToken(context); //access token을 refresh token으로 갱신 받음
        
        // A null token means the refresh failed; the library's last error code and description
        // form the detail.
        if(accessToken == null){
        	NPResult result = new NPResult(NPResult.CODE_NAVERCHN_REFRESH_TOKEN_FAILED, NPResource.NPRES.npres_naverchn_refresh_token_failed.getText(), mOAuthLoginInstance.getLastErrorCode(context)+" "+mOAuthLoginInstance.getLastErrorDesc(context));
            result.requestTag = NPRequestType.GetUserInfo.getCode();
            listener.onResult(result);
        }else{
            // Success carries only code 0, with no request tag.
            listener.onResult(new NPResult(0,""));
        }
    }

    /**
     * Nothing is reported back, since onPostExecute is empty.
     */
    private class DeleteTokenTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			mOAuthLoginInstance.logoutAndDeleteToken(mContext);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
    }
    
	private class RequestApiTask extends AsyncTask<Void, Void, String> {
	  @Override
	  protected void onPreExecute() {
	  }

	  @Override
	  protected String doInBackground(Void... params) {
	    // Calls the hash-id endpoint with the current access token and returns the response text,
	    // which onPostExecute does not use.
	    String url = "https://apis.naver.com/nidlogin/nid/getHashId_v2.xml";
	    String at = mOAuthLoginInstance.getAccessToken(mContext);
	    return mOAuthLoginInstance.requestApi(mContext, at, url);
	  }

	  protected void onPostExecute(String content) {
	  } 
	}
	
	/**
	 * Makes the same refresh call as naverChannelRefreshToken, but off the main thread, and
	 * onPostExecute drops the result.
	 */
	private class RefreshTokenTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String accessToken = mOAuthLoginInstance.refreshAccessToken(mContext); //access token을 refresh token으로 갱신 받음
			return accessToken;
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}
}
