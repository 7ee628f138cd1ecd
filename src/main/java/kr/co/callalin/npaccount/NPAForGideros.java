/*
 * Bridges a native game layer to NPAccount. Static entry points issue account, banner, support,
 * push and tracking requests through NPAccount, and listeners turn each result into a JSON string
 * with Gson and hand it to one of the native callback methods, mostly on the main activity's UI
 * thread. All state lives in one shared instance created by getInstance, and its activity serves
 * as the context and UI-thread host for every request. getInstance, or onActivityResult, which
 * calls it, must run before the other static methods, because they dereference instance without
 * checking it.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;

import java.util.Map;

import kr.co.callalin.npaccount.resultset.NPGetFriendsResult;
import kr.co.callalin.npaccount.resultset.NPGetLoginTypeResult;
import kr.co.callalin.npaccount.resultset.NPGetLoginTypeResultSet;
import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.npaccount.resultset.NPUserInfoResult;
import kr.co.callalin.util.NXLog;

public class NPAForGideros
{    
    /**
     * These are implemented in native code through JNI. Most receive a Gson-serialized NPResult,
     * the banner click callbacks receive the landing info string unchanged, and the dismiss and
     * exit callbacks take no argument.
     */
    public native void onNPALogin(final String recvMsg);
    public native void onNPAGetUserinfo(final String recvMsg);
    public native void onNPAGetFriends(final String recvMsg);
    public native void onNPALogout(final String recvMsg);
    public native void onNPAUnregisterService(final String recvMsg);
    public native void onNPARecvPush(final String recvMsg);
    public native void onNPABannerClick(final String bannerClickInfo);
    public native void onNPABannerFailed(final String recvMsg);
    public native void onNPABannerDismiss();
    public native void onNPAEndingBannerClick(final String bannerClickInfo);
    public native void onNPAEndingBannerFailed(final String recvMsg);
    public native void onNPAEndingBannerDismiss();
    public native void onNPAEndingBannerExit();
    public native void onNPAGetLoginType(final String recvMsg);
    public native void onNPAPutCoupon(final String recvMsg);

    Activity activity;
    /**
     * Shared singleton, set once and never cleared, so it outlives the activity it holds.
     */
    static NPAForGideros instance = null;

    /**
     * Set only when a banner click is reported and reset by showBanner, so dismissBanner can
     * finish a banner activity only after a click on the current banner.
     */
    Activity bannerActivity;
    private Activity endingBannerActivity;

    private NPAForGideros(Activity mainActivity) {
        activity = mainActivity;
        bannerActivity = null;
        endingBannerActivity =  null;
    }


    /**
     * Double-checked creation keeps the first caller's activity; later calls return the existing
     * instance whatever activity they pass.
     */
    public static NPAForGideros getInstance(Activity mainActivity) {
        if (instance == null) {
            synchronized (NPAForGideros.class) {
                if (instance == null) {
                    instance = new NPAForGideros(mainActivity);
                }
            }
        }
        return instance;
    }

    /**
     * Throws NullPointerException if getInstance has not yet run, since instance is read without a
     * check.
     */
    public static NPAccount npaInstance() {
        return NPAccount.getInstance(instance.activity);
    }

    /**
     * Native methods need a receiver, so when no instance exists yet a temporary one with a null
     * activity is built just to deliver the message; it is not stored.
     */
    public static void sendMessageToGideros(String msg) {
        if (instance == null)
            new NPAForGideros().onNPARecvPush(msg);
        else
            instance.onNPARecvPush(msg);
    }

    private NPAForGideros() {
    }

    /**
     * Replaced by every login call, so it holds only the most recent login listener.
     */
    private NPAccount.NPListener loginListener;

    /**
     * Each call returns a new listener that logs the result and delivers it to onNPALogin on the
     * UI thread. Gson serializes the result's runtime class, so subclass fields appear in the JSON
     * even though the parameter type is NPResult.
     */
    public NPAccount.NPListener makeLoginListener() {
        return new NPAccount.NPListener() {
            @Override
            public void onResult(final NPResult npResult) {
                NXLog.debug("NPAForGideros " + npResult.toString());
                NPAForGideros.this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        NPAForGideros.this.onNPALogin(new Gson().toJson(npResult));
                    }
                });
            }
        };
    }

    /**
     * loginType is passed through unchanged; nexonLogin and guestLogin make the same call with
     * fixed NPAccount constants.
     */
    public static void login(final int loginType) {
        // The login request itself starts on the UI thread, unlike the share, info, support and
        // tracking methods, which call NPAccount on the caller's thread.
        instance.activity.runOnUiThread(new Runnable() {
            public void run() {
                instance.loginListener = instance.makeLoginListener();
                npaInstance().login(instance.activity, loginType, instance.loginListener);
            }
        });

    }

    public static void loginForKakao(final String kakaoId, final String kakao_access_token) {
        instance.activity.runOnUiThread(new Runnable() {
            public void run() {
                instance.loginListener = instance.makeLoginListener();
                npaInstance().loginForKakao(instance.activity, kakaoId, kakao_access_token, instance.loginListener);
            }
        });

    }

    public static void nexonLogin() {
        instance.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance.loginListener = instance.makeLoginListener();
                npaInstance().login(instance.activity, NPAccount.LOGIN_NEXONCOM, instance.loginListener);
            }
        });
    }

    public static void guestLogin() {
        instance.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance.loginListener = instance.makeLoginListener();
                npaInstance().login(instance.activity, NPAccount.LOGIN_GUEST, instance.loginListener);
            }
        });
    }

    public static void share(String title, String content, String url) {
        npaInstance().commonShare(instance.activity, title, content, url);
    }

    public static void pushInit(String senderID) {
        npaInstance().gcmInit(instance.activity, senderID);
    }

    /**
     * Expects the listener to receive an NPUserInfoResult; any other NPResult subtype makes the
     * cast throw ClassCastException before anything reaches the native side.
     */
    public static void userinfo() {
        npaInstance().getUserInfo(new NPAccount.NPListener() {
            public void onResult(final NPResult npResult) {
                final NPUserInfoResult userinfo = (NPUserInfoResult) npResult;

                instance.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        instance.onNPAGetUserinfo(new Gson().toJson(userinfo));
                    }
                });
            }
        });
    }

    public static void friends() {
        npaInstance().getFriends(new NPAccount.NPListener() {
            public void onResult(final NPResult npResult) {
                // Same rule as userinfo: the result must be an NPGetFriendsResult for the cast to
                // succeed.
                final NPGetFriendsResult fr = (NPGetFriendsResult) npResult;

                instance.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        instance.onNPAGetFriends(new Gson().toJson(fr));
                    }
                });
            }
        });
    }

    public static void logout() {
        npaInstance().logout(new NPAccount.NPListener() {
            public void onResult(final NPResult npResult) {
                instance.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        instance.onNPALogout(new Gson().toJson(npResult));
                    }
                });
            }
        });
    }

    public static void unregisterSVC() {
        npaInstance().unregisterService(new NPAccount.NPListener() {
            public void onResult(final NPResult npResult) {
                instance.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        instance.onNPAUnregisterService(new Gson().toJson(npResult));
                    }
                });
            }
        });
    }

    public static void showBanner(final int groupCode) {
        // Clearing the stored banner activity first keeps dismissBanner from finishing an activity
        // left from an earlier banner.
        instance.bannerActivity = null;
        npaInstance().showBanner(instance.activity, groupCode, new NPAccount.NPBannerListener() {
            @Override
            public void onFailed(final NPResult error) {
                instance.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        instance.onNPABannerFailed(new Gson().toJson(error));
                    }
                });
            }

            @Override
            public void onDismissBanner() {
                instance.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        instance.onNPABannerDismiss();
                    }
                });
            }

            @Override
            public void onBannerClick(final Activity activity, final String landingInfo) {
                instance.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Assigned on the UI thread just before the native click callback, so the
                        // activity is already stored when onNPABannerClick runs.
                        instance.bannerActivity = activity;
                        instance.onNPABannerClick(landingInfo);
                    }
                });
            }
        });
    }

    public static void showNotice() {
        npaInstance().showNotice(instance.activity);
    }

    public static void showFAQ() {
        npaInstance().showFAQ(instance.activity);
    }

    public static void showWeb(String title, String url) {
        npaInstance().showWeb(instance.activity, title, url);
    }

    public static void showCustomerService() {
        npaInstance().showCustomerService(instance.activity);
    }

    public static void showCustomerService(String jsonString) {
        Map map = null;
        try {
            // Gson returns null for a null or empty string, and a parse error is only printed, so
            // map may be null when passed on. Numbers parsed into a raw Map come back as Double;
            // for example {"a":1} gives a mapped to 1.0.
            map = new Gson().fromJson(jsonString, Map.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        npaInstance().showCustomerService(instance.activity, map);
    }

    public static void showEndingBanner() {
        instance.endingBannerActivity = null;
        npaInstance().showEndingBanner(instance.activity, new NPAccount.NPEndingBannerListener() {

            @Override
            public void onFailed(final NPResult error) {
                instance.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        instance.onNPAEndingBannerFailed(new Gson().toJson(error));
                    }
                });
            }

            @Override
            public void onDismissBanner() {
                instance.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        instance.onNPAEndingBannerDismiss();
                    }
                });
            }

            @Override
            public void onBannerClick(final Activity activity, final String landingInfo) {
                instance.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The banner activity is finished before the native side hears of the
                        // click, so the native handler runs with the ending banner already
                        // closing.
                        activity.finish();
                        instance.onNPAEndingBannerClick(landingInfo);
                    }
                });

            }

            @Override
            public void onExit(final Activity activity) {
                instance.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // As with a click, the exit closes the banner activity first, then
                        // notifies onNPAEndingBannerExit.
                        activity.finish();
                        instance.onNPAEndingBannerExit();
                    }
                });
            }
        });
    }

    /**
     * Does nothing unless a click on the latest banner has been reported since showBanner last
     * ran.
     */
    public static void dismissBanner() {
        if (instance.bannerActivity != null) {
            instance.bannerActivity.finish();
        }
    }

    public static void dismissEndingBanner() {
        if (instance.endingBannerActivity != null) {
            instance.endingBannerActivity.finish();
        }
    }

    public static void getLoginType() {
        // Built locally with the constructor arguments 0 and "" and then filled with the current
        // login type. The native callback runs synchronously on the caller's thread rather than
        // through runOnUiThread.
        NPGetLoginTypeResult npAccountResultSet = new NPGetLoginTypeResult(0, "");
        npAccountResultSet.result = new NPGetLoginTypeResultSet();
        npAccountResultSet.result.loginType = npaInstance().getLoginType();

        instance.onNPAGetLoginType(new Gson().toJson(npAccountResultSet));
    }

    public static void showCouponInput() {
        npaInstance().showInputCoupon(instance.activity, new NPAccount.NPListener() {
            @Override
            public void onResult(final NPResult npResult) {
                // The coupon result is reported through onNPAPutCoupon in whatever NPResult form
                // the listener receives.
                instance.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        instance.onNPAPutCoupon(new Gson().toJson(npResult));
                    }
                });
            }
        });
    }

    /**
     * Tracking and session calls forward their arguments unchanged, without a thread switch and
     * without a native callback.
     */
    public static void sendEvent(String category, String action, String label, long value) {
        npaInstance().sendEvent(category, action, label, value);
    }

    public static void sendScreen(String screenName) {
        npaInstance().sendScreen(screenName);
    }

    public static void sendEcommerceTransaction(String transactionID, String affiliation, double revenue, double tax, double shipping, String currencyCode) {
        npaInstance().sendEcommerceTransaction(transactionID, affiliation, revenue, tax, shipping, currencyCode);
    }

    public static void sendEcommerceItem(String transactionID, String name, String sku, String category, double price, long quantity, String currencyCode) {
        npaInstance().sendEcommerceItem(transactionID, name, sku, category, price, quantity, currencyCode);
    }

    public static void startSession() {
        npaInstance().startSession();
    }

    public static void endSession() {
        npaInstance().endSession();
    }

    /**
     * Calls getInstance with the given activity first, so this works even as the first call, then
     * passes a fresh login listener so a login finished through an activity result is reported via
     * onNPALogin. If the instance already existed, npaInstance uses the stored activity, which may
     * differ from act.
     */
    public static void onActivityResult(Activity act, int requestCode, int resultCode, Intent data)
    {
        NXLog.debug("NPAForGideros");
        getInstance(act);
        npaInstance().onActivityResult(act, requestCode, resultCode, data, instance.makeLoginListener());
    }
   
}
