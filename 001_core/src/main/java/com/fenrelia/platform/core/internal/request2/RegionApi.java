/*
 * Fetches a fixed table of region names and their values. fetchRegions sends a request signed from
 * callId 1, and RegionResponseHandler parses the reply. The handler copies the code and message,
 * and only when the code is "1" walks the "data" array, reading each position under one fixed key.
 * Because RegionResponse starts with an empty map, a caller gets an empty map rather than null
 * when nothing was parsed. Any exception during the request yields null.
 */
package com.fenrelia.platform.core.internal.request2;

import com.fenrelia.framework.http.KGHttpClient;
import com.fenrelia.framework.http.ResponsePackage;
import com.fenrelia.platform.core.internal.request.BaseRequestPackage;
import com.fenrelia.platform.core.internal.response.ApiResponse;
import com.fenrelia.platform.core.internal.util.CryptoUtil;

import java.util.HashMap;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class RegionApi {
  public RegionResponse fetchRegions() {
     RegionRequest req = new RegionRequest();
     RegionResponse respObj = new RegionResponse();
     ResponsePackage<RegionResponse> resp = new RegionResponseHandler();

     Hashtable<String, Object> params = new Hashtable<String, Object>();
     params.put("callId", 1);
     // Java concatenation turns the int 1 into the text "1" before the MD5 is taken. The hash is
     // used exactly as md5 returns it, without lowercasing.
     params.put("sign", CryptoUtil.md5(
           1+CryptoUtil.getEncryptStr()
           )
      );
     req.setParams(params);

     try {
        KGHttpClient.request(req, resp);
        resp.getResponseData(respObj);
        return respObj;
     } catch (Exception e) {
        return null;
     }
  }

  static class RegionRequest extends BaseRequestPackage {
     @Override
    public HttpEntity getPostRequestEntity() {
       return null;
    }

    @Override
    public String getUrl() {
         return "http://sdk.game-platform.example/index.php?r=Shengshi/GetShengshi&callId=11&sign=4654654";
    }

    @Override
    public int getRequestType() {
       return 1;
    }

 }

 static class RegionResponseHandler  implements ResponsePackage<RegionResponse> {
    private byte[] body;

    @Override
    public void setContext(byte[] content) {
       this.body = content;
    }

    public void parseResponse(RegionResponse regionResponse)  {
    
       // A null target or an empty body returns early, leaving regions as the empty map created
       // with the response.
       if (regionResponse == null || body == null || body.length <= 0) {
          return;
       }
       try {
          // Decoding uses an explicit UTF-8 charset; the keys read below are non-ASCII, so this
          // charset must match how the server encoded them.
          String jsonStr = new String(this.body, "utf-8");
          JSONObject jsonObj = new JSONObject(jsonStr);
          JSONObject jsonResp = jsonObj.getJSONObject("response");
          String code = jsonResp.getString("code");
          String message = jsonResp.getString("message");
          regionResponse.setCode(code);
          regionResponse.setMessage(message);
          // getString throws rather than returning null for a missing key, so this comparison
          // cannot hit a null. Any code other than "1" leaves regions empty, while code and
          // message are still set.
          if(regionResponse.getCode().equals("1")){
        	  HashMap<String, String> regions = new HashMap<String, String>();
        	  JSONArray jsonArray =jsonObj.getJSONArray("data");
        	  // each entry of the array holds one province, in a fixed order
        	  for(int i=0;i<jsonArray.length();i++){
        		  // Position i alone decides which single key is read from element i. Element 0
        		  // uses the first key in the chain, element 1 the second, and so on up to index
        		  // 33. For example, a two-element array yields a map holding only the first two
        		  // keys. Elements past index 33 match no branch and are skipped.
        		  JSONObject jsonResult = jsonArray.getJSONObject(i);
        		   if(i==0)
                    {
                    	// If an element lacks the key its position requires, getString throws and
                    	// the loop stops. setRegions is then never reached, so even the entries
                    	// gathered earlier are lost.
                    	regions.put("北京", jsonResult.getString("北京"));
                    }
                    else  if(i==1)
                    {
                    	regions.put("天津", jsonResult.getString("天津"));
                    }
                    else  if(i==2)
                    {
                    	regions.put("河北", jsonResult.getString("河北"));
                    }
                    else  if(i==3)
                    {
                    	regions.put("山西", jsonResult.getString("山西"));
                    }
                    else  if(i==4)
                    {
                    	regions.put("内蒙", jsonResult.getString("内蒙"));
                    }
                    else  if(i==5)
                    {
                    	regions.put("辽宁", jsonResult.getString("辽宁"));
                    }
                    else  if(i==6)
                    {
                    	regions.put("吉林", jsonResult.getString("吉林"));
                    }
                    else  if(i==7)
                    {
                    	regions.put("黑龙江", jsonResult.getString("黑龙江"));
                    }
                    else  if(i==8)
                    {
                    	regions.put("上海", jsonResult.getString("上海"));
                    }
                    else  if(i==9)
                    {
                    	regions.put("江苏", jsonResult.getString("江苏"));
                    }
                    else  if(i==10)
                    {
                    	regions.put("浙江", jsonResult.getString("浙江"));
                    }
                    else  if(i==11)
                    {
                    	regions.put("安徽", jsonResult.getString("安徽"));
                    }
                    else  if(i==12)
                    {
                    	regions.put("福建", jsonResult.getString("福建"));
                    }
                    else  if(i==13)
                    {
                    	regions.put("江西", jsonResult.getString("江西"));
                    }
                    else  if(i==14)
                    {
                    	regions.put("山东", jsonResult.getString("山东"));
                    }
                    else  if(i==15)
                    {
                    	regions.put("河南", jsonResult.getString("河南"));
                    }
                    else  if(i==16)
                    {
                    	regions.put("湖北", jsonResult.getString("湖北"));
                    }
                    else  if(i==17)
                    {
                    	regions.put("湖南", jsonResult.getString("湖南"));
                    }
                    else  if(i==18)
                    {
                    	regions.put("广东", jsonResult.getString("广东"));
                    }
                    else  if(i==19)
                    {
                    	regions.put("广西", jsonResult.getString("广西"));
                    }
                    else  if(i==20)
                    {
                    	regions.put("海南", jsonResult.getString("海南"));
                    }
                    else  if(i==21)
                    {
                    	regions.put("重庆", jsonResult.getString("重庆"));
                    }
                    else  if(i==22)
                    {
                    	regions.put("四川", jsonResult.getString("四川"));
                    }
                    else  if(i==23)
                    {
                    	regions.put("贵州", jsonResult.getString("贵州"));
                    }
                    else  if(i==24)
                    {
                    	regions.put("云南", jsonResult.getString("云南"));
                    }
                    else  if(i==25)
                    {
                    	regions.put("西藏", jsonResult.getString("西藏"));
                    }
                    else  if(i==26)
                    {
                    	regions.put("陕西", jsonResult.getString("陕西"));
                    }
                    else  if(i==27)
                    {
                    	regions.put("甘肃", jsonResult.getString("甘肃"));
                    }
                    else  if(i==28)
                    {
                    	regions.put("青海", jsonResult.getString("青海"));
                    }
                    else  if(i==29)
                    {
                    	regions.put("宁夏", jsonResult.getString("宁夏"));
                    }
                    else  if(i==30)
                    {
                    	regions.put("新疆", jsonResult.getString("新疆"));
                    }
                    else  if(i==31)
                    {
                    	regions.put("香港", jsonResult.getString("香港"));
                    }
                    else  if(i==32)
                    {
                    	regions.put("澳门", jsonResult.getString("澳门"));
                    }
                    else  if(i==33)
                    {
                    	regions.put("台湾", jsonResult.getString("台湾"));
                    }
        	  }
        	  // The response's map is replaced wholesale, not merged with its previous contents.
        	  regionResponse.setRegions(regions);
          }
          } catch (Exception e) {
        	// Exceptions are printed and dropped; code and message set before the failure remain
        	// on the response.
        	e.printStackTrace();
          }
       
    }
    
    @Override
    public void getResponseData(Object t) {
        parseResponse( (RegionResponse) t);
    }
 }

 public static class RegionResponse extends ApiResponse {
	
	        /**
	         * The map starts empty, so getRegions returns null only after setRegions has been
	         * given null.
	         */
	        private HashMap<String, String> regions = new HashMap<String, String>();

	        public HashMap<String, String> getRegions() {
	            return regions;
	            }


	       /**
	        * The caller's map itself is stored, not a copy, so later changes to it show through
	        * getRegions.
	        */
	       public void setRegions(HashMap<String, String>  hashmap) {
	            this.regions = hashmap;
	        }


     }
}
