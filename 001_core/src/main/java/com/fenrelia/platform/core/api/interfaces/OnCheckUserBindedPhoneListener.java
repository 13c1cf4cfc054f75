package com.fenrelia.platform.core.api.interfaces;

/**
 * @说明: 查询用户是否已经绑定手机回调接口
 */
public interface OnCheckUserBindedPhoneListener {

	/**
	 * The status arrives as a raw string; its values are not defined here.
	 */
	public void onSuccess(String status);

	public void onFailed(String message);
}
