// Stand-in for the AMap 2D map SDK's com.amap.api.maps2d.model.BitmapDescriptor (the real MapView calls an outside server).
// An icon, named by its drawable resource id.
package com.amap.api.maps2d.model;

public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
