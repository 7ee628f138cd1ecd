// Stand-in for the Naver app-store IAP SDK's AppstoreSecurity: checks the store's signature of a
// receipt for real, SHA1withRSA over the receipt's UTF-8 bytes, with a base64 X.509 public key and
// a base64 signature. Anything that does not parse is a signature that does not check.
package com.nhn.android.appstore.iap.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class AppstoreSecurity {

	public static boolean verify(String base64PublicKey, String signedData, String signature) {
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
