/*
 * Forwards native purchase requests to the activity held in AppMain.m_Activity. That activity must
 * be a StreetfighterTStoreActivity or the cast throws ClassCastException, and a null activity
 * throws NullPointerException. buyItem, consume and restore log, delegate and return true, while
 * restoreProcess returns false. These return values do not depend on the outcome, because none of
 * the methods waits for a result.
 */
package com.callalin.red.jni;

import com.callalin.red.AppMain;
import com.callalin.red.DebugLog;
import com.callalin.sf.tstore.StreetfighterTStoreActivity;

public class NativeUtilTStoreIAP {

    // 결제 응답 코드
    public final static int BILLING_RESPONSE_RESULT_OK = 0;
    public final static int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public final static int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public final static int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public final static int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public final static int BILLING_RESPONSE_RESULT_ERROR = 6;
    public final static int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public final static int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public final static int BILLING_RESPONSE_RESULT_RESTORE_FINISH = 9;

    /**
     * The type flags are distinct bits, 0x01 and 0x02, so they can be combined or tested with a
     * mask.
     */
    public final static int IAP_BUY = 0x01;

    public final static int IAP_RESTORE = 0x02;

    // 로그 태그
    private static String TAG = "TIAP_SF4";

    public native static void NativeVerified(int type, String receipt, String signature, int result);
    public native static void NativeConsumed(int type, int result);

    public native static String NativeGetInfo();
    public native static void NativeRestoreInit(int cnt, int result);

    // 결제 api 호출
    public static boolean buyItem(String sCode, String sUsageToken, int nPrice){
        // Logs the code, token and price before the call. requestPayment takes the price before
        // the token, unlike this method's parameter order.
        DebugLog.d(TAG, "@@@[NativeUtilTStoreIAP::buyItem] billingCode[" + sCode + "], billingPayLoad[" + sUsageToken + "], price[" + nPrice + "]");
        ((StreetfighterTStoreActivity)AppMain.m_Activity).requestPayment(sCode , nPrice, sUsageToken);
        DebugLog.d(TAG, "SUCCESS");
        return true;
    }

    // 소비 api 호출
    public static boolean consume(String receipt, int type){
        // The receipt and type are passed unchanged to the activity's consume, and true is
        // returned whatever that call does.
        DebugLog.d(TAG, "@@@[NativeUtilTStoreIAP::consume] receipt[" + receipt + "], type[" + type + "]");
        ((StreetfighterTStoreActivity)AppMain.m_Activity).consume(receipt, type);
        DebugLog.d(TAG, "SUCCESS");
        return true;
    }

    public static boolean restore(){
        DebugLog.d(TAG, "@@@[NativeUtilTStoreIAP::restore] ");
        ((StreetfighterTStoreActivity)AppMain.m_Activity).restore();
        return true;
    }

    public static boolean restoreProcess(){
        DebugLog.d(TAG, "@@@[NativeUtilTStoreIAP::restoreProcess] ");
        ((StreetfighterTStoreActivity)AppMain.m_Activity).restoreProcess();
        return false;
    }

}
