/* Stand-in for the single-sign-on service's client library (can't be had here): the app's id, key
 * and code given to KugouSDK.init. */
package com.kugou.sdk.api.entity;

public class AppInfo {
	private long appId;
	private String appKey;
	private String code;

	public void setAppId(long appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
