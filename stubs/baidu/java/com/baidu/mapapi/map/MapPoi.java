// Stand-in for the Baidu map SDK (com.baidu.mapapi): own code, written from the app's calls.
package com.baidu.mapapi.map;

/**
 * A point of interest on the base map. The stand-in draws no base map, so it never reports one;
 * the type exists for BaiduMap.OnMapClickListener.onMapPoiClick.
 */
public final class MapPoi {

    private MapPoi() {
    }
}
