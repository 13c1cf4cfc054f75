/* Stand-in for the single-sign-on service's client library (can't be had here): reads the account
 * out of the Bundle that OnSSOListener.onComplete gets. */
package com.kugou.sdk.api.utils;

import android.os.Bundle;

import com.kugou.sdk.api.entity.UserInfo;

public class UserInfoKeeper {
	public static final String KEY_USER_NAME = "user_name";

	public static UserInfo convertBundleToUserInfo(Bundle data) {
		return new UserInfo(data.getString(KEY_USER_NAME));
	}
}
