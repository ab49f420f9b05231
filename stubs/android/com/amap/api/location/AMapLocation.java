// Stand-in for the AMap location SDK 1.x's com.amap.api.location.AMapLocation (1.x is not served any more).
// A framework Location with the province, city and district the Geocoder names for it.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
	private final String province;
	private final String city;
	private final String district;
	private final AMapLocException exception = new AMapLocException(0);

	AMapLocation(Location location, String province, String city, String district) {
		super(location);
		this.province = province;
		this.city = city;
		this.district = district;
	}

	public AMapLocException getAMapException() {
		return exception;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
