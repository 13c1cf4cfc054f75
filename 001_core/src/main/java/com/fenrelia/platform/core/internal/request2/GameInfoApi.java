/*
 * Fetches game details for an exchange: game id and name, exchange ratio, coin name, money and the
 * kubitocoin value. gameInfo reads ids and amount options from ExchangeRequestParams, signs them,
 * and sends them with a GameInfoRequest via KGHttpClient.request. The handler fills a
 * GameInfoResponse from the body stored by setContext and calls setOk(true) only when the whole
 * reply was read. Only AppException is caught, turning the result into null; other exceptions
 * leave the method.
 */
package com.fenrelia.platform.core.internal.request2;

import com.fenrelia.framework.common.base.AppException;
import com.fenrelia.framework.common.base.LogUtil;
import com.fenrelia.framework.http.KGHttpClient;
import com.fenrelia.framework.http.ResponsePackage;
import com.fenrelia.platform.core.api.entity.ExchangeRequestParams;
import com.fenrelia.platform.core.internal.request.BaseRequestPackage;
import com.fenrelia.platform.core.internal.response.ApiResponse;
import com.fenrelia.platform.core.internal.util.SignUtil;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class GameInfoApi {
	/**
	 * Private inner class, so each instance needs an enclosing GameInfoApi; gameInfo makes one per
	 * call.
	 */
	private class GameInfoResponseHandler implements ResponsePackage<GameInfoResponse> {

		private byte[] content;

		public void setContext(byte[] context)
		{
			this.content = context;
		}

		public void parse(GameInfoResponse appsHttpResponse)
		{
			if(content == null || content.length <= 0)
			{
				return;
			}
			try
			{
				// No charset is named, so the body is decoded with the platform default.
				String respStr = new String(content);
				LogUtil.d("test", "respStr=" + respStr);
				
				JSONObject jsonObj = new JSONObject(respStr);
				
				JSONObject jsonResp = jsonObj.getJSONObject("response");
				
				String code = jsonResp.getString("code");
				String message = jsonResp.getString("message");
				String message_cn = jsonResp.getString("message_cn");
				String prompt = jsonResp.getString("prompt");
				
				appsHttpResponse.setCode(code);
				appsHttpResponse.setMessage(message);
				appsHttpResponse.setMessageCn(message_cn);
				appsHttpResponse.setPrompt(prompt);
				
				// All six result strings are read before any is stored, so a missing kubitocoin
				// key leaves all six fields null and skips setOk(true), while the four status
				// strings stay set.
				if(appsHttpResponse.isSuccess())
				{
					JSONObject jsonResult = jsonObj.getJSONObject("result");
					String gameid = jsonResult.getString("gameid");
					String gamename = jsonResult.getString("gamename");
					String exchangeratio = jsonResult.getString("exchangeratio");
					String coinname = jsonResult.getString("coinname");
					String money = jsonResult.getString("money");
					String kubi_to_coin = jsonResult.getString("kubitocoin");
					
					appsHttpResponse.setGameId(gameid);
					appsHttpResponse.setGameName(gamename);
					appsHttpResponse.setExchangeRatio(exchangeratio);
					appsHttpResponse.setCoinName(coinname);
					appsHttpResponse.setMoney(money);
					appsHttpResponse.setKubiToCoin(kubi_to_coin);
				}
				
				// Reached only if every read above succeeded, including the non-success path where
				// result is never read; any exception in the try is swallowed and leaves setOk
				// uncalled.
				appsHttpResponse.setOk(true);
			}
			catch(Exception e)
			{
			
			}
		}

		@Override
		public void getResponseData(Object res)
		{
			parse((GameInfoResponse)res);
		}
	}

	public GameInfoResponse gameInfo(ExchangeRequestParams requestParams)
	{
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("MerchantId", requestParams.getMerchantId());
		params.put("AppId", requestParams.getAppId());
		params.put("GameId", requestParams.getGameId());
		// isKubi picks the amount key: when it is true the amount goes as Kubinum with no
		// ChargeType; otherwise it goes as Money together with ChargeType.
		if(requestParams.isKubi())
		{
			params.put("Kubinum", requestParams.getMoney());
		}
		else
		{
			params.put("Money", requestParams.getMoney());
			params.put("ChargeType", requestParams.getChargeType());
		}
		// The signature covers only merchant id, app id and app key; the amount and game id are
		// not inputs to it.
		params.put("Sign", SignUtil.getSign(requestParams.getMerchantId(), requestParams.getAppId(), requestParams.getAppKey()));
		
		GameInfoRequest requestPackage = new GameInfoRequest();
		ResponsePackage responsePackage = new GameInfoResponseHandler();
		GameInfoResponse appsHttpResponse = new GameInfoResponse();
		requestPackage.setParams(params);
		
		try
		{
			KGHttpClient.request(requestPackage,responsePackage);
			responsePackage.getResponseData(appsHttpResponse);
		} 
		catch (AppException e)
		{
			// Only AppException is caught here; a RuntimeException from the client or the handler
			// propagates to the caller.
			e.printStackTrace();
			appsHttpResponse = null;
		}
		return appsHttpResponse;
	}
	
	private class GameInfoRequest extends BaseRequestPackage
	{

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			return "https://sdk.gameplatform.example/index.php?r=Game/GameInfo";
		}

		@Override
		public int getRequestType() {
			return 1;
		}
		
	}
	
	/**
	 * Non-static inner class, so it can only be created through a GameInfoApi instance, as
	 * gameInfo does. Every field holds the server's string as-is, with no numeric parsing.
	 */
	public class GameInfoResponse extends ApiResponse {
		
		/**
		 * 游戏应用ID
		 */
		private String gameId;
		
		/**
		 * 游戏应用名称
		 */
		private String gameName;
		/**
		 * 汇率说明
		 */
		private String exchangeRatio;
		/**
		 * 游戏充值币种名称
		 */
		private String coinName;
		/**
		 * 充值金额
		 */
		private String money;
		
		/**
		 * 酷币换算成游戏币的个数
		 */
		private String kubiToCoin;
		
		
		private static final long serialVersionUID = -5905989827340308810L;
		
		
		public void setGameId(String result_gameid)
		{
			// 游戏应用ID
			this.gameId = result_gameid;
		}
		
		public void setGameName(String result_gamename)
		{
			// 游戏应用名称
			this.gameName = result_gamename;
		}
		
		public void setExchangeRatio(String result_exchangeratio)
		{
			// 汇率说明
			this.exchangeRatio = result_exchangeratio;
		}
		
		public void setCoinName(String result_coinname)
		{
			// 游戏充值币种名称
			this.coinName = result_coinname;
		}
		
		public String getMoney() {
			return money;
		}

		public void setMoney(String result_money) {
			this.money = result_money;
		}

		public String getKubiToCoin() {
			return kubiToCoin;
		}

		public void setKubiToCoin(String result_kubitocoin) {
			this.kubiToCoin = result_kubitocoin;
		}
		
	}	
}
