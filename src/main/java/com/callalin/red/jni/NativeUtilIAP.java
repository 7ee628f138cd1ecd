/*
 * Connects Google Play in-app billing, through the BHelper wrapper, to native code using static
 * state and listener callbacks. onCreate builds the helper and starts its asynchronous setup.
 * buyItem launches a purchase flow whose activity result must be passed to onActivityResult; the
 * helper then calls mPurchaseFinishedListener, which reports through verified to NativeVerified
 * and caches each successful Purchase by SKU in mList for consume. Restore has two phases: restore
 * queries the inventory and reports the owned count through NativeRestoreInit, then native code
 * calls restoreProcess once per purchase until it returns true. Consume results go to
 * NativeConsumed, tagged with the type the caller passed in.
 */
package com.callalin.red.jni;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.callalin.red.DebugLog;
import com.callalin.red.iap.googleplay.BHelper;
import com.callalin.red.iap.googleplay.BInv;
import com.callalin.red.iap.googleplay.BResult;
import com.callalin.red.iap.googleplay.Purchase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeUtilIAP
{
    /**
     * Request code given to launchPurchaseFlow; the host activity must pass results for it to
     * onActivityResult, or the purchase listener is never reached.
     */
    public static final int REQ_IAP = 198000;
    /**
     * Local error codes sent to native code in place of a billing response: ERROR_MODULE_NULL when
     * no helper exists, ERROR_PURCHASE_NULL when a success code arrives without a Purchase.
     */
    private static final int ERROR_MODULE_NULL = -10000;
    private static final int ERROR_PURCHASE_NULL = -10001;
    
    private static Activity s_MainActivity = null;

    private static String TAG = "IAP";
    private static BHelper mHelper;
    /**
     * Purchases reported with code 0, keyed by SKU and waiting for consume; a later success for
     * the same SKU replaces the earlier entry.
     */
    private static Map<String,Purchase> mList;
    /**
     * Owned SKUs from the last successful inventory query; restoreProcess removes one per call and
     * drops the list and mInv once it is empty.
     */
    private static List<String> mIds;
    private static BInv mInv;
    
    /**
     * With the helper nulled, buyItem, consume and restore return false, and listeners that fire
     * later report ERROR_MODULE_NULL.
     */
    public static void onDestroy()
    {
        s_MainActivity = null;

        if (mHelper != null)
        {
            mHelper.dispose();
            mHelper = null;
        }
    }

    /**
     * Must run before the other entry points, because it creates both the helper and mList; the
     * setup outcome is only logged, and buyItem checks only that the helper exists.
     */
    public static void onCreate(Activity activity)
    {
        s_MainActivity = activity;
        String base64EncodedPublicKey = "YjlHJElmeFxEZzdBQHV1VG40MlM5RXRZQXg4eTRtS0BwK0RecT93SWB8a21NQHw4NmAwKiwrbX5FKk5BbjB0IzAsaT8oS0xDLUdPMFR7JHliaCUpLHhPc3Q5c1dFOzk7MDlrN2BpNEl9RTBiNGswR3NMIShQN1VUTUZ6Nz5JKkw=";

        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new BHelper(s_MainActivity, base64EncodedPublicKey);
        
        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true,TAG);
        
        // A new map on each onCreate drops purchases that were cached but not yet consumed.
        mList = new HashMap<String, Purchase>();
        
        mHelper.startSetup(new BHelper.OnIabSetupFinishedListener()
        {
            @Override
            public void onIabSetupFinished(BResult result)
            {
                // Setup finishes asynchronously, so onDestroy may already have nulled the helper
                // when this runs.
                if (!result.isSuccess())
                {
                    // Oh noes, there was a problem.
                    DebugLog.e(TAG, "[NativeUtilIAP::onCreate] IAB 셋업 실패 : " +result);
                }else if (mHelper == null)
                {
                    DebugLog.e(TAG, "[NativeUtilIAP::onCreate] mHelper is null");
                }else
                {
                    DebugLog.d(TAG, "[NativeUtilIAP::onCreate] 셋업완료");
                    // Hooray, IAB is fully set up!
                }
            }
        });
    }
    
    
    /**
     * True means only that the flow was launched; the purchase outcome arrives later through
     * NativeVerified with type BUY.
     */
    public static boolean buyItem(String billingCode, String billingPayLoad, int price)
    {
        boolean ret = false;
        
        if(mHelper == null)
        {
        	DebugLog.e(TAG, "[NativeUtilIAP::buyItem] mHelper is null");
        }else
        {
        	DebugLog.d(TAG, "[NativeUtilIAP::buyItem] billingCode["+billingCode+"], billingPayLoad["+billingPayLoad+"]");
	        mHelper.launchPurchaseFlow(s_MainActivity, billingCode, REQ_IAP, mPurchaseFinishedListener, billingPayLoad);
	        ret = true;
        }  
        return ret;
    }
    
    /**
     * Without a helper a BUY failure is reported whatever the request code is; exceptions from the
     * helper are logged and not rethrown, so no NativeVerified follows them.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        
        if (mHelper == null)
        {
        	DebugLog.e(TAG, "[NativeUtilIAP::onActivityResult] mHelper is null");
        	verified(BUY, null, ERROR_MODULE_NULL, "mHelper is null");
        }else
        {
	        try
	        {
	        	mHelper.handleActivityResult(requestCode, resultCode, data);
	        }catch(Exception e)
	        {
	        	DebugLog.e(TAG,  e.toString());
	        } 
        }
    }

    /**
     * Type tags passed as the first argument of NativeVerified, telling native code whether a
     * report comes from a purchase or a restore.
     */
    private static final int BUY = 1;
    private static final int RESTORE = 2;
    
    /**
     * The type given to consume travels through consumeAsync and comes back here unchanged; the
     * response code is forwarded on success and failure alike.
     */
    private static BHelper.OnConsumeFinishedTypeListener mConsumeFinishedListener = new BHelper.OnConsumeFinishedTypeListener()
    {
        @Override
        public void onConsumeFinished(int type, Purchase purchase, BResult result)
        {
        	DebugLog.d(TAG, "[NativeUtilIAP::onConsumeFinished] Consumption finished. Purchase["+purchase+"], result["+result+"]");
            if (mHelper == null)
            {
            	DebugLog.e(TAG, "[NativeUtilIAP::onConsumeFinished] mHelper is null");
            	NativeConsumed(type, ERROR_MODULE_NULL);
            }else
            {
	            if (result.isSuccess())
	            {
	            	DebugLog.d(TAG, "[NativeUtilIAP::onConsumeFinished] Consumption successful");
	            }else
	            {
	            	DebugLog.e(TAG, "[NativeUtilIAP::onConsumeFinished] Error while consuming: " + result);
	            }
	            NativeConsumed(type, result.getResponse());            	
            }
        }
    };
    
    /**
     * Example: three owned SKUs give NativeRestoreInit(3, response), after which three
     * restoreProcess calls report them; on failure or a missing helper the count sent is 0.
     */
    private static BHelper.QueryInventoryFinishedListener mGotInventoryListener = new BHelper.QueryInventoryFinishedListener()
    {
        @Override
        public void onQueryInventoryFinished(BResult result, BInv inventory)
        {
            int cnt=0;
            DebugLog.d(TAG, "[NativeUtilIAP::onQueryInventoryFinished] Query inventory finished.");
            if (mHelper == null)
            {
            	DebugLog.e(TAG, "[NativeUtilIAP::onQueryInventoryFinished] mHelper is null");
            	NativeRestoreInit(cnt,ERROR_MODULE_NULL);
            }else if(result.isFailure())
            {
            	DebugLog.e(TAG, "[NativeUtilIAP::onQueryInventoryFinished] Failed to query inventory: " + result);
            	NativeRestoreInit(cnt,result.getResponse());
            }else
            {
            	DebugLog.d(TAG,"[NativeUtilIAP::onQueryInventoryFinished] Query inventory was successful.");
	            mInv = inventory;
	            // A null inventory leaves mInv null, so the next restoreProcess call returns true
	            // at once.
	            if(inventory != null)
	            {
		            mIds = mInv.getAllOwnedSkus();
		            cnt = mIds.size();
	            }
	            NativeRestoreInit(cnt,result.getResponse());            	
            }
        }
    };
    
    
    // Callback for when a purchase is finished
    private static BHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new BHelper.OnIabPurchaseFinishedListener()
    {
        @Override
        public void onIabPurchaseFinished(BResult result, Purchase purchase)
        {
        	DebugLog.d(TAG, "[NativeUtilIAP::onIabPurchaseFinished] Purchase finished: " + result + ", purchase: " + purchase);
        	
            if (mHelper == null)
            {
            	DebugLog.e(TAG, "[NativeUtilIAP::onIabPurchaseFinished] mHelper is null");
            	verified(BUY, null, ERROR_MODULE_NULL, "mHelper is null");
            }else
            {
	            // A failed purchase still goes through verified, so native code receives the
	            // failure code with an empty receipt and signature.
	            if (result.isFailure())
	            {
	            	DebugLog.e(TAG, "[NativeUtilIAP::onIabPurchaseFinished] Error purchasing: " + result);
	            }
	            verified(BUY, purchase, result.getResponse(), result.getMessage());
            }   
        }
    };
	
    // Reports a purchase result (receipt and signature on success) to native code.
    private static void verified(int type, Purchase purchase, int code, String mesage)
    {
    	DebugLog.d(TAG, "[NativeUtilIAP::verified] type["+type+"], code["+code+"],  mesage["+mesage+"], purchase["+ purchase+"]");
    	if(mesage == null)
    	{
    		mesage = "";
    	}
    	
    	String receipt = "";
    	String signature = "";
    	
    	// Only code 0 yields a receipt and signature; any other code sends empty strings.
    	if(code == 0)
    	{
	    	if(purchase == null)
	    	{
	    		DebugLog.e(TAG, "구매완료 됐지만 purchase is null. type["+type+"], mesage["+mesage+"]");
	    		// Code 0 without a Purchase is turned into ERROR_PURCHASE_NULL, so native code
	    		// never sees success with an empty receipt.
	    		code = ERROR_PURCHASE_NULL;
	    	}else
	    	{
	    		DebugLog.d(TAG, "구매완료");
	    		// Restored purchases are cached here too, which is what lets consume find them
	    		// after restore cleared the map.
	    		mList.put(purchase.getSku(), purchase);
	    		receipt =  purchase.getOriginalJson();
	    		signature = purchase.getSignature();
	    	}
    	}
		
    	
    	// The purchase's original JSON is sent as the receipt, in the parameter that native code
    	// names orderID.
    	NativeVerified(type, receipt, signature, code);
      
    }
    
    /**
     * billingCode must be the SKU used as the mList key; type comes back unchanged in
     * NativeConsumed.
     */
    public static boolean consume(String billingCode, int type) 
	{
  	  DebugLog.d(TAG, "[NativeUtilIAP::consume] billingCode["+billingCode+"], type["+type+"]");
	  // Removed as the consume starts, so a repeated consume for the same code returns false.
	  // Without a helper the purchase stays for a later consume.
	  Purchase purchase = mList.get(billingCode);
	  boolean ret = false;
	  
	  if(purchase == null)
	  {
		  DebugLog.d(TAG, "[NativeUtilIAP::consume] purchase is null");
	  }else if(mHelper == null)
	  {
		  DebugLog.e(TAG, "[NativeUtilIAP::consume] mHelper is null");
	  }else
	  {
		  mList.remove(billingCode);
		  mHelper.consumeAsync(type, purchase, mConsumeFinishedListener); 
		  ret = true;
	  }
	  return ret;
	}
    
    
    /**
     * The cache is cleared before the query, so afterwards only purchases re-reported by
     * restoreProcess can be consumed.
     */
    public static boolean restore()
    {
    	boolean ret = false;
    	
		if(mHelper == null)
        {
        	DebugLog.e(TAG, "[NativeUtilIAP] mHelper is null");
        }else
        {
    		mList.clear();
        	mHelper.queryInventoryAsync(mGotInventoryListener);
        	ret = true;
        }
		
        return ret;
    }

    /**
     * Returns false after reporting one purchase and true when none remain or no restore is
     * pending. Example: with mIds [a, b], the first call reports a and returns false, the second
     * reports b and returns false, and the third finds 0 left, clears state and returns true.
     */
    public static boolean restoreProcess()
	{
    	boolean ret = true;
		if(mIds != null && mInv != null)
        {
			int cnt = mIds.size();
			
			// 여기서는 이상값이 있어도 계속 진행하도록 한다(restore를 멈추지 않기 위해.)
			if(cnt == 0)
			{
				mInv.clearPurchase();
				mInv = null;
				mIds.clear();
				mIds = null;
				
			}else
			{
				// Purchases are reported in the order getAllOwnedSkus returned them.
				String id = mIds.remove(0);
				Purchase p = mInv.getPurchase(id);
				if (p == null)
	            {
					verified(RESTORE,null,ERROR_PURCHASE_NULL,"Purchase is Null");
	            }else
	            {
	            	verified(RESTORE,p,0, "");
	            }
				
				// The SKU is erased from the inventory whether or not its Purchase was found.
				mInv.erasePurchase(id);
				ret = false;
			}
        }
		
		return ret;
	}
    
    public static native String NativeGetInfo();
    
    public static native void NativeConsumed(int type,int result);
    
    
    public static native void NativeRestoreInit(int cnt,int restore);

	/**
	 * Implemented in the native library; orderID receives the receipt JSON built in verified.
	 */
	public static native void NativeVerified(int type,String orderID,String signature,int result);
}
