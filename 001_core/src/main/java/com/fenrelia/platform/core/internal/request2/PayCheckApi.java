/*
 * Asks the server for the status of a recharge order and parses the reply into a PayCheckResponse.
 * payCheck copies merchant, app, user, order, charge type and game type from PayCheckRequestParams
 * into a parameter table and adds a sign. It sends the table through KGHttpClient.request with a
 * PayCheckParser, which then fills the response from the bytes stored by setContext. The reply's
 * header status is stored in the inherited fields, and on success the result's own status goes
 * into separate fields.
 */
package com.fenrelia.platform.core.internal.request2;

import com.fenrelia.framework.common.base.AppException;
import com.fenrelia.framework.common.base.LogUtil;
import com.fenrelia.framework.http.KGHttpClient;
import com.fenrelia.framework.http.ResponsePackage;
import com.fenrelia.framework.utils.UrlEncodeUtil;
import com.fenrelia.platform.core.api.entity.PayCheckRequestParams;
import com.fenrelia.platform.core.internal.request.BaseRequestPackage;
import com.fenrelia.platform.core.internal.response.ApiResponse;
import com.fenrelia.platform.core.internal.util.SignUtil;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class PayCheckApi {
	
	/**
	 * Returns null only on AppException. A null requestParams, or a null value put into the
	 * Hashtable, throws before the try is reached.
	 */
	public PayCheckResponse payCheck(PayCheckRequestParams requestParams){
		
		Hashtable<String,Object> parameters = new Hashtable<String, Object>();
		parameters.put("MerchantId", requestParams.getMerchantId());
		parameters.put("AppId", requestParams.getAppId());
		parameters.put("UserName", UrlEncodeUtil.encode(requestParams.getUserName(), "gbk"));
		parameters.put("OrderId", requestParams.getOrderId());
		parameters.put("ChargeType", requestParams.getChargeType());
		// The game type is sent under the key Alone, the same key RechargeApi uses for it.
		parameters.put("Alone", requestParams.getGameType());
		String sign = SignUtil.getSign(requestParams.getMerchantId(), requestParams.getAppId(), requestParams.getAppKey());
		parameters.put("Sign", sign);
		
		PayCheckRequest requestPackage = new PayCheckRequest();
        ResponsePackage responsePackage = new PayCheckParser();
        PayCheckResponse response = new PayCheckResponse();
		requestPackage.setParams(parameters);
		try {
			KGHttpClient.request(requestPackage, responsePackage);
			responsePackage.getResponseData(response);
		} catch (AppException e) {
			e.printStackTrace();
			return null;
		}
		return response;
	}
	
	private class PayCheckRequest extends BaseRequestPackage{
		
		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			return "https://sdk.gameplatform.example/index.php?r=Recharge/RechargeStatus";
		}

		@Override
		public int getRequestType() {
			return 1;
		}
		
    }
	
	private class PayCheckParser implements ResponsePackage<PayCheckResponse>{
		
		private byte[] responseData;
        
        public void setContext(byte[] data) {
            responseData = data;
        }

        public void parse(PayCheckResponse response) {
            if (responseData != null && responseData.length > 0) {
                try {
                    // Decodes with the platform default charset, whereas the login and message
                    // parsers name UTF-8.
                    String respStr = new String(responseData);
                    // Logs the full reply text under the tag test.
                    LogUtil.d("test", "respStr=" + respStr);
                    JSONObject jsonObj = new JSONObject(respStr);
                    JSONObject jsonResp = jsonObj.getJSONObject("response");
                    response.setCode(jsonResp.getString("code"));
                    response.setMessage(jsonResp.getString("message"));
                    response.setMessageCn(jsonResp.getString("message_cn"));
                    response.setPrompt(jsonResp.getString("prompt"));
                    if (response.isSuccess()) {
                    	// Read only after a successful header. The result's code, message_cn and
                    	// prompt are kept apart from the header's fields of the same names.
                    	JSONObject resultObj = jsonObj.getJSONObject("result");
                        response.setResultCode(resultObj.getString("code"));
                        response.setResultMessageCn(resultObj.getString("message_cn"));
                        response.setResultPrompt(resultObj.getString("prompt"));
                    }
                    // Reached only when every read succeeded, so ok is never set when a result key
                    // is missing.
                    response.setOk(true);
                } catch (Exception e) {
                    
                }
            }
        }

        @Override
        public void getResponseData(Object t) {
            this.parse((PayCheckResponse)t);
        }
	}
	
	public class PayCheckResponse extends ApiResponse{
		private static final long serialVersionUID = -5604268792096313374L;
		/**
		 * These stay null unless the reply was a success and its result carried all three keys.
		 */
		private String resultCode;
		private String resultMessageCn;
		private String resultPrompt;
		
		public String getResultCode() {
			return resultCode;
		}
		public void setResultCode(String result_code) {
			this.resultCode = result_code;
		}
		public void setResultMessageCn(String result_messageCn) {
			this.resultMessageCn = result_messageCn;
		}
		public String getResultPrompt() {
			return resultPrompt;
		}
		public void setResultPrompt(String result_prompt) {
			this.resultPrompt = result_prompt;
		}
	}
	
}
