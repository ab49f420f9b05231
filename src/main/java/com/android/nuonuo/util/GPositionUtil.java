/*
 * Requests a single location fix from the AMap location SDK and stores the latitude, longitude,
 * city and district through SystemParams, and when asked also sends the coordinates to the server.
 * The lazily created shared instance keeps the SystemParams it got at construction. Results arrive
 * later in the listener, so getPosition returns before any position is saved.
 */
package com.android.nuonuo.util;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.nuonuo.comm.SystemParams;

/**
 * 获取位置工具类（高德定位）：定位一次，保存经纬度和城市，需要时上传到服务器
 */
public class GPositionUtil {

	private static GPositionUtil position;
	private SystemParams params;

	public static GPositionUtil getInstans() {
		if (position == null) {
			position = new GPositionUtil();
		}
		return position;
	}

	private GPositionUtil() {
		params = SystemParams.getParams();
	}

	/**
	 * 定位
	 * @param context
	 * @param isUpdate 是否把位置上传到服务器
	 */
	public void getPosition(Context context, final boolean isUpdate) {
		// The application context is used when there is one, so the listener and the save calls do
		// not hold the caller's context.
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		final LocationManagerProxy locationManager = LocationManagerProxy.getInstance(appContext);
		locationManager.setGpsEnable(true);
		// 只定位一次
		locationManager.requestLocationData("lbs", -1, 10, new AMapLocationListener() {

			@Override
			public void onLocationChanged(AMapLocation location) {
				// The listener unregisters on its first AMapLocation callback, whether or not that
				// fix succeeded, so a failed fix is not retried here.
				locationManager.removeUpdates(this);
				// An error code of 0 marks a successful fix; on failure nothing is saved or
				// uploaded.
				if (location != null && location.getAMapException().getErrorCode() == 0) {
					double lat = location.getLatitude(); // 纬度
					double lon = location.getLongitude(); // 经度
					params.savePosition(appContext, lat, lon, location.getCity(), location.getDistrict());// 保存数据
					if (isUpdate) {
						// The coordinates are sent as decimal strings, so 39.9 becomes "39.9".
						params.updatePosition(appContext, String.valueOf(lat), String.valueOf(lon));
					}
				}
			}

			// Only the AMapLocation callback does anything; the platform Location and provider
			// callbacks are empty.
			@Override
			public void onLocationChanged(Location location) {
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		});
	}
}
