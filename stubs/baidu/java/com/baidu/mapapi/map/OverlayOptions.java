// Stand-in for the Baidu map SDK (com.baidu.mapapi): own code, written from the app's calls.
package com.baidu.mapapi.map;

/**
 * Describes an overlay to add with BaiduMap.addOverlay.
 */
public abstract class OverlayOptions {

    /** Adds the overlay this describes to the map. */
    abstract Marker addTo(BaiduMap map);
}
