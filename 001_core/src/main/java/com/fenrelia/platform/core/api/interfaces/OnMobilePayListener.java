package com.fenrelia.platform.core.api.interfaces;

/**
 * @说明: 移动支付回调接口
 * 
 */
public interface OnMobilePayListener {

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
