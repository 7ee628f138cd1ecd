/*
 * Receives purchase callbacks from the NIAPActivity base after onCreate hands it the app code and
 * key. Every callback except onError logs and toasts the request type, result body and extra value
 * through printResult. onPaymentCompleted, onReceivedReceipt and onReceivedLicenses then check the
 * signature in the extra value against the result body with the embedded public key, and report
 * the outcome only as a toast. onError instead logs the error code and toasts the message that
 * printErrorResult takes from the result JSON.
 */
package com.callalin.red.iap.naver;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.nhn.android.appstore.iap.payment.NIAPActivity;
import com.nhn.android.appstore.iap.result.NIAPResult;
import com.nhn.android.appstore.iap.util.AppstoreSecurity;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends NIAPActivity {


	private static final String TAG = "NIAP_SF4";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // This runs on every creation, including re-creation from saved state, so initialize
        // always gets the app code and key.
        initialize(APP_CODE, IAP_KEY);
    }

    // 결제결과 서명 검증용 공개키
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCOcFbgLZdVVgfdLqY57SOc7MUeQ8Ps66YdCePOr6sD9iCD9GRdNIUeKlXbGXzSmZlYPYh/4MgJkjbE496sPdfCkGlF3nogUC5JM8402prYosYj5hAK9CLI2wkH3wGLPYKz7uX6vZWO0kPPj9QSyU1cZDWOzxp1xZyrwNIvnrdyoQIDAQAB";


    private static final String APP_CODE  = "YOUR_APP_CODE";
    private static final String IAP_KEY    = "YOUR_IAP_KEY";

    /**
     * 단말 Seq 수신 결과 처리
     */
    @Override
    public void onReceivedPaymentSeq(NIAPResult result) {
        Log.d(TAG, "2. onReceivedPaymentSeq");
        printResult("call onReceivedPaymentSeq", result);
    }

    /**
     * 인앱결제 결과 수신
     * 여기에서는 결제결과 본문과 서명을 검증한다.
     */
    @Override
    public void onPaymentCompleted(NIAPResult result) {
        Log.d(TAG, "3 onPaymentCompleted");
        printResult("call onPaymentCompleted", result);

        // Verification only shows a toast and does not stop the parsing below.
        verifySignature(result);

        try {
            // The body must be JSON with "receipt" and the extra value JSON with "signature"; bad
            // JSON or a missing key falls into the catch, which only logs.
            JSONObject jsonReceipt = new JSONObject(result.getResult());
            String strReceipt = jsonReceipt.getString("receipt");
            Log.d(TAG, "receipt = " + strReceipt);

            JSONObject jsonSignature = new JSONObject(result.getExtraValue());
            String strSignature = jsonSignature.getString("signature");
            Log.d(TAG, "signature = " + strSignature);

        } catch (Exception e) {
            Log.e(TAG, "error has occred while parsing json!");
        }
    }

    /**
     * 결제요청이 취소(종료)된 경우
     */
    @Override
    public void onPaymentCanceled(NIAPResult result) {
        Log.d(TAG, "3-1. onPaymentCanceled");
        printResult("call onPaymentCanceled", result);
    }

    @Override
    public void onError(NIAPResult result) {
        Log.d(TAG, "3-2. onError");
        printErrorResult(result);
        // This parses the body again for "message" only for the log, and any failure is ignored
        // because printErrorResult has already reported the error.
        try {
            JSONObject jsonReceipt = new JSONObject(result.getResult());
            String strReceipt = jsonReceipt.getString("message");
            Log.d(TAG, "message = " + strReceipt);
        } catch (Exception e) {
        }
    }

    /**
     * 영수증 수신
     */
    @Override
    public void onReceivedReceipt(NIAPResult result) {
        Log.d(TAG, "onReceivedReceipt");
        printResult("call onReceivedReceipt", result);

        verifySignature(result);
    }

    /**
     * 상품정보 수신
     */
    @Override
    public void onReceivedProductInfos(NIAPResult result) {
        Log.d(TAG, "onReceivedProductInfos");
        printResult("call onReceivedProductInfos", result);
    }

    @Override
    public void onReceivedLicenses(NIAPResult result) {
        Log.d(TAG, "onReceivedLicenses");
        printResult("call onReceivedLicenses", result);

        verifySignature(result);
    }

    /**
     * Verifies the "signature" from the extra value's JSON against the unmodified result body with
     * PUBLIC_KEY. Unparseable JSON or a missing key (getString throws) logs and returns. An empty
     * signature only logs, and otherwise a toast reports success or failure. Nothing is returned,
     * so callers cannot branch on the outcome.
     */
    private void verifySignature(NIAPResult result) {
        Log.d(TAG, "4 verifySignature");
        String strReceipt = result.getResult();
        String strSignature;

        try {
            JSONObject jsonSignature = new JSONObject(result.getExtraValue());
            strSignature = jsonSignature.getString("signature");
        } catch (JSONException e) {
            Log.e(TAG, "error has occred while parsing json!");
            return;
        }

        // This catches a signature key that is present but empty.
        if ( TextUtils.isEmpty(strSignature) ) {
            Log.e(TAG, "empty signature data");
        } else {
            boolean bSuccess = AppstoreSecurity.verify(PUBLIC_KEY, strReceipt, strSignature);
            if ( bSuccess )
                Toast.makeText(this, "signature verifying success", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, "signature verifying failure", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null result is skipped; otherwise the same four-line text goes to the info log and to a
     * short toast.
     */
    private void printResult(String requestType, NIAPResult result) {
        if (result != null) {
            String reqCode = "[ " + requestType + " ]";
            String requestCode = "Request Type : " + result.getRequestType().getDesc();
            String message = "Result Detail : " + result.getResult();
            String message2 = "Extra Value : " + result.getExtraValue();

            Log.i(TAG, reqCode + "\n" + requestCode + "\n" + message + "\n" + message2);
            Toast.makeText(this, reqCode + "\n" + requestCode + "\n" + message + "\n" + message2, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The fields stay empty for a null result, so only the log runs. If the body is not JSON or
     * lacks "code" or "message", the code becomes ERS999 even when "code" was read. For
     * {"code":"E1"} the code ends as ERS999 and the description stays "unknown error has occured".
     */
    private void printErrorResult(NIAPResult result) {
        String requestCode = "";
        String errorCode = "";
        String errorDescription = "";
        if (result != null) {
	        requestCode = result.getRequestType().getDesc();
	        errorDescription = "unknown error has occured";
	
	        try {
	            JSONObject jsonError = new JSONObject(result.getResult());
	            errorCode = jsonError.getString("code");
	            errorDescription = jsonError.getString("message");
	        } catch (Exception e) {
	            errorCode = "ERS999";
	        }
	        
	        Toast.makeText(this, errorDescription, Toast.LENGTH_SHORT).show();
        }
        Log.i(TAG, "Request Type : " + requestCode + ",\nError Code : " + errorCode + ",\nError Description " + errorDescription);
    }	
}
