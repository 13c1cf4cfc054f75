/*
 * Asks the server to send a verification code by SMS and maps the JSON reply into an SmsResponse.
 * It uses the same request-and-parser pattern as the reset and unbind calls.
 */
package com.fenrelia.platform.core.internal.request2;

import com.fenrelia.framework.common.base.AppException;
import com.fenrelia.framework.http.KGHttpClient;
import com.fenrelia.framework.http.ResponsePackage;
import com.fenrelia.framework.utils.UrlEncodeUtil;
import com.fenrelia.platform.core.internal.request.BaseRequestPackage;
import com.fenrelia.platform.core.internal.response.ApiResponse;
import com.fenrelia.platform.core.internal.util.SignUtil;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class SmsApi{
	
    /**
     * 发送校验码
	 * @param userName 用户名（gbk 编码后发送）
	 * @param mobile   手机号码
	 * @param regType  类型
     * @return SmsResponse 服务端的返回数据
     * @throws AppException
     */
    public SmsResponse sendSms(int merchantId,long appId,String appKey,String userName, int regType, String mobile) throws AppException{
    	SmsRequest req = new SmsRequest();
    	SmsResponse respObj = new SmsResponse();
    	ResponsePackage resp = new SmsResponseParser();
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("MerchantId", merchantId);
        params.put("AppId", appId);
        params.put("UserName",UrlEncodeUtil.encode(userName, "gbk"));
        // Mobile and RegType are sent as given; only the user name is URL-encoded in GBK, and
        // appKey is used only to compute Sign.
        params.put("Mobile", mobile);
        params.put("RegType", regType);
        params.put("Sign",SignUtil.getSign(merchantId,appId,appKey));
        req.setParams(params); 
        try{
        	KGHttpClient.request(req, resp);
			resp.getResponseData(respObj);
        	return  respObj;
        }catch(AppException e){
        	throw e;
        }
    }
	
	/**
	 * 自定义请求包
	 */
    static class SmsRequest extends BaseRequestPackage{
		
	    @Override
	    public HttpEntity getPostRequestEntity() {
	    	return null;
	    }
	
	    @Override
	    public String getUrl() {
			return "https://sdk.game.example/index.php?r=Sms/Send";
	    }
	
	    @Override
		public int getRequestType() {
			return 1;
		}
    }
	
	
	/**
	 * 自定义解析器
	 */
    static class SmsResponseParser implements ResponsePackage<SmsResponse>{

     	/**
     	 * Filled by setContext and read by parseResponse, so it must be set before getResponseData
     	 * is called.
     	 */
     	private byte[] responseData;
		public void setContext(byte[] data) {
			responseData = data;
		}

		/**
		 * Reads all four keys before setting any of them, so a missing key or invalid JSON leaves
		 * every field unset.
		 */
		public void parseResponse(SmsResponse smsResponse) {
	    	if(smsResponse != null && responseData != null && responseData.length > 0){
				try {
					String jsonStr = new String(responseData,"utf-8");
					JSONObject jsonObj = new JSONObject(jsonStr);
					JSONObject jsonResp = jsonObj.getJSONObject("response");
					String code = jsonResp.getString("code");
					String message = jsonResp.getString("message");
					String messageCn = jsonResp.getString("message_cn");
					String prompt = jsonResp.getString("prompt");
					smsResponse.setCode(code);
					smsResponse.setMessage(message);
					smsResponse.setMessageCn(messageCn);
					smsResponse.setPrompt(prompt);
				} catch (Exception e) {
				}
	    	}
		}

		@Override
		public void getResponseData(Object o) {
			parseResponse((SmsResponse)o);
		}
    }
    
    
	/** 实体 对应 response 结构 部分节点 */
	public static class SmsResponse extends ApiResponse{

	}    
}
