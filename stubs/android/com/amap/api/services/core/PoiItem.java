// Stand-in for the AMap search SDK's com.amap.api.services.core.PoiItem (the served versions have another API).
// One place found by a POI search.
package com.amap.api.services.core;

public class PoiItem {
	private LatLonPoint latLonPoint;
	private String title;
	private String snippet;

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}
}
