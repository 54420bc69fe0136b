// Stand-in for the Baidu map SDK (com.baidu.mapapi): own code, written from the app's calls.
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * A marker on the map, shown by the MapView as a small clickable image.
 */
public class Marker {

    private final BaiduMap map;
    private LatLng position;
    private Bundle extraInfo;
    final BitmapDescriptor icon;
    final int zIndex;
    /** Image the MapView shows for this marker; null once removed. */
    View view;

    Marker(BaiduMap map, LatLng position, BitmapDescriptor icon, int zIndex) {
        this.map = map;
        this.position = position;
        this.icon = icon;
        this.zIndex = zIndex;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.mapView.requestLayout();
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setVisible(boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Takes the marker off the map; later calls do nothing. */
    public void remove() {
        map.removeMarker(this);
    }
}
