package com.fenrelia.platform.core.api.interfaces;

import com.fenrelia.platform.core.api.entity.User;

/**
 * @说明 : 创建游客回调接口
 * 
 */
public interface OnTempUserCreateListener {

	/**
	 * 创建游客成功
	 * 
	 * @param user
	 */
	public void onSuccess(User user);

	/**
	 * 创建游客失败
	 * 
	 * @param message
	 */
	public void onFailed(String message);
}
