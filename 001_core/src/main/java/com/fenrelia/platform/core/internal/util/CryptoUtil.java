/*
 * Provides the MD5 hex digest that the SDK's signs use, and the key those signs are salted with.
 */
package com.fenrelia.platform.core.internal.util;

import com.fenrelia.platform.core.internal.manager.ConfigManager;

import java.security.MessageDigest;

/**
 * MD5 and the key that signs are salted with. The key is the game's own AppKey from ky_platform.
 */
public class CryptoUtil {

	/**
	 * The game's AppKey; null until ConfigManager has loaded the config.
	 */
	public static String getEncryptStr() {
		// Read on each call, so a sign uses whatever key the config holds at that moment.
		return ConfigManager.getInstance().getAppKey();
	}

	/**
	 * Lower-case hex MD5 of the input's UTF-8 bytes.
	 */
	public static String md5(String input) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// The mask b & 0xff keeps negative bytes positive, so each byte gives exactly two
				// digits and the result is always 32 characters long.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Every Java platform has MD5 and UTF-8.
			throw new RuntimeException(e);
		}
	}
}
