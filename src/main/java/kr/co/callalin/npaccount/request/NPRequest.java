package kr.co.callalin.npaccount.request;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NPResource;
import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.util.NXLog;

/**
 * A request to the account server: its fields go as a JSON object in a POST to the type's path,
 * and the JSON answer ({"errorCode", "errorText", "errorDetail", "result"}) is parsed into the
 * result class. NPAccount.sendRequest runs it on a background thread and hands the result to the
 * listener.
 */
public class NPRequest {
	public final NPRequestType type;
	public final NPAccount.NPListener listener;
	private final Class<? extends NPResult> resultClass;
	private final Map<String, Object> params = new HashMap<String, Object>();

	public NPRequest(NPRequestType type, Class<? extends NPResult> resultClass, NPAccount.NPListener listener) {
		this.type = type;
		this.resultClass = resultClass;
		this.listener = listener;
	}

	public NPRequest put(String key, Object value) {
		params.put(key, value);
		return this;
	}

	public boolean has(String key) {
		return params.containsKey(key);
	}

	/**
	 * Blocks until the server answers. A failed connection gives CODE_INVALID_NETWORK and an
	 * answer that does not parse CODE_PARSE_ERR1, each in a result of the request's class.
	 */
	public NPResult execute(String server) {
		NPResult result;
		String body = null;
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(server + type.path).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(20000);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = con.getOutputStream();
			out.write(new Gson().toJson(params).getBytes("UTF-8"));
			out.close();
			InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; in != null && (n = in.read(b)) > 0;)
				buf.write(b, 0, n);
			con.disconnect();
			body = buf.toString("UTF-8");
			result = new Gson().fromJson(body, resultClass);
			if (result == null)
				throw new IllegalStateException("empty answer");
		} catch (java.io.IOException e) {
			result = fail(NPResult.CODE_INVALID_NETWORK, NPResource.NPRES.npres_check_network.getText(), e.toString());
		} catch (RuntimeException e) {
			result = fail(NPResult.CODE_PARSE_ERR1, NPResource.NPRES.npres_request_failed.getText(), e + " " + body);
		}
		result.requestTag = type.getCode();
		NXLog.debug("NPRequest " + type + " -> " + result.errorCode + " " + result.errorText);
		return result;
	}

	private NPResult fail(int code, String text, String detail) {
		NPResult result;
		try {
			result = resultClass.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			result = new NPResult();
		}
		result.errorCode = code;
		result.errorText = text;
		result.errorDetail = detail;
		return result;
	}
}
