/* Stand-in for the single-sign-on service's client library (can't be had here): the signed-in
 * account's user name. */
package com.kugou.sdk.api.entity;

public class UserInfo {
	private String userName;

	public UserInfo(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}
}
