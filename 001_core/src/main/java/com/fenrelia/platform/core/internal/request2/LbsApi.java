/*
 * Reports a player's location and score and returns the server's reply without parsing it.
 * reportLocation fills and signs a parameter table, then runs it through KGHttpClient.request with
 * an LbsRequest and an LbsResponseHandler. The handler later copies the stored body into
 * LbsResponse.rankListInfo as UTF-8 text.
 */
package com.fenrelia.platform.core.internal.request2;

import com.fenrelia.framework.common.base.AppException;
import com.fenrelia.framework.http.KGHttpClient;
import com.fenrelia.framework.http.ResponsePackage;
import com.fenrelia.framework.utils.UrlEncodeUtil;
import com.fenrelia.platform.core.internal.request.BaseRequestPackage;
import com.fenrelia.platform.core.internal.response.ApiResponse;
import com.fenrelia.platform.core.internal.util.CryptoUtil;

import java.util.Hashtable;

import org.apache.http.HttpEntity;

public class LbsApi {
    public LbsResponse reportLocation(String province, String city, double longitude, double latitude, int score,
      String account, String role, int gameid) {
     LbsRequest req = new LbsRequest();
     LbsResponse respObj = new LbsResponse();
     ResponsePackage<LbsResponse> resp = new LbsResponseHandler();

     Hashtable<String, Object> params = new Hashtable<String, Object>();
     // Text fields are URL-encoded as UTF-8, while the coordinates, score and gameid are stored as
     // boxed numbers.
     params.put("province", UrlEncodeUtil.encode(province,"utf-8"));
     params.put("city", UrlEncodeUtil.encode(city,"utf-8"));

     params.put("longitude", longitude);  
     params.put("latitude", latitude);
     params.put("score", score);
     params.put("account", UrlEncodeUtil.encode(account,"utf-8"));
     params.put("role", UrlEncodeUtil.encode(role,"utf-8"));
     params.put("gameid", gameid);
     // The signature is the lowercase MD5 of the raw, unencoded account joined to
     // CryptoUtil.getEncryptStr(). Java concatenation turns a null account into the text "null"
     // before hashing.
     params.put("Sign", CryptoUtil.md5(
          account+CryptoUtil.getEncryptStr()
          ).toLowerCase()
     );
     
     req.setParams(params);
     try {
        KGHttpClient.request(req, resp);
        resp.getResponseData(respObj);
        return respObj;
     } catch (AppException e) {
        // An AppException becomes a null result. Other exceptions propagate to the caller.
        return null;
     }
  }
 static class LbsRequest extends BaseRequestPackage {
     @Override
    public HttpEntity getPostRequestEntity() {
       return null;
    }

    @Override
    public String getUrl() {
       return "https://sdk.game-platform.example/index.php?r=Lbs/Index";
    }

    @Override
    public int getRequestType() {
       return 1;
    }

 }

 static class LbsResponseHandler  implements ResponsePackage<LbsResponse> {
    private byte[] body;

    @Override
    public void setContext(byte[] content) {
       this.body = content;
    }
    
    public void parseResponse(LbsResponse response)  {

       // A null target or an empty body leaves the response as constructed.
       if (response == null || body == null || body.length <= 0) {
          return;
       }

       try {
          // The body is stored as text with no JSON parsing, so this handler never fills the code
          // and message inherited from ApiResponse.
          String jsonStr = new String(this.body, "utf-8");
          response.setRankListInfo(jsonStr);
       } catch (Exception e) {
       }
     }
    
    @Override
    public void getResponseData(Object t) {
        parseResponse( (LbsResponse) t);
    } 

 }

 public static class LbsResponse extends ApiResponse {
     private static final long serialVersionUID = 1L;

     private String rankListInfo;
 		
 	public String getRankListInfo() {
 		return rankListInfo;
 	}

 	public void setRankListInfo(String rankListInfo) {
 		this.rankListInfo = rankListInfo;
 	}
 }
}
