package com.fenrelia.platform.core.api.interfaces;

import com.fenrelia.platform.core.api.entity.User;

/**
 * @说明：登录回调接口
 * 
 */
public interface OnLoginListener {

	/**
	 * 登录成功
	 * 
	 */
	public void onSuccess(User defaultLoginedUser);

	/**
	 * 登录失败
	 * 
	 * @param message
	 */
	public void onFailed(String message);
}
