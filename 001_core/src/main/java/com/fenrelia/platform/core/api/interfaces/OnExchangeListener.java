package com.fenrelia.platform.core.api.interfaces;

/**
 * @说明：支付接口回调
 */
public interface OnExchangeListener {

	/**
	 * 获取数据成功
	 * 
	 */
	public void onSuccess(String html);

	/**
	 * 获取数据失败
	 * 
	 * @param message
	 */
	public void onFailed(String message);
}
