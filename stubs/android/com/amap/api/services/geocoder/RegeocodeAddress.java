// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.RegeocodeAddress (the served versions have another API).
// The address found for a point; this stand-in's search knows no addresses, so it holds nothing.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
	RegeocodeAddress() {
	}
}
