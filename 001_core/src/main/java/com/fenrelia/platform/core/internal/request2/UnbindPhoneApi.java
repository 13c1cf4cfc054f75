/*
 * Removes the phone binding of an account. unbindPhone sends the user name, mobile number and SMS
 * check code with a signature, and UnbindPhoneResponseParser fills an UnbindPhoneResponse from the
 * "response" node of the JSON reply. Each call builds its own request, parser and result object.
 */
package com.fenrelia.platform.core.internal.request2;

import com.fenrelia.framework.http.KGHttpClient;
import com.fenrelia.framework.http.ResponsePackage;
import com.fenrelia.framework.utils.UrlEncodeUtil;
import com.fenrelia.platform.core.internal.request.BaseRequestPackage;
import com.fenrelia.platform.core.internal.response.ApiResponse;
import com.fenrelia.platform.core.internal.util.SignUtil;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class UnbindPhoneApi {

    /**
     * 将已绑定的手机号码解绑
     *
     * @return UnbindPhoneResponse 服务端的返回数据，请求失败时为 null
     */
    public UnbindPhoneResponse unbindPhone(int merchantId, long appId, String appKey,
                                           String userName, String mobilePhone,
                                           String smsCheckCode) {
        UnbindPhoneRequest req = new UnbindPhoneRequest();
        UnbindPhoneResponse respObj = new UnbindPhoneResponse();
        ResponsePackage resp = new UnbindPhoneResponseParser();
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("MerchantId", merchantId);
        params.put("AppId", appId);
        // Only the user name is URL-encoded in GBK; the mobile number and SMS code go out
        // unchanged, and appKey only goes into Sign.
        params.put("UserName", UrlEncodeUtil.encode(userName, "gbk"));
        params.put("Mobile", mobilePhone);
        params.put("SmsCheckCode", smsCheckCode);
        params.put("Sign", SignUtil.getSign(merchantId, appId, appKey));
        req.setParams(params);
        try {
            KGHttpClient.request(req, resp);
            resp.getResponseData(respObj);
            return respObj;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 自定义请求包
     */

    static class UnbindPhoneRequest extends BaseRequestPackage {

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getUrl() {
            return "https://sdk.game.example/index.php?r=mobile/CancelBindMobile";
        }

        @Override
        public int getRequestType() {
            return 1;
        }
    }


    /**
     * 自定义解析器
     */
    static class UnbindPhoneResponseParser implements ResponsePackage<UnbindPhoneResponse> {

        /**
         * Holds the body between setContext and parseResponse; getResponseData changes nothing
         * until a non-empty body has been stored here.
         */
        private byte[] responseData;

        public void setContext(byte[] data) {
            responseData = data;
        }

        /**
         * Skipped for a null target or an empty body. All four keys are read before any setter
         * runs, so one missing key leaves every field unset.
         */
        public void parseResponse(UnbindPhoneResponse unbindResponse) {
            if (unbindResponse != null && responseData != null && responseData.length > 0) {
                try {
                    String jsonStr = new String(responseData, "utf-8");
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONObject jsonResp = jsonObj.getJSONObject("response");
                    String code = jsonResp.getString("code");
                    String message = jsonResp.getString("message");
                    String messageCn = jsonResp.getString("message_cn");
                    String prompt = jsonResp.getString("prompt");
                    unbindResponse.setCode(code);
                    unbindResponse.setMessage(message);
                    unbindResponse.setMessageCn(messageCn);
                    unbindResponse.setPrompt(prompt);
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void getResponseData(Object o) {
            // Casts without a check; any other type throws ClassCastException, which unbindPhone
            // turns into null.
            parseResponse((UnbindPhoneResponse) o);
        }
    }


    /**
     * 实体 对应 response 结构 部分节点
     */
    public static class UnbindPhoneResponse extends ApiResponse {

    }
}
