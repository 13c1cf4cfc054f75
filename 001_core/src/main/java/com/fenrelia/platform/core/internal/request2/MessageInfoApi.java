/*
 * Fetches one message for a user by message id and parses it into a MessageInfoResponse that holds
 * a MyMessage. fetchMessageInfo sends only the GBK-encoded user name and the id, with no sign or
 * app credentials. It passes a MessageInfoRequest and a MessageInfoParser to KGHttpClient.request,
 * then asks the parser to fill the response from the bytes stored by setContext.
 */
package com.fenrelia.platform.core.internal.request2;

import com.fenrelia.framework.common.base.AppException;
import com.fenrelia.framework.http.KGHttpClient;
import com.fenrelia.framework.http.ResponsePackage;
import com.fenrelia.framework.utils.UrlEncodeUtil;
import com.fenrelia.platform.core.api.entity.MyMessage;
import com.fenrelia.platform.core.internal.request.BaseRequestPackage;
import com.fenrelia.platform.core.internal.response.ApiResponse;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class MessageInfoApi {
	
	/**
	 * Only AppException is caught; that path prints the stack trace and returns null. Any other
	 * exception leaves the method, such as a NullPointerException from a null value put into the
	 * Hashtable.
	 */
	public MessageInfoResponse fetchMessageInfo(String username, int Messageid){
		try {
			Hashtable<String,Object> parameters = new Hashtable<String, Object>();
			//把用户名转码后放入请求参数列表中
			parameters.put("username", UrlEncodeUtil.encode(username, "gbk"));
			parameters.put("Messageid", Messageid);
			
		    MessageInfoRequest requestPackage = new MessageInfoRequest();
	        ResponsePackage responsePackage = new MessageInfoParser();
	        MessageInfoResponse response = new MessageInfoResponse();
			requestPackage.setParams(parameters);
			KGHttpClient.request(requestPackage, responsePackage);
			responsePackage.getResponseData(response);
			return response;
		} catch (AppException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * A non-static inner class, so each instance holds a reference to the MessageInfoApi that
	 * created it.
	 */
	private class MessageInfoRequest extends BaseRequestPackage{
		
		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			return "https://sdk.gameplatform.example/index.php?r=message/messageinfo";
		}

		@Override
		public int getRequestType() {
			return 1;
		}
		
    }
	
	private class MessageInfoParser implements ResponsePackage<MessageInfoResponse>{
		
		/**
		 * Reply bytes from setContext. Null or empty bytes leave the response untouched, and
		 * setOk(true) is never called.
		 */
		private byte[] responseData;
        
        public void setContext(byte[] data) {
            responseData = data;
        }

        /**
         * There is no null check on response. A null target throws inside the try, and the empty
         * catch swallows it.
         */
        public void parse(MessageInfoResponse response) {
            if (null != responseData && responseData.length > 0) {
                try {
                    String respStr = new String(responseData, "utf-8");
                    JSONObject jsonObj = new JSONObject(respStr);
                    JSONObject jsonResp = jsonObj.getJSONObject("response");
                    response.setCode(jsonResp.getString("code"));
                    response.setMessage(jsonResp.getString("message"));
                    response.setMessageCn(jsonResp.getString("message_cn"));
                    response.setPrompt(jsonResp.getString("prompt"));
                    // The message is built only on success; a failed reply leaves messageInfo
                    // null.
                    if (response.isSuccess()) {
                    	JSONObject jsonObject = jsonObj.getJSONObject("result");
                		MyMessage messageInfo = new MyMessage();
                		messageInfo.setTitle(jsonObject.getString("title"));
                		messageInfo.setContent(jsonObject.getString("content"));
                		messageInfo.setInserttime(jsonObject.getString("inserttime"));
                		// messageid is read last. If it is missing or not numeric, setMessageInfo
                		// and setOk(true) are both skipped, but the header fields stay set.
                		messageInfo.setMessageid(jsonObject.getInt("messageid"));
                		response.setMessageInfo(messageInfo);
                    }
                    // Reached only when every read above succeeded, so ok marks a fully parsed
                    // reply, whether it reported success or failure.
                    response.setOk(true);
                } catch (Exception e) {
                    
                }
            }
        }

        @Override
        public void getResponseData(Object t) {
            this.parse((MessageInfoResponse)t);
        }
	}
	
	/**
	 * A non-static inner class, so it can only be created through an enclosing MessageInfoApi
	 * instance.
	 */
	public class MessageInfoResponse extends ApiResponse{

		private static final long serialVersionUID = -1504061987367688010L;
		private MyMessage messageInfo = null;
		
		public MyMessage getMessageInfo() {
			return messageInfo;
		}
		public void setMessageInfo(MyMessage messageInfo) {
			this.messageInfo = messageInfo;
		}
	}
	
}
