/*
 * Connects native game code to the NPAccount SDK. Static methods called from native code start
 * login, account recovery, logout, unregistration, user and friend lookups, notices, banners,
 * customer service, web pages and sharing. The SDK's listeners report the results back through the
 * native methods declared here. Every call into the SDK is preceded by setAccount, and the call is
 * skipped when no instance exists. onCreate must run first so that s_MainActivity and the sender
 * id are set, and onDestroy clears them. Listener results reach native code through queueEvent on
 * AppMain.s_gltest2's GLSurfaceView, so those native calls run on the GL thread.
 */
package com.callalin.red.jni;

import android.app.Activity;
import android.content.Intent;

import com.callalin.red.AppMain;
import com.callalin.red.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.resultset.NPGetFriendsResult;
import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.npaccount.resultset.NPUserInfo;
import kr.co.callalin.npaccount.resultset.NPUserInfoResult;
import kr.co.callalin.npaccount.resultset.NPUserInfoResultSet;

public class NativeUtilNpaSdk
{
    /**
     * setAccount reassigns this before every SDK call, so a null left by onDestroy is fetched
     * again the next time an entry point runs.
     */
    private static NPAccount s_Account = null;
    /**
     * The sender id is read from native code in onCreate and reused by loginListener's gcmInit
     * after a successful login.
     */
    private static String s_senderId;
    /**
     * This activity is handed to SDK calls such as login, showNotice and showWeb, and to
     * getInstance as a fallback. onCreate sets it and onDestroy clears it.
     */
    private static Activity s_MainActivity = null;

    /**
     * In each native result callback that takes bSuccess, the flag is true exactly when the SDK's
     * errorCode is 0, and that code is passed along with it.
     */
    private static native void NativeLogin(boolean bSuccess, int errorCode);
    private static native void NativeUserInfo(boolean bSuccess, int errorCode, UserInfo userInfo);
    private static native void NativeFriendsInfo(boolean bSuccess, int errorCode, FriendInfo[] arrFriendInfo);
    private static native void NativeLogout(boolean bSuccess, int errorCode);
    private static native void NativeUnregisterService(boolean bSuccess, int errorCode);
    private static native void NativeShowNotice();
    private static native void NativeCommonShare(int nAppNo);
    /**
     * These are queried synchronously on the calling thread: NativeGetFighterTag by
     * showCustomerService and NativeGetGCMID by onCreate.
     */
    private static native String NativeGetFighterTag();
    private static native String NativeGetGCMID();

    /**
     * Writes to the "LIFE" tag. With a result it appends errorText, the code in parentheses and
     * errorDetail. For example, text "Login success ", errorText "OK", code 0 and detail "x" give
     * "Login success OK(0) x".
     */
    private static void logResult(String text, NPResult result) {
        if (result != null) {
            DebugLog.d("LIFE", text + result.errorText + "(" + result.errorCode + ") " + result.errorDetail);
        } else {
            DebugLog.d("LIFE",text);
        }
    }

    public static void onCreate(Activity activity) {
        s_MainActivity = activity;

        // This must precede the sender-id lookup and gcmInit so that s_Account is set. If it
        // fails, gcmInit is skipped, but the sender id is still stored for loginListener.
        setAccount();

        // GCM 등록 처리
        s_senderId = NativeGetGCMID();

        if (s_Account != null) {
            s_Account.gcmInit(s_MainActivity, s_senderId);
        }

    }

    /**
     * Drops both references. A later entry point calls setAccount again, which falls back to
     * getInstance with a null activity if the parameterless lookup fails.
     */
    public static void onDestroy() {
        s_Account = null;
        s_MainActivity = null;
    }

    /**
     * Handles the share result first, then always forwards the call to the SDK together with
     * loginListener. Nothing happens when setAccount fails.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (true == setAccount()) {
            // 공유 결과로 복귀한 경우 공유한 앱 번호를 네이티브로 전달한다.
            if (requestCode == NPAccount.REQ_SHARE && resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // A missing extra yields -1, which is still passed to NativeCommonShare. With
                    // null data, native code is told nothing.
                    int nAppNo = data.getIntExtra("shareAppNo", -1);
                    NativeCommonShare(nAppNo);
                }
            }

            s_Account.onActivityResult(s_MainActivity, requestCode, resultCode, data, loginListener);
        }
    }

    /**
     * Tries the parameterless getInstance first and falls back to getInstance with s_MainActivity.
     * It returns false, after logging, only when both give null, and callers treat false as "skip
     * this SDK call".
     */
    public static boolean setAccount() {
        s_Account = NPAccount.getInstance();

        if (s_Account == null) {
            s_Account = NPAccount.getInstance(s_MainActivity);
            if (s_Account == null) {
                logResult("NPASDK Instance is null.", null);
                return false;
            }
        }

        return true;
    }

    // 로그인 리스너
    private static NPAccount.NPListener loginListener = new NPAccount.NPListener() {
        // login and recoverUser share this listener, and onActivityResult also passes it to the
        // SDK. A non-zero code is logged as a cancel but is still forwarded, because native code
        // is told of both success and failure.
        @Override
        public void onResult(NPResult result) {
            if (result.errorCode == 0) {
                logResult("NPASDK, Login success ", result);
            } else {
                logResult("NPASDK, Login canceled??", result);
            }

            // 로그인의 경우가 결과가 성공과 실패되는 경우 다 넘겨줘야 한다.
            // success가 아니면, 취소되었다는 것임.
            if (result.errorCode == 0) {
                // On success, native code is told first and gcmInit is then repeated with the
                // stored sender id, both inside the same runnable on the GL thread.
                AppMain.s_gltest2.mGLSurfaceView.queueEvent(new Runnable() { public void run() {
                    logResult("NPASDK, Call NativeLogin( true )", null);
                    NativeLogin(true, result.errorCode);
                    if (true == setAccount()) {
                        s_Account.gcmInit(s_MainActivity, s_senderId);
                    }
                }});
            } else {
                AppMain.s_gltest2.mGLSurfaceView.queueEvent(new Runnable() { public void run() {
                    logResult("NPASDK, Call NativeLogin( false )", null);
                    NativeLogin(false, result.errorCode);
                }});
            }
        }
    };

    /**
     * Returns false only when no SDK instance is available. True means the login flow was started,
     * not that it succeeded; the outcome arrives in loginListener.
     */
    public static boolean login() {
        if (false == setAccount()) {
            return false;
        }

        // 로그인 정본
        s_Account.login(s_MainActivity, loginListener);

        return true;
    }

    /**
     * Uses the same loginListener as login, so native code sees the outcome through NativeLogin.
     * It does nothing when there is no SDK instance.
     */
    public static void recoverUser() {
        if (true == setAccount()) {
            // 전환 정본
            s_Account.recoverUser(s_MainActivity, loginListener);
        }
    }

    /**
     * Native code gets NativeLogout(true, 0) on errorCode 0 and NativeLogout(false, code)
     * otherwise. Without an SDK instance it gets no callback at all.
     */
    public static void logout() {
        if (false == setAccount()) {
            return;
        }

        s_Account.logout(new NPAccount.NPListener() {
            @Override
            public void onResult(NPResult result)
            {
                if (result.errorCode == 0) {
                    logResult("NPASDK, Logout 됐음.", result);
                    AppMain.s_gltest2.mGLSurfaceView.queueEvent(new Runnable() {
                        public void run() {
                            logResult("NPASDK, Call NativeLogout( true )", null);
                            NativeLogout(true, result.errorCode);
                        }
                    });
                } else {
                    logResult("NPASDK, Logout 실패 ", result);
                    AppMain.s_gltest2.mGLSurfaceView.queueEvent(new Runnable() {
                        public void run() {
                            logResult("NPASDK, Call NativeLogout( false )", null);
                            NativeLogout(false, result.errorCode);
                        }
                    });
                }
            }
        });
    }

    /**
     * Follows the same pattern as logout, reporting through NativeUnregisterService.
     */
    public static void unregister() {
        if (false == setAccount()) {
            return;
        }

        s_Account.unregisterService(new NPAccount.NPListener() {
            @Override
            public void onResult(NPResult result)
            {
                if (result.errorCode == 0) {
                    logResult("NPASDK, 서비스 해지 됐음.", result);
                    AppMain.s_gltest2.mGLSurfaceView.queueEvent(new Runnable() {
                        public void run() {
                            logResult("NPASDK, Call NativeUnregisterService( true )", null);
                            NativeUnregisterService(true, result.errorCode);
                        }
                    });
                } else {
                    logResult("NPASDK, 서비스 해지 실패 ", result);
                    AppMain.s_gltest2.mGLSurfaceView.queueEvent(new Runnable() {
                        public void run() {
                            logResult("NPASDK, Call NativeUnregisterService( false )", null);
                            NativeUnregisterService(false, result.errorCode);
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns the SDK's login type, or 0 when no instance is available, so native code also sees 0
     * in that case.
     */
    public static int getLoginType() {
        int nLoginType = 0;
        if (false == setAccount()) {
            return nLoginType;
        }

        nLoginType = s_Account.getLoginType();

        return nLoginType;
    }

    // 계정 정보 가져오기에 대한 리스너
    private static NPAccount.NPListener userInfoListener = new NPAccount.NPListener() {

        // The cast happens before errorCode is checked. The SDK must therefore deliver an
        // NPUserInfoResult here even on failure, or a ClassCastException is thrown.
        @Override
        public void onResult(NPResult result) {
            // return type을 캐스팅 시키지 않으면, 멤버변수 사용할 수 없습니다.
            NPUserInfoResult userInfoResult = (NPUserInfoResult)result;
            if (result.errorCode == 0) {
                // Captured as final before queueing so the runnable can read it on the GL thread.
                // Only npsn, npaCode and npToken are copied into the UserInfo sent to native code.
                final NPUserInfoResultSet userInfoResultSet = userInfoResult.result;

                AppMain.s_gltest2.mGLSurfaceView.queueEvent(new Runnable() { public void run() {
                    logResult("NPASDK, Call NativeUserInfo( true, ... )", null);
                    UserInfo _userInfo = new UserInfo();
                    _userInfo.npsn = userInfoResultSet.npsn;
                    _userInfo.npaCode = userInfoResultSet.npaCode;
                    _userInfo.npToken = userInfoResultSet.npToken;

                    NativeUserInfo(true, result.errorCode, _userInfo);
                }});

                logResult("NPASDK, 유저 정보 가져옴. ", result);
            }
            else {
                // On failure, native code gets a null UserInfo along with the error code.
                AppMain.s_gltest2.mGLSurfaceView.queueEvent(new Runnable() { public void run() {
                    logResult("NPASDK, Call NativeUserInfo( false, null )", null);
                    NativeUserInfo(false, result.errorCode, null);
                }});

                logResult("NPASDK, 유저 정보 못가져옴. ", result);
            }

        }
    };

    /**
     * The result reaches native code later, through userInfoListener's NativeUserInfo call.
     */
    public static void getUserInfo() {
        if (false == setAccount()) {
            return;
        }

        // 계정 정보 가져오기 정본. -> userInfoListener 함수로 유저 정보를 가져옴.
        s_Account.getUserInfo(userInfoListener);
    }

    // 친구정보 가져오기에 대한 리스너
    private static NPAccount.NPListener friendsInfoListener = new NPAccount.NPListener() {

        @Override
        public void onResult(NPResult result) {
            if (result.errorCode == 0) {
                logResult("NPASDK, 친구 조회 성공 : ",  result);

                // Unlike in userInfoListener, the cast happens only on success, so a failure
                // result of any type is handled.
                final NPGetFriendsResult friendsResult = (NPGetFriendsResult)result;

                AppMain.s_gltest2.mGLSurfaceView.queueEvent(new Runnable() { public void run() {
                    logResult("NPASDK, Call NativeFriendsInfo( true, arrFriendsInfo )", null);
                    try {
                        // 1) 친구 리스트
                        int nFriends = 0;
                        // A null friends or invites list counts as 0. Invites are counted only for
                        // the log and are not sent to native code.
                        if (null != friendsResult.result.friends) {
                            nFriends = friendsResult.result.friends.size();
                        }

                        // 2) 초대 가능자 리스트
                        int nInvites = 0;
                        if (null != friendsResult.result.invites) {
                            nInvites = friendsResult.result.invites.size();
                        }
                        DebugLog.d("LIFE","친구수: " + nFriends + " 초대가능수: " + nInvites);

                        // Each friend's npsn, subID (stored as id), name and pictureUrl are copied
                        // in list order. For example, 3 friends give a 3-element array, while 0
                        // friends give success with a null array rather than an empty one.
                        if (nFriends > 0) {
                            FriendInfo[] arrFriendInfo = new FriendInfo[nFriends];
                            for (int i = 0; i < nFriends; i++) {
                                NPUserInfo friend = friendsResult.result.friends.get(i);
                                arrFriendInfo[i] = new FriendInfo();
                                arrFriendInfo[i].npsn = friend.npsn;
                                arrFriendInfo[i].id = friend.subID;
                                arrFriendInfo[i].name = friend.name;
                                arrFriendInfo[i].pictureUrl = friend.pictureUrl;
                                DebugLog.d("LIFE","friend id: " + friend.subID + " name: " + friend.name + " npsn: " + friend.npsn + " pic: " + friend.pictureUrl);
                            }
                            NativeFriendsInfo(true, result.errorCode, arrFriendInfo);
                        } else {
                            NativeFriendsInfo(true, result.errorCode, null);
                        }
                    } catch (Exception e) {
                        // Any exception while building the array is only logged, and
                        // NativeFriendsInfo is then not called for this result.
                        DebugLog.d("LIFE", "getFirends: " + e.getMessage() + ", " + e.getCause());
                    }
                }});
            }
            else {
                logResult("NPASDK, 친구 조회 실패 : ",  result);

                AppMain.s_gltest2.mGLSurfaceView.queueEvent(new Runnable() { public void run() {
                    logResult("NPASDK, Call NativeFriendsInfo( false, null )", null);
                    NativeFriendsInfo(false, result.errorCode, null);
                }});
            }
        }
    };

    /**
     * Requests the list named "friends"; the result arrives in friendsInfoListener.
     */
    public static void getFriends() {
        if (false == setAccount()) {
            return;
        }

        // 친구정보 가져오기 정본. -> friendsInfoListener 함수로 친구 정보를 가져옴.
        s_Account.getFriends("friends", friendsInfoListener);
    }

    // 공지사항 열기 정본
    public static void showNotice() {
        // Opens the SDK's notice directly; NativeShowNotice is used only by the banner callbacks
        // below.
        if (false == setAccount()) {
            return;
        }

        s_Account.showNotice(s_MainActivity);
    }

    // 배너 열기 정본
    public static void showBanner() {
        if (false == setAccount()) {
            return;
        }

        // Failure and dismissal both lead to NativeShowNotice, so the notice follows the banner
        // either way, on the GL thread as the other results.
        s_Account.showBanner(s_MainActivity , 1 , new NPAccount.NPBannerListener() {

            // Both the log and the native call run inside the queued runnable, so both happen on
            // the GL thread.
            @Override
            public void onFailed(NPResult result) {
                AppMain.s_gltest2.mGLSurfaceView.queueEvent(new Runnable() {
                    public void run() {
                        logResult("배너 호출 실패 - 공지를 보여준다.", result);
                        // 배너 호출 실패 시 공지로 연결한다.
                        NativeShowNotice();
                    }
                });
            }

            @Override
            public void onBannerClick(Activity bannerActivity, String landInfo) {
                s_MainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        // 아무것도 하지 않음.
                    }
                });
            }

            @Override
            public void onDismissBanner() {
                logResult("배너 종료 - 공지를 보여준다.", null);
                // 배너가 닫히면 공지사항을 보여준다.
                AppMain.s_gltest2.mGLSurfaceView.queueEvent(new Runnable() { public void run() {
                    NativeShowNotice();
                }});
            }

        });
    }

    // 고객센터 문의 열기 정본
    public static void showCustomerService() {
        if (false == setAccount()) {
            return;
        }

        // The SDK receives a single "questionInfos" entry: a list of the device id, fighter tag
        // and package version name, in that order.
        HashMap<String, Object> params = new HashMap<String, Object>();
        ArrayList<String> arrQuestionInfos = new ArrayList<String>() ;

        String uid = com.callalin.red.jni.NativeUtil.GetDeviceUniqueIdentifier();
        String fighterTag = NativeGetFighterTag();
        String gameVer = com.callalin.red.jni.NativeUtil.GetPackageversionName();

        DebugLog.d("LIFE","uid : " + uid);
        DebugLog.d("LIFE","fighterTag : " + fighterTag);
        DebugLog.d("LIFE","gameVer : " + gameVer);

        // The order of these adds fixes each value's position in the list. A null from either
        // helper or from native code is added as it is.
        arrQuestionInfos.add(uid);
        arrQuestionInfos.add(fighterTag);
        arrQuestionInfos.add(gameVer);

        params.put("questionInfos" , arrQuestionInfos);

        s_Account.showCustomerService(s_MainActivity , params);
    }

    /**
     * Logs the title and URL, then opens them through the SDK's showWeb on s_MainActivity; no
     * result is reported back.
     */
    public static void showWebView(String title, String url) {
        if (false == setAccount()) {
            return;
        }

        logResult("NPASDK, showWebView " + title + " / " + url , null);

        s_Account.showWeb(s_MainActivity, title, url);
    }

    /**
     * Starts a share via commonShareForResult. onActivityResult turns an OK NPAccount.REQ_SHARE
     * result carrying shareAppNo into a NativeCommonShare call.
     */
    public static void commonShare(final String title, final String content, final String n2baseUrl) {
        if (false == setAccount()) {
            return;
        }

        logResult("NPASDK, commonShare " + title +  " / " + content + " / " + n2baseUrl, null);
        s_Account.commonShareForResult(s_MainActivity, title, content, n2baseUrl);
    }
}
