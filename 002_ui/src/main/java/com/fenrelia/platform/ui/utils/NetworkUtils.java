/*
 * Classifies the active connection as "wifi", "2G", "3G" or "unknown", and derives a connected
 * flag from that label.
 */
package com.fenrelia.platform.ui.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {
	/**
	 * 判断网络是否连接
	 */
	public static boolean isNetworkConnected(Context context) {
		String nettype = getNetworkType(context);
		// Of the four labels getNetworkType returns, only "unknown" is a suffix of "unknown", so
		// this is false exactly when there is no active network.
		if("unknown".endsWith(nettype)) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * 判断网络连接的类型
	 */
	public static String getNetworkType(Context context) {
		
		ConnectivityManager manger = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manger.getActiveNetworkInfo();
        if(info == null) {
            return "unknown";
        }
        else {
            if(info.getType() == ConnectivityManager.TYPE_WIFI)
                return "wifi";
            TelephonyManager telephonymanager = (TelephonyManager)context.getSystemService("phone");
            int networkType = telephonymanager.getNetworkType();
            // Any mobile type outside these five older ones, including types newer than 3G, is
            // reported as "3G".
            if(networkType != TelephonyManager.NETWORK_TYPE_GPRS && networkType != TelephonyManager.NETWORK_TYPE_EDGE
                    && networkType != TelephonyManager.NETWORK_TYPE_CDMA && networkType != TelephonyManager.NETWORK_TYPE_1xRTT
                    && networkType != TelephonyManager.NETWORK_TYPE_IDEN)
                return "3G";
            else
                return "2G";
        }
	}
}
