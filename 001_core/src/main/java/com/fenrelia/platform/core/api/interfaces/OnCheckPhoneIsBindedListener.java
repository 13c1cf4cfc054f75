package com.fenrelia.platform.core.api.interfaces;

/**
 * @说明：检查手机是否被绑定回调接口
 * 
 */
public interface OnCheckPhoneIsBindedListener {

	/**
	 * On success both the server's unixtime and its new token are delivered.
	 */
	public void onSuccess(String unixtime, String token);

	public void onFailed(String message);
}
