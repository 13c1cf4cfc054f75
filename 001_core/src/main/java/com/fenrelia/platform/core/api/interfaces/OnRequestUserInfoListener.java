/*
 * Receives the requested User on success, or an error text on failure.
 */
package com.fenrelia.platform.core.api.interfaces;

import com.fenrelia.platform.core.api.entity.User;

/**
 * @说明: 请求用户信息接口
 * 
 */
public interface OnRequestUserInfoListener {

	public void onSuccess(User user);

	public void onFailed(String message);
}
