/*
 * Reports whether the user info update succeeded, or fails with a message.
 */
package com.fenrelia.platform.core.api.interfaces;

/**
 * @说明: 更新用户信息接口
 * 
 */
public interface OnUpdateUserInfoListener {

	public void onSuccess();

	public void onFailed(String message);
}
