/*
 * Registers itself for accelerometer readings as soon as it is constructed, and turns each
 * accepted reading into a speed of change, calling the registered OnShakeListener when that speed
 * reaches the threshold. start and stop register and unregister with the SensorManager.
 * onSensorChanged keeps the last accepted reading and its time in fields, so each new reading is
 * compared with that one rather than with the reading just before it.
 */
package com.selvavio.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * 摇一摇监听：按加速度变化的速度判断是否在摇动手机。
 * 传感器事件在主线程送达，onShake 也就在主线程调用。
 */
public class ShakeListener implements SensorEventListener {

	// 速度阈值，摇动速度达到该值时算一次摇动
	private static final int SPEED_SHRESHOLD = 3000;
	// 两次检测的最短间隔（毫秒）
	private static final int UPTATE_INTERVAL_TIME = 70;

	private SensorManager sensorManager;
	private Sensor sensor;
	private OnShakeListener onShakeListener;
	private Context mContext;

	// 上次的加速度与检测时间（0 表示还没有）
	private float lastX;
	private float lastY;
	private float lastZ;
	private long lastUpdateTime;

	public ShakeListener(Context c) {
		mContext = c;
		start();
	}

	/**
	 * 开始监听加速度传感器
	 */
	public void start() {
		sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		// If getDefaultSensor finds no accelerometer, nothing is registered and no callbacks ever
		// arrive.
		if (sensor != null) {
			// Resetting the time makes the first reading after a restart be only recorded, so a
			// value stored before stop is not compared with a new one.
			lastUpdateTime = 0;
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * 停止监听
	 */
	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentUpdateTime = SystemClock.uptimeMillis();
		long timeInterval = currentUpdateTime - lastUpdateTime;
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// 第一次只记下数值
		if (lastUpdateTime == 0) {
			lastUpdateTime = currentUpdateTime;
			lastX = x;
			lastY = y;
			lastZ = z;
			return;
		}
		// Readings closer than 70 ms to the last accepted one are dropped without updating the
		// stored values, so the next delta spans the whole time since that accepted reading.
		if (timeInterval < UPTATE_INTERVAL_TIME) {
			return;
		}
		lastUpdateTime = currentUpdateTime;
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;
		// This is the length of the change vector per millisecond, scaled by 10000. For example, a
		// jump of 40 on x over 100 ms gives 40 / 100 * 10000 = 4000, which reaches the 3000
		// threshold.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ)
				/ timeInterval * 10000;
		if (speed >= SPEED_SHRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * 摇动回调
	 */
	public interface OnShakeListener {
		void onShake();
	}
}
