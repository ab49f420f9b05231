// Stand-in for the AMap 2D map SDK's com.amap.api.maps2d.AMap (the real MapView calls an outside server).
// The map's state without drawing: camera position, my-location layer and its location source, listeners.
package com.amap.api.maps2d;

import android.location.Location;
import android.view.View;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

public final class AMap {
	private final UiSettings uiSettings = new UiSettings();
	// The SDK's starting camera: Tian'anmen, Beijing, zoom 10.
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(39.91669, 116.397163), 10);
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private boolean sourceActive;
	private boolean resumed = true;
	private OnCameraChangeListener onCameraChangeListener;

	/**
	 * This stub drops the fixes from the location source, so no my-location point is drawn or
	 * followed, unlike the AMap SDK, which shows that point on the map.
	 */
	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
		}
	};

	AMap() {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setLocationSource(LocationSource source) {
		deactivateSource();
		locationSource = source;
		activateSource();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		if (enabled) {
			activateSource();
		} else {
			deactivateSource();
		}
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.applyTo(cameraPosition);
		if (onCameraChangeListener != null) {
			onCameraChangeListener.onCameraChange(cameraPosition);
			onCameraChangeListener.onCameraChangeFinish(cameraPosition);
		}
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	void onResume() {
		resumed = true;
		activateSource();
	}

	void onPause() {
		resumed = false;
		deactivateSource();
	}

	private void activateSource() {
		if (myLocationEnabled && resumed && locationSource != null && !sourceActive) {
			sourceActive = true;
			locationSource.activate(myLocationListener);
		}
	}

	private void deactivateSource() {
		if (sourceActive) {
			sourceActive = false;
			locationSource.deactivate();
		}
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}
}
