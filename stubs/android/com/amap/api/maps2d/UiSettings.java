// Stand-in for the AMap 2D map SDK's com.amap.api.maps2d.UiSettings (the real MapView calls an outside server).
// Which map controls are shown; no map is drawn here, so none are.
package com.amap.api.maps2d;

public final class UiSettings {
	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
