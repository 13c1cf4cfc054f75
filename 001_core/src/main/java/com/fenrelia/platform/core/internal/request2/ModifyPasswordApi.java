/*
 * Sends a change-password call and parses only the status header of the reply into a
 * ModifyPasswordResponse. modifyPassword puts the merchant id, app id, GBK-encoded user name, both
 * passwords and a signature into a parameter table. It hands the table to a ModifyPasswordRequest
 * and sends that with a ModifyPasswordParser through KGHttpClient.request. The parser then fills
 * the response from the bytes it kept; any result object in the reply is ignored.
 */
package com.fenrelia.platform.core.internal.request2;

import com.fenrelia.framework.http.KGHttpClient;
import com.fenrelia.framework.http.ResponsePackage;
import com.fenrelia.framework.utils.UrlEncodeUtil;
import com.fenrelia.platform.core.internal.request.BaseRequestPackage;
import com.fenrelia.platform.core.internal.response.ApiResponse;
import com.fenrelia.platform.core.internal.util.PasswordUtil;
import com.fenrelia.platform.core.internal.util.SignUtil;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class ModifyPasswordApi {
	
	/**
	 * Both passwords go through PasswordUtil.encode and then GBK encoding, the same path
	 * login uses when source is 0. Returns null if sending or reading throws. Null parameter
	 * values throw from Hashtable before the try.
	 */
	public ModifyPasswordResponse modifyPassword(int mid, long sAppId, String userName, 
			String oldPassword, String newPassword, String sAppKey) {
		ModifyPasswordRequest request = new ModifyPasswordRequest();
		ModifyPasswordResponse response = new ModifyPasswordResponse();
		ResponsePackage responsePackage = new ModifyPasswordParser();
		
		Hashtable<String, Object> parameters = new Hashtable<String, Object>();
		parameters.put("MerchantId", mid);
    	parameters.put("AppId", sAppId);
    	//把用户名转码后放入请求参数列表中
    	parameters.put("UserName", UrlEncodeUtil.encode(userName, "gbk"));
    	//把密码转码后放入请求参数列表中
    	parameters.put("OldPassword", UrlEncodeUtil.encode(PasswordUtil.encode(oldPassword), "GBK"));
    	parameters.put("NewPassword", UrlEncodeUtil.encode(PasswordUtil.encode(newPassword), "GBK"));
    	// The sign uses the same inputs as in login, so the same merchant, app and key give the
    	// same sign for both calls.
    	String sign = SignUtil.getSign(mid, sAppId, sAppKey);
    	parameters.put("Sign", sign);
		request.setParams(parameters);
		try {
			KGHttpClient.request(request, responsePackage);
			responsePackage.getResponseData(response);
		} catch (Exception e) {
			return null;
		}
		return response;
	}

	/*
	 * 修改密码请求参数
	 */
    static class ModifyPasswordRequest extends BaseRequestPackage {
        
		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			return "https://sdk.gameplatform.example/index.php?r=NewSdkPlatform/ModifyPwd";
		}

		@Override
		public int getRequestType() {
			return 1;
		}
		
    }
    
    /**
     * 修改密码返回结果，只读取response中的code、message、message_cn、prompt
     */
    public static class ModifyPasswordResponse extends ApiResponse {

    }
    
    /**
     * 修改密码返回值解析  
     */
    static class ModifyPasswordParser implements ResponsePackage<ModifyPasswordResponse>{
    	
    	/**
    	 * Raw reply bytes from setContext; null or empty bytes leave the response untouched.
    	 */
    	private byte[] myData = null;
    	@Override
    	public void setContext(byte[] data) {
    		this.myData = data;
    	}
    	
    	/**
    	 * All four strings are read before any setter runs, so a missing key leaves every header
    	 * field as it was. No setOk call is made here, so the outcome rests on the header fields
    	 * alone.
    	 */
    	public void parse(ModifyPasswordResponse resp) {
    		if (resp == null) {
    			return;
    		}
    		if (myData != null && myData.length > 0) {
    			try {
    				String json = new String(myData, "utf-8");
    				JSONObject jobj = new JSONObject(json);
    				JSONObject respObj = jobj.getJSONObject("response");
    				String code = respObj.getString("code");
    				String message = respObj.getString("message");
    				String messageCn = respObj.getString("message_cn");
    				String prompt = respObj.getString("prompt");
    				resp.setCode(code);
    				resp.setMessage(message);
    				resp.setMessageCn(messageCn);
    				resp.setPrompt(prompt);
    			} catch(Exception e) {
    				
    			}
    		}
    	}
    	@Override
    	public void getResponseData(Object t) {
    		// The cast throws ClassCastException for a non-matching t; modifyPassword catches that
    		// and returns null.
    		this.parse((ModifyPasswordResponse)t);
    	}
    	
    }

}
