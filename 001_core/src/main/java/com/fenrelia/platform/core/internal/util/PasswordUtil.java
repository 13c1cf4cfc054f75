/*
 * Turns a plain password into the Base64 text the server expects, using a key derived from the
 * game's config.
 */
package com.fenrelia.platform.core.internal.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a password before it is sent to the server.
 */
public class PasswordUtil {

	/**
	 * AES (ECB, PKCS5 padding) of the password's UTF-8 bytes, as Base64 without line breaks. The
	 * 128-bit key is the first 16 hex digits of the MD5 of the game's AppKey, so the server that
	 * knows the key can decrypt it.
	 */
	public static String encode(String password) {
		try {
			// String.valueOf turns a missing AppKey into "null" instead of throwing; md5 gives 32
			// hex characters, and only the first 16 bytes serve as the key.
			byte[] key = CryptoUtil.md5(String.valueOf(CryptoUtil.getEncryptStr())).getBytes("UTF-8");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"));
			return Base64.encodeToString(cipher.doFinal(password.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			// Every Java platform has AES with this mode and padding.
			throw new RuntimeException(e);
		}
	}
}
