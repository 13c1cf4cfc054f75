/*
 * Sends a recharge order that carries a card type and reads back a tn value from the server's
 * reply. pay builds the same parameters as AliPayRequester plus "cardtype", then sends them
 * through a UnionPayRequest to the same address. UnionPayResponseParser fills a UnionPayResponse
 * from the body that the HTTP call stored. tn is set only when the code is "0".
 */
package com.fenrelia.platform.core.internal.request2;

import android.text.TextUtils;

import com.fenrelia.framework.common.base.AppException;
import com.fenrelia.framework.common.base.LogUtil;
import com.fenrelia.framework.http.KGHttpClient;
import com.fenrelia.framework.http.ResponsePackage;
import com.fenrelia.framework.utils.UrlEncodeUtil;
import com.fenrelia.platform.core.api.entity.UnionPayRequestParams;
import com.fenrelia.platform.core.internal.request.BaseRequestPackage;
import com.fenrelia.platform.core.internal.response.ApiResponse;
import com.fenrelia.platform.core.internal.util.SignUtil;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 描述：银联支付请求
 *
 */
public class UnionPayRequester {

	/**
	 * 
	 * 描述：支付请求
	 */
	public UnionPayResponse pay(
			UnionPayRequestParams requestParams) {
		// Hashtable rejects null values, so each getter used here must return non-null. A
		// NullPointerException thrown here happens before the try and reaches the caller.
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("MerchantId", requestParams.getMerchantId());  //商户id
		params.put("AppId", requestParams.getAppId());  //应用ID
		params.put("mChannelId", requestParams.getmChannelId());  //渠道id
		// Free-text fields go through UrlEncodeUtil.encode with charset gbk; numeric and id fields
		// are stored as returned.
		params.put("UserName", UrlEncodeUtil.encode(requestParams.getUserName(), "gbk"));
		params.put("OutOrderId", requestParams.getOutOrderId());
		params.put("GameId", requestParams.getGameId());
        params.put("ServerId", requestParams.getServerId());
		params.put("DirectCharge", requestParams.getDirectCharge());
		params.put("Money", requestParams.getMoney());
		params.put("ChargeType", requestParams.getChargeType());
        // The key is lower case. This field is the only one absent from AliPayRequester.
        params.put("cardtype", requestParams.getCardtype());
		params.put("Alone", requestParams.getGameType());
        params.put("Role", UrlEncodeUtil.encode(requestParams.getRole(),"gbk"));
		// The sign is computed from merchant id, app id and app key only.
		params.put("Sign", SignUtil.getSign(
				requestParams.getMerchantId(), 
				requestParams.getAppId(), 
				requestParams.getAppKey()));
        // An empty or null extension leaves its key out of the request.
        if (!TextUtils.isEmpty(requestParams.getExtension1())) {
            params.put("Extension1",UrlEncodeUtil.encode(requestParams.getExtension1(), "gbk"));
        }
        if (!TextUtils.isEmpty(requestParams.getExtension2())) {
            params.put("Extension2",UrlEncodeUtil.encode(requestParams.getExtension2(),"gbk"));
        }
		UnionPayRequest requestPackage = new UnionPayRequest();
		ResponsePackage responsePackage = new UnionPayResponseParser();
		UnionPayResponse appsHttpResponse = new UnionPayResponse();
		requestPackage.setParams(params);

		// request stores the body in the parser, so getResponseData must follow it. Only
		// AppException becomes null; other exceptions reach the caller.
		try {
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
	private class UnionPayRequest extends BaseRequestPackage {

		@Override
		public HttpEntity getPostRequestEntity() {
			// No request body is built; the data travels in the params table, with request type 1.
			return null;
		}

		@Override
		public String getUrl() {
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
	public class UnionPayResponse extends ApiResponse {

		private static final long serialVersionUID = -7274171783698114085L;

		private String tn;

        public String getTn() {
            return tn;
        }

        public void setTn(String resulttn) {
            this.tn = resulttn;
        }
	}

	/**
	 * 
	 * 描述：自定义的支付请求的服务器响应实现
	 */
	@SuppressWarnings("rawtypes")
	private class UnionPayResponseParser implements ResponsePackage<UnionPayResponse>{

		private byte[] body;

		@Override
		public void setContext(byte[] body) {
			this.body = body;
		}

		public void parseResponse(UnionPayResponse response) {
			// With an empty body nothing is set and setOk is not called.
			if(body == null || body.length <= 0) {
				return;
			}

			try {
				// The body is decoded with the platform default charset (UTF-8 on Android), and
				// the reply text is logged at debug level under the tag "test".
				String respStr = new String(body);
				LogUtil.d("test","respStr="+respStr);
				JSONObject jsonObj = new JSONObject(respStr);
				JSONObject jsonResp = jsonObj.getJSONObject("response");
				response.setCode(jsonResp.getString("code"));
				response.setMessage(jsonResp.getString("message"));
				response.setMessageCn(jsonResp.getString("message_cn"));
				response.setPrompt(jsonResp.getString("prompt"));
				//成功时才解析result字段
				if (response.isSuccess()) {
					// Example: code "0" with a result holding "tn" sets tn. Code "0" with no
					// result object throws, which leaves the header set, tn null and setOk
					// skipped.
					JSONObject jsonResult  = jsonObj.getJSONObject("result");
					response.setTn(jsonResult.getString("tn"));
				}
				// Reached only if every key read above exists.
				response.setOk(true);
			} catch (Exception e) {
			}
		}

		@Override
		public void getResponseData(Object response) {
			parseResponse((UnionPayResponse) response);
		}
	}
}
