/*
 * Asks whether a user name has a bound mobile number and, if so, returns that number.
 * checkIsBindMobile signs merchantId, appId and appKey, adds the GBK URL-encoded user name, and
 * sends the table with a MobileBindStatusRequest through KGHttpClient.request. The handler parses
 * the body stored by setContext into a MobileBindStatusResponse. An exception from the request or
 * the hook returns null, while a parse error inside the handler is swallowed and keeps the fields
 * set so far.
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

public class MobileBindStatusApi {
	static class MobileBindStatusResponseHandler implements ResponsePackage<MobileBindStatusResponse> {
		private byte[] content;
		public void setContext(byte[] data) {
			this.content = data;
		}

		public void parse(MobileBindStatusResponse response) {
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

				// The number is read only when code is exactly the string "23", not when isSuccess
				// holds. For example, code "23" fills bindedPhone from bindedphone, while code "0"
				// returns here and leaves it null.
				if (!"23".equals(code)) return;

				JSONObject jsonResult = jsonObj.getJSONObject("result");
				String bindedPhone = jsonResult.getString("bindedphone");
				response.setBindedPhone(bindedPhone);
			} catch (Exception e) {
			}
		}

		@Override
		public void getResponseData(Object res) {
			parse((MobileBindStatusResponse)res);
		}
	}
	/**
	 * A null from encoding userName makes Hashtable.put throw NullPointerException before the try
	 * block; appKey only feeds Sign and is never sent.
	 */
	public MobileBindStatusResponse checkIsBindMobile(int merchantId, long appId, String appKey, String userName) {
		MobileBindStatusRequest req = new MobileBindStatusRequest();
		MobileBindStatusResponse respObj = new MobileBindStatusResponse();
		ResponsePackage resp = new MobileBindStatusResponseHandler();

		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("MerchantId", merchantId);
		params.put("AppId", appId);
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
	static class MobileBindStatusRequest extends BaseRequestPackage{
		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}
		@Override
		public String getUrl() {
			return "https://sdk.gameplatform.example/index.php?r=mobile/CheckIsBindMobile";
		}
		@Override
		public int getRequestType() {
			return 1;
		}
	}

    /**
     * bindedPhone stays null unless the reply carried code "23" and a readable bindedphone.
     */
    public static class MobileBindStatusResponse extends ApiResponse {

		/**
		 * 绑定的手机号码
		 */
		private String bindedPhone = null;
		/**
		 *
		 * @return
		 *     The bindedPhone
		 */
		public String getBindedPhone() {
		    return bindedPhone;
		}
		
		/**
		 * 
		 * @param bindedPhone
		 *     The bindedphone
		 */
		public void setBindedPhone(String bindedPhone) {
		    this.bindedPhone = bindedPhone;
		}
	}
}
