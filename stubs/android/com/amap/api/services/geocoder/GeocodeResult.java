// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.GeocodeResult (the served versions have another API).
// The app asks for no forward geocoding; it names this type only in its listener.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
