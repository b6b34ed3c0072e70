/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding and a fixed IV, carrying
 * the ciphertext as Base64 text. Both methods take the key as an argument, and getKey exposes a
 * constant for callers.
 */
package com.talnelio.watch.child.utils;

import android.text.TextUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DES {
	private static final String key = "YOUR_KEY";
	private static byte[] iv = { 1, 2, 3, 4, 5, 6, 7, 8 };

	public static String encryptDES(String encryptString, String encryptKey) {
		String result;
		// Empty or null input gives "" without touching the cipher.
		if (TextUtils.isEmpty(encryptString)) {
			result = "";
		} else {
			IvParameterSpec zeroIv = new IvParameterSpec(iv);
			// This local key shadows the static field, so only the argument's bytes are used.
			SecretKeySpec key = new SecretKeySpec(encryptKey.getBytes(), "DES");
			byte[] encryptedData = new byte[0];
			try {
				Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
				encryptedData = cipher.doFinal(encryptString.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
			result = Base64.encode(encryptedData);
		}
		return result;
	}

	public static String decryptDES(String decryptString, String decryptKey) {
		String result;
		if (TextUtils.isEmpty(decryptString)) {
			result = "";
		} else {
			byte[] byteMi = Base64.decode(decryptString);
			IvParameterSpec zeroIv = new IvParameterSpec(iv);
			SecretKeySpec key = new SecretKeySpec(decryptKey.getBytes(), "DES");
			byte[] decryptedData = new byte[0];
			try {
				Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
				decryptedData = cipher.doFinal(byteMi);
			} catch (Exception e) {
				// A failure leaves an empty array, so "" is returned.
				e.printStackTrace();
			}
			result = new String(decryptedData);
		}
		return result;
	}

	public static String getKey() {
		return key;
	}
}
