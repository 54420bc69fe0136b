/*
 * Records a short back-camera video into a Qianliyan/Videos folder on external storage, lets the
 * user replay it, and after confirmation uploads it by FTP and then registers it with the server.
 * onStart asks for the customer's position (task 1056), which onTaskComplete stores in
 * startLat/startLon; the record button checks that position against the target before recording. A
 * one-second countdown on the main-thread handler stops recording after 45 ticks, and stopping
 * opens the upload dialog. The FTP upload runs on a worker thread, its success step sends task
 * 1008, and the answer to 1008 re-enables the buttons and chooses the next screen. The camera,
 * recorder and player share the single surface held in mSurfaceHolder, and the isRecording and
 * isPlaying flags decide which of them must be stopped.
 */
package com.selvavio.qianliyan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvavio.base.BaseMessage;
import com.selvavio.base.BaseUiAuth;
import com.selvavio.model.Customer;
import com.selvavio.util.FTP;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

// 录制视频
@SuppressLint("NewApi")
public class UiRecord extends BaseUiAuth implements SurfaceHolder.Callback {
	/**
	 * These strings must match exactly the step names the FTP progress listener reports; any other
	 * step is only logged.
	 */
	private static final String FTP_UPLOAD_LOADING = "ftp文件正在上传";
	private static final String FTP_UPLOAD_SUCCESS = "ftp文件上传成功";
	private static final String FTP_UPLOAD_FAIL = "ftp文件上传失败";
	private static final String TAG = "UiRecord";

	// 视频地址
	private File pathDir;
	/**
	 * Always ends with a separator, so file names can be appended directly.
	 */
	private String pathString;
	private File defaultDir;
	
	/**
	 * Taken from the base class's customer field in onStart; it prefixes each video file name and
	 * is sent with tasks 1056 and 1071.
	 */
	private String customerId;
	/**
	 * Set anew by each recording and sent as the name in task 1008, so only the latest recording
	 * can be registered.
	 */
	private String videoName;
	private String videoLatitude;
	private String videoLongitude;
	
	// 启动本Activity的上级联Activity
	private String fromUi;
	/**
	 * Read from the extras only when fromUi is not "0".
	 */
	private String requestId;
	
	// 时间
	private Integer time = 45;
	private String showContent;
	// 起始纬度和经度
	private Double startLat;
	/**
	 * Null until task 1056 answers; both startStopAction and doUploadVideo refuse to go on while
	 * either one is null.
	 */
	private Double startLon;
	// 所要前往位置的纬度和经度
	private Double targetLat;
	/**
	 * Parsed from the extras on each record press when fromUi is "1".
	 */
	private Double targetLon;
	
	private Boolean isPlaying = false;
	private Boolean isRecording = false;
	
	/**
	 * The starting intent must carry extras with "fromUi"; when it is "1" they must also hold
	 * "latitude" and "longitude" as decimal strings.
	 */
	private Bundle hereDatas;
	
	private String mToast;
	/**
	 * Created with the activity on the main thread, so every runnable posted here, including those
	 * posted from the upload thread, runs on the UI thread.
	 */
	private Handler handler = new Handler();
	private SurfaceView mSurfaceView;
	/**
	 * Set by the surface callbacks, null before creation and after destruction; recording preview
	 * and playback both draw on it.
	 */
	private SurfaceHolder mSurfaceHolder;
	private Camera mCamera;
	/**
	 * Null until the first recording starts, which is why the play button begins unclickable.
	 */
	private File videoFile;
	private MediaRecorder mRecorder;
	private MediaPlayer mMediaPlayer;
	private LinearLayout logLayout;
	private TextView timeShow, toastText;
	private Button timeButton, homeButton, shareButton, footButton;
	private Button recordButton, playButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_record);
		
		// 设置视频地址
		defaultDir = Environment.getExternalStorageDirectory();
		// For example "/storage/emulated/0" becomes "/storage/emulated/0/Qianliyan/Videos/".
		pathString = defaultDir.getAbsolutePath() + File.separator + "Qianliyan"
				+ File.separator + "Videos" + File.separator;
		pathDir = new File(pathString);
		if (!pathDir.exists()) {
			// The result of mkdirs is not checked; a missing folder shows up later as a recorder
			// prepare failure.
			pathDir.mkdirs();
		}
		
		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		logLayout = (LinearLayout) findViewById(R.id.recordLog);
		timeShow = (TextView) findViewById(R.id.time_text);
		// 录制日志
		toastText = (TextView) findViewById(R.id.record_toast);
		// 录制和停止
		recordButton = (Button) findViewById(R.id.btnStartStop);
		// 播放
		playButton = (Button) findViewById(R.id.btnPlayVideo);
		// 计时
		timeButton = (Button) findViewById(R.id.time_btn);
		// 搜索
		homeButton = (Button) findViewById(R.id.home);
		// 分享
		shareButton = (Button) findViewById(R.id.share);
		// 足迹
		footButton = (Button) findViewById(R.id.foot);
		
		recordButton.setOnClickListener(mOnClickListener);
		playButton.setOnClickListener(mOnClickListener);
		timeButton.setOnClickListener(mOnClickListener);
		homeButton.setOnClickListener(mOnClickListener);
		shareButton.setOnClickListener(mOnClickListener);
		footButton.setOnClickListener(mOnClickListener);

		recordButton.setClickable(true);
		// Playback is enabled again only when a recording stops.
		playButton.setClickable(false);
		
		// 获取Activity传过来的值
		hereDatas = this.getIntent().getExtras();
		// The values handled in this class are "0", "1" and "12"; other values fall to the default
		// branches.
		fromUi = hereDatas.getString("fromUi");

		SurfaceHolder sfh = mSurfaceView.getHolder();
		sfh.addCallback(this);
		// Push buffers are required for camera preview on older Android versions; newer versions
		// choose the type themselves.
		sfh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		customerId = customer.getId();
		
		HashMap<String, String> cvParams = new HashMap<String, String>();
		cvParams.put("customerId", customerId);
		// The answer to 1056 fills startLat and startLon in onTaskComplete.
		doTaskAsync(1056, "/customer/customerView", cvParams);
		
		HashMap<String, String> faceParams = new HashMap<String, String>();
		faceParams.put("customerId", customerId);
		// Task 1071's answer has no case in onTaskComplete here.
		doTaskAsync(1071, "/face/faceView", faceParams);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Leaving the foreground releases the player and camera; stopping a recording here also
		// opens the upload dialog.
		if (isPlaying) {
			stopPlayAction();
		}
		
		if (isRecording) {
			stopRecordAction();
		}
	}

	// 计时
	private void timeAction() {
		mToast = getString(R.string.record_jishi);
		toast(mToast);
	}

	// 足迹
	private void footAction() {
		mToast = getString(R.string.record_foot);
		toast(mToast);
		forward(UiFoot.class);
	}

	// 分享
	private void shareAction() {
		Bundle shareBundle = new Bundle();
		shareBundle.putString("fromUi", "0");
		// From Android M on, the permission screens come first; only SharePermission gets the
		// bundle with fromUi "0".
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			forward(SharePermission.class, shareBundle);
		} else {			
			forward(UiShare.class);
		}
	}

	// 搜索/回到地图
	private void homeAction() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			forward(LocationPermission.class);
		} else {			
			forward(UiVideos.class);
		}
	}

	// 确认是否上传视频
	private void uploadVideoAction() {
		// Only the positive button starts the upload; the negative one leaves the file on the
		// device unregistered.
		new AlertDialog.Builder(this)
				.setTitle(R.string.record_title)
				.setMessage(R.string.record_message)
				.setPositiveButton(R.string.record_postive,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 上传录制的视频
								mToast = getString(R.string.record_shangchuan);
								// Both buttons stay disabled during the upload. They are enabled
								// again when task 1008 answers with any code or the upload fails.
								toastText.setText(mToast);
								recordButton.setClickable(false);
								playButton.setClickable(false);
								upLoadVideo();
							}
						})
				.setNegativeButton(R.string.record_negative,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
	}

	// 启动/停止拍摄
	private void startStopAction() {
		// Playback is stopped first so the player lets go of the surface before the recorder opens
		// the camera.
		if (isPlaying) {
			stopPlayAction();
		}

		if (isRecording) {
			stopRecordAction();
		} else {
			// 如果是新增视频操作，则需要判断拍摄位置是否离所要看的位置大于100米
			if (fromUi.equals("1")) {
				// 获取所要看的位置经纬度
				targetLat = Double.parseDouble(hereDatas.getString("latitude"));
				targetLon = Double.parseDouble(hereDatas.getString("longitude"));
				
				// startLon and startLat are only filled once task 1056 has completed in
				// onTaskComplete; until then the distance cannot be checked and nothing is recorded.
				if (startLat == null || startLon == null) {
					return;
				}
				// Arguments go longitude first. Example: start (30.000, 120.0) and target (30.001,
				// 120.0) differ by 0.001 degree of latitude, about 111 m, so recording is refused.
				Double distance = calDistance(startLon, startLat, targetLon, targetLat);

				// 距离想看的位置小于等于100米
				if (distance <= 100) {
					startRecordAction();
				} else {
					// The distance is shown as a raw double with all its decimals.
					mToast = "与想看距离" + distance + "米，大于100米！";
					toast(mToast);
				}
			} else {
				startRecordAction();
			}
		}
	}

	// 停止回放
	private void stopPlayAction() {
		isPlaying = false;
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		// Releases any camera still held so the next recording can open it.
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	// 停止录制
	private void stopRecordAction() {
		// Flags, buttons and the countdown are reset before the recorder is stopped. The recorder
		// and camera are released even when stop throws; the upload dialog is shown only when
		// stop succeeded, since a failed stop leaves no usable video.
		isRecording = false;
		playButton.setClickable(true);
		// Removing the countdown keeps the runnable from calling stopRecordAction a second time.
		handler.removeCallbacks(runnable);
		recordButton.setBackgroundResource(R.drawable.video_start);

		boolean stopped = false;
		try {
			// MediaRecorder.stop throws a RuntimeException when no valid data was recorded, for
			// example when stop follows start almost at once.
			mRecorder.stop();
			stopped = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			mRecorder.reset();
			mRecorder.release();
			// Setting it to null makes the next startRecordAction build a fresh recorder.
			mRecorder = null;
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 询问是否上传到服务器
		if (stopped) {
			uploadVideoAction();
		}
	}

	// 启动录制
	private void startRecordAction() {
		isRecording = true;
		playButton.setClickable(false);
		logLayout.setVisibility(View.GONE);
		recordButton.setBackgroundResource(R.drawable.video_stop);
		// The countdown restarts at 45 s for each recording; the 60 s maximum duration set below
		// is never reached because the countdown stops first.
		time = 45;
		timeShow.setText(getString(R.string.record_shijian));

		// The first tick comes after one second, showing 44.
		handler.postDelayed(runnable, 1000);

		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
		}

		mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);

		if (mCamera != null) {
			mCamera.setDisplayOrientation(90);
			// The camera must be unlocked before MediaRecorder.setCamera so the recorder can use
			// it.
			mCamera.unlock();
			mRecorder.setCamera(mCamera);
		}

		try {
			// For example, customer "42" at millis 123456789 gives "42_123456789.mp4".
			videoName = customerId + "_" + System.currentTimeMillis() + ".mp4";
			videoFile = new File(pathDir, videoName);
			
			// MediaRecorder needs this order: sources before the output format, encoders and size
			// after it, everything before prepare and start.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
			mRecorder.setVideoSize(640, 480);
			mRecorder.setVideoFrameRate(30);
			// 3145728 bits per second is 3 × 1024 × 1024, about 3 Mbit/s.
			mRecorder.setVideoEncodingBitRate(3145728);
			// 90 degrees matches the display orientation set on the camera, so portrait video
			// plays upright.
			mRecorder.setOrientationHint(90);
			mRecorder.setMaxDuration(60 * 1000);
			// If the surface does not exist yet, getSurface throws on the null holder; the catch
			// below cancels the recording.
			mRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
			mRecorder.setOutputFile(videoFile.getAbsolutePath());

			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			// 录制未能开始：恢复未录制状态，释放录像机和摄像头
			e.printStackTrace();
			isRecording = false;
			handler.removeCallbacks(runnable);
			recordButton.setBackgroundResource(R.drawable.video_start);
			mRecorder.release();
			mRecorder = null;
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
		}
	}

	// 录制时间计时
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Decrements before display: after n ticks the screen shows 45 − n, and the 45th tick
			// reaches 0 and stops recording. The repost comes before the check, and
			// stopRecordAction removes it again.
			time--;
			showContent = "倒计时：" + time + "秒";
			timeShow.setText(showContent);
			handler.postDelayed(this, 1000);

			if (time == 0) {
				stopRecordAction();
			}
		}

	};

	// 播放拍摄的视频
	private void playVideoAction() {
		// The play button toggles: a second press stops playback.
		if (isPlaying) {
			stopPlayAction();
		} else {
			isPlaying = true;

			logLayout.setVisibility(View.GONE);
			// The Uri is built from a plain file path with no scheme.
			Uri videoUri = Uri.parse(videoFile.getAbsolutePath());

			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
			}
			// Any earlier player is released before create builds a new one for the latest file.
			mMediaPlayer.release();
			mMediaPlayer = MediaPlayer.create(this, videoUri);
			// 文件无法播放（例如录制未成功）时create返回null
			if (mMediaPlayer == null) {
				isPlaying = false;
				return;
			}
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Playback draws on the same surface the recorder previewed on.
			mMediaPlayer.setDisplay(mSurfaceHolder);
			try {
				mMediaPlayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Loops until stopPlayAction, a pause, the back key or a new recording stops it.
			mMediaPlayer.setLooping(true);
			mMediaPlayer.start();
		}
	}

	// 上传失败：与任务1008的失败分支一样恢复按钮并提示（在主线程执行）
	private Runnable uploadFailRunnable = new Runnable() {
		@Override
		public void run() {
			// Posted through handler, so it runs on the UI thread even when the failure is seen on
			// the upload thread.
			hideLoadBar();
			recordButton.setClickable(true);
			playButton.setClickable(true);
			mToast = getString(R.string.record_tishi);
			toastText.setText(mToast);
			mToast = getString(R.string.record_upfail);
			toast(mToast);
		}
	};

	// 上传视频至服务器
	private void upLoadVideo() {
		// The load bar stays until task 1008 answers or a failure runnable runs.
		showLoadBar();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The remote directory is "/qianliyan/" plus the customer id, for example
				// "/qianliyan/42".
				String upPath = "/qianliyan/" + customer.getId();
				try {
					FTP uploadFTP = new FTP();
					uploadFTP.uploadSingleFile(videoFile, upPath, new FTP.UploadProgressListener() {
						@Override
						public void onUploadProgress(String currentStep,
								long uploadSize, File file) {
							Log.d(TAG, currentStep);
							if (currentStep.equals(FTP_UPLOAD_SUCCESS)) {
								Log.d(TAG, "-----videoupload--successful");
								// Once the file is on the FTP server, the video's metadata is
								// registered with the server.
								doUploadVideo();
							} else if (currentStep.equals(FTP_UPLOAD_FAIL)) {
								handler.post(uploadFailRunnable);
							} else if (currentStep.equals(FTP_UPLOAD_LOADING)) {
								// 获取文件大小
								long fSize = file.length();
								float per = (float) uploadSize / (float) fSize;
								int percent = (int) (100 * per);
								Log.d(TAG, "-----videoupload---" + percent + "%");
							}
						}
					});
				} catch (IOException e) {
					Log.d(TAG, e.toString());
					// An IOException from the FTP client or its upload counts as a failure.
					handler.post(uploadFailRunnable);
				}
			}
		}).start();
	}
	
	// 视频文件信息上传至服务器
	private void doUploadVideo() {
		// The upload reports the position fetched at start, not the place where the video was
		// shot. Without that position (task 1056 not answered) the upload counts as failed.
		if (startLat == null || startLon == null) {
			handler.post(uploadFailRunnable);
			return;
		}
		videoLatitude = Double.toString(startLat);
		videoLongitude = Double.toString(startLon);
		
		// Uploads from fromUi "0" carry no requestId; all others send the one from the extras,
		// null if absent.
		if (fromUi.equals("0")) {
			HashMap<String, String> videoParams = new HashMap<String, String>();
			videoParams.put("name", videoName);
			videoParams.put("latitude", videoLatitude);
			videoParams.put("longitude", videoLongitude);
			doTaskAsync(1008, "/video/videoCreate", videoParams);
		} else {
			requestId = hereDatas.getString("requestId");

			HashMap<String, String> videoParams = new HashMap<String, String>();
			videoParams.put("name", videoName);
			videoParams.put("latitude", videoLatitude);
			videoParams.put("longitude", videoLongitude);
			videoParams.put("requestId", requestId);
			doTaskAsync(1008, "/video/videoCreate", videoParams);
		}
	}

	// 两点间距离计算
	public static double calDistance(double lonA, double latA, double lonB,
			double latB) {
		// The mean earth radius in metres; the spherical law of cosines below gives the
		// great-circle distance.
		double earthR = 6371004.0;
		double x = Math.cos(latA * Math.PI / 180) * Math.cos(latB * Math.PI / 180)
				* Math.cos(lonB * Math.PI / 180 - lonA * Math.PI / 180);
		double y = Math.sin(latA * Math.PI / 180) * Math.sin(latB * Math.PI / 180);
		// s is the cosine of the central angle between the two points.
		double s = x + y;
		// 浮点误差可能使s略超出[-1, 1]，导致acos返回NaN
		if (s > 1)
			s = 1;
		if (s < -1)
			s = -1;
		// alpha is in radians; multiplying by the radius gives metres. Equal points give s = 1,
		// alpha = 0 and distance 0.
		double alpha = Math.acos(s);
		double distance = alpha * earthR;
		return distance;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Kept so that recording preview and playback can draw on it.
		mSurfaceHolder = holder;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		mSurfaceHolder = holder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The surface is gone, so the countdown stops and each media object is released without
		// stopping.
		mSurfaceView = null;
		mSurfaceHolder = null;
		handler.removeCallbacks(runnable);
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each id maps to one action; clicks on unlisted views do nothing.
			switch (v.getId()) {
			// 录制和停止
			case R.id.btnStartStop:
				startStopAction();
				break;
			// 播放录制视频
			case R.id.btnPlayVideo:
				playVideoAction();
				break;
			// 计时
			case R.id.time_btn:
				timeAction();
				break;
			// 首页
			case R.id.home:
				homeAction();
				break;
			// 分享
			case R.id.share:
				shareAction();
				break;
			// 足迹
			case R.id.foot:
				footAction();
				break;
			}
		}
	};
	
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		// The base class handles the message first.
		super.onTaskComplete(taskId, message);

		switch (taskId) {
		// 获取用户信息
		case 1056:
			// "10000" is treated as success; if the result or its coordinates cannot be read, the
			// error is logged and the start position stays unset.
			if (message.getCode().equals("10000")) {
				try {
					Customer customerStatus = (Customer) message.getResult("Customer");
					
					// 当前位置纬度和经度
					startLat = Double.parseDouble(customerStatus.getLatitude());
					startLon = Double.parseDouble(customerStatus.getLongitude());
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
			} else {				
				// Any other code falls back to the position stored on the base class's customer.
				startLat = Double.parseDouble(customer.getLatitude());
				startLon = Double.parseDouble(customer.getLongitude());
			}
			break;
		// 上传视频信息
		case 1008:
			// "10000" and "14001" both restore the buttons and leave the screen, each with its own
			// success text; any other code restores the buttons and reports failure.
			if (message.getCode().equals("10000")) {
				hideLoadBar();
				recordButton.setClickable(true);
				playButton.setClickable(true);
				mToast = getString(R.string.record_tishi);
				toastText.setText(mToast);
				mToast = getString(R.string.recordd_success2);
				toast(mToast);
				forward(UiAround.class);
			} else if (message.getCode().equals("14001")) {
				hideLoadBar();
				recordButton.setClickable(true);
				playButton.setClickable(true);
				mToast = getString(R.string.record_tishi);
				toastText.setText(mToast);
				mToast = getString(R.string.recordd_success1);
				toast(mToast);
				if (fromUi.equals("1")) {
					forward(UiAround.class);
				} else if (fromUi.equals("12")) {
					forward(UiFoot.class);
				} else {
					// homeAction goes to the location permission screen from Android M on,
					// otherwise to UiVideos.
					homeAction();
				}
			} else {
				hideLoadBar();
				recordButton.setClickable(true);
				playButton.setClickable(true);
				mToast = getString(R.string.record_tishi);
				toastText.setText(mToast);
				mToast = getString(R.string.record_upfail);
				toast(mToast);
			}
			break;
		}
	}

	@Override
	public void onNetworkError(int taskId) {
		super.onNetworkError(taskId);
		// 上传视频信息未送达：与任务1008的失败分支一样恢复按钮
		if (taskId == 1008) {
			recordButton.setClickable(true);
			playButton.setClickable(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event acts, so a held key does not stop and navigate repeatedly; the
		// event still goes to the base class afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (isPlaying) {
				stopPlayAction();
			}

			if (isRecording) {
				stopRecordAction();
			}

			// The destination follows fromUi: "0" returns to UiVideos, "12" to UiFoot, any other
			// value to UiAround.
			if (fromUi.equals("0")) {
				forward(UiVideos.class);
			} else if (fromUi.equals("12")) {
				forward(UiFoot.class);
			} else {
				forward(UiAround.class);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
