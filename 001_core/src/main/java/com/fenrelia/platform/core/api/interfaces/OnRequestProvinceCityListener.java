/*
 * Receives the province and city lookup result as a string map, or an error text on failure.
 */
package com.fenrelia.platform.core.api.interfaces;

import java.util.HashMap;

/**
 * @说明：请求身份证省份城市回调接口
 * 
 */
public interface OnRequestProvinceCityListener {

	public void onSuccess(HashMap<String, String> provinceCity);

	public void onFailed(String message);
}
