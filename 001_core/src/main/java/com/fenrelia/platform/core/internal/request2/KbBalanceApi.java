/*
 * Queries a user's remaining balance. queryKbBalance builds a signed parameter table and passes
 * it, with a KbBalanceRequest and a KbBalanceResponseHandler, to KGHttpClient.request. It then
 * calls getResponseData so the handler can fill a KbBalanceResponse from the body it stored in
 * setContext. An AppException produces null instead of a response.
 */
package com.fenrelia.platform.core.internal.request2;

import com.fenrelia.framework.common.base.AppException;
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

public class KbBalanceApi {
 	public KbBalanceResponse queryKbBalance(int merchantId, long appId, String appKey,
 			String userName, String password, int source, long t_appId) {
 		
 		Hashtable<String, Object> params = new Hashtable<String, Object>();
 		params.put("MerchantId", merchantId);
 		params.put("AppId", appId);
 		params.put("UserName", UrlEncodeUtil.encode(userName, "gbk"));
 		// The signature is built only from merchantId, appId and appKey, so the user fields below
 		// do not affect it.
 		params.put("Sign", SignUtil.getSign(merchantId, appId, appKey));
 		params.put("source", source);
 		params.put("TappId",t_appId);
 		// With source 0 the password goes through PasswordUtil.encode and then GBK URL encoding.
 		// Any other source sends the caller's password exactly as given.
 		if (source==0) {
			params.put("Password", UrlEncodeUtil.encode(PasswordUtil.encode(password), "GBK"));
		}else {
			params.put("Password", password);
		}
 		
 		KbBalanceRequest requestPackage = new KbBalanceRequest();
 		ResponsePackage<KbBalanceResponse> responsePackage = new KbBalanceResponseHandler();
 		KbBalanceResponse appsHttpResponse = new KbBalanceResponse();

 		requestPackage.setParams(params);	
 		
 		try {
 			KGHttpClient.request(requestPackage, responsePackage);
 			responsePackage.getResponseData(appsHttpResponse);
 			
         	return appsHttpResponse;
 		} catch (AppException e) {
 			// Only AppException is caught here. The trace is printed and control falls through to
 			// return null, while other exceptions reach the caller.
 			e.printStackTrace();
 		}
 		return null;
 	}
 	private class KbBalanceRequest extends BaseRequestPackage {
 		@Override
 		public HttpEntity getPostRequestEntity() {
 			return null;
 		}

 		@Override
 		public String getUrl() {
 			return "https://sdk.game-platform.example/index.php?r=NewSdkKuGou/querykb";
 		}

 		@Override
 		public int getRequestType() {
 			return 1;
 		}
 	}
 	
    private  class KbBalanceResponseHandler  implements ResponsePackage<KbBalanceResponse> {
       private byte[] body;

       @Override
       public void setContext(byte[] content) {
          this.body = content;
       }
       
       public void parseResponse(KbBalanceResponse response)  {
          
          // A missing or empty body leaves the response untouched, so its code and ok flag keep
          // whatever ApiResponse starts them with.
          if (body == null || body.length <= 0) {
             return;
          }
          try {
             // The bytes are decoded with the platform default charset, not a named one.
             String respStr = new String(this.body);
             LogUtil.d("test", "respStr=" + respStr);
             JSONObject jsonObj = new JSONObject(respStr);
             
             JSONObject jsonResp = jsonObj.getJSONObject("response");
             response.setCode(jsonResp.getString("code"));
             response.setMessage(jsonResp.getString("message"));
             response.setMessageCn(jsonResp.getString("message_cn"));
             response.setPrompt(jsonResp.getString("prompt"));
             // kbleft is read only when the code just set counts as success, so a failed reply
             // never needs a "result" object.
             if (response.isSuccess()) {
                JSONObject jsonResult = jsonObj.getJSONObject("result");
                response.setKbLeft(jsonResult.getString("kbleft"));
             }
             // This line runs only if every lookup above succeeded. Any exception skips it and is
             // dropped, which can leave some status fields set while ok stays unset.
             response.setOk(true);
          } catch (Exception e) {
          }
       }
       
       @Override
       public void getResponseData(Object t) {
    	   parseResponse( (KbBalanceResponse) t);
       }
     }

 /**
  * This is a non-static inner class, so every instance needs an enclosing KbBalanceApi. The
  * balance is kept as the string the server sent.
  */
 public class KbBalanceResponse extends ApiResponse {
     private static final long serialVersionUID = 4259071806346641563L;
     private String kbLeft;
     
     public String getKbLeft() {
		return kbLeft;
	}
	public void setKbLeft(String result_kbleft) {
		this.kbLeft = result_kbleft;
	}
		 
	}
}
