/*
 * Sends a recharge order to the server and turns the JSON reply into an AliPayResponse. pay copies
 * the fields of AliPayRequestParams into a parameter table, adds a sign, and hands the table to an
 * AliPayRequest. KGHttpClient.request then runs the call together with an AliPayResponseParser,
 * which keeps the raw body it receives through setContext. getResponseData parses that body, so it
 * has to follow the request call. The header fields come from the "response" object, and the
 * "result" object is read only when the code is "0".
 */
package com.fenrelia.platform.core.internal.request2;

import android.text.TextUtils;

import com.fenrelia.framework.common.base.AppException;
import com.fenrelia.framework.common.base.LogUtil;
import com.fenrelia.framework.http.KGHttpClient;
import com.fenrelia.framework.http.ResponsePackage;
import com.fenrelia.framework.utils.UrlEncodeUtil;
import com.fenrelia.platform.core.api.entity.AliPayRequestParams;
import com.fenrelia.platform.core.internal.request.BaseRequestPackage;
import com.fenrelia.platform.core.internal.response.ApiResponse;
import com.fenrelia.platform.core.internal.util.SignUtil;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 描述：支付请求
 *
 */
public class AliPayRequester {

	/**
	 * 
	 * 描述：支付请求
	 */
	public AliPayResponse pay(
			AliPayRequestParams requestParams) {
		// Hashtable.put throws NullPointerException on a null value, so each getter used below
		// must return non-null. This code runs before the try, so that exception reaches the
		// caller instead of producing a null result.
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("MerchantId", requestParams.getMerchantId());  //商户id
		params.put("AppId", requestParams.getAppId());	//应用ID
		params.put("mChannelId", requestParams.getmChannelId());	//渠道id
		// Free-text fields (user name, role, extensions) go through UrlEncodeUtil.encode with
		// charset gbk. Ids and amounts are stored as the getters return them.
		params.put("UserName", UrlEncodeUtil.encode(requestParams.getUserName(), "gbk"));
		params.put("OutOrderId", requestParams.getOutOrderId());
		params.put("GameId", requestParams.getGameId());
		params.put("ServerId", requestParams.getServerId());
		params.put("DirectCharge", requestParams.getDirectCharge());
		params.put("Money", requestParams.getMoney());
		params.put("ChargeType", requestParams.getChargeType());
		params.put("Alone", requestParams.getGameType());
        params.put("Role", UrlEncodeUtil.encode(requestParams.getRole(),"gbk"));
		// The sign is computed from merchant id, app id and app key only, so the order fields
		// above do not affect it.
		params.put("Sign", SignUtil.getSign(
				requestParams.getMerchantId(), 
				requestParams.getAppId(), 
				requestParams.getAppKey()));
        // The extensions are optional. TextUtils.isEmpty is true for both null and "", and either
        // one leaves the key out entirely.
        if (!TextUtils.isEmpty(requestParams.getExtension1())) {
            params.put("Extension1",UrlEncodeUtil.encode(requestParams.getExtension1(), "gbk"));
        }
        if (!TextUtils.isEmpty(requestParams.getExtension2())) {
            params.put("Extension2",UrlEncodeUtil.encode(requestParams.getExtension2(), "gbk"));
        }

		AliPayRequest requestPackage = new AliPayRequest();
		ResponsePackage responsePackage = new AliPayResponseParser();
		AliPayResponse appsHttpResponse = new AliPayResponse();
		requestPackage.setParams(params);
		
		try {
			// The parser gets its body only through setContext, which the request call reaches.
			// getResponseData therefore has to run after this line.
			KGHttpClient.request(requestPackage, responsePackage);
			responsePackage.getResponseData(appsHttpResponse);
		} catch (AppException e) {
			e.printStackTrace();
			return null;
		}
		
		return appsHttpResponse;
	}
	
	/**
	 * 
	 * 描述：自定义的支付请求实现
	 */
	private class AliPayRequest extends BaseRequestPackage {

		@Override
		public HttpEntity getPostRequestEntity() {
			// No request body is built. The request carries its data in the params table that pay
			// sets, and uses request type 1.
			return null;
		}

		@Override
		public String getUrl() {
			// UnionPayRequester uses this same address.
			return "https://sdk.game.kugou.com/index.php?r=Recharge/Recharge";
		}

		@Override
		public int getRequestType() {
			return 1;
		}
	}

	/**
	 * 
	 * 描述：支付请求的响应数据结构体
	 */
	public class AliPayResponse extends ApiResponse {

		private static final long serialVersionUID = 317187261252464570L;

        private String resultCode;

        public String getResultCode() {
            return resultCode;
        }

        public void setResultCode(String result_code) {
            this.resultCode = result_code;
        }
		
		private String resultMsg;

        public String getResultMsg() {
            return resultMsg;
        }

        public void setResultMsg(String result_msg) {
            this.resultMsg = result_msg;
        }
		
		private String resultOrderId;

        public void setResultOrderId(String result_orderid) {
            this.resultOrderId = result_orderid;
        }
	}
	
	/**
	 * 
	 * 描述：自定义的支付请求的服务器响应实现
	 */
	@SuppressWarnings("rawtypes")
	private class AliPayResponseParser implements ResponsePackage<AliPayResponse>{
		
		private byte[] body;

		@Override
		public void setContext(byte[] body) {
			this.body = body;
		}

		public void parseResponse(AliPayResponse response) {
			// With a null or empty body the method returns at once, leaving every field unset and
			// setOk never called.
			if(body == null || body.length <= 0) {
				return;
			}
			
			try {
				// The body is decoded with the platform default charset, which is UTF-8 on
				// Android. The whole reply text is logged at debug level under the tag "test".
				String respStr = new String(body);
				LogUtil.d("test","respStr="+respStr);
				JSONObject jsonObj = new JSONObject(respStr);
				// getJSONObject and getString throw on a missing key. The empty catch then keeps
				// whatever was set before that point and skips setOk(true).
				JSONObject jsonResp = jsonObj.getJSONObject("response");
				response.setCode(jsonResp.getString("code"));
				response.setMessage(jsonResp.getString("message"));
				response.setMessageCn(jsonResp.getString("message_cn"));
				response.setPrompt(jsonResp.getString("prompt"));
                //成功时才解析result字段
                if (response.isSuccess()) {
                    // Example: code "0" copies result.code, result.msg and result.orderid. Any
                    // other code, such as "1", leaves all three result fields null.
                    JSONObject jsonResult = jsonObj.getJSONObject("result");
                    response.setResultCode(jsonResult.getString("code"));
                    response.setResultMsg(jsonResult.getString("msg"));
                    response.setResultOrderId(jsonResult.getString("orderid"));
                }
				// This line is reached only when every key read above exists, even if the code
				// reports a failure.
				response.setOk(true);
			} catch (Exception e) {
			}
		}

		@Override
		public void getResponseData(Object response) {
			// The cast assumes an AliPayResponse, and pay always passes one.
			parseResponse((AliPayResponse) response);
		}
		
	}
}
