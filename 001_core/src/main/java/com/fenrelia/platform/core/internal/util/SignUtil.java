/*
 * Gathers the small helpers that requests need: signs built with CryptoUtil.md5, the reversible
 * XOR applied to the stored user files, and device details such as id, model, network type and SDK
 * level. Several of them read the AppKey through CryptoUtil, so they depend on the config having
 * been loaded first.
 */
package com.fenrelia.platform.core.internal.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Request signs, the scrambling of the user files on the SD card, and the device values every
 * request carries. Keys come from the game's own AppKey.
 */
public class SignUtil {

	/**
	 * The Sign parameter: MD5 of merchant id, app id and the game's key, in that order.
	 */
	public static String getSign(int merchantId, long appId, String appKey) {
		// The empty string makes + join text instead of adding the two numbers; for example 1, 2
		// and "key" give md5("12key").
		return CryptoUtil.md5(merchantId + "" + appId + appKey);
	}

	/**
	 * XORs data in place with the hex MD5 of the game's AppKey. The length stays the same, and a
	 * second run gives the data back, so decrypt is the same step.
	 */
	public static void encrypt(byte[] data) {
		// The key is the 32 ASCII hex characters of the digest, so it repeats every 32 bytes; data
		// index 32 uses key[0] again.
		byte[] key = CryptoUtil.md5(String.valueOf(CryptoUtil.getEncryptStr())).getBytes();
		for (int i = 0; i < data.length; i++) {
			data[i] ^= key[i % key.length];
		}
	}

	/**
	 * Undoes encrypt in place.
	 */
	public static void decrypt(byte[] data) {
		encrypt(data);
	}

	/**
	 * The device's IMEI, or its Android id where the IMEI is withheld; "" when neither is known.
	 */
	public static String getImei(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
		} catch (SecurityException e) {
			// Without READ_PHONE_STATE, or from Android 10 on, the IMEI is not given out.
		}
		// Covers both a null and an empty IMEI.
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	/**
	 * The active network's ConnectivityManager type (TYPE_WIFI, TYPE_MOBILE, ...), or -1 when
	 * there is none.
	 */
	public static int getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info == null ? -1 : info.getType();
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * The single-player account name for this device: "sg" and the first 10 hex digits of the
	 * MD5 of its id.
	 */
	public static String getDefaultAccountName(Context context) {
		// For example, an id whose MD5 starts with "0123456789ab" gives "sg0123456789"; the same
		// id always gives the same name.
		return "sg" + CryptoUtil.md5(getImei(context)).substring(0, 10);
	}

	/**
	 * Always null: the forum's RSA public key is not the game's AppKey and can't be had here, so
	 * the forum gets no password.
	 */
	public static String rsaEncryptForForum(String password) {
		return null;
	}

	/**
	 * The forum's sign: MD5 of user name, password and the game's AppKey.
	 */
	public static String md5ForForum(String userName, String password) {
		// String concatenation turns a null part into "null", so no NullPointerException arises
		// here.
		return CryptoUtil.md5(userName + password + CryptoUtil.getEncryptStr());
	}
}
