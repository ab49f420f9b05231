// Stand-in for the AMap 2D map SDK's com.amap.api.maps2d.UiSettings (the real MapView calls an outside server).
// Which map controls are shown.
package com.amap.api.maps2d;

public final class UiSettings {
	private boolean myLocationButtonEnabled;
	private boolean zoomControlsEnabled = true;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
