/*
 * Sends a password reset request and turns the JSON reply into a ResetPasswordResponse.
 * resetPassword builds the parameter table and hands the request and a parser to KGHttpClient. It
 * then has the parser fill the result with the code, message, message_cn and prompt found under
 * the "response" node.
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

public class ResetPasswordApi {

    /**
     * 重置密码
     * @return ResetPasswordResponse 服务端的返回数据，请求失败时为 null
     */
    public ResetPasswordResponse resetPassword(int merchantId,long appId,String appKey,String userName, String password, String unixTime, String token) {
        // Each call builds its own request, result object and parser, so calls share no state.
        ResetPasswordRequest req = new ResetPasswordRequest();
        ResetPasswordResponse respObj = new ResetPasswordResponse();
        ResponsePackage resp = new ResetPasswordResponseParser();
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("MerchantId", merchantId);
        params.put("AppId", appId);
        // The user name and the encoded password are URL-encoded in GBK, while UnixTime and Token
        // pass through unchanged. appKey is never sent itself and only feeds the Sign value.
        params.put("UserName", UrlEncodeUtil.encode(userName,"gbk"));
        params.put("password", UrlEncodeUtil.encode(PasswordUtil.encode(password),"GBK"));
        params.put("UnixTime", unixTime);
        params.put("Token", token);
        params.put("Sign",SignUtil.getSign(merchantId,appId,appKey));
        req.setParams(params);
        try{
            KGHttpClient.request(req, resp);
            resp.getResponseData(respObj);
            return  respObj;
        }catch(Exception e){
            return null;
        }
    }

    /**
     * 自定义请求包
     */

    static class ResetPasswordRequest extends BaseRequestPackage {

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getUrl() {
            return "https://sdk.game.example/index.php?r=NewSdkPlatform/ResetPwdV2";
        }

        @Override
        public int getRequestType() {
            return 1;
        }

    }


    /**
     * 自定义解析器
     */
    static class ResetPasswordResponseParser implements ResponsePackage<ResetPasswordResponse> {

        /**
         * Raw body bytes stored by setContext and read later by parseResponse, so setContext must
         * run before getResponseData.
         */
        private byte[] responseData;

        public void setContext(byte[] data) {
            responseData = data;
        }

        /**
         * Does nothing for a null target or an empty body. All four getString calls run before any
         * setter, so invalid JSON or a single missing key is swallowed and no field is set.
         */
        public void parseResponse(ResetPasswordResponse resetPasswordResponse) {
            if(resetPasswordResponse != null && responseData != null && responseData.length > 0){
                try {
                    String jsonStr = new String(responseData,"utf-8");
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONObject jsonResp = jsonObj.getJSONObject("response");
                    String code = jsonResp.getString("code");
                    String message = jsonResp.getString("message");
                    String messageCn = jsonResp.getString("message_cn");
                    String prompt = jsonResp.getString("prompt");
                    resetPasswordResponse.setCode(code);
                    resetPasswordResponse.setMessage(message);
                    resetPasswordResponse.setMessageCn(messageCn);
                    resetPasswordResponse.setPrompt(prompt);
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void getResponseData(Object o) {
            // The argument must be a ResetPasswordResponse; any other type throws
            // ClassCastException, which resetPassword turns into null.
            parseResponse((ResetPasswordResponse) o);
        }
    }


    /** 实体 对应 response 结构 部分节点 */
    public static class ResetPasswordResponse extends ApiResponse {

    }
}
