/*
 * Base class for statistics requests that act as both the request description and the response
 * handler passed to KGHttpClient. send checks the network and isSendable, lets the subclass fill
 * the parameter table, requires a non-empty URL, then issues the request and logs itself.
 * Parameters are offered both as a query fragment and as a URL-encoded form body. Each header
 * build is stored so toString can print it. Responses arrive in setContext; failures at any step
 * go to onError, which does nothing unless a subclass overrides it.
 */
package com.fenrelia.platform.ui.diagnostics;

import android.content.Context;
import android.text.TextUtils;

import com.fenrelia.framework.common.base.LogUtil;
import com.fenrelia.framework.http.KGHttpClient;
import com.fenrelia.framework.http.RequestPackage;
import com.fenrelia.framework.http.ResponsePackage;
import com.fenrelia.platform.core.api.KYPlatformCore;
import com.fenrelia.platform.core.internal.manager.ConfigManager;
import com.fenrelia.platform.ui.utils.DeviceUtil;
import com.fenrelia.platform.ui.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/***
 * fenrelia 获取网络请求参数
 */
public abstract class StatisticsRequest implements RequestPackage,ResponsePackage{

	/**
	 * 请求参数
	 */
	private Hashtable<String, String> params = new Hashtable<String, String>();
	/**
	 * 请求头部
	 */
	private Hashtable<String, String> headers;
	/**
	 * 发送请求的上下文对象
	 */
	protected Context context;

	/**
	 * The context is used for the network check, the IMEI and the network-type headers.
	 */
	public StatisticsRequest(Context context) {
		this.context = context;
	}

	/**
	 * 实现此方法，用于创建请求参数的键值对
	 * @param params Hashtable对象
	 */
	public abstract void fillParams(Hashtable<String, String> params);

	@Override
	public String getGetRequestParams() {
		// Builds "&k=v&k=v" in Hashtable iteration order, with values appended as they are. For
		// example, params {a=1, b=2} give "&a=1&b=2" once the trailing "&" is removed. An empty
		// table gives "", because the lone leading "&" is the character deleted.
		if(params == null || params.size() < 0) return "";

		StringBuilder builder = new StringBuilder("&");
		Set<String> keys = params.keySet();

		for(String key : keys)
			builder.append(key).append("=").append(params.get(key)).append("&");

		builder.deleteCharAt(builder.length() - 1);
		return builder.toString();
	}

	@Override
	public HttpEntity getPostRequestEntity() {
		// Returns null when there are no parameters or when the form entity cannot be encoded;
		// otherwise it sends one name/value pair per key.
		if(params == null || params.size() <= 0) return null;

		Set<String> keySet = params.keySet();
		ArrayList<BasicNameValuePair> keyValues = new ArrayList<BasicNameValuePair>();
		for (String key : keySet)
			keyValues.add(new BasicNameValuePair(key, params.get(key)));

		try {
			return new UrlEncodedFormEntity(keyValues);
		} catch (UnsupportedEncodingException e) {}

		return null;
	}

	@Override
	public void getResponseData(Object t) {}

	/**
	 * Every failure path reports through onError and returns without a request: no network,
	 * isSendable false, or an empty getUrl. Any exception from the URL check or from KGHttpClient
	 * is reported as "server error".
	 */
	public void send() {
		if(!NetworkUtils.isNetworkConnected(context)){
			onError("network error");
			return;
		}
		if(!isSendable()){//检查是否满足发送条件
			onError("can't send");
			return;
		}

		//填充请求参数
		fillParams(params);

		// fillParams has already written into this instance's table, which persists between sends,
		// so a second send keeps keys from the first unless the subclass overwrites them.
		try {
			if (TextUtils.isEmpty(getUrl())) {
				onError("url illegal");
				return;
			}
			KGHttpClient.request(this, this);
			LogUtil.d("Statistics", toString());
		} catch (Exception e) {
			onError("server error");
		}
	}

	/**
	 * Non-null response bytes are only logged; a null response is treated as a server error.
	 */
	@Override
	public void setContext(byte[] data) {
		if(data != null)
			logResult(data);
		else
			onError("server error");
	}

	/**
	 * 发送错误时回调
	 * 成功请求不需要实现此方法
	 * @param error 错误描述
	 */
	public void onError(String error) {}

	@Override
	public Hashtable<String, String> getRequestHeaders() {
		// A new table is built on every call and kept in the field, so toString shows headers only
		// after the client has asked for them.
		headers = new Hashtable<String, String>();
		//设定协议头
		headers.put("KYSDK-imei", DeviceUtil.getImei(context));
		headers.put("KYSDK-gameId", ConfigManager.getInstance().getGameId() + "");
		headers.put("KYSDK-channelId", ConfigManager.getInstance().getChannelId() + "");
		headers.put("KYSDK-sdkVersion", KYPlatformCore.getVersionCode() + "");
		headers.put("KYSDK-plat", "1");
		headers.put("KYSDK-model", DeviceUtil.getModel());
		headers.put("KYSDK-nettype", DeviceUtil.getNetType(context) + "");
		return headers;
	}

	@Override
	public Hashtable<String, Object> getSettings() {
		return null;
	}

	/**
	 * Subclasses override this to veto sending; the default always allows it.
	 */
	public boolean isSendable() {
		return true;
	}


	public void logResult(byte[] data) {
		// The bytes are decoded with the platform default charset.
		LogUtil.d("Statistics", getClass().getSimpleName() + " result:" + new String(data));
	}

	@Override
	public String toString() {
		// For example, the output is "SomeRequest(params-> &a=1。 headers-> KYSDK-plat:1;)". The
		// final deleteCharAt trims the space after the last ";".
		final StringBuilder builder = new StringBuilder();

		builder.append(getClass().getSimpleName());
		builder.append("(");
		builder.append("params-> ");
		builder.append(getGetRequestParams());
		builder.append("。 ");
		
		if(headers != null && headers.size() > 0) {
			Set<String> keys = headers.keySet();
			builder.append("headers-> ");
			for (String key : keys) {
				builder.append(key);
				builder.append(":");
				builder.append(headers.get(key));
				builder.append("; ");
			}
			builder.deleteCharAt(builder.length() - 1);
		}
		
		builder.append(")");
		return builder.toString();
	}
}
