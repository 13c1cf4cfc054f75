/*
 * Updates a user's profile fields on the server, sending them as a form-encoded request body.
 * updateUserInfo fills a parameter table, and UserInfoRequest turns that table into a UTF-8 form
 * entity with request type 2. UserInfoResponseParser copies only the header of the reply into a
 * UserInfoResponse. The response type adds no fields, so success is judged by the code alone.
 */
package com.fenrelia.platform.core.internal.request2;

import com.fenrelia.framework.http.KGHttpClient;
import com.fenrelia.framework.http.ResponsePackage;
import com.fenrelia.framework.utils.UrlEncodeUtil;
import com.fenrelia.platform.core.internal.request.BaseRequestPackage;
import com.fenrelia.platform.core.internal.response.ApiResponse;
import com.fenrelia.platform.core.internal.util.PasswordUtil;
import com.fenrelia.platform.core.internal.util.SignUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 描述：用户信息更新器
 *
 */
public class UserInfoUpdater {

	/**
	 * 
	 * 描述：更新用户信息
	 */
	public UserInfoResponse updateUserInfo(
			int merchantId,  //商户id
			long appId,  //应用ID
			String appKey,
			String userName,
		    String password,
		    String signature,
		    int sex,
		    String birthday,
		    String province,
		    String city,
            int source,
            long tAppId
			) {
		
		UserInfoRequest request = new UserInfoRequest();
		UserInfoResponse appsHttpResponse = new UserInfoResponse();
		ResponsePackage<UserInfoResponse> responsePackage = new UserInfoResponseParser();

		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("MerchantId", merchantId);
		params.put("AppId", appId);
		// Unlike the other requesters, the user name is not gbk-encoded here; only the form entity
		// encodes it, as UTF-8.
		params.put("UserName", userName);
		// Hashtable rejects null values, so optional text fields fall back to "". userName has no
		// such fallback, and neither does password when source is not 0, so a null there throws
		// before the try.
		params.put("Signature", signature == null ? "" : signature);
		params.put("Sex", sex);
		params.put("Birthday", birthday == null ? "" : birthday);
		params.put("Province", province == null ? "" : province);
		params.put("City", city == null ? "" : city);
		params.put("Sign", SignUtil.getSign(
				merchantId, 
				appId, 
				appKey));
        // source and TappId are stored as numbers and become text through toString when the body
        // is built.
        params.put("source",source);
        params.put("TappId",tAppId);
        // source为0时密码需先处理再以GBK编码
        if (source == 0) {
            // Example: with source 0 the password goes through PasswordUtil.encode, then
            // UrlEncodeUtil with GBK, and the form entity encodes the result once more as UTF-8.
            // Any other source sends the password unchanged.
            params.put("Password", UrlEncodeUtil.encode(PasswordUtil.encode(password),"GBK"));
        } else {
            params.put("Password", password);
        }
		
		request.setParams(params);
		
		// Any exception from the call turns into a null return.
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
	 * 描述：自定义的用户信息更新请求
	 */
	static class UserInfoRequest extends BaseRequestPackage {

		@Override
		public HttpEntity getPostRequestEntity() {
			
			Hashtable<String, Object> params = getParams();
			// With no parameters, no body is built.
			if(params == null || params.size() <= 0) {
				return null;
			}
			
			try {
				List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
				BasicNameValuePair data = null;
				// Hashtable iteration order is unspecified, so the field order in the body can
				// vary. Values cannot be null here, because the Hashtable refused them on put.
				for(Map.Entry<String, Object> entry : params.entrySet()) {
					data = new BasicNameValuePair(entry.getKey(), entry.getValue().toString());
					postData.add(data);
				}
				return new UrlEncodedFormEntity(postData, "UTF-8");
				
			} catch (Exception e) {
				// A failure while building the entity gives no body rather than an exception.
				return null;
			}
			
		}

		@Override
		public String getUrl() {
			return "https://sdk.game.kugou.com/index.php?r=NewSdkKuGou/updateUserInfo";
		}

		@Override
		public int getRequestType() {
			// Type 2 is paired with a real entity, while the other requesters use type 1 with no
			// body.
			return 2;
		}
	}

	/**
	 * 
	 * 描述：自定义的响应数据类型
	 */
	public static class UserInfoResponse extends ApiResponse {
		
	}

	/**
	 * 
	 * 描述：自定义的用户信息更新请求的服务器响应实现
	 */
	static class UserInfoResponseParser implements ResponsePackage<UserInfoResponse>{
		
		private byte[] body;

		@Override
		public void setContext(byte[] body) {
			this.body = body;
		}

		public void parseResponse(UserInfoResponse personalInfoResponse) {
			
			// A null target or an empty body leaves the response untouched.
			if(personalInfoResponse == null
					|| body == null || body.length <= 0) {
				return;
			}
			try {
				// The body is decoded with the platform default charset, which is UTF-8 on
				// Android.
				String jsonStr = new String(body);
				JSONObject jsonObj = new JSONObject(jsonStr);
				JSONObject jsonResp = jsonObj.getJSONObject("response");
				
				// All four values are read before any is stored, so a missing key leaves the
				// response unset. No result object is read and setOk is never called.
				String code = jsonResp.getString("code");
				String message = jsonResp.getString("message");
				String messageCn = jsonResp.getString("message_cn");
				String prompt = jsonResp.getString("prompt");
				
				personalInfoResponse.setCode(code);
				personalInfoResponse.setMessage(message);
				personalInfoResponse.setMessageCn(messageCn);
				personalInfoResponse.setPrompt(prompt);
				
				
			} catch (Exception e) {
			}
		}

		@Override
		public void getResponseData(Object response) {
			parseResponse((UserInfoResponse) response);
		}
	}

}
