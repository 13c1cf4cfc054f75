/*
 * Reports a payment status check as succeeded, still waiting, or failed with a message.
 */
package com.fenrelia.platform.core.api.interfaces;

/**
 * @说明：充值状态回调接口
 */
public interface OnPayCheckListener {

	public void onSuccess();

	public void onWaiting();

	public void onFailed(String message);
}
