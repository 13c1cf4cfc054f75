/*
 * Base for HTTP request packages. Subclasses fill the params table, which getGetRequestParams
 * turns into a query-string fragment. getRequestHeaders adds device and SDK identity headers taken
 * from KYPlatformCore, ConfigManager and SignUtil. getSettings returns null.
 */
package com.fenrelia.platform.core.internal.request;

import android.content.Context;

import com.fenrelia.framework.http.RequestPackage;
import com.fenrelia.platform.core.api.KYPlatformCore;
import com.fenrelia.platform.core.internal.manager.ConfigManager;
import com.fenrelia.platform.core.internal.util.SignUtil;

import java.util.Hashtable;
import java.util.Set;

public abstract class BaseRequestPackage implements RequestPackage {

	/**
	 * 提交的参数列表
	 */
	protected Hashtable<String, Object> params;

	@Override
	public String getGetRequestParams() {
		if (params == null || params.size() < 0) {
			return "";
		}
		StringBuilder getParams = new StringBuilder();
		// The fragment starts with '&' so it can be appended after existing parameters. For
		// example, {a=1, b=2} gives "&a=1&b=2", with the pairs in the Hashtable's key iteration
		// order, which is not sorted.
		getParams.append("&");
		Set<String> keys = params.keySet();
		for (String key : keys) {
			getParams.append(key).append("=").append(params.get(key))
					.append("&");
		}
		// Removes the trailing '&'. For an empty table it removes the lone leading '&' instead, so
		// the result is "".
		getParams.deleteCharAt(getParams.length() - 1);
		return getParams.toString();
	}

	public Hashtable<String, Object> getParams() {
		return params;
	}

	/**
	 * 设置参数
	 * 
	 * @param params
	 */
	public void setParams(Hashtable<String, Object> params) {
		this.params = params;
	}

	@Override
	public Hashtable<String, Object> getSettings() {
		return null;
	}

	@Override
	public Hashtable<String, String> getRequestHeaders() {
		// KYPlatformCore must already hold a context, because the IMEI and network type are read
		// from it.
		Context context = KYPlatformCore.getInstance().getContext();
		Hashtable<String, String> headers = new Hashtable<String, String>();
		headers.put("KYSDK-imei", SignUtil.getImei(context));
		headers.put("KYSDK-gameId",
				ConfigManager.getInstance().getGameId() + "");
		headers.put("KYSDK-channelId",
				ConfigManager.getInstance().getChannelId() + "");
		headers.put("KYSDK-sdkVersion",
				KYPlatformCore.getVersionCode() + "");
		headers.put("KYSDK-plat", "1");
		headers.put("KYSDK-model", SignUtil.getModel());
		headers.put("KYSDK-nettype", SignUtil.getNetType(context) + "");
		return headers;
	}
}
