/*
 * Holds the SDK's process-wide state: a lazy singleton, a static application Context and a static
 * map that caches the latest location fix. init must run first. It stores the context, gives the
 * params provider to ConfigManager, loads the config, and sets up account state when the game type
 * is single-game. It then starts a location request and records the config check result for
 * isInitialize. The static listener stores each non-null fix and stops LocationManager.
 * getLocation reads the fix back, and requestGameRankList declines to proceed until one exists.
 */
package com.fenrelia.platform.core.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.fenrelia.platform.core.api.interfaces.DynamicParamsProvider;
import com.fenrelia.platform.core.internal.manager.ConfigManager;
import com.fenrelia.platform.core.internal.manager.GameManager;
import com.fenrelia.platform.core.internal.manager.LocationManager;
import com.fenrelia.platform.core.internal.manager.UserManager;

import java.util.HashMap;

/**
 * sdk 主要逻辑代码
 * 
 */

public class KYPlatformCore{
    /**
     * Only the key "location" is used here, holding the last BDLocation; it is static so the
     * listener and the static getters share it.
     */
    private static HashMap<String, Object> mObjHolder = new HashMap<String, Object>();
    /*
     * content 信息*/
    private static Context mContext;

    private static KYPlatformCore mInstance;
    
    private static final String VERSION_NAME = "4.0.2";
    private static final int VERSION_CODE = 402;
    
    private boolean mInitialize;

    private KYPlatformCore() {
    }

    /**
     * Synchronized so two threads calling it first cannot each create an instance.
     */
    public synchronized static KYPlatformCore getInstance() {
        if (mInstance == null) {
            mInstance = new KYPlatformCore();
        }
        return mInstance;
    }

    /**
     * Order matters: the provider is set before loadConfig, and the config is loaded before the
     * game type is read and before validation runs.
     */
    public void init(Context context,DynamicParamsProvider dynamicParamsProvider) {
    	if(context == null) {
    		throw new RuntimeException("context can't be null.");
    	}
        // The application context is kept so the static field does not hold a shorter-lived
        // context such as an Activity.
        mContext = context.getApplicationContext();
        ConfigManager.getInstance().setDynamicParamsProvider(dynamicParamsProvider);
        // 加载配置文件
        ConfigManager.getInstance().loadConfig(mContext);
        
        
        if(ConfigManager.getInstance().getGameType() == ConfigManager.GAMETYPE_SINGLE_GAME) {
        	// 初始化闪游帐户状态
            UserManager.getInstance().initSGAccountState(mContext);
        }
        // 初始化定位
        LocationManager.getInstance(mContext).requestLocation(mBDLocationListener);
        
        // A failed check only clears the flag; the location request already started keeps running.
        mInitialize = checkConfigCorrect();
    }
    
    /**
     * Checks merchant id, app id, app key, code and game id in that order, logging under tag
     * "configcheck" and returning at the first failure. With merchant id 0 and app id 0, only the
     * merchant id error is logged.
     */
    private boolean checkConfigCorrect() {
    	int merchatid = ConfigManager.getInstance().getMerchantId();
    	
    	if(merchatid == 0) {
    		Log.e("configcheck", "配置信息merchatid不能为空或0");
    		return false;
    	}
    	
    	long appid = ConfigManager.getInstance().getAppId();
    	if(appid == 0) {
    		Log.e("configcheck", "配置信息appid不能为空或0");
    		return false;
    	}
    	
    	String appkey = ConfigManager.getInstance().getAppKey();
    	if(TextUtils.isEmpty(appkey)) {
    		Log.e("configcheck", "配置信息appkey不能为空或填写错误");
    		return false;
    	}
    	
    	String code = ConfigManager.getInstance().getCode();
    	if(TextUtils.isEmpty(code)) {
    		Log.e("configcheck", "配置信息Code不能为空或填写错误");
    		return false;
    	}
    	
    	int gameid = ConfigManager.getInstance().getGameId();
    	if(gameid == 0) {
    		Log.e("configcheck", "配置信息gameid不能为空或0");
    		return false;
    	}
    	
    	return true;
    }

    /**
     * A null fix is ignored, so the request keeps running; each later fix overwrites the stored
     * one.
     */
    private static BDLocationListener mBDLocationListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                mObjHolder.put("location", location);
                // Stopping after the first fix means a fresh fix needs requestLocation.
                LocationManager.getInstance(mContext).stop();
            }
        }

        @Override
        public void onReceivePoi(BDLocation location) {
            
        }
    };

    
    /**
     * <pre>
     * 重新请求定位信息。
     * 刷新定位信息，仅需调用该方法。
     * </pre>
     */
    public static void requestLocation() {
        LocationManager.getInstance(mContext).requestLocation(mBDLocationListener);
    }

    /**
     * <pre>
     * 获取定位信息，包括定位精度及定位类型等
     * </pre>
     */
    public static BDLocation getLocation() {
        if (mObjHolder != null) {
            // Null until the listener has received a fix.
            return (BDLocation)mObjHolder.get("location");
        }
        return null;
    }

    
    /**
     * 
     * @Description: (获取SDK版本号)
     */
    public static String getVersionName() {
        return KYPlatformCore.VERSION_NAME;
    }
    
    public static int getVersionCode() {
        return KYPlatformCore.VERSION_CODE;
    }

    public boolean isInitialize() {
        return this.mInitialize;
    }

    public void exit() {

    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 设置 content
     */
    public void setContext(Context context) {
        // Unlike init, this stores the given context as is, not its application context.
        KYPlatformCore.mContext = context;
    }
    
    public static String requestGameRankList(int score, String account, String role, int gameid) {
    	BDLocation bdlocation = getLocation();
    	if(bdlocation == null) {
    		// The same String return carries either this error text or GameManager's result.
    		return "请求位置信息失败";
    	}
    	
    	return GameManager.requestGameRankList(bdlocation, score, account, role, gameid);
    }
}
