// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.GeocodeSearch (the real one asks AMap's servers).
// A reverse geocode asks the framework's Geocoder off the main thread and succeeds (code 0, as in the old SDK) with the
// names it gives, or with an empty address when it knows none.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class GeocodeSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	private final Context context;

	public GeocodeSearch(Context context) {
		this.context = context;
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		new Thread("GeocodeSearch") {
			@Override
			public void run() {
				final RegeocodeAddress address = find(query);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onRegeocodeSearched(new RegeocodeResult(address), 0);
						}
					}
				});
			}
		}.start();
	}

	private RegeocodeAddress find(RegeocodeQuery query) {
		if (Geocoder.isPresent()) {
			try {
				List<Address> addresses = new Geocoder(context).getFromLocation(query.point.getLatitude(),
						query.point.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address a = addresses.get(0);
					return new RegeocodeAddress(a.getAdminArea(), a.getLocality(), a.getSubLocality());
				}
			} catch (Exception e) {
				// Unnamed place: an empty address.
			}
		}
		return new RegeocodeAddress(null, null, null);
	}

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}
}
