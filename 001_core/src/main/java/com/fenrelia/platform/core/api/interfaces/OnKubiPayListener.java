package com.fenrelia.platform.core.api.interfaces;

/**
 * @说明: 酷币支付结果回调接口
 *
 */
public interface OnKubiPayListener {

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
