package com.fenrelia.platform.core.api.interfaces;

/**
 * @说明：绑定手机回调接口
 */
public interface OnBindPhoneListener {

	/**
	 * 绑定成功
	 * 
	 */
	public void onSuccess();

	/**
	 * 绑定失败
	 * 
	 * @param message
	 */
	public void onFailed(String message);
}
