// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.RegeocodeQuery (the served versions have another API).
// A reverse-geocoding request: a point, a radius in metres and the point's coordinate type.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	final LatLonPoint point;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}
}
