// Stand-in for the AMap 2D map SDK's com.amap.api.maps2d.model.Marker (the real MapView calls an outside server).
// The app adds no markers; it names this type only in listener methods.
package com.amap.api.maps2d.model;

public final class Marker {
}
