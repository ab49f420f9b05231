// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.GeocodeSearch (the real one asks AMap's servers).
// With no place data at hand, a reverse geocode succeeds (code 0, as in the old SDK) with an empty address.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GeocodeSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress()), 0);
				}
			}
		});
	}

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}
}
