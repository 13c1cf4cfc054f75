/*
 * Lazily created singleton over the "kysdk_setting" preference file, storing one integer count
 * keyed by the device id.
 */
package com.fenrelia.platform.ui.utils;

import android.content.Context;

import com.fenrelia.framework.common.preference.PreferenceOpenHelper;
import com.fenrelia.platform.ui.api.KYPlatform;

public class KYSdkPreferences extends PreferenceOpenHelper {	
	private static KYSdkPreferences sInstance;
	
	public KYSdkPreferences(Context context, String prefname) {
		super(context, prefname);
	}
	
	/**
	 * The method is synchronized, so two threads making the first call cannot build two instances.
	 */
	public static synchronized KYSdkPreferences getInstance() {
		if(sInstance == null) {
			sInstance = new KYSdkPreferences(KYPlatform.getContext(), "kysdk_setting");
		}
		return sInstance;
	}

	public int getTimes() {
		// Returns 6 when nothing has been stored yet for this device id.
		return getInt(DeviceUtil.getDeviceId(), 6);
	}
	
	public void setTimes(int time) {
		putInt(DeviceUtil.getDeviceId(), time);
	}
}
