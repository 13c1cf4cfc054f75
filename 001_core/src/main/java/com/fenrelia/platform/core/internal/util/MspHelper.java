/*
 * Tells whether a package is installed by asking the package manager for its info and treating
 * NameNotFoundException as absent.
 */
package com.fenrelia.platform.core.internal.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the Alipay app (Mobile Secure Pay), which takes Alipay payments, is on the device.
 */
public class MspHelper {

	/**
	 * The Alipay app's package.
	 */
	static final String ALIPAY_PACKAGE = "com.alipay.android.app";

	private Context context;

	public MspHelper(Context context) {
		this.context = context;
	}

	/**
	 * True when the package manager knows the Alipay app's package.
	 */
	public boolean isInstalled() {
		try {
			// Flags 0 asks for basic info only; a failure other than NameNotFoundException
			// propagates to the caller.
			context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
