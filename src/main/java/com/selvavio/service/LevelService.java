/*
 * Keeps the logged-in user's profile current by polling the server on a fixed timer. A main-thread
 * handler drives the loop, a single background thread sends each request, and the reply is posted
 * back to the main thread before it replaces the stored user. The loop starts in onCreate and
 * keeps running until onDestroy removes it.
 */
package com.selvavio.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.selvavio.base.BaseAuth;
import com.selvavio.base.BaseMessage;
import com.selvavio.base.BaseUi;
import com.selvavio.model.Customer;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用户信息同步服务：登录期间每分钟读取一次自己的用户信息（/customer/customerView），
 * 更新 BaseAuth 中的已登录用户（金币、位置、昵称等）。
 */
public class LevelService extends Service {

	private static final String TAG = "LevelService";
	/**
	 * 60 000 ms, so one poll per minute.
	 */
	private static final long INTERVAL = 60 * 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * A single thread runs the requests in the order they were submitted; if one request takes
	 * longer than the interval, the next one waits behind it.
	 */
	private ExecutorService worker = Executors.newSingleThreadExecutor();

	private final Runnable check = new Runnable() {
		@Override
		public void run() {
			String customerId = BaseAuth.getCustomer().getId();
			if (BaseAuth.isLogin() && customerId != null) {
				final HashMap<String, String> params = new HashMap<String, String>();
				params.put("customerId", customerId);
				worker.execute(new Runnable() {
					@Override
					public void run() {
						try {
							final BaseMessage message = BaseUi.request("/customer/customerView", params);
							handler.post(new Runnable() {
								@Override
								public void run() {
									onCustomerView(message);
								}
							});
						} catch (Exception e) {
							Log.d(TAG, e.toString());
						}
					}
				});
			}
			// Reschedules itself whether or not a request was sent, so polling picks up again by
			// itself after the next login.
			handler.postDelayed(this, INTERVAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler.post(check);
	}

	/**
	 * 回复中没有 sid 与游戏标识，沿用本机的值；登录标志 setCustomer 不改动
	 */
	private void onCustomerView(BaseMessage message) {
		if (!BaseAuth.isLogin() || !message.getCode().equals("10000")) {
			return;
		}
		Customer customerData = (Customer) message.getResult("Customer");
		Customer customer = BaseAuth.getCustomer();
		// 期间换了账号（或退出）则丢弃
		if (customerData == null || customer.getId() == null || !customer.getId().equals(customerData.getId())) {
			return;
		}
		customerData.setSid(customer.getSid());
		customerData.setGame(customer.getGame());
		// Replaces the whole stored user, so every field except sid and game takes the value the
		// parsed reply holds.
		BaseAuth.setCustomer(customerData);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(check);
		worker.shutdown();
	}
}
