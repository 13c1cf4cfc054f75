/*
 * Reports whether the SMS code request succeeded, or fails with a message and a code.
 */
package com.fenrelia.platform.core.api.interfaces;

/**
 * @说明：手机短信验证码回调接口
 * 
 */
public interface OnRequestValidateCodeListener {

	public void onSuccess();

	public void onFailed(String message, String code);
}
