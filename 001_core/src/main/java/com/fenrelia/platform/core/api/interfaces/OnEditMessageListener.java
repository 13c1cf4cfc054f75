package com.fenrelia.platform.core.api.interfaces;

/**
 * @说明：编辑消息回调接口
 */
public interface OnEditMessageListener {

	/**
	 * 编辑消息成功
	 * 
	 */
	public void onSuccess();

	/**
	 * 编辑消息失败
	 * 
	 * @param message
	 */
	public void onFailed(String message);
}
