/* Stand-in for the single-sign-on service's client library (can't be had here). No sign-on app is on
 * the device, so startSingleSignOn reports onError, unless a test's or run's own call to signIn has
 * signed an account in; then onComplete gets that account's access token and user name. */
package com.kugou.sdk.api;

import android.content.Context;
import android.os.Bundle;

import com.kugou.sdk.api.entity.AppInfo;
import com.kugou.sdk.api.entity.KugouToken;
import com.kugou.sdk.api.interfaces.OnSSOListener;
import com.kugou.sdk.api.utils.UserInfoKeeper;

public class KugouSDK {
	/**
	 * The code onError gets: no sign-on app, or init was not called.
	 */
	public static final int ERROR_NO_SSO_APP = 1;

	private static AppInfo sAppInfo;
	private static String sUserName;
	private static String sAccessToken;

	public static void init(Context context, AppInfo appInfo) {
		sAppInfo = appInfo;
	}

	/**
	 * Signs an account in, as a sign-on app on the device would hold it; a null user name signs
	 * it out again.
	 */
	public static void signIn(String userName, String accessToken) {
		sUserName = userName;
		sAccessToken = accessToken;
	}

	/**
	 * Answers on the calling thread.
	 */
	public static void startSingleSignOn(OnSSOListener listener) {
		if (sAppInfo == null || sUserName == null) {
			listener.onError(ERROR_NO_SSO_APP);
			return;
		}
		Bundle data = new Bundle();
		data.putString(UserInfoKeeper.KEY_USER_NAME, sUserName);
		listener.onComplete(new KugouToken(sAccessToken), data);
	}
}
