/* Stand-in for UnionPay's pay screen (can't be had here). It answers "pay_result" "cancel" (unpaid)
 * unless a test's own call to setPayResult has made it answer otherwise; an empty trade number
 * answers "fail". */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class PayActivity extends Activity {

	private static volatile String payResult = "cancel";

	/**
	 * What later payments answer: "success", "fail" or "cancel".
	 */
	public static void setPayResult(String result) {
		payResult = result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result = TextUtils.isEmpty(getIntent().getStringExtra("tn")) ? "fail" : payResult;
		setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
		finish();
	}
}
