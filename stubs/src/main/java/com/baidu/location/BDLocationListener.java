/* Stand-in for the location service's client library (can't be had here): the callbacks that
 * receive a LocationClient's fixes. */
package com.baidu.location;

public interface BDLocationListener {

	/**
	 * A fix, or null when the device has none yet.
	 */
	void onReceiveLocation(BDLocation location);

	/**
	 * Nearby places; the stand-in has no place search and never calls it.
	 */
	void onReceivePoi(BDLocation location);
}
