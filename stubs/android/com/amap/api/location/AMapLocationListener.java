// Stand-in for the AMap location SDK 1.x's com.amap.api.location.AMapLocationListener (1.x is not served any more).
// In 1.x it is also a framework LocationListener.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
