// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (the SDK is not served by any repository).
// Reports the fixes of the framework's LocationManager (WGS84, not bd09ll) with the city its Geocoder names.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private String provider;
	private boolean started;

	private final LocationListener fixListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// As in the SDK, with no scan span set, a single fix.
			manager.removeUpdates(this);
			report(location);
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
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		provider = chooseProvider();
		try {
			manager.requestLocationUpdates(provider, 0, 0, fixListener, Looper.getMainLooper());
		} catch (RuntimeException e) {
			// No such provider, or no location permission: the SDK answers "no fix" then.
			report(null);
		}
	}

	public void stop() {
		started = false;
		manager.removeUpdates(fixListener);
	}

	private String chooseProvider() {
		boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean gps = option.openGps && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (gps && (option.priority != LocationClientOption.NetWorkFirst || !network)) {
			return LocationManager.GPS_PROVIDER;
		}
		return LocationManager.NETWORK_PROVIDER;
	}

	// The Geocoder may block, so the city is looked up off the main thread; listeners hear on the main thread.
	private void report(final Location location) {
		new Thread("LocationClient") {
			@Override
			public void run() {
				final BDLocation result = location == null
						? new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, null)
						: new BDLocation(location.getLatitude(), location.getLongitude(), cityOf(location));
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!started) {
							return;
						}
						for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
							listener.onReceiveLocation(result);
						}
					}
				});
			}
		}.start();
	}

	private String cityOf(Location location) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			return addresses == null || addresses.isEmpty() ? null : addresses.get(0).getLocality();
		} catch (Exception e) {
			return null;
		}
	}
}
