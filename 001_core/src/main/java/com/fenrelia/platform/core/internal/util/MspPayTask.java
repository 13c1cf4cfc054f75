/*
 * Runs one blocking AlixPay.pay call on a new thread and reports its result string through a
 * Handler message.
 */
package com.fenrelia.platform.core.internal.util;

import android.app.Activity;
import android.os.Handler;

import com.alipay.android.app.AlixPay;

/**
 * Hands an order to the Alipay app and passes its answer back. One payment runs at a time.
 */
public class MspPayTask {

	/**
	 * Static and guarded by the class lock, so the one-at-a-time rule holds across all instances.
	 */
	private static boolean paying;

	/**
	 * Starts paying orderInfo in the Alipay app on a thread of its own. The app's result string
	 * ("resultStatus={code};memo={...};result={...}") later reaches handler as message what, in
	 * obj. Returns false, and starts nothing, while another payment is open or when the app is
	 * not installed.
	 */
	public boolean startPay(final String orderInfo, final Handler handler, final int what, Activity activity) {
		synchronized (MspPayTask.class) {
			if (paying || !new MspHelper(activity).isInstalled()) {
				return false;
			}
			paying = true;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result;
				try {
					// The flag is cleared in finally, so a call that throws does not block later
					// payments; in that case no message is sent.
					result = AlixPay.pay(orderInfo);
				} finally {
					synchronized (MspPayTask.class) {
						paying = false;
					}
				}
				handler.sendMessage(handler.obtainMessage(what, result));
			}
		}).start();
		return true;
	}
}
