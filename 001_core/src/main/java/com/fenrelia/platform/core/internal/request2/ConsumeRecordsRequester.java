/*
 * Queries a user's consumption records and turns the JSON "result" array into a list of PayRecord.
 * getConsumeRecords sends merchant id, app id, the encoded user name and a sign through a
 * ConsumeRecordsRequest. ConsumeRecordsResponseParser reads the stored body, copies the header,
 * and on code "0" builds one PayRecord for each array element. Any exception while parsing clears
 * the code, so isSuccess reports false for a reply that could not be read in full.
 */
package com.fenrelia.platform.core.internal.request2;

import com.fenrelia.framework.http.KGHttpClient;
import com.fenrelia.framework.http.ResponsePackage;
import com.fenrelia.framework.utils.UrlEncodeUtil;
import com.fenrelia.platform.core.api.entity.PayRecord;
import com.fenrelia.platform.core.internal.request.BaseRequestPackage;
import com.fenrelia.platform.core.internal.response.ApiResponse;
import com.fenrelia.platform.core.internal.util.SignUtil;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：消费记录请求
 *
 */
public class ConsumeRecordsRequester {
	
	/**
	 * 
	 * 描述：消费记录查询
	 */
	public ConsumeRecordsResponse getConsumeRecords(
			int merchantId,  //商户id
			long appId,  //应用ID
			String userName,
			String appKey) {
		
		ConsumeRecordsRequest request = new ConsumeRecordsRequest();
		// A new parser is created for each call, so its records list starts empty for every query.
		ResponsePackage responsePackage = new ConsumeRecordsResponseParser();
		ConsumeRecordsResponse appsHttpResponse = new ConsumeRecordsResponse();

		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("MerchantId", merchantId);
		params.put("AppId", appId);
		// Only the user name is encoded, with gbk; the ids go in unchanged.
		params.put("UserName", UrlEncodeUtil.encode(userName, "gbk"));
		params.put("Sign", SignUtil.getSign(
				merchantId, 
				appId, 
				appKey));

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
	 * 描述：自定义的消费记录请求
	 */
	static class ConsumeRecordsRequest extends BaseRequestPackage {

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			// No request body is built; the data travels in the params table, with request type 1.
			return "https://sdk.game.kugou.com/index.php?r=Consume/ConsumeRecords";
		}

		@Override
		public int getRequestType() {
			return 1;
		}
	}

	/**
	 * 
	 * 描述：消费记录响应数据类型
	 */
	public static class ConsumeRecordsResponse extends ApiResponse {
		
		/**
		 * The list starts empty, so getRecords returns an empty list rather than null when the
		 * code is not "0".
		 */
		private  ArrayList<PayRecord> records = new ArrayList<PayRecord>();
		
		public void setRecords(ArrayList<PayRecord> data) {
			records = data;
		}
		public ArrayList<PayRecord> getRecords() {
			return records;
		}
	}
	
	
	/**
	 * 
	 * 描述：消费记录请求的服务器响应实现
	 */
	@SuppressWarnings("rawtypes")
	static class ConsumeRecordsResponseParser implements ResponsePackage<ConsumeRecordsResponse>{
		
		private byte[] body;
        /**
         * This list belongs to the parser and grows with each parseResponse call on the same
         * instance. It becomes the response's list through setRecords.
         */
        private ArrayList<PayRecord> records = new ArrayList<PayRecord>();

		@Override
		public void setContext(byte[] body) {
			this.body = body;
		}

		public void parseResponse(ConsumeRecordsResponse checkCostRecordsResponse) {
			
			// In this early return the code stays null, so isSuccess is false.
			if(checkCostRecordsResponse == null
					|| body == null || body.length <= 0) {
				return;
			}
			
			try {
				String jsonStr = new String(body, "utf-8");
				JSONObject jsonObj = new JSONObject(jsonStr);
				JSONObject jsonResp = jsonObj.getJSONObject("response");
				
				// All four header values are read before any is stored, so a missing key leaves
				// the header unset before the catch runs.
				String code = jsonResp.getString("code");
				String message = jsonResp.getString("message");
				String messageCn = jsonResp.getString("message_cn");
				String prompt = jsonResp.getString("prompt");
				
				checkCostRecordsResponse.setCode(code);
				checkCostRecordsResponse.setMessage(message);
				checkCostRecordsResponse.setMessageCn(messageCn);
				checkCostRecordsResponse.setPrompt(prompt);
				if (checkCostRecordsResponse.isSuccess()) {
                    // getJSONArray requires "result" to be an array. An empty array still reaches
                    // setRecords and gives an empty list.
                    JSONArray jsonArray = jsonObj.getJSONArray("result");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String mPayType = jsonObject.getString("PayType");
                        String mMoney = jsonObject.getString("Money");
                        String mPayOption = jsonObject.getString("PayOption");
                        // 只保留日期部分
                        String[] str = jsonObject.getString("PayTime").split(" ");
                        String mPayTime = str[0];
                        PayRecord record = new PayRecord();
                        record.setPayType(mPayType);
                        record.setMoney(mMoney);
                        record.setPayOption(mPayOption);
                        record.setPayTime(mPayTime);
                        // A row with a missing key throws and ends the loop. setRecords is then
                        // never reached, the response keeps its initial empty list, and the catch
                        // clears the code.
                        records.add(record);
                    }
                    // The response and the parser now share one list object.
                    checkCostRecordsResponse.setRecords(records);
                }
			} catch (Exception e) {
				// Clearing the code makes isSuccess false even if the header had already set it to
				// "0".
				checkCostRecordsResponse.setCode(null);
			}
		}

		@Override
		public void getResponseData(Object response) {
			parseResponse((ConsumeRecordsResponse) response);
		}
	}
}
