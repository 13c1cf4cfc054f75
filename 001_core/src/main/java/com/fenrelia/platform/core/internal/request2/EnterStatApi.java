/*
 * Reports a game-entry event for a user, game server and device. enterStat builds a signed table
 * and sends it with an EnterStatRequest through KGHttpClient.request, then passes a fresh
 * EnterStatResponse to the handler. The handler only writes the body to the debug log and sets no
 * field. A returned response therefore carries nothing from the server, and null comes back only
 * when the request or the hook throws.
 */
package com.fenrelia.platform.core.internal.request2;

import com.fenrelia.framework.common.base.LogUtil;
import com.fenrelia.framework.http.KGHttpClient;
import com.fenrelia.framework.http.ResponsePackage;
import com.fenrelia.framework.utils.UrlEncodeUtil;
import com.fenrelia.platform.core.internal.request.BaseRequestPackage;
import com.fenrelia.platform.core.internal.response.ApiResponse;
import com.fenrelia.platform.core.internal.util.SignUtil;

import java.util.Hashtable;

import org.apache.http.HttpEntity;

public class EnterStatApi {
	static class EnterStatResponseHandler implements ResponsePackage<EnterStatResponse> {
		private byte[] content;
		public void setContext(byte[] data) {
			this.content = data;
		}

		/**
		 * No JSON is parsed; the whole decoded body goes to the log, and a decoding failure is
		 * silently ignored.
		 */
		public void parse(EnterStatResponse staticsResponse) {
			if (staticsResponse == null) return;
			if (this.content == null || this.content.length <= 0) return;
			try {
				String jsonStr = new String(this.content, "utf-8");
				LogUtil.d("test", "Statics:" + jsonStr);
			} catch (Exception e) {
			}
		}

		@Override
		public void getResponseData(Object res) {
			parse((EnterStatResponse)res);
		}
	}

	public EnterStatResponse enterStat(
			int merchantid,
			long appId,
			String appKey,
			int gameId,
			int serverId,
			String userName,
			int type,
			int channelId,
			String imei) {
		EnterStatRequest req = new EnterStatRequest();
		EnterStatResponse respObj = new EnterStatResponse();
		ResponsePackage resp = new EnterStatResponseHandler();

		// Hashtable rejects null values, so a null imei throws NullPointerException while the
		// table is built, outside the try block.
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("MerchantId", merchantid);
		params.put("AppId", appId);
		// Platform is always sent as 1, whatever the arguments.
		params.put("Platform", 1);
		params.put("imei", imei);
		params.put("GameId", gameId);
		params.put("ServerId", serverId);
		params.put("UserName", UrlEncodeUtil.encode(userName, "gbk"));
		params.put("type", type);
		params.put("ChannelId", channelId);
		// Sign depends only on merchantid, appId and appKey; appKey itself is never sent.
		params.put("Sign", SignUtil.getSign(merchantid, appId, appKey));

		req.setParams(params);

		try {
			KGHttpClient.request(req, resp);
			resp.getResponseData(respObj);
			return respObj;
		} catch (Exception e) {
			return null;
		}
	}

	static class EnterStatRequest extends BaseRequestPackage {
		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			return "https://sdk.gameplatform.example/index.php?r=Game/EnterStat";
		}

		@Override
		public int getRequestType() {
			return 1;
		}
	}

    /**
     * Declares no fields, so callers see only what ApiResponse holds by default.
     */
    public static class EnterStatResponse extends ApiResponse {

	}
}
