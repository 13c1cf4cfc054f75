/*
 * Registers a new account. register puts identity, signing and device fields into a parameter
 * table and sends it through KGHttpClient.request with a RegisterRequest. RegisterResponseHandler
 * then fills a RegisterResponse from the reply body. A successful code fills the account fields
 * from "result", code "19" fills recommendUsernames instead, and any other code leaves both unset.
 * An AppException is passed on to the caller, not turned into null.
 */
package com.fenrelia.platform.core.internal.request2;

import android.text.TextUtils;

import com.fenrelia.framework.common.base.AppException;
import com.fenrelia.framework.http.KGHttpClient;
import com.fenrelia.framework.http.ResponsePackage;
import com.fenrelia.framework.utils.UrlEncodeUtil;
import com.fenrelia.platform.core.internal.request.BaseRequestPackage;
import com.fenrelia.platform.core.internal.response.ApiResponse;
import com.fenrelia.platform.core.internal.util.PasswordUtil;
import com.fenrelia.platform.core.internal.util.SignUtil;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterApi {
    public RegisterResponse register(int merchantId, long appId, String userName, String tempName,
            String password, int gameId, int serverId, String appKey, String imei, int sourceId,
            String authCode, long tappId) throws AppException {

        RegisterRequest req = new RegisterRequest();
        RegisterResponse respObj = new RegisterResponse();
        ResponsePackage<RegisterResponse> resp = new RegisterResponseHandler();

        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("MerchantId", merchantId);
        params.put("AppId", appId);
        // UserName and TempName are URL-encoded as GBK, while imei and the numeric fields go in
        // unencoded.
        params.put("UserName", UrlEncodeUtil.encode(userName, "gbk"));
        params.put("TempName", UrlEncodeUtil.encode(tempName, "gbk"));
        params.put("Sign", SignUtil.getSign(merchantId, appId, appKey));
        params.put("GameId", gameId);
        params.put("ServerId", serverId);
        params.put("imei", imei);
        params.put("source", sourceId);
        // TextUtils.isEmpty treats both null and "" as empty, so in those cases CheckCode is left
        // out entirely rather than sent blank.
        if (!TextUtils.isEmpty(authCode)) {
            params.put("CheckCode", authCode);
        }
        // Source 0 sends the password through PasswordUtil.encode and then GBK URL encoding. Any
        // other source sends it as given and also adds tAppId, which a source-0 request never
        // carries.
        if(sourceId==0)
		{
				params.put(
						"Password",
						UrlEncodeUtil.encode(PasswordUtil.encode(password),
								"GBK"));
		}
		else
		{
			params.put("Password", password);
			params.put("tAppId", tappId);

		}
        req.setParams(params);
        try {
            KGHttpClient.request(req, resp);
            resp.getResponseData(respObj);
            return respObj;
        } catch (AppException e) {
            // Catching and rethrowing leaves the exception unchanged, so callers must handle
            // AppException themselves.
            throw e;
        }
    }

    static class RegisterRequest extends BaseRequestPackage {
        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getUrl() {
            return "https://sdk.game-platform.example/index.php?r=NewSdkKuGou/RegisterV2";
        }

        @Override
        public int getRequestType() {
            return 1;
        }
    }

    static class RegisterResponseHandler implements ResponsePackage<RegisterResponse> {

        private byte[] body;

        @Override
        public void setContext(byte[] content) {
            this.body = content;
        }

        public void parseResponse(RegisterResponse registerResponse) {

            // A null target or an empty body leaves the response with only its initial values.
            if (registerResponse == null || body == null || body.length <= 0) {
                return;
            }

            try {
                // The reply is decoded as UTF-8, even though name fields in the request were
                // GBK-encoded.
                String jsonStr = new String(body, "utf-8");
                JSONObject jsonObj = new JSONObject(jsonStr);

                JSONObject jsonResp = jsonObj.getJSONObject("response");
                String code = jsonResp.getString("code");
                String message = jsonResp.getString("message");
                String messageCn = jsonResp.getString("message_cn");
                String prompt = jsonResp.getString("prompt");
                registerResponse.setCode(code);
                registerResponse.setMessage(message);
                registerResponse.setMessageCn(messageCn);
                registerResponse.setPrompt(prompt);

                // All six account values are read before any setter runs. A single missing key,
                // such as kg_token, therefore leaves every account field null while code and
                // message stay set.
                if (registerResponse.isSuccess()) {
                    JSONObject jsonResult = jsonObj.getJSONObject("result");
                    String userName = jsonResult.getString("username");
                    String nickName = jsonResult.getString("nickname");
                    String unixtime = jsonResult.getString("unixtime");
                    String token = jsonResult.getString("token");
                    String kugouToken = jsonResult.getString("kg_token");
                    String kugouUserid = jsonResult.getString("kg_userid");

                    registerResponse.setUserName(userName);
                    registerResponse.setNickName(nickName);
                    registerResponse.setUnixtime(unixtime);
                    registerResponse.setToken(token);
                    registerResponse.setKugouToken(kugouToken);
                    registerResponse.setKugouUserId(kugouUserid);
                } else if ("19".equals(code)) {
                    // name already taken: the server suggests alternatives
                    ArrayList<String> recommendUsernames = new ArrayList<String>();
                    // For example, a result of {"recommendusernames":["ab1","ab2"]} gives a list
                    // holding "ab1" then "ab2" in server order. An empty array gives an empty
                    // list, not null.
                    JSONObject jsonRespRem = jsonObj.getJSONObject("result");
                    JSONArray jsonArray = jsonRespRem.getJSONArray("recommendusernames");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        recommendUsernames.add(jsonArray.getString(i));
                    }
                    registerResponse.setRecommendUsernames(recommendUsernames);
                }
            } catch (Exception e) {

                // Parse errors are printed and dropped, and the caller receives the response in
                // whatever state parsing reached.
                e.printStackTrace();
            }

        }
        
        @Override
        public void getResponseData(Object t) {
            parseResponse( (RegisterResponse) t);
        }
    }

    public static class RegisterResponse extends ApiResponse {
        private static final long serialVersionUID = 8776873993003977566L;

        private String userName;
        private String nickName;
        private String unixtime;
        private String token;
        private String kugouToken;
        private String kugouUserId;
        /**
         * This stays null unless the reply carried code "19" and its array parsed fully.
         */
        private ArrayList<String> recommendUsernames;

        public ArrayList<String> getRecommendUsernames() {
            return recommendUsernames;
        }

        public void setRecommendUsernames(ArrayList<String> recommendUsernames) {
            this.recommendUsernames = recommendUsernames;
        }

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

        public String getKugouToken() {
            return kugouToken;
        }

        public void setKugouToken(String kugouToken) {
            this.kugouToken = kugouToken;
        }

        public String getKugouUserId() {
            return kugouUserId;
        }

        public void setKugouUserId(String kugouUserId) {
            this.kugouUserId = kugouUserId;
        }
    }
}
