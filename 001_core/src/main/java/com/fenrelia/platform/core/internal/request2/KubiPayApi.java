/*
 * Submits a Kubinum payment for a user's role on a game server and returns a two-level status.
 * kubiPay copies fields from KubiPayRequestParams into a signed Hashtable, choosing the password
 * form by source and adding extensions only when present. It sends the table with a KubiPayRequest
 * through KGHttpClient.request. The handler parses the body stored by setContext into a
 * KubiPayResponse: first the top-level status, then the result block's code and message, but only
 * on top-level success. An AppException yields null; other exceptions propagate.
 */
package com.fenrelia.platform.core.internal.request2;

import android.text.TextUtils;

import com.fenrelia.framework.common.base.AppException;
import com.fenrelia.framework.common.base.LogUtil;
import com.fenrelia.framework.http.KGHttpClient;
import com.fenrelia.framework.http.ResponsePackage;
import com.fenrelia.framework.utils.UrlEncodeUtil;
import com.fenrelia.platform.core.api.entity.KubiPayRequestParams;
import com.fenrelia.platform.core.internal.request.BaseRequestPackage;
import com.fenrelia.platform.core.internal.response.ApiResponse;
import com.fenrelia.platform.core.internal.util.PasswordUtil;
import com.fenrelia.platform.core.internal.util.SignUtil;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class KubiPayApi {
	private class KubiPayResponseHandler implements ResponsePackage<KubiPayResponse> {

		private byte[] content;

		public void setContext(byte[] context)
		{
			this.content = context;
		}

		public void parse(KubiPayResponse appsHttpResponse)
		{
			// An empty body returns before setOk, so the response keeps its initial state.
			if(content == null || content.length <= 0)
			{
				return;
			}
			try
			{
				String respStr = new String(content);
				LogUtil.d("test", "respStr=" + respStr);
				
				JSONObject jsonObj = new JSONObject(respStr);
				
				JSONObject jsonResp = jsonObj.getJSONObject("response");
				
				String code = jsonResp.getString("code");
				String message = jsonResp.getString("message");
				String message_cn = jsonResp.getString("message_cn");
				String prompt = jsonResp.getString("prompt");
				
				appsHttpResponse.setCode(code);
				appsHttpResponse.setMessage(message);
				appsHttpResponse.setMessageCn(message_cn);
				appsHttpResponse.setPrompt(prompt);
				
				// On top-level success, the result block carries its own code and message. These
				// are stored separately as resultCode and resultMessage, so a successful reply can still
				// carry a second status.
				if(appsHttpResponse.isSuccess())
				{
					JSONObject jsonResult = jsonObj.getJSONObject("result");
					String resultCode = jsonResult.getString("code");
					String resultMessage = jsonResult.getString("message");
					
					appsHttpResponse.setResultCode(resultCode);
					appsHttpResponse.setResultMessage(resultMessage);
				}
				
				// Reached only if every read succeeded; a success reply missing result or its keys
				// throws first, skipping setOk(true) while the top-level status stays set.
				appsHttpResponse.setOk(true);
			}
			catch(Exception e)
			{
			
			}
		}

		@Override
		public void getResponseData(Object res)
		{
			parse((KubiPayResponse)res);
		}
	}

	public KubiPayResponse kubiPay(KubiPayRequestParams requestParams)
	{
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("MerchantId", requestParams.getMerchantId());
		params.put("AppId", requestParams.getAppId());
		// Hashtable rejects null values, so a getter or an encode returning null here throws
		// NullPointerException outside the try block; UserName and Role are GBK URL-encoded first.
		params.put("UserName", UrlEncodeUtil.encode(requestParams.getUserName(), "gbk"));
		params.put("OutOrderId", requestParams.getOutOrderId());
		params.put("GameId", requestParams.getGameId());
		params.put("ServerId", requestParams.getServerId());
		params.put("Kubinum", requestParams.getMoney());
		params.put("Role", UrlEncodeUtil.encode(requestParams.getRole(), "gbk"));
		params.put("Sign", SignUtil.getSign(requestParams.getMerchantId(), requestParams.getAppId(), requestParams.getAppKey()));

		params.put("source", requestParams.getSource());
		// With source 0, the password passes through PasswordUtil.encode and is then GBK
		// URL-encoded. With any other source, it is sent as given and TappId carries the token app
		// id.
		if (requestParams.getSource() == 0){
			params.put("Password", UrlEncodeUtil.encode(PasswordUtil.encode(requestParams.getPassword()), "GBK"));
		}else{
			params.put("Password", requestParams.getPassword());
			params.put("TappId", requestParams.getKugouTokenAppId());			
		}

		// TextUtils.isEmpty is true for both null and "", so an absent extension is left out of
		// the table rather than sent empty.
		if (!TextUtils.isEmpty(requestParams.getExtension1())) {
			params.put("Extension1", UrlEncodeUtil.encode(requestParams.getExtension1(), "gbk"));
		}

		if (!TextUtils.isEmpty(requestParams.getExtension2())) {
			params.put("Extension2", UrlEncodeUtil.encode(requestParams.getExtension2(), "gbk"));
		}
		
		KubiPayRequest requestPackage = new KubiPayRequest();
		ResponsePackage responsePackage = new KubiPayResponseHandler();
		KubiPayResponse appsHttpResponse = new KubiPayResponse();
		requestPackage.setParams(params);
		
		try
		{
			KGHttpClient.request(requestPackage,responsePackage);
			responsePackage.getResponseData(appsHttpResponse);
		} 
		catch (AppException e)
		{
			// Only AppException ends up here, making the result null.
			e.printStackTrace();
			appsHttpResponse = null;
		}
		return appsHttpResponse;
	}
	
	private class KubiPayRequest extends BaseRequestPackage
	{

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			return "https://sdk.gameplatform.example/index.php?r=NewSdkKuGou/Kbtocoin";
		}

		@Override
		public int getRequestType() {
			return 1;
		}
		
	}
	
	/**
	 * resultCode and resultMessage come only from the result block on top-level success, so they
	 * stay null otherwise.
	 */
	public class KubiPayResponse extends ApiResponse {
		
		
		private static final long serialVersionUID = -1982675518433005547L;
		private String resultCode;
		private String resultMessage;
		
		
		public String getResultCode()
		{
			return this.resultCode;
		}
		
		public void setResultCode(String result_code)
		{
			this.resultCode = result_code;
		}
		
		/**
		 * 充值消息返回
		 */
		
		public String getResultMessage()
		{
			return resultMessage;
		}
		
		public void setResultMessage(String result_message)
		{
			this.resultMessage = result_message;
		}
	}	
}
