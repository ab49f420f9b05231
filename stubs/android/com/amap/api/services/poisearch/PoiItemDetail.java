// Stand-in for the AMap search SDK's com.amap.api.services.poisearch.PoiItemDetail (gone from the served versions).
// The app asks for no POI details; it names this type only in its listener.
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
