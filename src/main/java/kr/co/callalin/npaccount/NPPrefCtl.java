/*
 * Persists account and login state in one private SharedPreferences file behind a lazily created
 * singleton. Login data is staged under "temp_" keys, and copyFromTempKeys moves it to the
 * permanent keys; the other setters write their own keys directly. Every setter goes through one
 * cached Editor and commits at once. Getters fall back to 0, "", -1 or null when a key is absent.
 */
package kr.co.callalin.npaccount;

import android.content.Context;
import android.content.SharedPreferences;

import kr.co.callalin.crypto.NXMPCrypto;

public class NPPrefCtl {
	private String NAME = "NPlay";
	private String clientId;
	private Context context;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private String customerService;
	private String endingBanner;
	private static NPPrefCtl instance;

	/**
	 * Held only in memory and never written to the file, so removeAll leaves it untouched and it
	 * is lost when the process ends.
	 */
	public String withDrawalUserInfo = null;

	public NPPrefCtl(Context appContext, String clientId) {
		context = appContext;
		this.clientId = clientId;
	}

	private SharedPreferences getPref() {
		if (pref == null)
			synchronized (NPPrefCtl.class) {
				// The file is "NPlay.<clientId>", or just "NPlay" when clientId is null.
				pref = context.getSharedPreferences(clientId != null ? (NAME + "." + clientId) : NAME, Context.MODE_PRIVATE);
			}

		return pref;
	}

	/**
	 * Only the first call creates the instance, so its clientId fixes the file name and later
	 * calls ignore both arguments. The application context is kept, not c itself.
	 */
	public static NPPrefCtl getInstance(Context c, String clientId) {
		if (instance == null)
			synchronized (NPPrefCtl.class) {
				if (instance == null)
					instance = new NPPrefCtl(c.getApplicationContext(), clientId);
			}
		return instance;
	}

	/**
	 * Returns null until the two-argument overload has run.
	 */
	public static NPPrefCtl getInstance() {
		if (instance == null)
			return null;
		return instance;
	}

	private SharedPreferences.Editor getEditor() {
		if (editor == null)
			synchronized (NPPrefCtl.class) {
				editor = getPref().edit();
			}
		return editor;
	}

	/**
	 * clear all of user set data info from preference
	 * 
	 */
	public void removeAll() {
		// Clears every key in the file in one commit, including the temp and banner entries.
		getEditor().clear().commit();
	}

	public void setTempLoginType(int loginType) {
		getEditor().putInt("temp_loginType", loginType).commit();
	}

	public int getTempLoginType() {
		// -1 means that no login type was stored.
		return getPref().getInt("temp_loginType", -1 /* mean not preference */);
	}

	public void setTempNPToken(String npToken) {
		getEditor().putString("temp_npToken", npToken).commit();
	}

	public String getTempNPToken() {
		return getPref().getString("temp_npToken", "");
	}

	public void setTempNPSN(long npsn) {
		getEditor().putLong("temp_npsn", npsn).commit();
	}

	public long getTempNPSN() {
		return getPref().getLong("temp_npsn", 0);
	}

	public void setTempMasterKey(String masterKey) {
		getEditor().putString("temp_masterKey", masterKey).commit();
	}

	public String getTempMasterKey() {
		return getPref().getString("temp_masterKey", "");
	}

	public void setNPSN(long npsn) {
		getEditor().putLong("npsn", npsn).commit();
	}

	public long getNPSN() {
		return getPref().getLong("npsn", 0);
	}

	public void setMasterKey(String masterKey) {
		getEditor().putString("masterKey", masterKey).commit();
	}

	public String getMasterKey() {
		return getPref().getString("masterKey", "");
	}

	/**
	 * Zero-pads the staged NPSN to 19 digits, then passes the last 16 digits and the bytes of the
	 * last 15 to the encryptor. For 42 these are "0000000000000042" and "000000000000042". Returns
	 * null if encryption throws.
	 */
	public byte[] getTempNPSNKey() {
		long npsn = getPref().getLong("temp_npsn", 0);
		String tmpkey = String.format("%019d", npsn).substring(4);
		byte[] rt = null;

		try {
			rt = NXMPCrypto.AES128Encrypt(String.format("%019d", npsn).substring(3), tmpkey.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rt;
	}

	/**
	 * Same derivation from the committed "npsn" value; an unset id derives from 0.
	 */
	public byte[] getNPSNKey() {
		long npsn = getPref().getLong("npsn", 0);
		String tmpkey = String.format("%019d", npsn).substring(4);
		byte[] rt = null;

		try {
			rt = NXMPCrypto.AES128Encrypt(String.format("%019d", npsn).substring(3), tmpkey.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rt;
	}

	public void setNPToken(String npToken) {
		getEditor().putString("npToken", npToken).commit();
	}

	public String getNPToken() {
		return getPref().getString("npToken", "");
	}

	public void setLoginType(int loginType) {
		getEditor().putInt("loginType", loginType).commit();
	}

	public int getLoginType() {
		return getPref().getInt("loginType", -1 /* mean not preference */);
	}

	public void setFBSession(byte[] data) {
		getEditor().putString("fbsession", NXMPCrypto.bytesToHexString(data)).commit();
	}

	public byte[] getFBSession() {
		String hex = getPref().getString("fbsession", "");

		// An absent or empty value yields null, not an empty array.
		return "".equals(hex) ? null : NXMPCrypto.HexStringToBytes(hex);
	}

	/**
	 * Makes four separate commits. An unset temp value copies its default (0, "" or -1), and the
	 * temp keys are left in place.
	 */
	public void copyFromTempKeys() {
		setNPSN(getTempNPSN());
		setNPToken(getTempNPToken());
		setMasterKey(getTempMasterKey());
		setLoginType(getTempLoginType());
	}

	public void setFBID(String id) {
		getEditor().putString("fbid", id).commit();
	}

	public String getFBID() {
		return getPref().getString("fbid", "");
	}

	public void setGPlusID(String id) {
		getEditor().putString("gplusid", id).commit();
	}

	public String getGPlusID() {
		return getPref().getString("gplusid", "");
	}

	public void setGPlusToken(String token) {
		getEditor().putString("gplustoken", token).commit();
	}

	public String getGPlusToken() {
		return getPref().getString("gplustoken", "");
	}

	/**
	 * Stores the ID encrypted with a fixed key as hex. If the ID is null or encryption throws, the
	 * error is printed and nothing is written.
	 */
	public void setLastNexonComID(String lastNXComID) {
		try {
			getEditor()
					.putString("lastNXComID",
							NXMPCrypto.AES128EncryptToHex("NexonUser", lastNXComID.getBytes())).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Undoes setLastNexonComID: hex to bytes, decrypt, hex back to bytes, then a String in the
	 * default charset. Returns "" when nothing is stored or decryption fails.
	 */
	public String getLastNexonComID() {
		String ret = getPref().getString("lastNXComID", "");
		if ("".equals(ret))
			return "";

		try {
			return new String(NXMPCrypto.HexStringToBytes(NXMPCrypto.AES128DecryptToHex("NexonUser",
					NXMPCrypto.HexStringToBytes(ret))));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getNotShowDateForBanner(int serialNumber) {
		return getPref().getString("banner_" + serialNumber, "");
	}

	/**
	 * One key per banner serial; the stored value is whatever string the caller passes.
	 */
	public void setNotShowDateForBanner(int serialNumber, String yyyyMMdd) {
		getEditor().putString("banner_" + serialNumber, yyyyMMdd).commit();
	}

	public void setWithDrawalUserInfo(String withDrawalUserInfo) {
		this.withDrawalUserInfo = withDrawalUserInfo;
	}

	public String getWithDrawalUserInfo() {
		return withDrawalUserInfo;
	}
}
