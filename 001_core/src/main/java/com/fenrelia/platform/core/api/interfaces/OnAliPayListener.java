package com.fenrelia.platform.core.api.interfaces;

/**
 * @说明：支付宝支付回调接口
 * 
 */
public interface OnAliPayListener {

	/**
	 * 支付成功
	 * 
	 */
	public void onSuccess();

	/**
	 * 支付失败
	 * 
	 * @param message
	 */
	public void onFailed(String message);
}
