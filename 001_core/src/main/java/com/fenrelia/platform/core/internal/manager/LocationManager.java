/*
 * Wraps one shared location client. The constructor applies fixed options once, requestLocation
 * attaches a listener, starts the client and asks for a fix, and stop halts the client.
 */
package com.fenrelia.platform.core.internal.manager;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fenrelia.framework.common.base.LogUtil;

/**
 * 百度地图定位
 */
public class LocationManager {
	
	private static LocationManager instance;

	private LocationClient client = null;
	
	
	private LocationManager(Context context) {
		client = new LocationClient(context);
		configureOptions();
	}
	
	/**
	 * The context given on the first call builds the client; contexts passed on later calls are
	 * ignored.
	 */
	public static synchronized LocationManager getInstance(Context context) {
		if (instance == null) {
			instance = new LocationManager(context);
		}
		return instance;
	}
	
	
	private void configureOptions(){
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		// Scan span is given in milliseconds; the POI settings below ask for up to 5 points within
		// 1000 metres, with extra info.
		option.setScanSpan(5000);
		option.disableCache(true);
        option.setPoiNumber(5);
        option.setPoiDistance(1000f);
        option.setPoiExtraInfo(true);
		client.setLocOption(option);
	}

	
	public void requestLocation(BDLocationListener listener){
		// A listener registered by an earlier call is removed first, so it is held and called once.
		client.unRegisterLocationListener(listener);
		client.registerLocationListener(listener);
		// start runs on every request, and a fix is requested only if the client then reports that
		// it has started.
		client.start();
		if (client != null && client.isStarted()){
			client.requestLocation();
		}else{
			LogUtil.d("111", "locClient is null or not started");
		}
	}
	
	/**
	 * Halts the client but leaves registered listeners attached.
	 */
	public void stop(){
		client.stop();
	}
}
