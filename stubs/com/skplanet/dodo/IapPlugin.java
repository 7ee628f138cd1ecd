// Stand-in for the T store IAP SDK's plugin (com.skplanet.dodo.IapPlugin): takes a payment request
// as a parameter string (key=value pairs joined by '&', values URI-encoded) and answers through a
// RequestCallback on the UI thread. There is no T store app or server here, so nothing is ever
// paid: a request naming its appid and product_id gets a request id and the answer of a payment
// that was not made ({"result":{"code":"9999","message":...}}, code "0000" being a paid one); a
// request without them gets onError. Once exited, the plugin takes no request (null).
package com.skplanet.dodo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class IapPlugin {

	private static final String TAG = "IapPlugin";

	public interface RequestCallback {
		void onResponse(IapResponse data);
		void onError(String reqId, String errCode, String errMsg);
	}

	private final Activity activity;
	private boolean exited;
	private int lastRequest;

	private IapPlugin(Activity activity) {
		this.activity = activity;
	}

	public static IapPlugin getPlugin(Activity activity, String mode) {
		Log.d(TAG, "plugin started, mode " + mode);
		return new IapPlugin(activity);
	}

	public synchronized Bundle sendPaymentRequest(String param, final RequestCallback callback) {
		if (exited)
			return null;
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : param.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(pair.substring(0, eq), Uri.decode(pair.substring(eq + 1)));
		}
		final String reqId = "req" + (++lastRequest);
		final boolean valid = !TextUtils.isEmpty(params.get("appid")) && !TextUtils.isEmpty(params.get("product_id"));
		Log.d(TAG, reqId + " payment of " + params.get("product_id") + ": " + (valid ? "not made" : "bad request"));
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (valid)
					callback.onResponse(new IapResponse("{\"result\":{\"code\":\"9999\",\"message\":\"No payment was made: there is no T store here.\"}}"));
				else
					callback.onError(reqId, "INVALID_REQUEST", "appid and product_id are required");
			}
		});
		Bundle req = new Bundle();
		req.putString("req.id", reqId);
		return req;
	}

	public synchronized void exit() {
		exited = true;
		Log.d(TAG, "plugin exited");
	}
}
