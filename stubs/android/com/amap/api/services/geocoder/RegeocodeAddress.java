// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.RegeocodeAddress (the served versions have another API).
// The address found for a point: the province, city and district the Geocoder names for it.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
	private final String province;
	private final String city;
	private final String district;

	RegeocodeAddress(String province, String city, String district) {
		this.province = province;
		this.city = city;
		this.district = district;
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
