/*
 * Receives the result of loading one message: the MyMessage, or an error text.
 */
package com.fenrelia.platform.core.api.interfaces;

import com.fenrelia.platform.core.api.entity.MyMessage;

/**
 * @说明：查看消息回调接口
 */
public interface OnLoadMessageInfoListener {

	public void onSuccess(MyMessage message);

	public void onFailed(String message);
}
