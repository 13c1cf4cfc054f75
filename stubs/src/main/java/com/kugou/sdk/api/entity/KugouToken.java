/* Stand-in for the single-sign-on service's client library (can't be had here): the access token a
 * completed sign-on hands over. */
package com.kugou.sdk.api.entity;

public class KugouToken {
	private String accessToken;

	public KugouToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
