/*
 * Listens for the device position from both the GPS and network providers and reports each fix to
 * the server while a user is logged in. Registration happens on every start command, and fixes
 * reach the listener on the main thread, whose looper the registration uses. Each upload runs on a
 * single background thread. onDestroy unregisters the listener and shuts the thread down.
 */
package com.selvavio.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.selvavio.base.BaseAuth;
import com.selvavio.base.BaseUi;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 定位服务：登录期间监听设备位置（GPS 与网络定位），每次定位都提交到 /latlng/latlngCreate。
 */
public class LocationService extends Service {

	private static final String TAG = "LocationService";
	// 两次定位的最短间隔（毫秒）与最小距离（米）
	private static final long MIN_TIME = 30 * 1000;
	private static final float MIN_DISTANCE = 10;

	/**
	 * Fetched on the first start command and reused afterwards.
	 */
	private LocationManager locationManager;
	private ExecutorService worker = Executors.newSingleThreadExecutor();

	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Fixes that arrive while logged out are dropped, not queued.
			if (BaseAuth.isLogin()) {
				sendLocation(location.getLatitude(), location.getLongitude());
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 每次启动都重新登记监听（定位权限可能在服务首次启动之后才获得）
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (locationManager == null) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}
		requestUpdates(LocationManager.GPS_PROVIDER);
		requestUpdates(LocationManager.NETWORK_PROVIDER);
		return super.onStartCommand(intent, flags, startId);
	}

	private void requestUpdates(String provider) {
		try {
			// Skips providers the device lacks. Registering again with the same listener and
			// provider replaces the earlier request rather than adding a second one.
			if (locationManager != null && locationManager.getAllProviders().contains(provider)) {
				locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, locationListener);
			}
		} catch (SecurityException e) {
			// 尚未获得定位权限
			Log.d(TAG, e.toString());
		}
	}

	/**
	 * 后台线程提交位置
	 */
	private void sendLocation(double latitude, double longitude) {
		final HashMap<String, String> params = new HashMap<String, String>();
		// Double.toString can give scientific notation; for example, a longitude of 0.0001 becomes
		// "1.0E-4".
		params.put("latitude", Double.toString(latitude));
		params.put("longitude", Double.toString(longitude));
		worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Only the reply code is logged, and a failed upload is not retried.
					Log.d(TAG, "latlngCreate: " + BaseUi.request("/latlng/latlngCreate", params).getCode());
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (locationManager != null) {
			// Null when no start command ever ran, in which case there is nothing to unregister.
			locationManager.removeUpdates(locationListener);
		}
		worker.shutdown();
	}
}
