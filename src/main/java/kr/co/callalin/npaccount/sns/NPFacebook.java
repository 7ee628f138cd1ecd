/*
 * Connects the account layer to the Facebook SDK's Session model: sessions are serialized into
 * NPPrefCtl by saveFBSession and rebuilt by loadFBSession, and every other method works on those
 * stored bytes or on the SDK's active session. login opens an active session, saves it, then
 * fetches the user's id and token for an OnFacebookLoginListener. post and postImage first make
 * the stored session active and, when it has no publish permission, ask for one before sending a
 * feed or photo request. Results reach callers as NPResult objects tagged with an NPRequestType
 * code. The static uiHelper backs the share dialog and must be driven through the share* lifecycle
 * methods.
 */
package kr.co.callalin.npaccount.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NPPrefCtl;
import kr.co.callalin.npaccount.NPResource;
import kr.co.callalin.npaccount.request.NPRequestType;
import kr.co.callalin.npaccount.resultset.NPLoginResult;
import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.npaccount.resultset.NPUserInfo;
import kr.co.callalin.npaccount.resultset.NPUserInfoResult;
import kr.co.callalin.util.NXLog;

import org.json.JSONException;
import org.json.JSONObject;

public class NPFacebook {

    /**
     * Static, so every instance shares one helper; shareClose, shareSaveInstanceState and
     * shareResult do nothing until createUiHelper or share has set it.
     */
    private static UiLifecycleHelper uiHelper;

    /**
     * Works on a session rebuilt from the stored bytes, not on the SDK's active session, and
     * closes it with its token cleared.
     */
    public static void remove(Context context, NPPrefCtl pref){
        Session session = loadFBSession(context, pref);
        session.closeAndClearTokenInformation();
    }

    /**
     * Returns null when no bytes are stored. Otherwise it wraps the bytes that saveFBSession wrote
     * in a Bundle, under the key name passed to Session.restoreSession, so the SDK can rebuild the
     * session with its token and permissions.
     */
    public static Session loadFBSession(Context context, NPPrefCtl pref) {
        Session session = null;
        Bundle bundle = new Bundle();
        byte[] byteSession = pref.getFBSession();
        if (byteSession != null) {
            bundle.putByteArray("com.facebook.sdk.Session.saveSessionKey", byteSession);
            session = Session.restoreSession(context, null, null, bundle);
        }
        return session;
    }

    /**
     * Uses Java object serialization, so the stored bytes are what loadFBSession expects. If
     * writing throws IOException it returns before setFBSession, and whatever was stored before
     * stays in place.
     */
    public static void saveFBSession(Session session, NPPrefCtl pref) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(session);
        } catch (IOException e) {
            return;
        }
        byte[] byteSession = bos.toByteArray();
        pref.setFBSession(byteSession);
    }

    /**
     * Prefers the active session and falls back to the stored one. The listener is called here
     * only for failures: no session at all, a RESULT_CANCELED, or a
     * FacebookAuthorizationException. A success is left to the session's own status callbacks,
     * such as the one login registers.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode,
                                        Intent data, NPPrefCtl pref, NPAccount.NPListener listener) {
        try {
            Session session = null;
            NXLog.debug("OnActivityResult " + resultCode);
            if (Session.getActiveSession() == null) {
                session = loadFBSession(activity, pref);
            } else {
                session = Session.getActiveSession();
            }

            if (session == null) {
                NPLoginResult result = new NPLoginResult(NPResult.CODE_FACBEBOOK_LOAD_FBSESSION_FAILED_IN_ON_ACT_RESULT,
                        NPResource.NPRES.npres_loginfailed.getText());
                // The tag comes from the stored login type, so the caller can match this failure
                // to the login request it started.
                result.requestTag = NPRequestType.getCodeFromLoginType(pref.getLoginType());
                listener.onResult(result);

            } else {
                // Passing the result on lets the SDK finish its login or permission flow, which in
                // turn fires the session's status callbacks.
                session.onActivityResult(activity, requestCode, resultCode, data);

                // A cancel is reported as CODE_LOGIN_USER_CANCELED even after the session has
                // handled the result.
                if(resultCode == Activity.RESULT_CANCELED){
                    NPLoginResult result = new NPLoginResult(NPResult.CODE_LOGIN_USER_CANCELED,
                            NPResource.NPRES.npres_loginfailed.getText());
                    result.requestTag = NPRequestType.getCodeFromLoginType(pref.getLoginType());
                    listener.onResult(result);
                }
            }
        } catch (FacebookAuthorizationException e) {
            // Reported with -1 instead of one of NPResult's named codes.
            NPLoginResult result = new NPLoginResult(-1,
                    NPResource.NPRES.npres_loginfailed.getText());
            result.requestTag = NPRequestType.getCodeFromLoginType(pref.getLoginType());
            listener.onResult(result);

        } catch (Throwable t) {
            // Any other throwable is only printed, and the listener hears nothing.
            t.printStackTrace();
        }
    }

    /**
     * Reads the token from the stored session, not the active one, and logs its permissions first.
     */
    public static String getAccessToken(Context context, NPPrefCtl pref) {
        Session session = loadFBSession(context, pref);
        NXLog.debug("fbPerms "+session.getPermissions());
        return session.getAccessToken();
    }

    /**
     * npResult must be an NPUserInfoResult whose result.npsn is already set; on success it is
     * filled with the profile and passed back unchanged in tag. executeAndWait blocks the calling
     * thread until the Graph request completes.
     */
    public static void getUserInfo(final NPResult npResult, final Context context, final NPPrefCtl pref, final NPAccount.NPListener listener) {
        Session session = loadFBSession(context, pref);
        Bundle args = new Bundle();
        // The fields parameter limits the Graph response to these fields, although only picture,
        // id and name are read below.
        args.putString("fields", "picture,id,first_name,last_name,birthday,email,link,name,gender");
        final Request request =
                new Request(session,"me", args, HttpMethod.GET);

        request.setCallback(new Request.Callback() {

            @Override
            public void onCompleted(Response response) {
                // Stays empty unless picture, data and url are all present.
                String pictureUrl = "";

                if(response.getError() == null && response.getGraphObject() != null && response.getGraphObject().getInnerJSONObject() != null){
                    NXLog.debug("ACCESSTOKEN " + session.getAccessToken());
                    JSONObject jsonobj = response.getGraphObject().getInnerJSONObject();
                    NXLog.debug("graphObject = " + jsonobj.toString());
                    // Each nested try lets a missing level fall through quietly:
                    // {"picture":{"data":{"url":"u"}}} gives "u", while {"picture":{}} leaves
                    // pictureUrl as "".
                    try {
                        JSONObject jsonObjectPitcture = jsonobj.getJSONObject("picture");
                        try {
                            JSONObject jsonObjectData = jsonObjectPitcture.getJSONObject("data");
                            try {
                                pictureUrl = jsonObjectData.getString("url");
                            }catch(Exception e){
                            }
                        } catch(Exception e){
                        }
                    } catch ( Exception e){
                    }
                    ((NPUserInfoResult)npResult).result.npsnUserInfo = new NPUserInfo();
                    ((NPUserInfoResult)npResult).result.npsnUserInfo.memType = NPAccount.LOGIN_FACEBOOK;
                    ((NPUserInfoResult)npResult).result.npsnUserInfo.npsn = ((NPUserInfoResult)npResult).result.npsn;
                    ((NPUserInfoResult)npResult).result.npsnUserInfo.pictureUrl = pictureUrl;
                    // id and name are read in separate tries, so a missing id still lets name be
                    // set, and the reverse.
                    try {
                        ((NPUserInfoResult)npResult).result.npsnUserInfo.subID = jsonobj.getString("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        ((NPUserInfoResult)npResult).result.npsnUserInfo.name = jsonobj.getString("name");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Success reuses the caller's npResult with its tag as given, while every
                    // failure below builds a fresh NPUserInfoResult tagged GetUserInfo.
                    if (listener != null) {
                        listener.onResult(npResult);
                    }
                }else{
                    FacebookRequestError fberror = response.getError();
                    if (listener != null) {
                        // A response with no error but no readable graph object carries
                        // response.toString() as its detail.
                        if(fberror == null){
                            // No error, yet no graph object to read: the request failed all the same.
                            NPUserInfoResult result = new NPUserInfoResult(NPResult.CODE_FBGRAPHAPI_FAIL,
                                    NPResource.NPRES.npres_request_failed.getText(), response.toString());
                            result.requestTag = NPRequestType.GetUserInfo.getCode();
                            listener.onResult(result);
                        }else if(fberror.getErrorCode()==190){ // 190: expired or invalid access token
                            // The session is closed with its token cleared and pref.removeAll is
                            // called before reporting, with the SDK exception text as detail or ""
                            // when there is none.
                            session.closeAndClearTokenInformation();

                            pref.removeAll();
                            NPUserInfoResult result = new NPUserInfoResult(NPResult.CODE_FBGRAPHAPI_FAIL,
                                    NPResource.NPRES.npres_fbsession_error.getText(),
                                    fberror.getException()!=null ? fberror.getException().toString() : "");

                            result.requestTag = NPRequestType.GetUserInfo.getCode();
                            listener.onResult(result);
                        }else{
                            // Facebook's own code and message are passed through, so errorCode
                            // here can fall outside NPResult's CODE_ constants.
                            NPUserInfoResult result = new NPUserInfoResult(fberror.getErrorCode(),
                                    fberror.getErrorMessage(),
                                    fberror.getException()!=null ? fberror.getException().toString() : "");
                            result.requestTag = NPRequestType.GetUserInfo.getCode();
                            listener.onResult(result);
                        }
                    }
                }
            }
        });
        // Runs on the calling thread, so this method must not be called where blocking is not
        // allowed.
        request.executeAndWait();
    }

    /**
     * Receives the outcome of login.
     */
    public interface OnFacebookLoginListener{
        public void onComplete(NPFacebookOpenSessionResult result);
    }

    /**
     * errorCode 0 means success, and then fbID and accessToken are set while errorText and
     * errorDetail stay null. On failure the reverse holds: fbID and accessToken stay null.
     */
    public static class NPFacebookOpenSessionResult {
        public int errorCode;
        public String errorText;
        public String errorDetail;
        public String fbID;
        public String accessToken;
    }

    /**
     * The true argument lets the SDK show its login UI. The status callback can run once per
     * session state change, and only the three branches below report; other states produce
     * nothing.
     */
    public static void login(final Activity activity, final NPPrefCtl pref, final OnFacebookLoginListener fbLoginListener){
        Session.openActiveSession(activity, true, new Session.StatusCallback() {

            @Override
            public void call(final Session session, SessionState state, Exception exception) {
				if(exception!=null) {
					NXLog.debug("Facebook Exception" + (exception == null ? "null" : " " + exception.getClass().getName() + " " + exception.toString()));
				}
                // A FacebookOperationCanceledException is not reported here. A cancel is left to
                // onActivityResult, which reports RESULT_CANCELED as CODE_LOGIN_USER_CANCELED.
                if (exception!=null) {
                    if(exception instanceof FacebookAuthorizationException) {
                        NPFacebookOpenSessionResult result = new NPFacebookOpenSessionResult();
                        result.errorCode = NPResult.CODE_FB_INVALID_APPID_OR_HASHKEY;
                        result.errorText = NPResource.NPRES.npres_fbappid_or_hashkey_invalid.getText();
                        result.errorDetail = exception.toString();
                        fbLoginListener.onComplete(result);
                    } else if(!(exception instanceof FacebookOperationCanceledException)){
                    	NPFacebookOpenSessionResult result = new NPFacebookOpenSessionResult();
                        result.errorCode = NPResult.CODE_FB_UNKNOWN_ERR;
                        result.errorText = NPResource.NPRES.npres_fbunknown_error.getText();
                        result.errorDetail = exception.toString();
                        
                        fbLoginListener.onComplete(result);
                    }
                    
                } else if (state == SessionState.CLOSED_LOGIN_FAILED) {
                    if(fbLoginListener != null){
                        NPFacebookOpenSessionResult result = new NPFacebookOpenSessionResult();
                        result.errorCode = NPResult.CODE_FB_INVALID_APPID_OR_HASHKEY;
                        result.errorText = NPResource.NPRES.npres_fbappid_or_hashkey_invalid.getText();
                        result.errorDetail = "";
                        fbLoginListener.onComplete(result);
                    }
                } else if (session != null && session.isOpened()) {
                    saveFBSession(session, pref);
                    Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {

                        @Override
                        public void onCompleted(GraphUser user, Response response) {
                            // A failed request (no user) ends the login as a Graph API failure.
                            if(user == null){
                                NPFacebookOpenSessionResult result = new NPFacebookOpenSessionResult();
                                result.errorCode = NPResult.CODE_FBGRAPHAPI_FAIL;
                                result.errorText = NPResource.NPRES.npres_fbunknown_error.getText();
                                result.errorDetail = String.valueOf(response.getError());
                                if(fbLoginListener != null){
                                    fbLoginListener.onComplete(result);
                                }
                                return;
                            }
                            // The Facebook id is stored before the listener runs.
                            pref.setFBID(user.getId());
                            NXLog.debug("AccessToken " + session.getAccessToken());
                            NPFacebookOpenSessionResult result = new NPFacebookOpenSessionResult();
                            result.errorCode = 0;
                            result.fbID = user.getId();
                            result.accessToken = session.getAccessToken();
                            if(fbLoginListener != null){
                                fbLoginListener.onComplete(result);
                            }
                        }
                    });

                    // Runs asynchronously; the listener is called later from the request callback.
                    request.executeAsync();
                }
            }
        });
    }

    /**
     * Requests publish_actions through a status callback added to the session. When the session is
     * opened, the callback saves it again so the stored bytes include the new permission. The
     * callback removes itself once it reports.
     */
    private static void registerWritePermission(final Activity activity, final NPPrefCtl pref, final Session session, final NPAccount.NPListener listener){
        Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
                activity, Arrays.asList("publish_actions"));
        // Each branch removes this callback before reporting, so later state changes on the same
        // session cannot report a second time.
        Session.StatusCallback permissioncallback = new Session.StatusCallback(){
            @Override
            public void call(final Session session, SessionState state,
                             Exception exception) {
                // Starts from NPResult's default success values; every branch sets all three
                // fields explicitly anyway.
                NPResult result = new NPResult();
                if(exception!=null){
                    NXLog.debug(exception.toString());
                    result.errorCode = NPResult.CODE_FACEBOOK_GET_WRITE_PERM_FAILED;
                    result.errorText = NPResource.NPRES.npres_facebook_get_write_perm_failed.getText();
                    result.errorDetail = exception.toString();
                    session.removeCallback(this);
                    listener.onResult(result);
                }else if(state == SessionState.CLOSED_LOGIN_FAILED){
                    NXLog.debug("CLOSED_LOGIN_FAILED");
                    result.errorCode = NPResult.CODE_FACEBOOK_SESSION_CLOSED_DURING_FEED;
                    result.errorText = NPResource.NPRES.npres_facebook_session_closed_during_feed.getText();
                    result.errorDetail = "";
                    session.removeCallback(this);
                    listener.onResult(result);
                } else if(session!=null && session.isOpened()){
                    saveFBSession(session, pref);
                    result.errorCode = 0;
                    result.errorDetail = "";
                    result.errorText = "";
                    session.removeCallback(this);
                    listener.onResult(result);
                }
            }
        };
        // The callback is added before the request so it sees the state change that the request
        // causes.
        session.addCallback(permissioncallback);
        session.requestNewPublishPermissions(newPermissionsRequest);
    }

    /**
     * Any permission starting with "publish" counts: ["public_profile","publish_actions"] gives
     * true, ["public_profile","email"] gives false.
     */
    private static boolean hasWritePerms(Session session){
        NXLog.debug(session.getPermissions().toString());
        for(String str : session.getPermissions()){
            if(str.startsWith("publish")){
                return true;
            }
        }
        return false;
    }

    /**
     * The stored session is made active because photos is handed Session.getActiveSession().
     * Without a publish permission the upload waits for registerWritePermission and runs only on
     * errorCode 0; a permission failure is retagged PostImageFacebook before it reaches the
     * caller.
     */
    public static void postImage(final Activity activity, final NPPrefCtl pref, final String msg, final String imageURL, final NPAccount.NPListener listener){
        final Session session = loadFBSession(activity, pref);
        Session.setActiveSession(session);
        final boolean canWrite = hasWritePerms(session);
        NXLog.debug("Facebook canWrite " + canWrite);
        if(!canWrite){
            registerWritePermission(activity, pref, session, new NPAccount.NPListener() {
                @Override
                public void onResult(NPResult npResult) {
                    if(npResult.errorCode == 0){
                        photos(Session.getActiveSession(), pref, msg, imageURL, listener);
                    }else{
                        npResult.requestTag = NPRequestType.PostImageFacebook.getCode();
                        listener.onResult(npResult);
                    }
                }
            });
        }else{
            // The active session here is the one set just above.
            photos(Session.getActiveSession(), pref, msg, imageURL, listener);
        }
    }

    /**
     * Same flow as postImage, but ends in a feed post, and permission failures are tagged
     * PostFacebook.
     */
    public static void post(final Activity activity, final NPPrefCtl pref, final String msg, final String description, final String link, final NPAccount.NPListener listener){
        final Session session = loadFBSession(activity, pref);
        Session.setActiveSession(session);
        final boolean canWrite = hasWritePerms(session);
        NXLog.debug("Facebook canWrite " + canWrite);
        if(!canWrite){
            registerWritePermission(activity, pref, session, new NPAccount.NPListener() {
                @Override
                public void onResult(NPResult npResult) {
                    if(npResult.errorCode == 0){
                        feed(Session.getActiveSession(), pref, msg, description, link, listener);
                    }else{
                        npResult.requestTag = NPRequestType.PostFacebook.getCode();
                        listener.onResult(npResult);
                    }
                }
            });
        }else{
            // Passes the local session, the same object that was just made active.
            feed(session, pref, msg, description, link, listener);
        }
    }

    /**
     * message is always sent, as "" when null, while description and link are added only when
     * non-empty: msg null, description "d", link "" sends message "" and description "d".
     */
    private static void feed(final Session session, final NPPrefCtl pref, String msg, String description, String link,
                             final NPAccount.NPListener listener) {
        NXLog.debug("let's feed");
        Bundle args = new Bundle();
        args.putString("message", (msg==null ? "" : msg));
        if(description!=null && !description.equals("")){
            args.putString("description", description);
        }

        if(link!=null && !link.equals("")){
            args.putString("link", link);
        }
        Request request = new Request(session, "me/feed", args, HttpMethod.POST, new Request.Callback() {
            public void onCompleted(Response response) {
                NXLog.debug(response.toString());
                // The result starts as a tagged success and is overwritten on error. With a null
                // listener the outcome is dropped.
                NPResult npResult = new NPResult(0, "", "");
                npResult.requestTag = NPRequestType.PostFacebook.getCode();
                if(response.getError() == null){
                    if(listener != null){
                        listener.onResult(npResult);
                    }
                }else{
                    FacebookRequestError fberror = response.getError();
                    if(listener != null){
                        // 190: expired or invalid access token
                        if(fberror.getErrorCode()==190){
                            session.closeAndClearTokenInformation();

                            pref.removeAll();
                            // An expired or invalid token is reported as CODE_FBGRAPHAPI_FAIL
                            // after the session and stored preferences are cleared; any other
                            // error keeps Facebook's code and message.
                            npResult.errorCode = NPResult.CODE_FBGRAPHAPI_FAIL;
                            npResult.errorText = NPResource.NPRES.npres_fbsession_error.getText();
                            npResult.errorDetail = fberror.getException()!=null ? fberror.getException().toString() : "";
                            listener.onResult(npResult);
                        }else{
                            npResult.errorCode = fberror.getErrorCode();
                            npResult.errorText = fberror.getErrorMessage();
                            npResult.errorDetail = fberror.getException()!=null ? fberror.getException().toString() : "";
                            listener.onResult(npResult);
                        }
                    }
                }
            }
        });

        request.executeAsync();
    }

    /**
     * Mirrors feed for me/photos. url is sent as given, while message defaults to "" when null.
     */
    private static void photos(final Session session, final NPPrefCtl pref, String msg, String url,
                               final NPAccount.NPListener listener) {
        NXLog.debug("let's upload photo");
        Bundle args = new Bundle();
        args.putString("message", (msg==null ? "" : msg));
        args.putString("url", url);
        Request request = new Request(session, "me/photos", args, HttpMethod.POST, new Request.Callback() {
            public void onCompleted(Response response) {
                NXLog.debug(response.toString());
                // Tagged PostImageFacebook, so a caller can tell an upload result from a feed
                // result.
                NPResult npResult = new NPResult(0, "", "");
                npResult.requestTag = NPRequestType.PostImageFacebook.getCode();
                if(response.getError() == null){
                    if(listener != null){
                        listener.onResult(npResult);
                    }
                }else{
                    FacebookRequestError fberror = response.getError();
                    if(listener != null){
                        // 190: expired or invalid access token
                        if(fberror.getErrorCode()==190){
                            session.closeAndClearTokenInformation();

                            pref.removeAll();
                            npResult.errorCode = NPResult.CODE_FBGRAPHAPI_FAIL;
                            npResult.errorText = NPResource.NPRES.npres_fbsession_error.getText();
                            npResult.errorDetail = fberror.getException()!=null ? fberror.getException().toString() : "";
                            listener.onResult(npResult);
                        }else{
                            npResult.errorCode = fberror.getErrorCode();
                            npResult.errorText = fberror.getErrorMessage();
                            npResult.errorDetail = fberror.getException()!=null ? fberror.getException().toString() : "";
                            listener.onResult(npResult);
                        }
                    }
                }
            }
        });

        request.executeAsync();
    }

    /**
     * An instance method that sets the static helper, so it replaces any helper created earlier by
     * any instance.
     */
    public void createUiHelper(final Activity activity, final Bundle savedInstanceState){
        uiHelper = new UiLifecycleHelper(activity, null);
        uiHelper.onCreate(savedInstanceState);
    }

    /**
     * Creates the helper on first use. The dialog is shown only when the device can present the
     * share dialog; otherwise nothing happens and no callback fires. Tracking the pending call
     * lets shareResult match the dialog's activity result.
     */
    public void share(final Activity activity, final Bundle savedInstanceState, final String title, final String description, final String url){
        if(uiHelper==null){
            uiHelper = new UiLifecycleHelper(activity, null);
            uiHelper.onCreate(savedInstanceState);
        }
        if (FacebookDialog.canPresentShareDialog(activity,
                FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
            FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(activity)
                    .setLink(url)
                    .setName(title)
                    .setDescription(description)
                    .build();
            uiHelper.trackPendingDialogCall(shareDialog.present());

        }
    }

    /**
     * type 0, 1 and 2 forward resume, pause and destroy to the helper; any other value is ignored.
     * The helper stays referenced after destroy.
     */
    public void shareClose(int type){
        if(uiHelper!=null){
            if(type==0){
                uiHelper.onResume();
            }else if(type==1){
                uiHelper.onPause();
            }else if(type==2){
                uiHelper.onDestroy();
            }
        }
    }

    /**
     * Forwards the activity's saved state to the helper so its tracked dialog call is kept in that
     * state.
     */
    public void shareSaveInstanceState(Bundle outState){
        if(uiHelper!=null){
            uiHelper.onSaveInstanceState(outState);
        }
    }

    /**
     * The share dialog outcome is only logged; no listener is told of success or error.
     */
    public void shareResult(int requestCode, final int resultCode, final Intent data){
        if(uiHelper!=null){
            uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
                @Override
                public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                    NXLog.debug("Activity: " + String.format("Error: %s", error.toString()));
                }

                @Override
                public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                    NXLog.debug("Activity Success!");
                }
            });
        }
    }
}
