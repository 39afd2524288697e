package com.velverel.gamealipay.unionpay;

import android.util.Base64;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;

/**
 * 用商户证书（PKCS12，assets/velverel.p12）的私钥签名：SHA1withRSA，Base64。
 */
public class SignBy {
	public static String createSign(String original, String alias, String password, InputStream p12)
			throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(p12, password.toCharArray());
		PrivateKey key = (PrivateKey) keyStore.getKey(alias, password.toCharArray());
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(key);
		signature.update(original.getBytes("UTF-8"));
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}
}
