/*
 * Sends an action on a set of message ids for a user and returns only the server status.
 * messageAction builds a table that, unlike the signed calls, carries no merchant id and no Sign.
 * It picks the password form by source and sends the table with a MessageActionRequest via
 * KGHttpClient.request. The handler fills a MessageActionResponse from the stored body, and an
 * AppException yields null.
 */
package com.fenrelia.platform.core.internal.request2;

import com.fenrelia.framework.common.base.AppException;
import com.fenrelia.framework.http.KGHttpClient;
import com.fenrelia.framework.http.ResponsePackage;
import com.fenrelia.framework.utils.UrlEncodeUtil;
import com.fenrelia.platform.core.internal.request.BaseRequestPackage;
import com.fenrelia.platform.core.internal.response.ApiResponse;
import com.fenrelia.platform.core.internal.util.PasswordUtil;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class MessageActionApi {
	private class MessageActionResponseHandler implements ResponsePackage<MessageActionResponse> {

		private byte[] content;

		public void setContext(byte[] context) {
			this.content = context;
		}

		public void parse(MessageActionResponse appsHttpResponse) {
			if (content == null || content.length <= 0)
				return;
			try {
				String jsonStr = new String(content, "utf-8");
				JSONObject jsonObj = new JSONObject(jsonStr);
				JSONObject jsonResp = jsonObj.getJSONObject("response");
				String code = jsonResp.getString("code");
				String message = jsonResp.getString("message");
				String message_cn = jsonResp.getString("message_cn");
				String prompt = jsonResp.getString("prompt");
				appsHttpResponse.setCode(code);
				appsHttpResponse.setMessage(message);
				appsHttpResponse.setMessageCn(message_cn);
				appsHttpResponse.setPrompt(prompt);

				// The result block is only looked up, not stored; on success a reply without
				// result throws inside the try, so setOk(true) is skipped while the status fields
				// stay set.
				if (appsHttpResponse.isSuccess()) {
					jsonObj.getJSONObject("result");
				}
				appsHttpResponse.setOk(true);
			} catch (Exception e) {

			}
		}

		@Override
		public void getResponseData(Object res) {
			parse((MessageActionResponse) res);
		}
	}

	/**
	 * Action and messageIds go into the table unchanged, and Hashtable.put throws
	 * NullPointerException on a null value, before any request is made.
	 */
	public MessageActionResponse messageAction(long appId, String username, String Action, String messageIds, 
		String password, int source, long tAppId) {
		MessageActionRequest requestPackage;
		ResponsePackage responsePackage;
		MessageActionResponse appsHttpResponse;

		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("appid", appId);
		params.put("Action", Action);
		params.put("messageIds", messageIds);
		params.put("username", UrlEncodeUtil.encode(username, "gbk"));
		params.put("source", source);

		// Source 0 sends the PasswordUtil-encoded, then GBK URL-encoded password; any other source
		// sends the password as given plus tAppId.
		if (source == 0){
			params.put("Password", UrlEncodeUtil.encode(PasswordUtil.encode(password), "GBK"));
		}else{
			params.put("Password", password);
			params.put("tAppId", tAppId);
		}

		requestPackage = new MessageActionRequest();
		responsePackage = new MessageActionResponseHandler();
		appsHttpResponse = new MessageActionResponse();
		requestPackage.setParams(params);

		try {
			KGHttpClient.request(requestPackage, responsePackage);
			responsePackage.getResponseData(appsHttpResponse);
		} catch (AppException e) {
			e.printStackTrace();
			appsHttpResponse = null;
		}

		return appsHttpResponse;
	}

	private class MessageActionRequest extends BaseRequestPackage {

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			return "https://sdk.gameplatform.example/index.php?r=NewSdkKuGou/messageaction";
		}

		@Override
		public int getRequestType() {
			return 1;
		}

	}

	/**
	 * No fields beyond ApiResponse; only the status strings and the ok flag get filled.
	 */
	public class MessageActionResponse extends ApiResponse {
	}
}
