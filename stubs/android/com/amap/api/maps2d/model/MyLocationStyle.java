// Stand-in for the AMap 2D map SDK's com.amap.api.maps2d.model.MyLocationStyle (the real MapView calls an outside server).
// The look of the my-location point; no map is drawn here.
package com.amap.api.maps2d.model;

public class MyLocationStyle {
	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		return this;
	}
}
