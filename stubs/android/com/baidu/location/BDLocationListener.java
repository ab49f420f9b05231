// Stand-in for the Baidu location SDK's com.baidu.location.BDLocationListener (the SDK is not served by any repository).
// The old 3.x/4.0 shape with both callbacks, as the app implements it.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
