// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation (the SDK is not served by any repository).
// One fix as LocationClient reports it; Double.MIN_VALUE latitude/longitude means no fix, as in the SDK.
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String city;

	BDLocation(double latitude, double longitude, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}
}
