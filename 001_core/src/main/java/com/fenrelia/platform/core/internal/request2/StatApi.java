/*
 * Reports a statistics event of a given type for a user, game server and device. stat builds a
 * signed table and sends it with a StatRequest through KGHttpClient.request. It then passes a
 * fresh StatResponse to the handler, which only logs the body and sets nothing. A non-null return
 * only means the request and hook did not throw, not that the server accepted the event; an
 * exception there gives null.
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

public class StatApi {
	static class StatResponseHandler implements ResponsePackage<StatResponse> {
		private byte[] content;
		public void setContext(byte[] data) {
			this.content = data;
		}

		/**
		 * No status is parsed: the body is only logged, and a failed decode is ignored.
		 */
		public void parse(StatResponse staticsResponse) {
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
			parse((StatResponse)res);
		}
	}

	public StatResponse stat(int merchantid, long appId, String appKey,
			int gameId,
			int serverId,
			String userName,
			int staticsTypeId,
			int channelId,
			String imei) {
		StatRequest req = new StatRequest();
		StatResponse respObj = new StatResponse();
		ResponsePackage resp = new StatResponseHandler();

		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("MerchantId", merchantid);
		params.put("AppId", appId);
		params.put("GameId", gameId);
		params.put("ServerId", serverId);
		params.put("UserName", UrlEncodeUtil.encode(userName, "gbk"));
		// The staticsTypeId argument travels under the key StatTypeId.
		params.put("StatTypeId", staticsTypeId);
		params.put("ChannelId", channelId);
		params.put("Sign", SignUtil.getSign(merchantid, appId, appKey));
		// Hashtable rejects null values, so a null imei throws NullPointerException here, outside
		// the try block.
		params.put("imei", imei);

		req.setParams(params);

		try {
			KGHttpClient.request(req, resp);
			resp.getResponseData(respObj);
			return respObj;
		} catch (Exception e) {
			return null;
		}
	}

	static class StatRequest extends BaseRequestPackage {
		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			return "https://sdk.gameplatform.example/index.php?r=Game/Stat";
		}

		@Override
		public int getRequestType() {
			return 1;
		}
	}

    /**
     * Has no fields of its own, so nothing from the server reaches the caller.
     */
    public static class StatResponse extends ApiResponse {

	}
}
