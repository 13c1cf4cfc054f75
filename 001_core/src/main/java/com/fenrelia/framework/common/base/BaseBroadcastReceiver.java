/*
 * Gives receivers a do-nothing base, so a subclass overrides onReceive and a call to super has no
 * effect.
 */
package com.fenrelia.framework.common.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver with an empty onReceive, so subclasses may call super.onReceive.
 */
public class BaseBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
