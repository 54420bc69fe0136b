/*
 * Shows one user's intro video on a SurfaceView and lets the viewer open a chat with that user or
 * send a friend request. onCreate reads userId, userName and pasteName from the intent extras. If
 * the video is not yet in the local Videos folder, onCreate starts an FTP download on a background
 * thread, and a successful download posts runnable to handler to play it. Each start re-checks
 * friendship through task 1047, and the reply sets isFriend, which decides what the apply button
 * does. The MediaPlayer is created on play and released on stop, on surface loss and on destroy.
 */
package com.selvavio.qianliyan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selvavio.base.BaseMessage;
import com.selvavio.base.BaseUiAuth;
import com.selvavio.util.FTP;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class UiUser extends BaseUiAuth implements SurfaceHolder.Callback {

	/**
	 * Step strings compared in the FTP progress callback. Only success leads to playback; loading
	 * steps are only logged, and other steps are ignored.
	 */
	public static final String FTP_DOWN_LOADING = "ftp文件正在下载";
	public static final String FTP_DOWN_SUCCESS = "ftp文件下载成功";

	private SurfaceView surfaceView;
	private TextView toastText;
	private Button playButton, applyButton;
	/**播放视频*/
	private SurfaceHolder mSurfaceHolder;
	public static final String TAG = "UiUser";
	private MediaPlayer mediaPlayer;
	/**
	 * Toggle state of the play button. startPlayUser sets it and stopPlayUser clears it.
	 */
	private Boolean isPlaying = false;// 视频是否在播放
	private Handler handler = new Handler();
	/**FTP下载文件相关*/
	private File pasteDir, pasteFile;// 要使用File文件类
	private String userId, userName, pasteName, storePaste, mToast, showContent;
	private Bundle uiBundle;
	
	/**申请成功提示和申请好友内容*/
	private String applyTitle, applyContent;
	/**是否是朋友*/
	private Boolean isFriend;
	/** True while a finished download waits for the surface to come back before it plays. */
	private Boolean isLoadWaiting = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_user);
		
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		toastText = (TextView) findViewById(R.id.toast);
		playButton = (Button) findViewById(R.id.play);
		applyButton = (Button) findViewById(R.id.apply);
		playButton.setOnClickListener(mOnClickListener);
		applyButton.setOnClickListener(mOnClickListener);

		// The extras must carry userId, userName and pasteName. pasteName names both the local
		// file and the remote path.
		uiBundle = getIntent().getExtras();
		userId = uiBundle.getString("userId");
		userName = uiBundle.getString("userName");
		pasteName = uiBundle.getString("pasteName");
		
		File defaultDir = Environment.getExternalStorageDirectory();// 获取根目录
		// Videos are kept under Qianliyan/Videos in the external storage root.
		storePaste = defaultDir.getAbsolutePath() + File.separator + "Qianliyan" 
				+ File.separator +"Videos"+ File.separator;
		pasteDir = new File(storePaste);
		if (!pasteDir.exists()) {
			pasteDir.mkdir();// 如果不存在则进行创建
		}
		pasteFile = new File(pasteDir, pasteName);
		// A name whose canonical path falls outside the Videos folder is handled like a missing
		// file. Play stays disabled, and loadPasteUser refuses the name and only shows the failure
		// toast.
		if (!isInPasteDir(pasteFile) || !pasteFile.exists()) {
			showContent = "提示：" + userName +"的贴视正在加载过程中......";
			toastText.setText(showContent);
			playButton.setClickable(false);
			loadPasteUser();
		} else {
			showContent = "提示：" + userName +"的贴视";
			toastText.setText(showContent);// 进入界面的第一句话
			playButton.setClickable(true);
		}
		SurfaceHolder holder = surfaceView.getHolder();
		holder.addCallback(this);
		//用于SurfaceHoler已推送的缓冲区
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		HashMap<String, String> frParams = new HashMap<String, String>();
		frParams.put("customerId", userId);
		// Asked on every start, so friendship is re-checked whenever the screen returns.
		doTaskAsync(1047, "/chat/isFriend", frParams);
	}

	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		//初始化SurfaceHolder
		mSurfaceHolder = surfaceHolder;
		// Plays a download that finished while no surface existed, now that one is back.
		if (isLoadWaiting) {
			isLoadWaiting = false;
			handler.post(runnable);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		mSurfaceHolder = surfaceHolder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// With the holder cleared, runnable waits instead of playing. The pending post and the
		// player are dropped along with the surface.
		surfaceView = null;
		mSurfaceHolder = null;
		handler.removeCallbacks(runnable);
		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	private void applyButtonAction() {
		
		// isFriend is set by the task 1047 reply in onTaskComplete; until it arrives, or when it
		// failed, the user counts as not a friend.
		if (Boolean.TRUE.equals(isFriend)) {
			mToast = userName +"是你的好友";
			toast(mToast);
			Bundle params = new Bundle();
			params.putString("userId", userId);
			params.putString("userName", userName);
			forward(UiDuihua.class, params);
			
		} else {
			
			final EditText edit = new EditText(getContext());
			edit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			edit.setGravity(Gravity.TOP);// 从顶部开始输入
			edit.setSingleLine(false);// 设置多行
			edit.setHorizontallyScrolling(false);
			edit.setMaxWidth(300);// 设置的像素
			// 设置setMaxLines限制最大行数
			edit.setMaxLines(25);
			applyTitle = "添加" + userName +"为好友？";
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(applyTitle);
			builder.setIcon(R.drawable.request);
			builder.setView(edit);
			builder.setPositiveButton(getString(R.string.user_fasong),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,int which) {
							applyContent = edit.getText().toString();
							// Lengths 1 to 139 send the request as task 1094. Above 140 a too-long
							// toast is shown, and other lengths get the other toast.
							if (getLength(applyContent) > 0 && getLength(applyContent) < 140) {
								HashMap<String, String> aParams = new HashMap<String, String>();
								aParams.put("toId", userId);
								aParams.put("content", applyContent);
								doTaskAsync(1094, "/apply/applyCreate", aParams);

							} else if (getLength(applyContent) > 140) {
								mToast = getString(R.string.user_duoliao);
								toast(mToast);
							} else {
								mToast = getString(R.string.user_bukong);
								toast(mToast);
							}
						}
					});
			// A null listener lets cancel simply close the dialog.
			builder.setNegativeButton(getString(R.string.user_quxiao),null);
			builder.create().show();
		}
	}
	
	private void playButtonAction() {

		// Play toggles only when the file exists inside the Videos folder; otherwise a tap
		// downloads it again.
		if (isInPasteDir(pasteFile) && pasteFile.exists()) {// 终端是否有该视频
			if (isPlaying) {
				mToast = getString(R.string.user_tingzhi);
				toast(mToast);
				stopPlayUser();
			} else {
				mToast = getString(R.string.user_bofang);
				toast(mToast);
				startPlayUser();
			}
		} else {
			mToast = "重新加载" + userName +"的介绍微视";
			toast(mToast);
			loadPasteUser();// 下载对方的视频
		}
	}

	private void stopPlayUser() {

		isPlaying = false;
		playButton.setBackgroundResource(R.drawable.pbutton);
		if (mediaPlayer != null) {
			// The null keeps later calls from touching the released player.
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void startPlayUser() {

		isPlaying = true;
		playButton.setBackgroundResource(R.drawable.sbutton);
		
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}

		// The file is opened as a content URI through the app's FileProvider authority, not as a
		// plain file path.
		Uri videoUri = FileProvider.getUriForFile(this, "com.selvavio.qianliyan.fileprovider", pasteFile);
		// MediaPlayer.create returns a new player, or null if it fails, and replaces the one released
		// above.
		mediaPlayer = MediaPlayer.create(this, videoUri);
		if (mediaPlayer == null) {
			stopPlayUser();
			mToast = getString(R.string.play_loadfail);
			toast(mToast);
			return;
		}
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// With a null holder, as before surfaceCreated or after surfaceDestroyed, the player has
		// no display surface.
		mediaPlayer.setDisplay(mSurfaceHolder);
		try {
			// MediaPlayer.create returns an already prepared player, so stop followed by prepare
			// brings it back to the prepared state before looping playback starts. Failures here
			// are only printed.
			if (mediaPlayer != null) {
				mediaPlayer.stop();
			}
			mediaPlayer.prepare();// 准备
			mediaPlayer.setLooping(true);//设置循环播放
			mediaPlayer.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 功能：下载新的视频后进行的转换
	 */
	private void changeShowAction() {
		hideLoadBar();
		showContent = "提示：" + userName +"的贴视";
		toastText.setText(showContent);
		playButton.setClickable(true);
		// Cancels the one-second repost that runnable made just before calling this, so each
		// download starts playback once.
		handler.removeCallbacks(runnable);
		startPlayUser();// 开始播放
	}

	private boolean isInPasteDir(File file) {
		try {
			// The trailing separator makes a sibling folder such as VideosX fail the prefix test.
			// Canonical paths resolve .. and links before the comparison.
			String base = pasteDir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside.
			return false;
		}
	}

	private void loadPasteUser() {
		if (!isInPasteDir(pasteFile)) {
			mToast = getString(R.string.play_loadfail);
			toast(mToast);
			return;
		}
		showLoadBar();
		new Thread(new Runnable() {

			public void run() {

				// Remote path is /qianliyan/, then the part of pasteName before its first
				// underscore, then pasteName; for a_b.mp4 that gives /qianliyan/a/a_b.mp4. A name
				// with no underscore makes substring throw, and the catch below handles it.
				String downPath = "/qianliyan/" +
						 pasteName.substring(0, pasteName.indexOf("_"))+
						 "/"+
						 pasteName;//服务器下载的目录
				try {
					FTP ftp = new FTP();
					ftp.downloadSingleFile(downPath, storePaste, pasteName,
							new FTP.DownLoadProgressListener() {
						public void onDownLoadProgress(String currentStep, long downProcess, File file) {
							
									if (currentStep.equals(FTP_DOWN_SUCCESS)) {
										Log.d(TAG, "-----xiazai--successful");
										// Posting through handler moves the follow-up off the
										// download thread onto the thread that owns handler, one
										// second later.
										handler.postDelayed(runnable, 1000);
									} else if (currentStep.equals(FTP_DOWN_LOADING)) {
										Log.d(TAG, "-----xiazai---" + downProcess+ "%");
									}
								}
							});
				} catch (Exception e) {
					mToast = getString(R.string.play_loadfail);
					toast(mToast);
				}
			}
		}).start();

	}
	
	/**
	 * Runnable主要是执行的内容
	 */
	private Runnable runnable = new Runnable() {
		// 不在这里启动新线程
		@Override
		public void run() {
			// A download that ends after the screen is closing shows and plays nothing. One that ends
			// while the surface is gone (the screen was left by the home key or for another screen)
			// waits for surfaceCreated.
			if (isFinishing()) {
				return;
			}
			if (mSurfaceHolder == null) {
				isLoadWaiting = true;
				return;
			}
			// Reschedules itself every second before updating the screen; changeShowAction removes
			// that repost, so each post runs it once.
			handler.postDelayed(this, 1000);
			changeShowAction(); // 每次执行的内容
		}
	};
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.play:
				playButtonAction();
				break;
			case R.id.apply:
				applyButtonAction();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);

		switch (taskId) {
		case 1047:

			if (message.getCode().equals("10000")) {
				// Code 10000 means the two users are friends. The apply button then shows the
				// dialog drawable and opens the chat instead of the request dialog.
				isFriend = true;
				applyButton.setBackgroundResource(R.drawable.dialog);
			} else {
				isFriend = false;
			}
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onNetworkError(int taskId) {
		super.onNetworkError(taskId);

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Bundle params = new Bundle();
			// Falls back to an empty name when none is saved.
			params.putString("pasteName", settings.getString("pasteName", ""));
			// Returns to UiPaste with the viewer's own saved intro, and the key still goes to super
			// for default back handling.
			forward(UiPaste.class, params);
		}
		return super.onKeyDown(keyCode, event);
	}
}
