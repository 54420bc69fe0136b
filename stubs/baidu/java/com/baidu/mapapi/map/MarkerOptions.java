// Stand-in for the Baidu map SDK (com.baidu.mapapi): own code, written from the app's calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Builder of a marker overlay: where it stands, its icon and its drawing order.
 */
public class MarkerOptions extends OverlayOptions {

    private LatLng position;
    private BitmapDescriptor icon;
    private int zIndex;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    @Override
    Marker addTo(BaiduMap map) {
        return map.addMarker(new Marker(map, position, icon, zIndex));
    }
}
