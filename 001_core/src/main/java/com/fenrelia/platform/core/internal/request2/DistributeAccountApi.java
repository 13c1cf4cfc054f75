/*
 * Requests a newly distributed account for a channel, game server and device, and on success
 * returns user name, nickname, unixtime and token alongside the status. distributeAccount signs
 * merchantId, appId and appKey, adds the other identifiers, and sends the table with a
 * DistributeAccountRequest through KGHttpClient.request. The handler keeps the body from
 * setContext. getResponseData then parses it into a fresh DistributeAccountResponse, writing the
 * four status strings first and the result fields only once isSuccess holds.
 */
package com.fenrelia.platform.core.internal.request2;

import com.fenrelia.framework.common.base.LogUtil;
import com.fenrelia.framework.http.KGHttpClient;
import com.fenrelia.framework.http.ResponsePackage;
import com.fenrelia.platform.core.internal.request.BaseRequestPackage;
import com.fenrelia.platform.core.internal.response.ApiResponse;
import com.fenrelia.platform.core.internal.util.SignUtil;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class DistributeAccountApi {
	static class DistributeAccountResponseHandler implements ResponsePackage<DistributeAccountResponse> {
		private byte[] content;
		public void setContext(byte[] data) {
			this.content = data;
		}

		/**
		 * Parse failures are only printed. All four result strings are read before any is stored,
		 * so a missing nickname leaves userName, nickName, unixtime and token all null, while
		 * code, message, messageCn and prompt keep their parsed values.
		 */
		public void parse(DistributeAccountResponse accountResponse) {
			if (accountResponse == null) return;
			if (this.content == null || this.content.length <= 0) return;
			try {
				String jsonStr = new String(this.content, "utf-8");
				// the body carries the account token, so only its size is logged
				LogUtil.d("test", "DistributeAccount:" + jsonStr.length());
				JSONObject jsonObj = new JSONObject(jsonStr);
				JSONObject jsonResp = jsonObj.getJSONObject("response");
				String code = jsonResp.getString("code");
				String message = jsonResp.getString("message");
				String messageCn = jsonResp.getString("message_cn");
				String prompt = jsonResp.getString("prompt");
				accountResponse.setCode(code);
				accountResponse.setMessage(message);
				accountResponse.setMessageCn(messageCn);
				accountResponse.setPrompt(prompt);

				// On a non-success status no result block is needed and the four result fields
				// stay null.
				if (!accountResponse.isSuccess()) return;

				JSONObject jsonResult = jsonObj.getJSONObject("result");
				String userName = jsonResult.getString("username");
				String nickName = jsonResult.getString("nickname");
				String unixtime = jsonResult.getString("unixtime");
				String token = jsonResult.getString("token");
				accountResponse.setUserName(userName);
				accountResponse.setNickName(nickName);
				accountResponse.setUnixtime(unixtime);
				accountResponse.setToken(token);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void getResponseData(Object res) {
			parse((DistributeAccountResponse) res);
		}
	}

	/**
	 * Returns null when the request or parse hook throws. Because Hashtable rejects null values, a
	 * null imei throws NullPointerException before the try block instead of producing a null
	 * result.
	 */
	public DistributeAccountResponse distributeAccount(int merchantId, long appId, int ChannelId, int gameId, int serverId, String appKey, String imei) {
		DistributeAccountRequest req = new DistributeAccountRequest();
		DistributeAccountResponse respObj = new DistributeAccountResponse();
		ResponsePackage resp = new DistributeAccountResponseHandler();
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("MerchantId", merchantId);
		params.put("AppId", appId);
		params.put("ChannelId", ChannelId);
		// Sign is computed from merchantId, appId and appKey only; channel, game, server and imei
		// do not feed it, and appKey itself is never sent.
		params.put("Sign", SignUtil.getSign(merchantId, appId, appKey));

		params.put("GameId", gameId);
		params.put("ServerId", serverId);
		params.put("imei", imei);
		req.setParams(params);

		try {
			KGHttpClient.request(req, resp);
			resp.getResponseData(respObj);
			return respObj;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Fixes this call's endpoint and supplies no entity of its own.
	 */
	static class DistributeAccountRequest extends BaseRequestPackage {
		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			return "https://sdk.gameplatform.example/index.php?r=User/DistributeAccount";
		}

		@Override
		public int getRequestType() {
			return 1;
		}
	}

	/**
	 * The four result fields are filled only on a successful status whose result block has all
	 * four keys.
	 */
	public static class DistributeAccountResponse extends ApiResponse {
		/**
		 * 用户名
		 */
		private String userName;
		/**
		 * 昵称
		 */
		private String nickName;
		/**
		 * 时间戳
		 */
		private String unixtime;
		/**
		 * 服务端新返回的Token
		 */
		private String token;
		/**
		 * @return The userName
		 */
		public String getUserName() {
			return userName;
		}

		/**
		 * @param userName The username
		 */
		public void setUserName(String userName) {
			this.userName = userName;
		}

		/**
		 * @return The nickName
		 */
		public String getNickName() {
			return nickName;
		}

		/**
		 * @param nickName The nickname
		 */
		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		/**
		 * @return The unixtime
		 */
		public String getUnixtime() {
			return unixtime;
		}

		/**
		 * @param unixtime The unixtime
		 */
		public void setUnixtime(String unixtime) {
			this.unixtime = unixtime;
		}

		/**
		 * @return The token
		 */
		public String getToken() {
			return token;
		}

		/**
		 * @param token The token
		 */
		public void setToken(String token) {
			this.token = token;
		}
	}
}
