/*
 * Polls the first page of friend applications once a minute while a user is logged in, and posts
 * one notification when the first application differs from the last one notified. A main-thread
 * handler drives the timer and a single background thread runs the request. The reply returns to
 * the main thread, which is the only place lastApplyId is read or written. Tapping the
 * notification opens UiShenqing.
 */
package com.selvavio.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.selvavio.base.BaseAuth;
import com.selvavio.base.BaseMessage;
import com.selvavio.base.BaseUi;
import com.selvavio.model.Apply;
import com.selvavio.qianliyan.R;
import com.selvavio.qianliyan.UiShenqing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 通知服务：登录期间每分钟查询一次好友申请（/apply/applyGet 第1页），
 * 有新的申请时发出通知，点击打开好友申请页面 UiShenqing。
 */
public class NoticeServices extends Service {

	private static final String TAG = "NoticeServices";
	private static final long INTERVAL = 60 * 1000;
	private static final String CHANNEL_ID = "apply";
	/**
	 * Every notice uses this id, so a new notice replaces the previous one instead of stacking.
	 */
	private static final int NOTICE_ID = 1;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private ExecutorService worker = Executors.newSingleThreadExecutor();
	// 最近通知过的申请（第一条的 id），同样的申请不重复通知
	private String lastApplyId;

	private final Runnable check = new Runnable() {
		@Override
		public void run() {
			if (BaseAuth.isLogin()) {
				worker.execute(applyTask);
			}
			// Always rescheduled, so checks resume after a later login without restarting the
			// service.
			handler.postDelayed(this, INTERVAL);
		}
	};

	private final Runnable applyTask = new Runnable() {
		@Override
		public void run() {
			HashMap<String, String> params = new HashMap<String, String>();
			// Only page 1 is fetched, and only its first entry is compared below.
			params.put("pageId", "1");
			try {
				final BaseMessage message = BaseUi.request("/apply/applyGet", params);
				// Hands the reply to the main thread so that lastApplyId is touched only there.
				handler.post(new Runnable() {
					@Override
					public void run() {
						onApplyGet(message);
					}
				});
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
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

	@SuppressWarnings("unchecked")
	private void onApplyGet(BaseMessage message) {
		if (!BaseAuth.isLogin() || !message.getCode().equals("10000")) {
			return;
		}
		ArrayList<Apply> applyList = (ArrayList<Apply>) message.getResultList("Apply");
		if (applyList.isEmpty()) {
			return;
		}
		String applyId = applyList.get(0).getId();
		// A null id never matches, so it triggers a notice on every poll. lastApplyId lives only
		// in memory, so a new service instance notifies once for the current first application.
		if (applyId != null && applyId.equals(lastApplyId)) {
			return;
		}
		lastApplyId = applyId;
		showNotice();
	}

	/**
	 * 发出好友申请通知
	 */
	private void showNotice() {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from Android 8.0 on; creating a channel that already exists leaves
		// it unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					getString(R.string.notice_title), NotificationManager.IMPORTANCE_DEFAULT);
			manager.createNotificationChannel(channel);
		}
		Intent intent = new Intent(this, UiShenqing.class);
		// Needed to start an activity from a service context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Android 12 and later require a mutability flag on a PendingIntent; FLAG_UPDATE_CURRENT
		// refreshes the extras of a matching existing one.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.notice_title))
				.setContentText(getString(R.string.notice_apply))
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		manager.notify(NOTICE_ID, builder.build());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(check);
		worker.shutdown();
	}
}
