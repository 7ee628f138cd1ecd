/*
 * Passes buy, consume and restore requests to the host activity, cast to
 * StreetfighterNaverActivity, which does the billing work; each method returns a fixed value.
 * Method names and signatures match the Google Play bridge in the same package. The constants list
 * response codes, including 9 for the end of a restore.
 */
package com.callalin.red.jni;

import com.callalin.red.AppMain;
import com.callalin.red.DebugLog;
import com.callalin.sf.naver.StreetfighterNaverActivity;

public class NativeUtilNaverIAP
{
	private static String TAG = "NIAP_SF4";
	public static final int IAP_BUY = 1;
	public static final int IAP_RESTORE = 2;
	
	public static final int BILLING_RESPONSE_RESULT_OK = 0; // success
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1; // User pressed back or canceled a dialog
	
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3; // 결제옵션이 없어요	
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4; // Requested product is not available for purchase
	public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5; // invalid arguments provided to the API
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6; // Fatal error during the API action

	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;// Failure to purchase since item is already owned 
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;// Failure to consume since item is not owned
	public static final int BILLING_RESPONSE_RESULT_RESTORE_FINISH = 9;// Restore 종료	

    /**
     * AppMain.m_Activity must be a StreetfighterNaverActivity or the cast throws
     * ClassCastException; unlike the Google Play path, price is passed on to the activity.
     */
    public static boolean buyItem(String billingCode, String billingPayLoad, int price)
    {
    	DebugLog.d(TAG, "@@@[NativeUtilNaverIAP::buyItem] billingCode["+billingCode+"], billingPayLoad["+billingPayLoad+"], price["+price+"]");
    	((StreetfighterNaverActivity)AppMain.m_Activity).requestPayment(billingCode, price, billingPayLoad);	
    	DebugLog.d(TAG, "SUCCESS");
    	return true;
    }
    
    /**
     * The first argument is a receipt here, not a SKU as in the Google Play bridge.
     */
    public static boolean consume(String receipt, int type) 
	{
  	  DebugLog.d(TAG, "@@@[NativeUtilNaverIAP::consume] receipt["+receipt+"], type["+type+"]");
  	  ((StreetfighterNaverActivity)AppMain.m_Activity).consume(receipt, type);
  	  DebugLog.d(TAG, "SUCCESS");
	  return true;
	}
    
    public static boolean restore()
    {
    	DebugLog.d(TAG, "@@@[NativeUtilNaverIAP::restore] ");
    	((StreetfighterNaverActivity)AppMain.m_Activity).restore();
    	return true;
    }

    /**
     * Always returns false, so the end of a restore is not signalled through this return value.
     */
    public static boolean restoreProcess()
	{
    	DebugLog.d(TAG, "@@@[NativeUtilNaverIAP::restoreProcess] ");
    	((StreetfighterNaverActivity)AppMain.m_Activity).restoreProcess();
    	return false;

	}


	public static native String NativeGetInfo();
	
	public static native void NativeConsumed(int type,int result);
    
	public static native void NativeRestoreInit(int cnt,int restore);

	public static native void NativeVerified(int type,String orderID,String signature,int result);

}
