/*
 * Receives registration outcomes: the registered User, a failure message with its code, or a list
 * of suggested names to show back.
 */
package com.fenrelia.platform.core.api.interfaces;

import com.fenrelia.platform.core.api.entity.User;

import java.util.ArrayList;

/**
 * @说明: 注册回调接口
 */
public interface OnRegisterListener {

	public void onSuccess(User defaultRegisterUser);

	public void onFailed(String message, String code);

	/**
	 * 用于回显
	 * 
	 * @param names
	 */
	public void onRecommendRegisterName(ArrayList<String> names);
}
