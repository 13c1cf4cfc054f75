/*
 * Static helpers around two request classes. One fetches app info and reports the outcome through
 * a listener; the other sends the player's location and score and returns rank list text.
 */
package com.fenrelia.platform.core.internal.manager;

import com.baidu.location.BDLocation;
import com.fenrelia.platform.core.api.interfaces.OnRequestGameInfoListener;
import com.fenrelia.platform.core.internal.request2.AppInfoRequester;
import com.fenrelia.platform.core.internal.request2.LbsApi;

public class GameManager {

	
	/**
	 * 请求游戏信息
	 * @param listener
	 */
	public static void requestGameInfo(int merchantId,long appId,String appKey,long  gameId,OnRequestGameInfoListener listener){
		// The listener is required because every outcome goes through it; it is called on the
		// calling thread before this method returns.
		if (listener == null) {
			throw new RuntimeException("OnRequestGameInfoListener can't be null");
		}
		AppInfoRequester httpTask = new AppInfoRequester();
		AppInfoRequester.AppInfoResponse response = httpTask.getAppInfo(merchantId,appId,appKey,gameId);
		// A null or not-ok response counts as a network error; an ok response whose isSuccess is
		// false passes the server's prompt to onFailed.
		if(response != null && response.isOk()){
			if (response.isSuccess()) {
				listener.onSuccess(response.getAppInfo());
			}else{
				listener.onFailed(response.getPrompt());
			}
		}else{
			listener.onFailed("网络异常，请检查网络连接！");
		}
	}
	
	/**
	 * 请求高分榜
	 * @param location
	 */
	public static String requestGameRankList(BDLocation location,int score,String account, String role, int gameid) {
		LbsApi task = new LbsApi();
		// location must not be null; its province, city and coordinates are sent along with the
		// score, account, role and game id.
		String province = location.getProvince();
		String city = location.getCity();
		double longitude = location.getLongitude();
		double latitude = location.getLatitude();
		LbsApi.LbsResponse response = task.reportLocation(province,city,longitude,latitude,score,account,role,gameid);
		if(response != null){
			return response.getRankListInfo();
		}
		// A null response yields this fixed message, so error text comes back through the same
		// return value as rank data.
		return "网络连接异常！";
	}
}
