// Stand-in for the AMap location SDK 1.x's com.amap.api.location.LocationManagerProxy (1.x is not served any more).
// Reports the fixes of the framework's LocationManager (network, plus GPS when enabled) with Geocoder place names.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
	private static LocationManagerProxy instance;

	private final Context context;
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Request> requests = new HashMap<AMapLocationListener, Request>();
	private boolean gpsEnable;

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null) {
			instance = new LocationManagerProxy(context);
		}
		return instance;
	}

	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	/** "lbs" is the SDK's network location; a negative minTime asks for one fix only, as in 1.x. */
	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		removeUpdates(listener);
		Request request = new Request(listener, minTime < 0);
		requests.put(listener, request);
		// The provider argument is ignored in this stub. The framework's network provider is
		// always asked, plus GPS after setGpsEnable(true), whereas in the AMap SDK the provider
		// argument chooses the source.
		String[] providers = gpsEnable ? new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }
				: new String[] { LocationManager.NETWORK_PROVIDER };
		for (String name : providers) {
			try {
				manager.requestLocationUpdates(name, Math.max(minTime, 0), minDistance, request, Looper.getMainLooper());
			} catch (RuntimeException e) {
				// No such provider, or no location permission: that provider reports nothing.
			}
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		Request request = requests.remove(listener);
		if (request != null) {
			request.done = true;
			manager.removeUpdates(request);
		}
	}

	public void destroy() {
		for (Request request : requests.values()) {
			request.done = true;
			manager.removeUpdates(request);
		}
		requests.clear();
		synchronized (LocationManagerProxy.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	private class Request implements LocationListener {
		final AMapLocationListener target;
		final boolean once;
		boolean done;

		Request(AMapLocationListener target, boolean once) {
			this.target = target;
			this.once = once;
		}

		@Override
		public void onLocationChanged(final Location location) {
			if (done) {
				return;
			}
			if (once) {
				done = true;
				manager.removeUpdates(this);
			}
			// The Geocoder may block, so names are looked up off the main thread.
			new Thread("LocationManagerProxy") {
				@Override
				public void run() {
					final AMapLocation result = locate(location);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (requests.get(target) == Request.this) {
								target.onLocationChanged(result);
							}
						}
					});
				}
			}.start();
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
	}

	private AMapLocation locate(Location location) {
		Address address = null;
		if (Geocoder.isPresent()) {
			try {
				List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					address = addresses.get(0);
				}
			} catch (Exception e) {
				// Unnamed place: the fix is reported without names.
			}
		}
		// When the Geocoder is absent or fails, this stub reports the fix with null province, city
		// and district, whereas the AMap SDK fills them from its own servers.
		return address == null ? new AMapLocation(location, null, null, null)
				: new AMapLocation(location, address.getAdminArea(), address.getLocality(), address.getSubLocality());
	}
}
