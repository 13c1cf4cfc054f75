/*
 * Receives the requested game information as an AppInfo, or an error text on failure.
 */
package com.fenrelia.platform.core.api.interfaces;

import com.fenrelia.platform.core.api.entity.AppInfo;

/**
 * @说明：请求游戏信息回调接口
 * 
 */
public interface OnRequestGameInfoListener {

	public void onSuccess(AppInfo appInfo);

	public void onFailed(String message);
}
