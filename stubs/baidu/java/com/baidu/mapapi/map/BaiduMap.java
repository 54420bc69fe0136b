// Stand-in for the Baidu map SDK (com.baidu.mapapi): own code, written from the app's calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

/**
 * The map shown by a MapView: its status (centre and zoom), its markers, the info window and the
 * click listeners.
 */
public class BaiduMap {

    final MapView mapView;
    final ArrayList<Marker> markers = new ArrayList<>();
    /** Starts over Beijing at zoom 12. */
    private MapStatus status = new MapStatus(new LatLng(39.9151, 116.4040), 12f);
    private float minZoom = 3f;
    private float maxZoom = 21f;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    InfoWindow infoWindow;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Marker addOverlay(OverlayOptions options) {
        return options.addTo(this);
    }

    Marker addMarker(Marker marker) {
        markers.add(marker);
        mapView.addMarkerView(marker);
        return marker;
    }

    void removeMarker(Marker marker) {
        if (markers.remove(marker)) {
            mapView.removeView(marker.view);
            marker.view = null;
        }
    }

    /** Removes every marker and the info window. */
    public void clear() {
        for (Marker marker : new ArrayList<>(markers)) {
            removeMarker(marker);
        }
        hideInfoWindow();
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        LatLng target = update.target != null ? update.target : status.target;
        float zoom = Float.isNaN(update.zoom) ? status.zoom : Math.max(minZoom, Math.min(maxZoom, update.zoom));
        status = new MapStatus(target, zoom);
        mapView.requestLayout();
        mapView.invalidate();
    }

    /** Same as setMapStatus: the stand-in moves at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    /** Limits the zoom to the range between the two levels, given in either order. */
    public void setMaxAndMinZoomLevel(float max, float min) {
        minZoom = Math.min(max, min);
        maxZoom = Math.max(max, min);
        setMapStatus(MapStatusUpdateFactory.zoomTo(status.zoom));
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        hideInfoWindow();
        this.infoWindow = infoWindow;
        mapView.showInfoView(infoWindow);
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            infoWindow = null;
            mapView.hideInfoView();
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    void clickMap(LatLng point) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    void clickMarker(Marker marker) {
        if (markerClickListener != null) {
            markerClickListener.onMarkerClick(marker);
        }
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
