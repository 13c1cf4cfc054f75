/*
 * Places a recharge order and parses the reply into a RechargeResponse. recharge copies order,
 * game, server, amount, charge type, role and phone-card fields from MobilePayRequestParams into a
 * parameter table and adds a sign built from merchant id, app id and app key. It sends the table
 * through KGHttpClient.request with a RechargeParser. The parser fills the response from the
 * stored reply bytes: the header status always, and the result's code, msg and orderid only on
 * success.
 */
package com.fenrelia.platform.core.internal.request2;

import android.text.TextUtils;

import com.fenrelia.framework.common.base.AppException;
import com.fenrelia.framework.common.base.LogUtil;
import com.fenrelia.framework.http.KGHttpClient;
import com.fenrelia.framework.http.ResponsePackage;
import com.fenrelia.framework.utils.UrlEncodeUtil;
import com.fenrelia.platform.core.api.entity.MobilePayRequestParams;
import com.fenrelia.platform.core.internal.request.BaseRequestPackage;
import com.fenrelia.platform.core.internal.response.ApiResponse;
import com.fenrelia.platform.core.internal.util.SignUtil;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class RechargeApi {
	
	/**
	 * Every value goes into a Hashtable, which rejects null. Only the two extensions are checked
	 * before they are added; a null anywhere else throws before the request is made. Only
	 * AppException from sending is turned into a null return.
	 */
	public RechargeResponse recharge(MobilePayRequestParams requestParams){
		Hashtable<String,Object> parameters = new Hashtable<String, Object>();
		parameters.put("MerchantId", requestParams.getMerchantId());
		parameters.put("AppId", requestParams.getAppId());
		parameters.put("mChannelId", requestParams.getmChannelId());
		parameters.put("UserName", UrlEncodeUtil.encode(requestParams.getUserName(), "gbk"));
		parameters.put("OutOrderId", requestParams.getOutOrderId());
		parameters.put("GameId", requestParams.getGameId());
		parameters.put("ServerId", requestParams.getServerId());
		parameters.put("DirectCharge", requestParams.getDirectCharge());
		parameters.put("Money", requestParams.getMoney());
		parameters.put("ChargeType", requestParams.getChargeType());
		parameters.put("Alone", requestParams.getGameType());
		// The role is GBK URL-encoded, as are the user name and the extensions; the phone-card
		// fields are sent exactly as the getters return them.
		parameters.put("Role", UrlEncodeUtil.encode(requestParams.getRole(), "gbk"));
		parameters.put("PhoneCardType", requestParams.getPhoneCardType());
		parameters.put("PhoneCardId", requestParams.getPhoneCardId());
		parameters.put("PhoneCardPwd", requestParams.getPhoneCardPwd());
		String sign = SignUtil.getSign(requestParams.getMerchantId(), requestParams.getAppId(), requestParams.getAppKey());
		parameters.put("Sign", sign);
		// TextUtils.isEmpty is true both for null and for zero length. In either case Extension1
		// is left out of the table rather than sent blank, and Extension2 below works the same
		// way.
		if (!TextUtils.isEmpty(requestParams.getExtension1())) {
			parameters.put("Extension1", UrlEncodeUtil.encode(requestParams.getExtension1(), "gbk"));
		}
		if (!TextUtils.isEmpty(requestParams.getExtension2())) {
			parameters.put("Extension2", UrlEncodeUtil.encode(requestParams.getExtension2(), "gbk"));
		}
		RechargeRequest requestPackage = new RechargeRequest();
        ResponsePackage responsePackage = new RechargeParser();
        RechargeResponse response = new RechargeResponse();
		requestPackage.setParams(parameters);
		try {
			// The parser reads only bytes that setContext stored, so getResponseData must follow
			// request.
			KGHttpClient.request(requestPackage, responsePackage);
			responsePackage.getResponseData(response);
		} catch (AppException e) {
			e.printStackTrace();
			return null;
		}
		return response;
	}
	
	private class RechargeRequest extends BaseRequestPackage{
		
		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			return "https://sdk.gameplatform.example/index.php?r=Recharge/Recharge";
		}

		@Override
		public int getRequestType() {
			return 1;
		}
		
    }
	
	private class RechargeParser implements ResponsePackage<RechargeResponse>{
		
		/**
		 * Reply bytes from setContext; parse does nothing while they are null or empty.
		 */
		private byte[] responseData;
        
        public void setContext(byte[] data) {
            responseData = data;
        }

        public void parse(RechargeResponse response) {
            if (responseData != null && responseData.length > 0) {
                try {
                    // Decodes with the platform default charset, as PayCheckApi does.
                    String respStr = new String(responseData);
                    LogUtil.d("test", "respStr=" + respStr);
                    JSONObject jsonObj = new JSONObject(respStr);
                    JSONObject jsonResp = jsonObj.getJSONObject("response");
                    response.setCode(jsonResp.getString("code"));
                    response.setMessage(jsonResp.getString("message"));
                    response.setMessageCn(jsonResp.getString("message_cn"));
                    response.setPrompt(jsonResp.getString("prompt"));
                    if (response.isSuccess()) {
                    	// Read in order: code, then msg, then orderid. If msg is missing,
                    	// resultCode is already set, resultMsg and resultOrderId stay null, and
                    	// setOk(true) is skipped.
                    	JSONObject resultObj = jsonObj.getJSONObject("result");
                        response.setResultCode(resultObj.getString("code"));
                        response.setResultMsg(resultObj.getString("msg"));
                        response.setResultOrderId(resultObj.getString("orderid"));
                    }
                    // Reached only when every read above succeeded, whether the header reported
                    // success or failure.
                    response.setOk(true);
                } catch (Exception e) {
                    
                }
            }
        }

        @Override
        public void getResponseData(Object t) {
            this.parse((RechargeResponse)t);
        }
	}
	
	public class RechargeResponse extends ApiResponse{
		private static final long serialVersionUID = -1799552377648305451L;
		/**
		 * These stay null unless the reply was a success and its result carried all three keys.
		 */
		private String resultCode;
		private String resultMsg;
		private String resultOrderId;
		
		public void setResultCode(String result_code) {
			this.resultCode = result_code;
		}
		public String getResultMsg() {
			return resultMsg;
		}
		public void setResultMsg(String result_msg) {
			this.resultMsg = result_msg;
		}
		public String getResultOrderId() {
			return resultOrderId;
		}
		public void setResultOrderId(String result_orderid) {
			this.resultOrderId = result_orderid;
		}
	}
	
}
