// Stand-in for the AMap 2D map SDK's com.amap.api.maps2d.model.BitmapDescriptor (the real MapView calls an outside server).
// An icon; no map is drawn here, so it is never shown.
package com.amap.api.maps2d.model;

public final class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
