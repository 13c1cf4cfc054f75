/*
 * Reports whether a password reset succeeded, or fails with a message.
 */
package com.fenrelia.platform.core.api.interfaces;

/**
 * @说明：重置密码回调接口
 * 
 */
public interface OnResetPasswordListener {

	public void onSuccess();

	public void onFailed(String message);
}
