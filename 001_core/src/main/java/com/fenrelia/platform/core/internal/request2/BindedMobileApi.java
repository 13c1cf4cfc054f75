/*
 * Asks the server whether a user's mobile number and SMS check code match, and on success returns
 * the server status plus a new unixtime and token. checkBindedMobile builds a signed parameter
 * table and sends it with a BindedMobileRequest through KGHttpClient.request. It then has the
 * handler fill a fresh BindedMobileResponse. The handler keeps whatever bytes setContext stored,
 * and getResponseData parses only those bytes, so it has to run after the request call.
 */
package com.fenrelia.platform.core.internal.request2;

import com.fenrelia.framework.http.KGHttpClient;
import com.fenrelia.framework.http.ResponsePackage;
import com.fenrelia.framework.utils.UrlEncodeUtil;
import com.fenrelia.platform.core.internal.request.BaseRequestPackage;
import com.fenrelia.platform.core.internal.response.ApiResponse;
import com.fenrelia.platform.core.internal.util.SignUtil;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class BindedMobileApi {
	/**
	 * Holds the body bytes between setContext and getResponseData; checkBindedMobile creates a new
	 * handler for each call, so no state carries over between calls.
	 */
	static class BindedMobileResponseHandler implements ResponsePackage<BindedMobileResponse> {
		private byte[] content;
		public void setContext(byte[] data) {
			this.content = data;
		}

		/**
		 * Fills the response from the JSON body. A null or empty body leaves it untouched, and any
		 * missing key or malformed JSON stops parsing, keeping whatever fields were already set
		 * but clearing the code.
		 */
		public void parse(BindedMobileResponse response) {
			if (response == null) return;
			if (this.content == null || this.content.length <= 0) return;

			try {
				String jsonStr = new String(this.content, "utf-8");
				JSONObject jsonObj = new JSONObject(jsonStr);
				JSONObject jsonResp = jsonObj.getJSONObject("response");
				String code = jsonResp.getString("code");
				String message = jsonResp.getString("message");
				String messageCn = jsonResp.getString("message_cn");
				String prompt = jsonResp.getString("prompt");
				response.setCode(code);
				response.setMessage(message);
				response.setMessageCn(messageCn);
				response.setPrompt(prompt);

				// On a non-success status, unixtime and token stay null and the result block is
				// never looked up.
				if (!response.isSuccess()) return;

				JSONObject jsonResult = jsonObj.getJSONObject("result");
				String unixtime = jsonResult.getString("unixtime");
				response.setUnixtime(unixtime);
				String token = jsonResult.getString("token");
				response.setToken(token);
			} catch (Exception e) {
				response.setCode(null);
			}
		}

		@Override
		public void getResponseData(Object res) {
			// Passing anything other than a BindedMobileResponse throws ClassCastException from
			// the cast.
			parse((BindedMobileResponse)res);
		}
	}

	/**
	 * Returns null when the request or the parse hook throws. Hashtable rejects null values, so a
	 * null number or smsCheckCode throws NullPointerException before the try block. appKey is
	 * never sent; it only feeds Sign.
	 */
	public BindedMobileResponse checkBindedMobile(int merchantId, long appId, String userName, String number, String smsCheckCode, String appKey) {
		BindedMobileRequest req = new BindedMobileRequest();
		BindedMobileResponse respObj = new BindedMobileResponse();
		ResponsePackage resp = new BindedMobileResponseHandler();

		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("MerchantId", merchantId);
		params.put("AppId", appId);
		params.put("Mobile", number);
		params.put("SmsCheckCode", smsCheckCode);
		// The user name goes into the table already GBK URL-encoded.
		params.put("UserName", UrlEncodeUtil.encode(userName, "gbk"));
		params.put("Sign", SignUtil.getSign(merchantId, appId, appKey));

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
	static class BindedMobileRequest extends BaseRequestPackage {
		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			return "https://sdk.gameplatform.example/index.php?r=mobile/CheckBindedMobile";
		}

		@Override
		public int getRequestType() {
			return 1;
		}
	}

    /**
     * Adds the two result fields, which parse sets only when the status is a success.
     */
    public static class BindedMobileResponse extends ApiResponse {

		/**
		 * 时间戳
		 */
		private String unixtime; 
		/**
		 * 服务端新返回的Token
		 */
		private String token;
		/**
		 * 
		 * @return
		 *     The unixtime
		 */
		public String getUnixtime() {
		    return unixtime;
		}
		
		/**
		 * 
		 * @param unixtime
		 *     The unixtime
		 */
		public void setUnixtime(String unixtime) {
		    this.unixtime = unixtime;
		}
		
		/**
		 * 
		 * @return
		 *     The token
		 */
		public String getToken() {
		    return token;
		}
		
		/**
		 * 
		 * @param token
		 *     The token
		 */
		public void setToken(String token) {
		    this.token = token;
		}
	}
}
