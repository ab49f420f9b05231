// Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption (the SDK is not served by any repository).
// The settings LocationClient reads: GPS use and provider priority (the framework's LocationManager has no others).
package com.baidu.location;

public class LocationClientOption {
	public static final int GpsFirst = 1;
	public static final int NetWorkFirst = 2;

	boolean openGps;
	int priority = GpsFirst;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setAddrType(String addrType) {
	}

	public void disableCache(boolean disableCache) {
	}
}
