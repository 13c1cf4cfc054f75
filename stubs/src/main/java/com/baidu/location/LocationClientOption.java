/* Stand-in for the location service's client library (can't be had here): how a LocationClient
 * locates. Only GPS use, the address request and the scan span change what the stand-in does. */
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	String addrType;
	int scanSpan;

	/**
	 * Whether the GPS provider may give the fix.
	 */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/**
	 * "all" asks for the address (province and city) with each fix.
	 */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	/**
	 * The stand-in reports the coordinates as the device gives them and converts to no other system.
	 */
	public void setCoorType(String coorType) {
	}

	/**
	 * Milliseconds between fixes; below 1000 there is one fix per requestLocation.
	 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/**
	 * The stand-in keeps no cache: every fix is read anew.
	 */
	public void disableCache(boolean disable) {
	}

	/**
	 * The stand-in has no place search, so the three place options change nothing.
	 */
	public void setPoiNumber(int number) {
	}

	public void setPoiDistance(float distance) {
	}

	public void setPoiExtraInfo(boolean extraInfo) {
	}
}
