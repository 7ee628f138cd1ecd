/*
 * Runs purchases through the IapPlugin and reports results to native code via NativeUtilTStoreIAP.
 * startPayMent must run first, since it creates the plugin that requestPayment uses and endPayMent
 * exits. requestPayment sends a JSON parameter from makeRequest and stores the billing payload.
 * The plugin callback then passes either the full response with that payload or an error message
 * to NativeVerified. consume and both restore methods call native code directly.
 */
package com.callalin.red.iap.tstore;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.callalin.red.DebugLog;
import com.callalin.red.jni.NativeUtilTStoreIAP;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class Payment {

	private static final boolean TEST = false;
	private static final boolean SERVICE = true; 
	private static final String TAG = "TIAP_SF4";
	/**
	 * startPayMent uses "release" when this is true and "development" when it is false.
	 */
	private static boolean m_bService = SERVICE;
	
	private IapPlugin mPlugin = null;
	private String m_strBillingPayLoad = null;
	
	public void startPayMent(Activity activity)
	{
		if(!m_bService)
		{
			DebugLog.d(TAG, "@@@startPayMent TEST");
			mPlugin = IapPlugin.getPlugin(activity, "development");
		}
        else
		{
        	DebugLog.d(TAG, "@@@startPayMent " + (TEST? "TEST": "SERVICE"));
        	mPlugin = IapPlugin.getPlugin(activity, "release"); 
        }
	}
	
	public void endPayMent()
	{
		// This skips the exit when startPayMent was never called.
		if(mPlugin != null)
		{
			mPlugin.exit();
		}
	}
	
	private String mRequestId;
	
	/**
	 * Returns true only when the plugin returns a bundle with a non-empty "req.id"; the purchase
	 * result reaches native code only through the callback.
	 */
	public boolean requestPayment(String billingCode, int price, String billingPayLoad)
	{
		 boolean bResult = false;
		 
		 DebugLog.d(TAG, "@@@requestPayment billingCode:" + billingCode + " ,price:" + price);
		 
		 // The payload is kept for the callback, which sends it as the signature; a second request
		 // before the first answer overwrites it.
		 m_strBillingPayLoad = billingPayLoad;
		 String parameter = makeRequest(billingCode, price, billingPayLoad);
		 DebugLog.d(TAG, "parameter = " + parameter);
		 
		 Bundle req = mPlugin.sendPaymentRequest(parameter, new IapPlugin.RequestCallback() {

				@Override
				public void onError(String reqId, String errCode, String errMsg)
				{
					DebugLog.d(TAG, "onError() reqid:" + reqId + " errcode:" + errCode + " errmsg:" + errMsg);
					// Failures use type 1, an empty receipt, the message and 6.
					NativeUtilTStoreIAP.NativeVerified(1, "", errMsg, 6);
				}

				@Override
				public void onResponse(IapResponse data)
				{
					DebugLog.d(TAG, "onResponse() ContentLength : " + data.getContentLength());
					// A response without content is only logged.
					if (data != null && data.getContentLength() > 0) {
						DebugLog.d(TAG, "ContentData : " + data.getContentToString());
						try
						{
							JSONObject jsonResponse = new JSONObject(data.getContentToString());
							JSONObject jsonData = jsonResponse.getJSONObject("result");
							String strCode = jsonData.getString("code");
							// Any code other than "0000" is reported as a failure with its
							// "message".
							if(strCode.equals("0000"))
							{
								//구매성공
								DebugLog.d(TAG, "구매성공");
								// A missing receipt or txid throws into the JSONException branch
								// even after code "0000"; both values are only logged.
								String receipt = jsonData.getString("receipt");
								String txid = jsonData.getString("txid");

								DebugLog.d(TAG, "txid : " + txid);
								DebugLog.d(TAG, "receipt : " + receipt);
								
								//receipt signature
								String strReceipt = data.getContentToString();
								//엔진에게 영수증 넘겨줌.
								String strSignature = m_strBillingPayLoad;
								
								DebugLog.d(TAG, "strReceipt size = " + strReceipt.length());
								DebugLog.d(TAG, "strSignature size = " + strSignature.length());
								
								// Native code gets the whole response body as the receipt and the
								// stored payload as the signature.
								NativeUtilTStoreIAP.NativeVerified(1, strReceipt, strSignature, 0);
							}
							else
							{
								//구매실패
								DebugLog.d(TAG, "구매실패");
								String errmsg = jsonData.getString("message");
								DebugLog.d(TAG, "errmsg:" + errmsg);
								
								NativeUtilTStoreIAP.NativeVerified(1, "", errmsg, 6);
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							NativeUtilTStoreIAP.NativeVerified(1, "", e.getMessage(), 6);
						}
					}
				}
			});

			if (req != null) {
				mRequestId = null;
				// String.valueOf lets a non-String id count too; an empty id still leaves the
				// result false.
				Object reqId = req.get("req.id");
				if (reqId != null) mRequestId = String.valueOf(reqId);
				if (mRequestId != null && mRequestId.length() != 0) bResult = true;
			}
			
	        return bResult;
	}
	


	//영수증 서버인증 (검증)
	private class ReceiptConfirm extends AsyncTask<String, Void, String> {

		/**
		 * Posts params[0] as UTF-8 JSON to the development confirm server. It returns the body
		 * only for HTTP 200 with an entity, and null otherwise.
		 */
		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
        	final String DEV_SERVER_URL = "https://iapdev.tstore.co.kr/digitalsignconfirm.iap";
            final HttpPost httpPostRequest = new HttpPost(DEV_SERVER_URL);
            try {
                // If encoding fails, the exception is only printed and the post goes out without a
                // body.
                StringEntity se = new StringEntity(params[0], HTTP.UTF_8);
                httpPostRequest.setEntity(se);
                httpPostRequest.setHeader("Content-type", "application/json");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                HttpResponse resp = client.execute(httpPostRequest);
                if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream ins = null;
                    HttpEntity respEntity = resp.getEntity();
					if (respEntity != null) {
						try {
							ins = respEntity.getContent();
							return convertStreamToString(ins);
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Null or empty covers every failure path of doInBackground.
			if (TextUtils.isEmpty(result)) {
				DebugLog.d(TAG, "Failed to request to verify receipt.");
				return;
			}
			DebugLog.d(TAG, ConverterFactory.getConverter().fromJson2VerifyReceipt(result).toString());
		}

	    /**
	     * Reads byte by byte and decodes with the platform default charset.
	     */
	    final String convertStreamToString(InputStream inputStream) throws IOException {
	        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
	        int ch;
	        while ((ch = inputStream.read()) != -1) {
	            byteStream.write(ch);
	        }
	        return byteStream.toString();
	    }
	}
	
	public void consume(String receipt, int type)
	{
		DebugLog.d(TAG, "@@@consume receipt:" + receipt + " ,type:" + type);
		//영수증 삭제처리.
		DebugLog.d(TAG, "영수증 삭제 처리");
		// The receipt is only logged; native code gets the type and 0.
		NativeUtilTStoreIAP.NativeConsumed(type, 0);
	}
	
	public void restore()
	{
		DebugLog.d(TAG, "@@@restore");
		
		// This only signals native code to start restoring; no store query happens here.
		NativeUtilTStoreIAP.NativeRestoreInit(1, 0);
	}
	
	public void restoreProcess()
	{
		String strReceipt = "";
		String strSignature = "";
		DebugLog.d(TAG, "@@@restoreProcess");
		// Reports a restore pass as type 2 with an empty receipt and signature.
		NativeUtilTStoreIAP.NativeVerified(2, strReceipt, strSignature, 0);
	}
	
	private String makeRequest(String billingCode, int price, String billingPayLoad)	
	{
		DebugLog.d(TAG, "@@@makeRequest billingCode:" + billingCode + " ,billingPayLoad:" + billingPayLoad);
		// The billing payload goes out as "tid", and product_name and bpinfo are sent empty.
		ParamsBuilder pb = new ParamsBuilder();
		pb.put("appid", "YOUR_APP_ID");
		pb.put("product_id", billingCode);
		pb.put("product_name", "");
		pb.put("tid", billingPayLoad);
		pb.put("bpinfo", "");
		return pb.build();
	}
	
}
