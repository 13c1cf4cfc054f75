/* Stand-in for the single-sign-on service's client library (can't be had here): the result of
 * KugouSDK.startSingleSignOn. */
package com.kugou.sdk.api.interfaces;

import android.os.Bundle;

import com.kugou.sdk.api.entity.KugouToken;

public interface OnSSOListener {
	void onComplete(KugouToken token, Bundle data);

	void onError(int errorCode);
}
