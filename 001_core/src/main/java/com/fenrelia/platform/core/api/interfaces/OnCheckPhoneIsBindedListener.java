package com.fenrelia.platform.core.api.interfaces;

/**
 * @说明：检查手机是否被绑定回调接口
 * 
 */
public interface OnCheckPhoneIsBindedListener {

	/**
	 * On success both the msisdn and a server message are delivered.
	 */
	public void onSuccess(String msisdn, String msg);

	public void onFailed(String message);
}
