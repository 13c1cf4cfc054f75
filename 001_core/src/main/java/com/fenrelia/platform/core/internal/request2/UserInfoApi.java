/*
 * Fetches a user's profile. fetchUserInfo builds a signed parameter table and sends it with a
 * UserInfoRequest through KGHttpClient.request. UserInfoResponseHandler then fills a
 * UserInfoResponse: the status fields always, and the profile fields only when the code counts as
 * success. A parse failure clears the code, and any exception in the request itself yields null.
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

public class UserInfoApi {
    public UserInfoResponse fetchUserInfo(int merchantId, long appId, String appKey,
                 String userName, String password, int source, long t_appId) {
         UserInfoRequest req = new UserInfoRequest();
         UserInfoResponse respObj = new UserInfoResponse();
         ResponsePackage<UserInfoResponse> resp = new UserInfoResponseHandler();

         Hashtable<String, Object> params = new Hashtable<String, Object>();
         params.put("MerchantId", merchantId);
         params.put("AppId", appId);
         // UserName is sent exactly as given, with no URL encoding.
         params.put("UserName", userName);
         params.put("Sign", SignUtil.getSign(merchantId, appId, appKey));
         params.put("source", source);
         params.put("TappId",t_appId);
 		// With source 0 the password is passed through PasswordUtil.encode and GBK URL encoding.
 		// Any other source sends it unchanged.
 		if (source==0) {
 			params.put("Password", UrlEncodeUtil.encode(PasswordUtil.encode(password), "GBK"));
 		}else {
 			params.put("Password", password);
 		}
         req.setParams(params);

         try {
            KGHttpClient.request(req, resp);
             resp.getResponseData(respObj);
             return respObj;
         } catch (Exception e) {
             return null;
         }
     }

     static class UserInfoRequest extends BaseRequestPackage {
         @Override
         public HttpEntity getPostRequestEntity() {
             return null;
         }

         @Override
         public String getUrl() {
             return "https://sdk.game-platform.example/index.php?r=NewSdkKuGou/getUserInfo";
         }

         @Override
         public int getRequestType() {
             return 1;
         }
     }

     static class UserInfoResponseHandler  implements ResponsePackage<UserInfoResponse> {
         private byte[] body;

         @Override
         public void setContext(byte[] content) {
             this.body = content;
         }
         
         public void parseResponse(UserInfoResponse userCenterResponse)  {
             // A null target or an empty body returns early, leaving the response as constructed.
             if (userCenterResponse == null || body == null || body.length <= 0) {
                 return;
             }
             try {
                 // The bytes are decoded with the platform default charset, not a named one.
                 String jsonStr = new String(this.body);
                 JSONObject jsonObj = new JSONObject(jsonStr);
                 JSONObject jsonResp = jsonObj.getJSONObject("response");
                 String code = jsonResp.getString("code");
                 String message = jsonResp.getString("message");
                 String messageCn = jsonResp.getString("message_cn");
                 String prompt = jsonResp.getString("prompt");
                 userCenterResponse.setCode(code);
                 userCenterResponse.setMessage(message);
                 userCenterResponse.setMessageCn(messageCn);
                 userCenterResponse.setPrompt(prompt);

                 if (userCenterResponse.isSuccess()) {
                     // All nine profile values are read before any setter runs, so one missing key
                     // leaves every profile field null.
                     JSONObject jsonResult = jsonObj.getJSONObject("result");
                     String kugouid = jsonResult.getString("kugouid");
                     String username = jsonResult.getString("username");
                     
                     String signature = jsonResult.getString("signature");
                     String sex = jsonResult.getString("sex");
                     String birthday = jsonResult.getString("birthday");
                     String age = jsonResult.getString("age");
                     
                     String province = jsonResult.getString("province");
                     String city = jsonResult.getString("city");
                     String unreadmails = jsonResult.getString("unreadmails");
                     
                     userCenterResponse.setKugouId(kugouid);
                     userCenterResponse.setUserName(username);

                     userCenterResponse.setSignature(signature);
                     userCenterResponse.setSex(sex);
                     userCenterResponse.setBirthday(birthday);
                     userCenterResponse.setAge(age);
                     
                     userCenterResponse.setProvince(province);
                     userCenterResponse.setCity(city);
                     userCenterResponse.setUnreadMails(unreadmails);
                 }
             } catch (Exception e) {
                 // On any exception the code is reset to null, even if it had already been set
                 // from the reply. A caller therefore sees no status code at all rather than the
                 // value read before the failure.
                 userCenterResponse.setCode(null);
             }
         }
         
         
         @Override
         public void getResponseData(Object t) {
             parseResponse( (UserInfoResponse) t);
         }
     
     }

     /**
      * Every profile value, including age and unreadMails, is kept as the string the server
      * returned. userName is written by the handler but has no getter in this class.
      */
     public static class UserInfoResponse extends ApiResponse {

     
         private String kugouId;
         private String userName;
         
         private String signature;
         private String sex;
         private String birthday;
         private String age;
         
          private String province;
          private String city;
          private String unreadMails;
         public String getKugouId() {
             return kugouId;
         }

         public void setKugouId(String kugouid) {
             this.kugouId = kugouid;
         }

         public void setUserName(String username) {
             this.userName = username;
         }

         public String getSignature() {
             return signature;
         }

         public void setSignature(String signature) {
             this.signature = signature;
         }

         public String getSex() {
             return sex;
         }

         public void setSex(String sex) {
             this.sex = sex;
         }


         public String getBirthday() {
             return birthday;
         }

         public void setBirthday(String birthday) 
         {
             this.birthday = birthday;
         }
         
         
         public String getAge() {
             return age;
         }

         public void setAge(String age) {
             this.age = age;
         }


         public String getProvince() {
             return province;
         }

         public void setProvince(String province) {
             this.province = province;
         }

         public String getCity() {
             return city;
         }

         public void setCity(String city) {
             this.city = city;
         }
       
         public String getUnreadMails() {
             return unreadMails;
         }

         public void setUnreadMails(String mails) {
             this.unreadMails = mails;
         }
         
     }
}
