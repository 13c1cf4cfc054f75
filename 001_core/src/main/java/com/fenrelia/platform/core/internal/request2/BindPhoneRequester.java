/*
 * Binds a mobile number to a user account on the server, sending an SMS check code with the
 * request. bindPhone builds the parameter table and sends it through a BindPhoneRequest.
 * BindPhoneResponseParser then fills a BindPhoneResponse from the reply body stored during the
 * call. The nested types are static, so they hold no reference to a BindPhoneRequester instance.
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

/**
 * 描述：手机绑定请求器
 *
 */
public class BindPhoneRequester {

    /**
     *
     * 描述：手机绑定
     */
	public BindPhoneResponse bindPhone(
			int merchantId,  //商户id
			long appId,  //应用ID
			String userName,
			String mobilePhone,
			String appKey,
		    String smsCheckCode
			) {
		
		BindPhoneRequest request = new BindPhoneRequest();
		BindPhoneResponse appsHttpResponse = new BindPhoneResponse();
		ResponsePackage<BindPhoneResponse> responsePackage = new BindPhoneResponseParser();
		
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("MerchantId", merchantId);
		params.put("AppId", appId);
		// Only the user name is encoded, with gbk. Hashtable rejects null values, so a null
		// mobilePhone or smsCheckCode throws NullPointerException here, before the try, and
		// reaches the caller.
		params.put("UserName", UrlEncodeUtil.encode(userName,"gbk"));
		params.put("Mobile", mobilePhone);
		params.put("SmsCheckCode", smsCheckCode);
		// The sign covers merchant id, app id and app key only; the phone number and check code
		// are not part of it.
		params.put("Sign", SignUtil.getSign(
				merchantId,
				appId,
				appKey));
		
		request.setParams(params);
		
		// Any exception, whether from the HTTP call or from parsing setup, makes bindPhone return
		// null.
		try {
			KGHttpClient.request(request, responsePackage);
			responsePackage.getResponseData(appsHttpResponse);
		} catch (Exception e) {
			return null;
		}
		
		return appsHttpResponse;
	}
	
	/**
	 * 
	 * 描述：自定义的手机绑定请求
	 */
	static class BindPhoneRequest extends BaseRequestPackage {

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}
		
		@Override
		public String getUrl() {
			return "https://sdk.game.kugou.com/index.php?r=mobile/BindMobile";
		}

		@Override
		public int getRequestType() {
			return 1;
		}
	}

	/**
	 * 
	 * 描述：手机绑定响应数据类型
	 */
	public static class BindPhoneResponse extends ApiResponse {

		private String resultCode;
		
		public void setResultCode(String rcode) {
			this.resultCode = rcode;
		}
		
		private String resultMessageCn;
		
		public void setResultMessageCn(String rmessageCn) {
			this.resultMessageCn = rmessageCn;

		}
		
		private String resultPrompt;
		public void setResultPrompt(String rprompt) {
			this.resultPrompt = rprompt;

		}
	}
	
	
	/**
	 * 
	 * 描述：手机绑定请求的服务器响应实现
	 */
	@SuppressWarnings("rawtypes")
	static class BindPhoneResponseParser implements ResponsePackage<BindPhoneResponse>{
		
		private byte[] body;

		@Override
		public void setContext(byte[] body) {
			this.body = body;
		}

		public void parseResponse(BindPhoneResponse bindPhoneResponse) {
			
			// A null target or an empty body returns with nothing set. This parser never calls
			// setOk, so the outcome shows only through the code fields.
			if(bindPhoneResponse == null
					|| body == null || body.length <= 0) {
				return;
			}
			try {
				String jsonStr = new String(body, "utf-8");
				JSONObject jsonObj = new JSONObject(jsonStr);
				JSONObject jsonResp = jsonObj.getJSONObject("response");
				
				// All four header values are read before any is stored. A missing key therefore
				// leaves the response entirely unset rather than half filled.
				String code = jsonResp.getString("code");
				String message = jsonResp.getString("message");
				String messageCn = jsonResp.getString("message_cn");
				String prompt = jsonResp.getString("prompt");
				
				bindPhoneResponse.setCode(code);
				bindPhoneResponse.setMessage(message);
				bindPhoneResponse.setMessageCn(messageCn);
				bindPhoneResponse.setPrompt(prompt);
		        // The "result" object is read only for code "0". Its three values are also read
		        // before any is stored, so a missing key leaves every result field null while the
		        // header stays set.
		        if (bindPhoneResponse.isSuccess()) {
                    JSONObject jsonResult = jsonObj.getJSONObject("result");
                    String rcode = jsonResult.getString("code");
                    String rmessage_cn = jsonResult.getString("message_cn");
                    String rprompt = jsonResult.getString("prompt");
                    bindPhoneResponse.setResultCode(rcode);
                    bindPhoneResponse.setResultMessageCn(rmessage_cn);
                    bindPhoneResponse.setResultPrompt(rprompt);
                }

			} catch (Exception e) {
			}
		}

		@Override
		public void getResponseData(Object response) {
			// The cast expects a BindPhoneResponse, which bindPhone always passes.
			parseResponse((BindPhoneResponse) response);
		}
	}

}
