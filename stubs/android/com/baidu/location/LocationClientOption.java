// Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption (the SDK is not served by any repository).
// The settings LocationClient reads: GPS use, provider priority and the repeat interval.
package com.baidu.location;

public class LocationClientOption {
	public static final int GpsFirst = 1;
	public static final int NetWorkFirst = 2;

	boolean openGps;
	int priority = GpsFirst;
	int scanSpan;
	// Kept as set; the framework's LocationManager has no such settings.
	String coorType;
	String addrType;
	boolean disableCache;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void disableCache(boolean disableCache) {
		this.disableCache = disableCache;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
