// Stand-in for the AMap 2D map SDK's com.amap.api.maps2d.LocationSource (the real MapView calls an outside server).
// The map asks its location source for fixes while its my-location layer is on.
package com.amap.api.maps2d;

import android.location.Location;

public interface LocationSource {
	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
