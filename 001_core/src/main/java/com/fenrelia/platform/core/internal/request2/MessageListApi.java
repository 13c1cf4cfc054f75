/*
 * Fetches one page of a user's messages and turns the reply's result array into a list of
 * MyMessage inside a MessageListResponse. fetchMessageList sends the GBK-encoded user name with
 * the page number and page size through KGHttpClient.request. A MessageListParser then decodes the
 * bytes it kept from setContext. The response is marked ok only after the header and every list
 * entry have been read.
 */
package com.fenrelia.platform.core.internal.request2;

import com.fenrelia.framework.common.base.AppException;
import com.fenrelia.framework.http.KGHttpClient;
import com.fenrelia.framework.http.ResponsePackage;
import com.fenrelia.platform.core.api.entity.MyMessage;
import com.fenrelia.platform.core.internal.request.BaseRequestPackage;
import com.fenrelia.platform.core.internal.response.ApiResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListApi {
	
	/**
	 * Returns null, after printing the stack trace, when encoding throws
	 * UnsupportedEncodingException or sending throws AppException. Otherwise it returns the
	 * response as the parser left it.
	 */
	public MessageListResponse fetchMessageList(String Username, int Page, int Pagesize){
		try {
			Hashtable<String,Object> parameters = new Hashtable<String, Object>();
			//把用户名转码后放入请求参数列表中
			parameters.put("Username", URLEncoder.encode(Username + "", "GBK"));
			// Page and Pagesize are not range-checked here; zero or negative values reach the
			// server unchanged.
			parameters.put("Page", Page);
			parameters.put("Pagesize", Pagesize);
			
			MessageListRequest requestPackage = new MessageListRequest();
	        ResponsePackage responsePackage = new MessageListParser();
	        MessageListResponse response = new MessageListResponse();
			requestPackage.setParams(parameters);
			KGHttpClient.request(requestPackage, responsePackage);
			responsePackage.getResponseData(response);
			return response;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (AppException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private class MessageListRequest extends BaseRequestPackage{
		
		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			return "https://sdk.gameplatform.example/index.php?r=message/messageslist";
		}

		@Override
		public int getRequestType() {
			return 1;
		}
		
    }
	
	private class MessageListParser implements ResponsePackage<MessageListResponse>{
		
		/**
		 * Reply bytes from setContext; parse does nothing while they are null or empty.
		 */
		private byte[] responseData;
        
        public void setContext(byte[] data) {
            responseData = data;
        }

        public void parse(MessageListResponse response) {
            if (null != responseData && responseData.length > 0) {
                try {
                    String respStr = new String(responseData, "utf-8");
                    JSONObject jsonObj = new JSONObject(respStr);
                    JSONObject jsonResp = jsonObj.getJSONObject("response");
                    response.setCode(jsonResp.getString("code"));
                    response.setMessage(jsonResp.getString("message"));
                    response.setMessageCn(jsonResp.getString("message_cn"));
                    response.setPrompt(jsonResp.getString("prompt"));
                    if (response.isSuccess()) {
                    	ArrayList<MyMessage> messageList = new ArrayList<MyMessage>();
                		// getJSONArray throws if result is missing or is an object rather than an
                		// array. The catch then leaves the response's list as the empty one it
                		// started with.
                		JSONArray jsonResult = jsonObj.getJSONArray("result");
                		// Every entry needs classid, content, isread, messageid and title.
                		// setMessageList runs only after the loop, so one bad entry discards all
                		// of them. For example, with three entries where the second lacks isread,
                		// the list stays empty and ok stays unset.
                		for (int i = 0; i < jsonResult.length(); i++) {
                			JSONObject jsonObject = jsonResult.getJSONObject(i);
                			MyMessage message = new MyMessage();
                			message.setClassid(jsonObject.getInt("classid"));
                			message.setContent(jsonObject.getString("content"));
                			message.setIsread(jsonObject.getInt("isread"));
                			message.setMessageid(jsonObject.getInt("messageid"));
                			message.setTitle(jsonObject.getString("title"));
                			messageList.add(message);
                		}
                		response.setMessageList(messageList);
                    }
                    // Reached only after every read succeeded, whether the header reported success
                    // or failure.
                    response.setOk(true);
                } catch (Exception e) {
                    
                }
            }
        }
		
		@Override
		public void getResponseData(Object t) {
			this.parse((MessageListResponse)t);
		}
	}
	
	public class MessageListResponse extends ApiResponse{
		
		private static final long serialVersionUID = -8098413854753887939L;
		/**
		 * Starts as an empty list, so a failed or unparsed reply yields an empty list rather than
		 * null.
		 */
		private ArrayList<MyMessage> messageList = new ArrayList<MyMessage>();; 

		/**
		 * If null was set through setMessageList, this replaces it with a fresh empty list, so
		 * callers never receive null.
		 */
		public ArrayList<MyMessage> getMessageList() {
			if(messageList == null){
				messageList = new ArrayList<MyMessage>();
			}
			return messageList;
		}
		public void setMessageList(ArrayList<MyMessage> messageList) {
			this.messageList = messageList;
		}
	}
	
}
