// Stand-in for the AMap 2D map SDK's com.amap.api.maps2d.model.BitmapDescriptorFactory (the real MapView calls an outside server).
package com.amap.api.maps2d.model;

public final class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
