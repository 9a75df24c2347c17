/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, using the UTF-8 bytes of
 * key as the AES key. Cipher text moves as Base64 without line breaks. Both methods catch every
 * exception and return an empty string, so a failure cannot be told apart from an empty result. A
 * key whose bytes are not 16, 24 or 32 long fails in init.
 */
package com.selrivex.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with a 16-character key (its UTF-8 bytes); the cipher text travels as
 * Base64 without line breaks. Used for the login's access_key and the signed requests' header "a".
 */
public class AESUtil {
	private static final String ALGORITHM = "AES/ECB/PKCS5Padding";

	/** 加密，失败时返回空串 */
	public static String encrypt(String data, String key) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
			return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/** 解密，失败时返回空串 */
	public static String decrypt(String data, String key) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
			return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
