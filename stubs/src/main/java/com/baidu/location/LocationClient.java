/* Stand-in for the location service's client library (can't be had here). It reports the fix that
 * Android's own LocationManager and Geocoder give, on the main thread. */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

	private static volatile Geocoder geocoder;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;

	/**
	 * Reads one fix for every listener, then again after the scan span while still started.
	 */
	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = readLocation();
			for (BDLocationListener listener : listeners) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	/**
	 * The Geocoder that gives later fixes their address; null (the default) means the device's
	 * own. A run hands in one it has primed.
	 */
	public static void setGeocoder(Geocoder value) {
		geocoder = value;
	}

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		started = true;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Asks for a fix; listeners get it on the main thread.
	 */
	public void requestLocation() {
		handler.removeCallbacks(locate);
		handler.post(locate);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(locate);
	}

	/**
	 * The newest last known fix of the enabled providers (GPS only when the option opens it), with
	 * the Geocoder's province and city when the option asks for the address; null without a fix.
	 */
	private BDLocation readLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : manager.getProviders(true)) {
				if (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
					continue;
				}
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null && (best == null || fix.getTime() > best.getTime())) {
					best = fix;
				}
			}
		} catch (SecurityException e) {
			// The app may not read the location.
			return null;
		}
		if (best == null) {
			return null;
		}
		String province = null;
		String city = null;
		if ("all".equals(option.addrType) && Geocoder.isPresent()) {
			try {
				Geocoder coder = geocoder != null ? geocoder : new Geocoder(context);
				List<Address> addresses = coder.getFromLocation(best.getLatitude(), best.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					province = addresses.get(0).getAdminArea();
					city = addresses.get(0).getLocality();
				}
			} catch (IOException e) {
				// No address service: the coordinates still go out.
			}
		}
		return new BDLocation(best.getLatitude(), best.getLongitude(), province, city);
	}
}
