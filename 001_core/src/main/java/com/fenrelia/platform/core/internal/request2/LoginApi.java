/*
 * Logs a user in and turns the server's JSON reply into a LoginResponse. login builds a Hashtable
 * of merchant id, app id, GBK-encoded user name, password and a SignUtil signature, then passes it
 * to a LoginRequest. It sends that request through KGHttpClient.request with a
 * LoginResponseParser. The parser keeps the raw bytes it gets in setContext, and getResponseData
 * then parses them into the response. The header fields code, message, message_cn and prompt are
 * always read first; the user fields in result are read only when isSuccess holds.
 */
package com.fenrelia.platform.core.internal.request2;

import com.fenrelia.framework.common.base.LogUtil;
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

public class LoginApi {
	
	/**
	 * Returns null if KGHttpClient.request or getResponseData throws; otherwise it returns the
	 * response in whatever state the parser left it, even for an empty reply. Every put runs
	 * before the try, and Hashtable rejects null values. So a null sign, or a null sPassword when
	 * source is not 0, throws NullPointerException out of login instead of returning null.
	 */
	public LoginResponse login(String sUserName, String sPassword, int mid, long sAppId,
			String sAppKey, int sdkversion, int source, long tAppId) {
		LoginRequest request = new LoginRequest();
		LoginResponse response = new LoginResponse();
		ResponsePackage responsePackage = new LoginResponseParser();
		
		Hashtable<String, Object> parameters = new Hashtable<String, Object>();
		parameters.put("MerchantId", mid);
    	parameters.put("AppId", sAppId);
    	//把用户名转码后放入请求参数列表中
    	parameters.put("UserName", UrlEncodeUtil.encode(sUserName, "gbk"));
    	// The sign comes from mid, sAppId and sAppKey only; ModifyPasswordApi, PayCheckApi and
    	// RechargeApi build theirs with the same three inputs.
    	String sign = SignUtil.getSign(mid, sAppId, sAppKey);
    	parameters.put("Sign", sign);
    	
    	parameters.put("sdkversion", sdkversion);
    	parameters.put("source", source);
    	// A source of 0 sends the password through PasswordUtil.encode and GBK encoding.
    	// Any other source sends it as given, together with TappId, so tAppId is only read when
    	// source is not 0.
    	if (source == 0) {
    		//把密码转码后放入请求参数列表中
    		parameters.put("Password", UrlEncodeUtil.encode(PasswordUtil.encode(sPassword), "GBK"));
    	} else {
    		parameters.put("TappId", tAppId);
    		parameters.put("Password", sPassword);
    	}
		request.setParams(parameters);
		try {
			// The parser reads only the bytes that setContext stored, so getResponseData has to
			// run after request has completed.
			KGHttpClient.request(request, responsePackage);
			responsePackage.getResponseData(response);
		} catch (Exception e) {
			return null;
		}
		return response;
	}

	/*
	 * 登录请求参数
	 */
    static class LoginRequest extends BaseRequestPackage {
        
		/**
		 * No entity is built here; the only data this request is given is the parameter table that
		 * login sets.
		 */
		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			return "https://sdk.gameplatform.example/index.php?r=NewSdkPlatform/Login";
		}

		@Override
		public int getRequestType() {
			// Every request class in these files returns the same type 1.
			return 1;
		}
		
    }
    
    /**
     * 登录返回结果，result中包含username、nickname、unixtime、token、tempaccount、bindedphone，
     * 以及可选的kg_token、kg_userid
     */
    public static class LoginResponse extends ApiResponse {
    	private static final long serialVersionUID = -4820735216365527465L;

		/**
		 * kgToken and kgUserId stay null unless the reply's result holds values for both kg_token
		 * and kg_userid.
		 */
		private String kgToken;
		private String kgUserId;
        
    	public String getBindedPhone() {
			return bindedPhone;
		}
		public void setBindedPhone(String phone) {
			this.bindedPhone = phone;
		}

		/**
		 * Taken from the tempaccount integer; it stays 0 when the login failed or parsing stopped
		 * before that key.
		 */
		public int getAccountType() {
			return accountType;
		}
		public void setAccountType(int type) {
			this.accountType = type;
		}

		private String bindedPhone;
        private int accountType;
        
        public String getUserName() {
    		return userName;
    	}
    	public void setUserName(String userName) {
    		this.userName = userName;
    	}
    	public String getNickName() {
    		return nickName;
    	}
    	public void setNickName(String nickName) {
    		this.nickName = nickName;
    	}
    	/**
    	 * Kept exactly as the server sent it and never converted to a number.
    	 */
    	public String getUnixtime() {
    		return unixtime;
    	}
    	public void setUnixtime(String unixtime) {
    		this.unixtime = unixtime;
    	}
    	public String getToken() {
    		return token;
    	}
    	public void setToken(String token) {
    		this.token = token;
    	}
    	
    	private String userName;
    	private String nickName;
    	private String unixtime;
    	private String token;
		public String getKgToken() {
			return kgToken;
		}
		public void setKgToken(String kugouToken) {
			this.kgToken = kugouToken;
		}
		public String getKgUserId() {
			return kgUserId;
		}
		public void setKgUserId(String kugouUserId) {
			this.kgUserId = kugouUserId;
		}

    }
    
    /**
     * 登录返回值解析 
     */
    static class LoginResponseParser implements ResponsePackage<LoginResponse>{
    	
    	/**
    	 * Raw reply bytes from setContext. While they are null or empty, parse leaves the response
    	 * exactly as it was created.
    	 */
    	private byte[] myData = null;
    	@Override
    	public void setContext(byte[] data) {
    		this.myData = data;
    	}
    	
    	/**
    	 * Fields are read in order, and the first missing key throws into the catch. Fields
    	 * set before it stay set, but the catch clears the code, so the reply reads as failure.
    	 * For example, a success reply without "bindedphone" keeps its prompt and loses its code.
    	 */
    	public void parse(LoginResponse resp) {
    		// A null target returns at once, so getResponseData(null) does nothing.
    		if (resp == null) {
    			return;
    		}
    		if (myData != null && myData.length > 0) {
    			try {
    				// The reply is decoded as UTF-8, although the user name and password are sent
    				// GBK-encoded.
    				String json = new String(myData, "utf-8");
    	    		LogUtil.d("test", "UserLogin");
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
    				
    				//如果验证成功
    				if (resp.isSuccess()) {
    					// The result object is read only on success, so a failed login leaves
    					// userName, nickName, unixtime and token null.
    					JSONObject respResult = jobj.getJSONObject("result");
    					String userName = respResult.getString("username");
    					String nickName = respResult.getString("nickname");
    					String unixtime = respResult.getString("unixtime");
    					String token = respResult.getString("token");
                        
                        //kg_token、kg_userid 都存在时才读取
                        if(!respResult.isNull("kg_token") && !respResult.isNull("kg_userid")){
                            // isNull is true both for a missing key and for a JSON null. If only
                            // one of the two kg keys has a value, neither field is set.
                            String kgToken = respResult.getString("kg_token");
        					String kgUserId = respResult.getString("kg_userid");
        					resp.setKgToken(kgToken);
        					resp.setKgUserId(kgUserId);
                        }
    					// getInt accepts a number or a numeric string such as "1"; any other value
    					// throws into the catch.
    					int accountType = respResult.getInt("tempaccount");
    					String bindedphone = respResult.getString("bindedphone");
    					// Setters run only after every required field was read, so a reply is
    					// applied whole or not at all, apart from the kg fields; when not, the
    					// catch clears the code.
    					resp.setUserName(userName);
    					resp.setNickName(nickName);
    					resp.setUnixtime(unixtime);
    					resp.setToken(token);
    					resp.setAccountType(accountType);
    					resp.setBindedPhone(bindedphone);
    				}
    			} catch(Exception e) {
    				resp.setCode(null);
    			}
    		}
    	}
    	@Override
    	public void getResponseData(Object t) {
    		// The cast throws ClassCastException if t is not a LoginResponse; login catches that
    		// like any other Exception and returns null.
    		this.parse((LoginResponse)t);
    	}
    	
    }

}
