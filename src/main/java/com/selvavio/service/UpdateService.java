/*
 * Downloads a new installer on a plain background thread and, if the download reports success,
 * opens the system installer on the main thread before the service stops itself. The version pair
 * comes from the start intent; without a new version the service stops at once.
 */
package com.selvavio.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.selvavio.base.BaseService;
import com.selvavio.util.FTP;
import com.selvavio.util.UpdateVersion;

import java.io.File;

/**
 * 更新服务：由 BaseService.start(context, UpdateService.class, oldVersion, newVersion) 启动，
 * 从FTP服务器下载新版安装包 /qianliyan/apk/qianliyan_<newVersion>.apk 到外部存储 Qianliyan/ 目录，
 * 下载成功后打开系统安装界面，然后停止服务。
 */
public class UpdateService extends Service {

	private static final String TAG = "UpdateService";
	/**
	 * Must match the step text FTP reports character for character, or the listener ignores that
	 * step.
	 */
	private static final String FTP_DOWN_SUCCESS = "ftp文件下载成功";
	private static final String FTP_DOWN_LOADING = "ftp文件正在下载";
	// FTP服务器上存放安装包的目录
	private static final String APK_DIR = "/qianliyan/apk/";

	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String oldVersion = intent == null ? null : intent.getStringExtra(BaseService.EXTRA_OLD);
		final String newVersion = intent == null ? null : intent.getStringExtra(BaseService.EXTRA_NEW);
		// A restart with a null intent also ends up here, since both extras are then read as null.
		if (newVersion == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File apkFile = UpdateVersion.apkFile(newVersion);
				Log.d(TAG, "update " + oldVersion + " -> " + newVersion);
				try {
					new FTP().downloadSingleFile(APK_DIR + UpdateVersion.apkName(newVersion),
							apkFile.getParent(), apkFile.getName(), new FTP.DownLoadProgressListener() {
						@Override
						public void onDownLoadProgress(String currentStep, long downProcess, File file) {
							// FTP reports this step only after it has closed the connection
							// without an exception, so the install is posted before the stop
							// below.
							if (currentStep.equals(FTP_DOWN_SUCCESS)) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										install(apkFile);
									}
								});
							} else if (currentStep.equals(FTP_DOWN_LOADING)) {
								Log.d(TAG, "-----xiazai---" + downProcess + "%");
							}
						}
					});
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
				// Runs whether the download succeeded or failed, and the handler queue keeps it
				// behind any install post. stopSelf(startId) stops the service only if no newer
				// start has arrived.
				handler.post(new Runnable() {
					@Override
					public void run() {
						stopSelf(startId);
					}
				});
			}
		}).start();
		return START_NOT_STICKY;
	}

	/**
	 * 打开安装界面
	 */
	private void install(File apkFile) {
		// The authority must match a FileProvider declared for this app, or getUriForFile throws.
		Uri uri = FileProvider.getUriForFile(this, "com.selvavio.qianliyan.fileprovider", apkFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(intent);
	}
}
