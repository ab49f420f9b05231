// Stand-in for the AMap 2D map SDK's com.amap.api.maps2d.CameraUpdateFactory (the real MapView calls an outside server).
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;

public final class CameraUpdateFactory {
	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(null, zoom);
	}

	/** Centres the camera on the bounds; with no drawn map there is no view size to fit a zoom to. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
				(bounds.southwest.longitude + bounds.northeast.longitude) / 2), Float.NaN);
	}
}
