/*
 * Lets the user pick a point on a map and send its coordinates to the server. The first successful
 * geocode search or the first map tap places a single marker, and later ones move it. Both paths
 * share the isFirst flag and mineMarker, and both recenter the map on the point. Tapping the
 * marker opens a confirmation dialog whose positive button sends the latitude and longitude, and
 * onTaskComplete reports the outcome as a toast. The map view is driven by the activity's
 * lifecycle calls, and the geocoder and marker icon are released in onDestroy.
 */
package com.selvavio.qianliyan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.selvavio.base.BaseMessage;
import com.selvavio.base.BaseUiAuth;

import java.util.HashMap;

public class UiLocation extends BaseUiAuth {

	private String mToast;
	/**
	 * The only marker this screen creates; it stays null until isFirst is cleared.
	 */
	private Marker mineMarker;
	private MapView mMapView = null;
	private BaiduMap mBaiduMap;
	private EditText city, codeKey;
	private Button doSearch, doJump;
	private BitmapDescriptor locBD;
	private GeoCoder mSearch = null;
	/**
	 * Shared by the search and tap handlers. It is true until either one creates the marker, then
	 * false for the rest of the activity's life.
	 */
	private Boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_location);
		mMapView = (MapView) findViewById(R.id.id_mapView);
		// One descriptor is reused for the marker and recycled in onDestroy.
		locBD = BitmapDescriptorFactory.fromResource(R.drawable.m_marker);
		doSearch = (Button) findViewById(R.id.do_search);
		doJump = (Button) findViewById(R.id.jump);
		city = (EditText) findViewById(R.id.city);
		codeKey = (EditText) findViewById(R.id.geocodekey);
		mSearch = GeoCoder.newInstance();
		// Geocode results come back asynchronously in mOnResultListener, not as a return value of
		// geocode.
		mSearch.setOnGetGeoCodeResultListener(mOnResultListener);
		doSearch.setOnClickListener(mOnClickListener);
		doJump.setOnClickListener(mOnClickListener);
		mBaiduMap = mMapView.getMap();
		// Sets an initial zoom of 14 before any point is chosen.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);
		initMapClickEvent();
		initMarkerClickEvent();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// MapView needs the activity's pause and resume passed on to it.
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The descriptor is recycled and the map destroyed first, then the geocoder is destroyed.
		locBD.recycle();
		mMapView.onDestroy();
		mMapView = null;
		mSearch.destroy();
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.do_search:
				doSearchAction();
				break;
			case R.id.jump:
				doJumpAction();
				break;
			}
		}
	};

	private void doSearchAction() {
		String mCity = city.getText().toString();
		String mAddress = codeKey.getText().toString();
		// The search is refused only when both fields are blank after trimming. One non-blank
		// field is enough, and the untrimmed text is what gets sent.
		if (mCity.trim().length() == 0 && mAddress.trim().length() == 0) {
			mToast = getString(R.string.location_fail);
			toast(mToast);
		} else {
			GeoCodeOption gco = new GeoCodeOption().city(mCity).address(mAddress);
			mSearch.geocode(gco);
		}
	}

	private void doJumpAction() {
		mToast = getString(R.string.location_jump);
		toast(mToast);
		this.forward(UiQuanxian.class);
	}

	private OnGetGeoCoderResultListener mOnResultListener = new OnGetGeoCoderResultListener() {

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			// A null result or any error code shows the failure toast and leaves the marker and
			// map unchanged.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				mToast = getString(R.string.location_geofail);
				toast(mToast);
			} else {
				if (isFirst) {
					isFirst = false;
					OverlayOptions overlayOptions = new MarkerOptions().position(result.getLocation()).icon(locBD)
							.zIndex(5);
					mineMarker = (Marker) (mBaiduMap.addOverlay(overlayOptions));
					Bundle bundle = new Bundle();
					// typeId "1" is the tag onMarkerClick switches on to open the confirmation
					// dialog.
					bundle.putString("typeId", "1");
					mineMarker.setExtraInfo(bundle);
				} else {
					mineMarker.setPosition(result.getLocation());
				}
				// A search result jumps straight to the point with setMapStatus, while a map tap
				// animates there.
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
			}
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

		}
	};

	private void initMapClickEvent() {
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				if (isFirst) {
					isFirst = false;
					OverlayOptions overlayOptions = new MarkerOptions().position(point).icon(locBD).zIndex(5);
					mineMarker = (Marker) (mBaiduMap.addOverlay(overlayOptions));
					Bundle bundle = new Bundle();
					bundle.putString("typeId", "1");
					mineMarker.setExtraInfo(bundle);
				} else {
					mineMarker.setPosition(point);
				}
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
				mBaiduMap.animateMapStatus(u);
			}

			// Returning false leaves POI taps unhandled here; this method neither places nor moves
			// the marker.
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
		});
	}

	private void initMarkerClickEvent() {
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Captured at tap time and final so the dialog's inner listener can submit this
				// exact point.
				final LatLng position = marker.getPosition();
				// Relies on the extra info attached when the marker was created; the tag must
				// parse as an integer.
				String typeId = marker.getExtraInfo().getString("typeId");
				Integer id = Integer.parseInt(typeId);
				switch (id) {
				case 1:
					MarkerDialog(position);
					break;
				}
				// Returning true consumes the click for every marker, including tags other than 1.
				return true;
			}
		});

	}

	/**
	 * Asks for confirmation before submitting. The coordinates are sent as Double.toString
	 * strings, so a latitude of 39.9 is sent as "39.9".
	 */
	private void MarkerDialog(final LatLng ll) {
		new AlertDialog.Builder(this).setTitle(R.string.location_title).setMessage(R.string.location_message)
				.setPositiveButton(R.string.location_positive, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String latitude = Double.toString(ll.latitude);
						String longitude = Double.toString(ll.longitude);
						HashMap<String, String> urlParams = new HashMap<>();
						urlParams.put("latitude", latitude);
						urlParams.put("longitude", longitude);
						doTaskAsync(1096, "/latlng/latlngCreate", urlParams);
					}
				}).setNegativeButton(R.string.location_negitve, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1096:
			// Code "10000" shows the success toast; any other code shows the failure toast.
			if (message.getCode().equals("10000")) {
				mToast = getString(R.string.location_setsuccess);
				toast(mToast);
			} else {
				mToast = getString(R.string.location_setfail);
				toast(mToast);
			}
			break;
		}
	}

	@Override
	public void onNetworkError(int taskId) {
		super.onNetworkError(taskId);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// The first back press forwards to UiVideos, and the event is still passed to super.
			this.forward(UiVideos.class);
		}
		return super.onKeyDown(keyCode, event);
	}

}
