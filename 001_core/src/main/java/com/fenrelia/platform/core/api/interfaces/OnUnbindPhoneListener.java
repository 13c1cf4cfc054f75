/*
 * Reports whether unbinding the phone succeeded, or fails with a message.
 */
package com.fenrelia.platform.core.api.interfaces;

/**
 * @说明：解绑手机回调接口
 * 
 */
public interface OnUnbindPhoneListener {

	public void onSuccess();

	public void onFailed(String message);
}
