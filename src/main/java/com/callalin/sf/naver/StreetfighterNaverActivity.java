/*
 * Runs the game inside an in-app-payment activity and forwards lifecycle, configuration,
 * activity-result and key events to an AppMain instance, and onCreate also initializes the payment
 * library. Payment callbacks from the base class check the receipt signature against PUBLIC_KEY
 * and report the outcome to native code through NativeUtilNaverIAP.NativeVerified with request
 * type 1. consume, restore and restoreProcess each ask purchasesHelper for locally stored
 * purchases and answer native code from an asynchronous listener, through NativeConsumed,
 * NativeRestoreInit or NativeVerified with type 2. State that a call shares with its listener is
 * kept in instance fields rather than in captured locals.
 */
package com.callalin.sf.naver;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.igaworks.IgawCommon;
import com.callalin.red.AppMain;
import com.callalin.red.DebugLog;
import com.callalin.red.jni.NativeUtilNaverIAP;
import com.nhn.android.appstore.iap.payment.NIAPActivity;
import com.nhn.android.appstore.iap.payment.listener.LocalStoredPurchasesListener;
import com.nhn.android.appstore.iap.payment.support.PurchasedItem;
import com.nhn.android.appstore.iap.result.NIAPResult;
import com.nhn.android.appstore.iap.util.AppstoreSecurity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StreetfighterNaverActivity extends NIAPActivity {
	
	/**
	 * Receipt and type of the latest consume call. The listener reads these fields when it runs,
	 * so it sees whatever the most recent consume stored, not the values passed to the call that
	 * registered it.
	 */
	String m_strConsumeReceipt;
	int m_iType;
	
	private static final String  TAG = "NIAP_SF4";

	
	private static final boolean TEST = false;
	private static final boolean SERVICE = true;
	
	/**
	 * Chooses the key onCreate passes to initialize: true selects the service key, false the test
	 * key.
	 */
	private static boolean m_bService = SERVICE;

	/**
	 * Created during field initialisation with this activity; the lifecycle overrides below
	 * delegate to it.
	 */
	AppMain m_appMain = new AppMain(this);
	
    /* IAP Public Key*/
    private static final String PUBLIC_KEY="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCcAknakVih7osOCcB5cQN6YZXa9Sc6yn4b5IV3SVvKxlh9sEu4YraAI2pkGeTIAgp59gtEh8a1L2b2ZSW8+VfJ13M4RG4LfQ+Qg86agS2kSsCv9uJTcnKHRdvYr3vErgK5ok65vBLTxNLfQRlH8qkCCzlDcDYmfA/K9ZNnZ8ASUwIDAQAB";
    	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		
		m_appMain.onConfigurationChanged(newConfig);
	}
	
	@Override
	 protected void onCreate(Bundle savedInstanceState)
	 {
		super.onCreate(savedInstanceState);
		
		// AppMain is set up before the payment library is initialized, and unlike the plain
		// activity no play-lock token is read here.
		m_appMain.onCreate(savedInstanceState);
		
        String IAP_KEY_SERVICE ="YOUR_IAP_SERVICE_KEY"; /* 서비스 키 */		        
        String IAP_KEY_TEST ="YOUR_IAP_TEST_KEY"; /* 테스트 붕어빵 키  */
        String APP_CODE ="YOUR_APP_CODE";  /* App code 입력*/

        // With m_bService at its initial SERVICE value (true), the else branch runs and initialize
        // receives the service key.
        if (!m_bService)
        {        	
        	initialize(APP_CODE, IAP_KEY_TEST);
        	 DebugLog.d(TAG, "TEST initialize APP_CODE : " + APP_CODE);        	
        }
        else
		{
        	initialize(APP_CODE, IAP_KEY_SERVICE);		        	
	         DebugLog.d(TAG, "SERVICE initialize APP_CODE : " + APP_CODE);
		}
     }
	
	
	 @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
	 {		 
		 super.onActivityResult(requestCode, resultCode, data);
		 
		m_appMain.onActivityResult(requestCode, resultCode, data);
	 }
      

     @Override
     protected void onResume()
     {
    	 super.onResume();
    	 
    	 m_appMain.onResume();
      }     
     
     @Override
     protected void onPause()
     {
    	 m_appMain.onPause();
    	 super.onPause();
    	 // The analytics session ends only after AppMain and the framework have both paused.
    	 IgawCommon.endSession();
     }
     
     @Override
 	 protected void onDestroy()
 	 {       
 	 	m_appMain.onDestroy();

 		super.onDestroy();
 		
 		// After cleanup the process is killed, so no static state survives into the next launch.
 		android.os.Process.killProcess(android.os.Process.myPid());
 	 }     
     

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// AppMain handles the key first; otherwise the base activity does.
		if(true == m_appMain.onKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}
    
    
    @Override
    public void onReceivedPaymentSeq(NIAPResult result) {
        // Only logs. The numbered log tags (2, 3, 3-1, 3-2, 4) mark the steps of one payment flow.
        DebugLog.d(TAG, "2. onReceivedPaymentSeq");
    }

    @Override
    public void onPaymentCompleted(NIAPResult result) {
        DebugLog.d(TAG, "3 onPaymentCompleted");
        
        // A failed check reports type 1 with an empty receipt, a user-facing message and status 6,
        // so native code never receives an unverified receipt.
        if (!verifySignature(result)) 
        {            
        	NativeUtilNaverIAP.NativeVerified(1, "", "영수증 검증에 \n실패 하였습니다.",6);
        }
        else
		{

        	try {
                String receipt = result.getResult();
                // parsed only to make sure the receipt is valid JSON
                new JSONObject(result.getResult());
                DebugLog.d(TAG, "receipt : " + receipt);
        	
				// The signature is read again from the extra value's "signature" key; bad JSON or
				// a missing key lands in the catch and reports status 6.
				JSONObject extraObject = new JSONObject(result.getExtraValue());
		        String signature = extraObject.getString("signature");
		        DebugLog.d(TAG, "signature = " + signature);

		        // Success reports type 1 with the raw receipt string, its signature and status 0.
		        NativeUtilNaverIAP.NativeVerified(1, receipt, signature,0);
			} catch (Exception e)
			{
                Log.e(TAG, "error has occred while parsing json!");

	        	NativeUtilNaverIAP.NativeVerified(1, "", "영수증을 생성에 \n실패 하였습니다. ",6);
			}

		}

    }

	@Override
	public void onPaymentCanceled(NIAPResult result)
	{        
        	DebugLog.d(TAG, "3-1. onPaymentCanceled");
        	
        	// A cancel reports status 1 with an empty receipt and an empty message.
        	NativeUtilNaverIAP.NativeVerified(1, "", "", 1);
	}

    @Override
    public void onError(NIAPResult result)
    {        
    	DebugLog.d(TAG, "3-2. onError");
    	
    	// Stays "Error" if the result body is not JSON or has no "message" key; the swallowed
    	// exception means native code is still called.
    	String ErrorMessage = "Error";
    	try {
    		JSONObject extraObject = new JSONObject(result.getResult());
    		ErrorMessage = extraObject.getString("message");
    		DebugLog.d(TAG, "ErrorMessage = " + ErrorMessage);
    	} catch (Exception e)
    	{
    	}
    	
    	
		NativeUtilNaverIAP.NativeVerified(1, "", ErrorMessage,6);
    }
    
    /**
     * Stores the receipt and type, then lists local purchases and removes the first entry whose
     * purchase result equals the receipt exactly. Native code then gets NativeConsumed(type, 0) on
     * every path: listing error, empty list, match or no match.
     */
    public void consume(String receipt, int type)
    {
    	m_strConsumeReceipt = receipt;
    	m_iType = type;
    	
        purchasesHelper.getLocalStoredPurchases(new LocalStoredPurchasesListener() {

            @Override
            public void onError(String errorCode, String errorDesc) {

            	NativeUtilNaverIAP.NativeConsumed(m_iType, 0);
            }
            @Override
            public void onRetrivePurchasedItem(List<PurchasedItem> purchasedItemList) {
                
                if (purchasedItemList.size() != 0) 
				{
                    Log.i(TAG, "details : " + purchasedItemList);
                    
                	for (PurchasedItem purchasedItem : purchasedItemList)
                	{

                		// Needs a non-null receipt whenever stored purchases exist, because equals
                		// is called on the stored field.
                		if (m_strConsumeReceipt.equals(purchasedItem.getPurchaseResult()))
                		{
                			DebugLog.d(TAG,"영수증 삭제!!!!" + purchasedItem.getPurchaseResult());
                			purchasedItem.removeFromLocal();
                			// Stops at the first match, so duplicate entries with the same receipt
                			// stay stored.
                			break;
                		}
					}

					NativeUtilNaverIAP.NativeConsumed(m_iType, 0);
				}
                else
                	NativeUtilNaverIAP.NativeConsumed(m_iType, 0);
				
            }
        });
        
        
    }
    
    
    
    /**
     * Only counts and logs local purchases; nothing is verified or removed. A listing error
     * reports NativeRestoreInit(0, 6).
     */
    public void restore()
    {
    	 purchasesHelper.getLocalStoredPurchases(new LocalStoredPurchasesListener() {

             @Override
             public void onError(String errorCode, String errorDesc) {

             	NativeUtilNaverIAP.NativeRestoreInit(0, 6);
             }
             @Override
             public void onRetrivePurchasedItem(List<PurchasedItem> purchasedItemList) {
                 
            	 
            	 	if(purchasedItemList.size() == 0)
            	 	{
			 				DebugLog.d(TAG,"복구할 영수증 없음");
            	 	}
            	 	else
            	 	{
			 				DebugLog.d(TAG,"복구할 영수증 있음 : " + purchasedItemList.size());
			 				
			 				int key = 0;

			 				for (PurchasedItem item : purchasedItemList) 
			 				{
			 					DebugLog.d(TAG, key + " 번째");
			 					DebugLog.d(TAG, item.getPurchaseResult());
			 					
			 					key++;
							}
            	 	}
            	 	
            	 	// Reports the count with status 0 on both branches, for example three stored
            	 	// purchases give (3, 0) and none give (0, 0).
            	 	NativeUtilNaverIAP.NativeRestoreInit(purchasedItemList.size(), 0);
             }
         });
    }
    
    
    
    
    
    /**
     * Set true only by the listener's empty-list branch.
     */
    boolean m_bRestoreFinish = false;
    /**
     * Returns m_bRestoreFinish as it stands when the method returns, which is true only if the
     * listener has already run and found no stored purchases.
     */
    public boolean restoreProcess()
    {
    	m_bRestoreFinish = false;
    	
    	purchasesHelper.getLocalStoredPurchases(new LocalStoredPurchasesListener() {

            @Override
            public void onError(String errorCode, String errorDesc) {

            	NativeUtilNaverIAP.NativeVerified(2, "", "",6);
            }
            @Override
            public void onRetrivePurchasedItem(List<PurchasedItem> purchasedItemList) {
                
                if (purchasedItemList.size() != 0) 
				{
                    Log.i(TAG, "details : " + purchasedItemList);
                    
                    // Counts loop positions so that only the final element is acted on; with three
                    // items, indices 0 and 1 are skipped and index 2 is checked.
                    int key = 0;
                    
                	for (PurchasedItem purchasedItem : purchasedItemList)
                	{
                		// only the last stored receipt is restored
                		if(key == purchasedItemList.size() - 1)
                		{
                			// A receipt that fails verification is deleted before failure is
                			// reported, so the next restoreProcess call examines the purchase
                			// stored before it.
                			if (!AppstoreSecurity.verify(PUBLIC_KEY, purchasedItem.getPurchaseResult(), purchasedItem.getSignature()))
                			{
                				DebugLog.d(TAG,"불량 영수증 삭제, 복구 진행 멈춤!!!!" + purchasedItem.getPurchaseResult());
                    			purchasedItem.removeFromLocal();
                    			
                    			NativeUtilNaverIAP.NativeVerified(2, "", "",6);
            				}
                			else
							{
                				DebugLog.d(TAG,"복구할 영수증" +purchasedItem.getPurchaseResult());
                				
                		    	// A verified receipt goes to native code as type 2 with its
                		    	// signature and status 0, and stays in local storage.
                		    	NativeUtilNaverIAP.NativeVerified(2, purchasedItem.getPurchaseResult(), purchasedItem.getSignature(),0);
							}
                			
                			return;
                		}
                		key++;

					}
				}
                else
                {
                	DebugLog.d(TAG,"복구할 영수증 없음");
			    	// An empty store is reported through NativeConsumed with type 2 and status 9,
			    	// not through NativeVerified.
			    	NativeUtilNaverIAP.NativeConsumed(2, 9);
                	
                	m_bRestoreFinish = true;
                	return;
                }
            }
        });
    	
    	return m_bRestoreFinish;
    	
    }

    
    
    
    
    
    
    
    
    
    /**
     * Returns false when the extra value is not JSON, lacks "signature" (getString throws
     * JSONException) or holds an empty signature. Otherwise it returns AppstoreSecurity.verify
     * over the result body with PUBLIC_KEY.
     */
    private boolean verifySignature(NIAPResult result) 
    {
    	boolean verifyResult = false;
    	
    	DebugLog.d(TAG, "4 verifySignature");

        String resultString = result.getResult();
        String signature;
		try {
            JSONObject extraObject = new JSONObject(result.getExtraValue());
            signature = extraObject.getString("signature");
		} catch (JSONException e) {

			Log.e(TAG, "error has occred while parsing json!");
			return verifyResult;
		}
        
        // 서명 검사
        if (!TextUtils.isEmpty(signature))
		{
        	verifyResult = AppstoreSecurity.verify(PUBLIC_KEY,resultString, signature);
        } 
        else 
		{
        	verifyResult = false;
        	  Log.e(TAG, "empty signature data");
        }  
        
        return verifyResult;
    }
  

    @Override
    public void onReceivedProductInfos(NIAPResult result) {

    	DebugLog.d(TAG, "onReceivedProductInfos");

        printResult("call onReceivedProductInfos", result);
    }

    

    @Override
    public void onReceivedReceipt(NIAPResult result) {
        DebugLog.d(TAG, "onReceivedReceipt");

        printResult("call onReceivedReceipt", result);
		// The boolean result is not used here; the call only produces its log output.
		verifySignature(result);
    }


    @Override
    public void onReceivedLicenses(NIAPResult result) {
    	Log.d(TAG, "onReceivedLicenses");

        printResult("call onReceivedLicenses", result);
		verifySignature(result);
    }
    

    /**
     * Does nothing for a null result; otherwise it logs, and shows as a short toast, the request
     * type description, the result body and the extra value.
     */
    private void printResult(String tag, NIAPResult result) {
        //log with Request Type and Result Detail
        if (result != null) {
                String msgTitle ="[ "+tag+" ]";
                String msgRequestType = "Request Type : " + result.getRequestType().getDesc();
                String msgResultDetail = "Result Detail : " + result.getResult();
                String msgExtraValue ="Extra Value : " + result.getExtraValue();
                Log.i(TAG, msgTitle + "\n" + msgRequestType + "\n" + msgResultDetail + "\n" + msgExtraValue);
                Toast.makeText(StreetfighterNaverActivity.this, msgTitle + "\n" + msgRequestType + "\n" + msgResultDetail + "\n" + msgExtraValue , Toast.LENGTH_SHORT).show();
        } 
    }

    /**
     * Reads "code" and "message" from the result body and falls back to ERS999 with a generic text
     * if parsing fails. The toast appears only for a non-null result, while the log line is always
     * written, with empty fields when the result is null.
     */
    private void printErrorResult(NIAPResult result) {
        //log with Request Type and Error Detail
        String msgRequestType = "";
        String msgErrorCode = "";
        String msgErrorDesc = "";
        
        if (result != null) {
                msgRequestType = result.getRequestType().getDesc();
                try {
                    JSONObject jsonResultDetail = new JSONObject(result.getResult());
                    msgErrorCode = jsonResultDetail.getString("code");
                    msgErrorDesc = jsonResultDetail.getString("message");
                } catch (Exception e) {
                    msgErrorCode = "ERS999";
                    msgErrorDesc = "unknown error has occured";
                }

               Toast.makeText(this, msgErrorDesc, Toast.LENGTH_SHORT).show();
        } 
        Log.i(TAG, "Request Type : " + msgRequestType + ",\nError Code : " + msgErrorCode + ",\nError Description " + msgErrorDesc);
    }
    
}
