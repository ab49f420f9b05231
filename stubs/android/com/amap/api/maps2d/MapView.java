// Stand-in for the AMap 2D map SDK's com.amap.api.maps2d.MapView (the real one calls an outside server and loads tiles).
// An empty view holding an AMap; it saves and restores the camera and follows the activity's lifecycle.
package com.amap.api.maps2d;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

public class MapView extends FrameLayout {
	private static final String KEY_CAMERA = "com.amap.api.maps2d.MapView.camera";

	private final AMap map = new AMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onCreate(Bundle savedInstanceState) {
		double[] camera = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(KEY_CAMERA);
		if (camera != null) {
			map.moveCamera(new CameraUpdate(new LatLng(camera[0], camera[1]), (float) camera[2]));
		}
	}

	public AMap getMap() {
		return map;
	}

	public void onResume() {
		map.onResume();
	}

	public void onPause() {
		map.onPause();
	}

	public void onSaveInstanceState(Bundle outState) {
		CameraPosition camera = map.getCameraPosition();
		outState.putDoubleArray(KEY_CAMERA, new double[] { camera.target.latitude, camera.target.longitude, camera.zoom });
	}

	public void onDestroy() {
		map.onPause();
	}
}
