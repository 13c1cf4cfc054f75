/*
 * Static helpers over the private "setting" preference file: an SMS code send counter, a
 * bind-phone prompt timestamp, a daily display timestamp, per-type popup counts and a
 * province/city download flag. Each call opens the file by name, and every write uses commit, so
 * changes are saved synchronously before the method returns.
 */
package com.fenrelia.platform.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingPrefs {

	
	/**
	 * 增加短信的发送次数
	 */
	public static void incrementSmsCodeTimes(Context context) {
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Reads the stored count and writes it back plus one; on an empty file the first call
		// stores 1.
		sp.edit().putInt("sms_code_times", getSmsCodeTimes(context) + 1).commit();
	}
	
	
	/**
	 * 重置发送短信的次数
	 */
	public static void resetSmsCodeTimes(Context context) {
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putInt("sms_code_times", 0).commit();
	}
	
	
	/**
	 * 获得发送短信的次数
	 */
	public static int getSmsCodeTimes(Context context) { 
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getInt("sms_code_times", 0);
	}
	
	
	/**
	 * 获得最后一次应该弹出提示绑定手机号的时间
	 */
	public static long getLastShowBindPhoneTime(Context context) { 
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Returns 0 when no time has been saved.
		return sp.getLong("last_show_bind_phone_time", 0);
	}
	
	
	
	/**
	 * 设置最后一次应该弹出提示绑定手机号的时间
	 */
	public static void setLastShowBindPhoneTime(Context context, long time) { 
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putLong("last_show_bind_phone_time", time).commit();
	}
	
	
	/**
	 * 设置每天0点显示一次的时间
	 */
	public static void saveShowEveryZeroDate(Context context) {
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Stores the current time in milliseconds, not a midnight boundary.
		sp.edit().putLong("Show_Every_Zero_Date", System.currentTimeMillis()).commit();
	}
	
	/**
	 * 得到每天0点显示一次的时间
	 */
	public static long getShowEveryZeroDate(Context context) {
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// With nothing saved, the default is the current time, so a first read looks as if the
		// time was saved just now.
		return sp.getLong("Show_Every_Zero_Date", System.currentTimeMillis());
	}
	
	
	/**
	 * 获取弹出windows的次数（每种类型分开统计）
	 */
	public static int getTimesByType(Context context ,int type) {
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// The key joins the device id and the type, e.g. type 3 gives "<deviceId>-3", so counts
		// are kept per type and per device; unset counts read as 0.
		return sp.getInt((DeviceUtil.getDeviceId() + "-" +type), 0);
	}
	
	
	/**
	 * 设置弹出windows的次数（每种类型分开统计）
	 */
	public static void setTimesByType(Context context ,int type, int num) {
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt((DeviceUtil.getDeviceId() + "-" +type), num);
		editor.commit();
	}
	
	
	
	/**
	 * 得知该设备是否下载了省市数据
	 */
	public static boolean isDownloadProvinceAndCity(Context context) {
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getBoolean("is_download_province_and_city", false);
	}


	/**
	 * 设置该设备是否下载了省市数据
	 */
	public static void setDownloadProvinceAndCity(Context context, boolean downloaded) {
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putBoolean("is_download_province_and_city", downloaded).commit();
	}
	
}
