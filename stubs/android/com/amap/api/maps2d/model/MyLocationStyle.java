// Stand-in for the AMap 2D map SDK's com.amap.api.maps2d.model.MyLocationStyle (the real MapView calls an outside server).
// Holds the icon for the my-location point.
package com.amap.api.maps2d.model;

public class MyLocationStyle {
	private BitmapDescriptor myLocationIcon;

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		myLocationIcon = icon;
		return this;
	}
}
