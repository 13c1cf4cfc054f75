package com.fenrelia.platform.core.api.interfaces;

/**
 * @说明: 查询用户是否已经绑定手机回调接口
 */
public interface OnCheckUserBindedPhoneListener {

	/**
	 * The phone number bound to the account, or null when none is bound.
	 */
	public void onSuccess(String bindedPhone);

	public void onFailed(String message);
}
