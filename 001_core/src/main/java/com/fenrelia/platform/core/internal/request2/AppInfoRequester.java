/*
 * Fetches a game's descriptive data from the server and maps the JSON "result" object into an
 * AppInfo. getAppInfo builds a parameter table from the ids and a sign, then sends it through an
 * AppInfoRequest. AppInfoResponseParser fills an AppInfoResponse from the body that the HTTP call
 * stored in it. The AppInfo is attached only when the response code is "0"; otherwise the
 * response's getAppInfo returns null.
 */
package com.fenrelia.platform.core.internal.request2;

import android.text.TextUtils;

import com.fenrelia.framework.common.base.AppException;
import com.fenrelia.framework.http.KGHttpClient;
import com.fenrelia.framework.http.ResponsePackage;
import com.fenrelia.platform.core.api.entity.AppInfo;
import com.fenrelia.platform.core.internal.request.BaseRequestPackage;
import com.fenrelia.platform.core.internal.response.ApiResponse;
import com.fenrelia.platform.core.internal.util.SignUtil;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 描述：APP基本信息请求
 *
 */
public class AppInfoRequester {
	
	/**
	 * 
	 * 描述：返回APP信息
	 */
	public AppInfoResponse getAppInfo(
			int merchantId, 
			long appId, 
			String appKey,
			long gameId) {
		
		// Building the parameters and sending the request both sit inside the try. Even so, only
		// AppException is turned into null, and other exceptions reach the caller.
		try {
			Hashtable<String, Object> params = new Hashtable<String, Object>();
			params.put("MerchantId", merchantId);
			params.put("AppId", appId);
			params.put("GameId", gameId);
			// The sign covers merchant id, app id and app key; the game id is not part of it.
			params.put("Sign", SignUtil.getSign(merchantId, appId, appKey));
			

            AppInfoRequest requestPackage = new AppInfoRequest();
            ResponsePackage responsePackage = new AppInfoResponseParser();
            AppInfoResponse appsHttpResponse = new AppInfoResponse();
            requestPackage.setParams(params);
			// request stores the body in the parser through setContext, so getResponseData must
			// come after it.
			KGHttpClient.request(requestPackage, responsePackage);
			responsePackage.getResponseData(appsHttpResponse);

            return appsHttpResponse;
		} catch (AppException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 
	 * 描述：自定义的APP信息请求
	 */
	private class AppInfoRequest extends BaseRequestPackage {

		@Override
		public HttpEntity getPostRequestEntity() {
			// No request body is built; the data travels in the params table, with request type 1.
			return null;
		}

		@Override
		public String getUrl() {
			return "https://sdk.game.kugou.com/index.php?r=game/gameInfo";
		}

		@Override
		public int getRequestType() {
			return 1;
		}
	}

	/**
	 *
	 * 描述：APP信息请求的响应数据结构体
	 */
	public class AppInfoResponse extends ApiResponse {

		private static final long serialVersionUID = -589531768091264866L;

        
		private AppInfo appInfo;

		public AppInfo getAppInfo() {
			return appInfo;
		}
		public void setAppInfo(AppInfo appInfo) {
			this.appInfo = appInfo;
		}
		
	}
	
	/**
	 * 
	 * 描述：自定义的APP信息请求的服务器响应实现
	 */
	@SuppressWarnings("rawtypes")
	private class AppInfoResponseParser implements ResponsePackage<AppInfoResponse> {
		
		private byte[] body;

		@Override
		public void setContext(byte[] body) {
			this.body = body;
		}

		public void parseResponse(AppInfoResponse response) {
			// With an empty or missing body nothing is set, including the ok flag.
			if(body == null || body.length <= 0) {
				return;
			}
			
			try {
				// The body is decoded explicitly as UTF-8.
				String jsonStr = new String(body, "utf-8");
				JSONObject jsonObj = new JSONObject(jsonStr);
				JSONObject jsonResp = jsonObj.getJSONObject("response");
				response.setCode(jsonResp.getString("code"));
				response.setMessage(jsonResp.getString("message"));
				response.setMessageCn(jsonResp.getString("message_cn"));
				response.setPrompt(jsonResp.getString("prompt"));
				
				// For any code other than "0", appInfo stays null and only the header fields are
				// filled.
				if (response.isSuccess()) {
					JSONObject jsonResult = jsonObj.getJSONObject("result");
					// Every key read below is required, because getString, getInt and getLong
					// throw when it is missing. The AppInfo is attached only at the end, so a
					// single absent key discards it and also skips setOk.
					AppInfo appInfo = new AppInfo();
					appInfo.setAdapt(jsonResult.getString("adapt"));
					appInfo.setCoinname(jsonResult.getString("coinname"));
					appInfo.setCompany(jsonResult.getString("company"));
					appInfo.setDate(jsonResult.getString("date"));
					appInfo.setExchangeratio(jsonResult.getInt("exchangeratio"));
					appInfo.setGameid(jsonResult.getInt("gameid"));
					appInfo.setGamename(jsonResult.getString("gamename"));
					appInfo.setInstallpath(jsonResult.getString("installpath"));
					appInfo.setIntroduce(jsonResult.getString("introduce"));
					appInfo.setKubitocoin(jsonResult.getString("kubitocoin"));
					appInfo.setLang(jsonResult.getString("lang"));
					appInfo.setMoney(jsonResult.getString("money"));
					appInfo.setPackagename(jsonResult.getString("packagename"));
					appInfo.setRecommend(jsonResult.getInt("recommend"));
					appInfo.setSize(jsonResult.getLong("size"));
					appInfo.setThumbnail(jsonResult.getString("thumbnail"));
					appInfo.setType(jsonResult.getString("type"));
					appInfo.setVersion(jsonResult.getString("version"));
					
					String img = jsonResult.getString("screenshot");
					String[] imgUrls;
					// Example: "a|b|c" gives three URLs. An empty value gives a zero-length array;
					// calling split on "" would instead return one empty entry. The pipe is
					// escaped because split takes a regex.
					if(TextUtils.isEmpty(img)){
						imgUrls = new String[0];
					} else {
						imgUrls = img.split("\\|");
					}
					appInfo.setImgUrls(imgUrls);
					appInfo.setBbsUrl(jsonResult.getString("bbsurlonmobile"));
					
					
			        // The AppInfo is attached only after every field above has parsed.
			        response.setAppInfo(appInfo);
				}
				// Reached only when all required keys are present, whatever the code says.
				response.setOk(true);
			} catch (Exception e) {

			}
		}

		@Override
		public void getResponseData(Object response) {
			parseResponse((AppInfoResponse) response);
		}
	}
}
