/*
 * Receives the result of loading the message list: an ArrayList of MyMessage, or an error text.
 */
package com.fenrelia.platform.core.api.interfaces;

import com.fenrelia.platform.core.api.entity.MyMessage;

import java.util.ArrayList;

/**
 * @说明：消息列表回调接口
 */
public interface OnLoadMessageListListener {

	public void onSuccess(ArrayList<MyMessage> messageList);

	public void onFailed(String message);
}
