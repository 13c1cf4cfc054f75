package com.fenrelia.platform.core.api.interfaces;

/**
 * @说明：修改密码回调接口
 * 
 */
public interface OnModifyPasswordListener {

	/**
	 * 修改密码成功
	 * 
	 */
	public void onSuccess();

	/**
	 * 修改密码失败
	 * 
	 * @param message
	 */
	public void onFailed(String message);
}
