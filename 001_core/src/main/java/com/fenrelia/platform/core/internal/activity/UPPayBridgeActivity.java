/*
 * Runs a UnionPay payment in a transparent activity. It reads the request params from the
 * launching intent, asks the server for a transaction number on the background thread, then starts
 * the UnionPay payment activity with it. Messages carry the flow between threads: MSG_REQUEST_PAY
 * runs the network call, MSG_SHOW_LOADING shows the dialog, and MSG_PAY_RESULT acts on the reply.
 * Outcomes go back to the caller through finishWithResult as pay_result 1 for success, 2 for
 * failure or 3 for cancel, each with a description.
 */
package com.fenrelia.platform.core.internal.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.fenrelia.framework.common.base.BaseWorkerFragmentActivity;
import com.fenrelia.platform.core.api.entity.UnionPayRequestParams;
import com.fenrelia.platform.core.internal.request2.UnionPayRequester;
import com.fenrelia.platform.core.internal.request2.UnionPayRequester.UnionPayResponse;
import com.fenrelia.platform.core.internal.util.SignUtil;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

/**
 * @说明: Activity中转型
 * 
 * 
 */
public class UPPayBridgeActivity extends BaseWorkerFragmentActivity {

	private final int MSG_REQUEST_PAY = 1;

	private final int MSG_SHOW_LOADING = 2;

	private final int MSG_PAY_RESULT = 3;

	private Activity activity;

	private UnionPayRequestParams payRequestParams;

	private ProgressDialog loadingDialog;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// This is null when the launcher put no request_params extra; the background step then
		// does nothing and the activity stays open.
		payRequestParams = (UnionPayRequestParams) getIntent()
				.getSerializableExtra("request_params");

		getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// Keeps a touch outside the transparent window from closing the activity during payment.
		// The call exists only from Honeycomb on.
		if (SignUtil.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			setFinishOnTouchOutside(false);
		}

		loadingDialog = new ProgressDialog(activity);
		loadingDialog.setMessage("加载中……");

		// The pay request runs on the background handler after a 200 ms delay, not on the UI
		// thread.
		sendEmptyBackgroundMessageDelayed(MSG_REQUEST_PAY, 200);
	}

	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		// Once the activity is closing, UI messages are dropped, so a late reply doesn't act on a
		// finished screen.
		if (isFinishing()) {
			return;
		}
		switch (msg.what) {
		case MSG_SHOW_LOADING:
			if (loadingDialog != null) {
				loadingDialog.show();
			}
			break;
		case MSG_PAY_RESULT:
			loadingDialog.dismiss();
			// A missing reply, or one not flagged ok, counts as a network error and returns code
			// 2.
			if (msg.obj == null
					|| !(msg.obj instanceof UnionPayResponse)
					|| !((UnionPayResponse) msg.obj).isOk()) {
				finishWithResult(2, "网络异常");
				break;
			}
			UnionPayResponse payResponse = (UnionPayResponse) msg.obj;
			// A reply that arrived but failed, or that has no transaction number, returns code 2
			// with the server's prompt.
			if (!payResponse.isSuccess() || TextUtils.isEmpty(payResponse.getTn())) {
				finishWithResult(2, payResponse.getPrompt());
				break;
			}
			String tn = payResponse.getTn();
			// The UnionPay control reports its result back through onActivityResult.
			UPPayAssistEx.startPayByJAR(activity, PayActivity.class,
					null, null, tn, "00");
			break;
		default:
			break;
		}
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		switch (msg.what) {
		case MSG_REQUEST_PAY:
			if (payRequestParams == null) {
				break;
			}
			sendEmptyUiMessage(MSG_SHOW_LOADING);
			UnionPayRequester task = new UnionPayRequester();
			// Blocks until the server replies, which is why this runs in the background handler.
			UnionPayResponse response = task.pay(payRequestParams);
			Message message = new Message();
			message.what = MSG_PAY_RESULT;
			message.obj = response;
			sendUiMessage(message);
			break;
		default:
			break;
		}
	}

	/**
	 * 通知调用方返回结果
	 * 
	 * @param resultCode
	 * @param resultDescription
	 */
	private void finishWithResult(int resultCode, String resultDescription) {
		Intent intent = new Intent();
		// The caller reads the outcome from these extras; the activity result itself is always
		// RESULT_OK.
		intent.putExtra("pay_result", resultCode);
		intent.putExtra("result_description", resultDescription);
		setResult(RESULT_OK, intent);
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		finish();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		if (data == null) {
			return;
		}

		// Any value other than the three below leaves the activity open with no result set.
		String payResult = data.getExtras().getString("pay_result");

		if (payResult.equalsIgnoreCase("success")) {
			finishWithResult(1, "支付成功！");
		} else if (payResult.equalsIgnoreCase("fail")) {
			finishWithResult(2, "支付失败！");
		} else if (payResult.equalsIgnoreCase("cancel")) {
			finishWithResult(3, "用户取消了支付！");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog from outliving its window.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

}
