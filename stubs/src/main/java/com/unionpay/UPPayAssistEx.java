/* Stand-in for UnionPay's payment control library (can't be had here): opens its pay screen
 * (com.unionpay.uppay.PayActivity) for a result, which answers unpaid unless a test says otherwise. */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	/**
	 * The request code the pay screen's result comes back with.
	 */
	private static final int REQUEST_CODE = 10;

	/**
	 * Opens payActivity for the trade number tn; its "pay_result" ("success", "fail" or "cancel")
	 * reaches activity's onActivityResult. spId, sysProvider and mode play no part here.
	 */
	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId,
			String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
