/*
 * Shake-to-find screen for drifting-bottle videos: a shake runs a two-second animation and
 * vibration, then searchFloater picks a random entry from a paged list fetched by task 1098. The
 * pick is held in floaterId, floaterName and the creator fields. The change button uses them to
 * swap the screen to the player layout, fetch the video over FTP on a worker thread into external
 * storage and play it on a SurfaceView. The download thread reaches the views only by posting
 * runnable to handler, and playback needs the surface holder that SurfaceCallBack sets and clears.
 * The again button rebuilds the shake layout and restarts the list from page 1.
 */
package com.selvavio.qianliyan;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvavio.base.BaseMessage;
import com.selvavio.base.BaseUiAuth;
import com.selvavio.model.Floater;
import com.selvavio.util.FTP;
import com.selvavio.util.ShakeListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class UiShake extends BaseUiAuth {
	private ShakeListener mShakeListener = null;
	private RelativeLayout mImgUp;
	private RelativeLayout mImgDn;
	private Vibrator mVibrator;
	private LinearLayout floaterLayout, mineLayout, logLayout;
	private Button doFloater, doShake, doChange, doPlay, doStop, doAgain, doCreate;
	private TextView floaterHost, showName, showLoading;
	private SurfaceView surfaceView;
	private MediaPlayer mediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	private File dir, playFile;
	/**
	 * Compared with the step text that the download listener in loadFloater receives; any other
	 * step text is ignored.
	 */
	public static final String FTP_DOWN_SUCCESS = "ftp文件下载成功";
	public static final String FTP_DOWN_LOADING = "ftp文件正在下载";
	private String storePath, searchPage, floaterId, floaterName, createId, createName, mToast;
	private String TAG = "UiShake";
	/**
	 * Next list page to request; it goes up by one after each successful list reply and back to 1
	 * when a later page fails or the list is empty.
	 */
	private Integer pageId = 1;
	/**
	 * Counts picks from the current floatersList; once it passes 2, the next search fetches a new
	 * page instead, so at most three shakes pick from one list before a fetch.
	 */
	private Integer times = 0;
	private ArrayList<Floater> floatersList = new ArrayList<Floater>();

	/**
	 * Until the first shake, list replies are only stored; afterwards each successful reply also
	 * shows a pick. doAgainAction sets it back to false.
	 */
	private Boolean isShaked = false;
	/** True while a finished download waits for the surface to come back before it plays. */
	private Boolean isLoadWaiting = false;
	/**
	 * Built with the activity on the main thread, so runnable posted from the download thread runs
	 * where views may be changed.
	 */
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// 下载完成后切换到播放界面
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
			// The re-post is dropped at once by removeCallbacks in changeShowAction, so each
			// download leads to one swap to the player.
			handler.postDelayed(this, 1000);
			changeShowAction();
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ui_shake);

		mVibrator = (Vibrator) getApplication().getSystemService(getApplication().VIBRATOR_SERVICE);
		mImgUp =  (RelativeLayout)findViewById(R.id.shakeImgUp);
		mImgDn =  (RelativeLayout)findViewById(R.id.shakeImgDown);
		floaterLayout =  (LinearLayout)findViewById(R.id.floater);
		mineLayout =  (LinearLayout)findViewById(R.id.mine);
		doFloater = (Button) findViewById(R.id.create);
		doShake = (Button) findViewById(R.id.shake);
		doChange = (Button) findViewById(R.id.change);
		floaterHost = (TextView) findViewById(R.id.name);
		//隐藏贴出来的飘流文
		floaterLayout.setVisibility(View.GONE);
		doShake.setOnClickListener(mOnClickListener);
		doChange.setOnClickListener(mOnClickListener);
		doFloater.setOnClickListener(mOnClickListener);

		mShakeListener = new ShakeListener(this);
		// The listener is stopped while a shake is handled, so further shakes in the next two
		// seconds are ignored; it restarts after the search.
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				//隐藏自己的飘流事物
				mineLayout.setVisibility(View.GONE);
				isShaked = true;
				startAnim();  //开始 摇一摇手掌动画
				mShakeListener.stop();
				startVibrato();  //开始 震动
				// The 2000 ms delay equals the two 1000 ms halves of startAnim, and startVibrato's
				// pattern has already ended after 1400 ms.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						searchFloater();
						mVibrator.cancel();
						mShakeListener.start();
						mineLayout.setVisibility(View.VISIBLE);
					}
				}, 2000);
			}
		});
	}
	/**
	 * Fetches page 1 each time the screen starts so a list is ready before the first shake; while
	 * isShaked is false the reply is only stored.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		HashMap<String, String> cvParams = new HashMap<String, String>();
		cvParams.put("pageId", "1");
		doTaskAsync(1098, "/floater/floaterList", cvParams);
	}
	/**
	 * Shake detection stops while the screen is paused and starts again in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (mShakeListener != null) {
			mShakeListener.start();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases any player still held so it does not outlive the screen.
		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.change:
					doChangeAction();
					break;
				case R.id.shake:
					doShakeAction();
					break;
				case R.id.create:
					doCreateAction();
					break;
				case R.id.show_play:
					doPlayAction();
					break;
				case R.id.show_stop:
					doStopAction();
					break;
				case R.id.show_again:
					doAgainAction();
					break;
				case R.id.show_create:
					doCreateAction();
					break;
				default:
					break;
			}
		}
	};
	//隐藏当前飘流瓶并提示摇一摇
	private void doShakeAction(){
		floaterLayout.setVisibility(View.GONE);
		mToast = getString(R.string.shake_shake);
		toast(mToast);
	}
	//下载并播放当前飘流瓶
	private void doChangeAction(){
		//设置视频下载地址
		File defaultDir = Environment.getExternalStorageDirectory();
		// For example, with a storage root of /storage/emulated/0 the folder is
		// /storage/emulated/0/Qianliyan/Videos/ with a trailing separator, which loadFloater
		// passes on as the local folder.
		storePath = defaultDir.getAbsolutePath() + File.separator + "Qianliyan" + File.separator + "Videos" + File.separator;
		dir = new File(storePath);
		//如果目标文件夹不存在，则创建一个文件夹
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// floaterName comes from the last pick in getFloaterPeople, so this button presumes a
		// floater has been shown.
		playFile = new File(dir, floaterName);
		// A name with path parts such as "../a.mp4" resolves outside the video folder and is
		// refused here, before any download or layout change.
		if (!isInsideDir(dir, playFile)) {
			mToast = getString(R.string.shake_loadfail);
			toast(mToast);
			return;
		}
		mToast = getString(R.string.shake_play);
		toast(mToast);
		// The shake layout is about to be replaced, so shake detection stops; doAgainAction sets
		// up a new listener later.
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
		//转跳到播放页面
		setContentView(R.layout.ui_show);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		showLoading = (TextView) findViewById(R.id.show_loading);
		showName = (TextView) findViewById(R.id.show_name);
		logLayout = (LinearLayout) findViewById(R.id.log);
		doPlay = (Button) findViewById(R.id.show_play);
		doStop = (Button) findViewById(R.id.show_stop);
		doAgain = (Button) findViewById(R.id.show_again);
		doCreate = (Button) findViewById(R.id.show_create);
		doPlay.setOnClickListener(mOnClickListener);
		doStop.setOnClickListener(mOnClickListener);
		doAgain.setOnClickListener(mOnClickListener);
		doCreate.setOnClickListener(mOnClickListener);

		// All four player buttons stay disabled until the file is on disk. The existing-file
		// branch enables them at once, and the download path enables them in changeShowAction.
		setButtonClickable(false);
		if (!playFile.exists()) {
			//如果文件不存在，加载视频
			logLayout.setVisibility(View.GONE);
			//加载文件
			loadFloater();
		}else {
			//如果文件已经存在，不加载视频
			showLoading.setVisibility(View.GONE);
			logLayout.setVisibility(View.VISIBLE);
			mToast = createName + "的漂流瓶";
			showName.setText(mToast);
			setButtonClickable(true);
		}
		// 初始化
		SurfaceHolder holder = surfaceView.getHolder();
		// The holder reaches mSurfaceHolder only later, through SurfaceCallBack, which is why
		// runnable and doPlayAction depend on that callback having run.
		holder.addCallback(new SurfaceCallBack());
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	private boolean isInsideDir(File base, File file) {
		try {
			// The trailing separator keeps a sibling folder such as Videos2 from passing the
			// prefix test against Videos.
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	private void loadFloater() {
		// 显示加载进度条
		showLoadBar();
		// The FTP transfer runs off the main thread; its only way back to the views is handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 执行下载文件操作
				String remotePath = "/qianliyan/" + floaterName.substring(0,floaterName.indexOf("_")) + "/" + floaterName;
				// The server folder is the part of the name before the first underscore, so
				// "abc_1.mp4" becomes "/qianliyan/abc/abc_1.mp4"; a name without an underscore
				// makes substring throw, which the catch below handles.
				try {
					FTP ftp = new FTP();
					ftp.downloadSingleFile(remotePath, storePath, floaterName, new FTP.DownLoadProgressListener() {
						@Override
						public void onDownLoadProgress(String currentStep, long downProcess, File file) {
							if (currentStep.equals(FTP_DOWN_SUCCESS)) {
								Log.d(TAG, "-----xiazai--successful");
								// Called on the download thread, so the screen change is posted
								// through handler to run a second later on the main thread.
								handler.postDelayed(runnable, 1000);
							} else if (currentStep.equals(FTP_DOWN_LOADING)) {
								Log.d(TAG, "-----xiazai---" + downProcess + "%");
							}
						}
					});
				} catch (Exception e) {
					mToast = getString(R.string.shake_loadfail);
					toast(mToast);
				}
			}
		}).start();
	}
	/**
	 * Runs on the main thread from runnable. It clears the loading views, shows the creator's
	 * name, cancels the pending runnable, enables the buttons and starts playback at once.
	 */
	private void changeShowAction(){
		// 隐藏加载进度条
		hideLoadBar();
		showLoading.setVisibility(View.GONE);
		logLayout.setVisibility(View.VISIBLE);
		mToast = createName + "的漂流瓶";
		showName.setText(mToast);
		mToast = getString(R.string.shake_loadsuccess);
		toast(mToast);
		handler.removeCallbacks(runnable);
		setButtonClickable(true);
		doPlayAction();
	}
	/**
	 * Each play builds a new MediaPlayer from the file and releases the previous one first. If the
	 * file has gone missing, it disables the buttons and downloads again, which ends in
	 * changeShowAction calling this method again.
	 */
	private void doPlayAction(){
		logLayout.setVisibility(View.GONE);
		if(playFile.exists()){
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}

			// getUriForFile maps the file to a content URI under the given authority and throws
			// IllegalArgumentException if the file lies outside the provider's configured paths.
			Uri videoUri;
			//通过FileProvider获取视频文件的Uri
			videoUri = FileProvider.getUriForFile(UiShake.this, "com.selvavio.qianliyan.fileprovider", playFile);
			// MediaPlayer.create returns null when it cannot open the source, which is handled
			// right below.
			mediaPlayer = MediaPlayer.create(UiShake.this, videoUri);
			if (mediaPlayer == null) {
				mToast = getString(R.string.shake_loadfail);
				toast(mToast);
				return;
			}
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// mSurfaceHolder is null if the surface has not been created yet or was destroyed, and
			// then the player has no display.
			mediaPlayer.setDisplay(mSurfaceHolder);
			try {
				if (mediaPlayer != null) {
					// MediaPlayer.create hands back a prepared player; stop moves it to the
					// stopped state, from which prepare must run again before start.
					mediaPlayer.stop();
				}
				mediaPlayer.prepare();
				mediaPlayer.setLooping(true);
				mediaPlayer.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else {
			// For a missing file, the loading text shows again and a new download starts.
			showLoading.setVisibility(View.VISIBLE);
			mToast = getString(R.string.shake_null);
			toast(mToast);
			setButtonClickable(false);
			//加载文件
			loadFloater();
		}
	}
	private void doStopAction(){
		// Releases the player completely, so the next play goes through doPlayAction and builds a
		// fresh one.
		if(mediaPlayer != null){
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	private void doCreateAction(){
		mToast = getString(R.string.shake_create);
		toast(mToast);
		// Both branches below API 23 open UiFloater; only API 23 and above go through
		// RecordPermission first, with fromUi set to "3".
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				Bundle params = new Bundle();
				params.putString("fromUi", "3");
				forward(RecordPermission.class, params);
			}else {
				forward(UiFloater.class);
			}
		}else {
			forward(UiFloater.class);
		}
	}
	private void doAgainAction(){
		// setContentView replaces the whole view tree, so every view reference and click listener
		// from the shake layout must be set up again.
		this.setContentView(R.layout.ui_shake);
		mImgUp =  (RelativeLayout)findViewById(R.id.shakeImgUp);
		mImgDn =  (RelativeLayout)findViewById(R.id.shakeImgDown);
		floaterLayout =  (LinearLayout)findViewById(R.id.floater);
		mineLayout =  (LinearLayout)findViewById(R.id.mine);
		doFloater = (Button) findViewById(R.id.create);
		doShake = (Button) findViewById(R.id.shake);
		doChange = (Button) findViewById(R.id.change);
		floaterHost = (TextView) findViewById(R.id.name);
		//隐藏贴出来的飘流文
		floaterLayout.setVisibility(View.GONE);
		doShake.setOnClickListener(mOnClickListener);
		doChange.setOnClickListener(mOnClickListener);
		doFloater.setOnClickListener(mOnClickListener);

		// A new listener replaces the one stopped in doChangeAction.
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				isShaked = true;
				startAnim();  //开始 摇一摇手掌动画
				mShakeListener.stop();
				startVibrato();  //开始 震动
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						searchFloater();
						mVibrator.cancel();
						mShakeListener.start();
					}
				}, 2000);
			}
		});
		// The search restarts from page 1, and no floater is shown until the next shake, since the
		// list reply arrives with isShaked false.
		pageId = 1;
		isShaked = false;
		//再次请求飘流瓶列表
		HashMap<String, String> cvParams = new HashMap<String, String>();
		cvParams.put("pageId", "1");
		doTaskAsync(1098, "/floater/floaterList", cvParams);
	}
	//设置按钮状态
	private void setButtonClickable(Boolean isClickable){
		// Uses the player-layout buttons, so it must only run after doChangeAction has looked them
		// up.
		doPlay.setClickable(isClickable);
		doStop.setClickable(isClickable);
		doAgain.setClickable(isClickable);
		doCreate.setClickable(isClickable);
	}

	//监听飘流瓶查找动作
	private void searchFloater(){
		// After a list reply times is 0, so three shakes pick from that list (times goes 0 to 1, 1
		// to 2, 2 to 3). The fourth shake requests page pageId, and that reply picks from the new
		// list. An empty list always restarts at page 1.
		if (floatersList.size() > 0) {
			if(times > 2){
				searchPage = Integer.toString(pageId);
				HashMap<String, String> cvParams = new HashMap<String, String>();
				cvParams.put("pageId", searchPage);
				doTaskAsync(1098, "/floater/floaterList", cvParams);
			}else {
				getFloaterPeople(floatersList);
				times += 1;
			}
		}else {
			pageId = 1;
			HashMap<String, String> cvParams = new HashMap<String, String>();
			cvParams.put("pageId", "1");
			doTaskAsync(1098, "/floater/floaterList", cvParams);
		}
	}
	//从列表中随机捞出来一个
	private void getFloaterPeople(ArrayList<Floater> list){
		// A random index from 0 to size-1 picks one entry, whose id, name and creator are kept for
		// doChangeAction; an empty list changes nothing and leaves the previous pick in place.
		Random rand= new Random();
		Integer size =list.size();
		if (size > 0) {
			Integer position = rand.nextInt(size);
			floaterId = list.get(position).getId();
			floaterName = list.get(position).getName();
			createId = list.get(position).getCustomerid();
			createName = list.get(position).getCustomername();
			floaterLayout.setVisibility(View.VISIBLE);
			mToast = "漂流瓶的主人：" + createName;
			floaterHost.setText(mToast);
		}
	}

	// 摇一摇的动画   上下移动
	public void startAnim() {
		// Each panel moves by half its own height over the first second, then a second translation
		// starting at 1000 ms runs the other way; the upper panel goes up first and the lower one
		// down, 2000 ms in all.
		animup = new AnimationSet(true);
		mytranslateanimup0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -0.5f);
		mytranslateanimup0.setDuration(1000);
		mytranslateanimup1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mytranslateanimup1.setDuration(1000);
		mytranslateanimup1.setStartOffset(1000);
		animup.addAnimation(mytranslateanimup0);
		animup.addAnimation(mytranslateanimup1);
		mImgUp.startAnimation(animup);

		animdn = new AnimationSet(true);
		mytranslateanimdn0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mytranslateanimdn0.setDuration(1000);
		mytranslateanimdn1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -0.5f);
		mytranslateanimdn1.setDuration(1000);
		mytranslateanimdn1.setStartOffset(1000);
		animdn.addAnimation(mytranslateanimdn0);
		animdn.addAnimation(mytranslateanimdn1);
		mImgDn.startAnimation(animdn);
	}

	private AnimationSet animup;
	private TranslateAnimation mytranslateanimup0;
	private TranslateAnimation mytranslateanimup1;
	private AnimationSet animdn;
	private TranslateAnimation mytranslateanimdn0;
	private TranslateAnimation mytranslateanimdn1;

	/**
	 * With vibrate(pattern, -1) the first value is the wait before turning on, so this waits 500
	 * ms, vibrates 200 ms, pauses 500 ms and vibrates 200 ms, 1400 ms in all; -1 means no repeat.
	 */
	public void startVibrato() { // 定义震动
		long[] timeSet = {500, 200, 500, 200};
		mVibrator.vibrate(timeSet, -1); // 传入的参数为long[],意思就是:动静动静...的时长
	}

	/**
	 * Task 1098 is the list request sent by onStart, searchFloater and doAgainAction.
	 */
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
			case 1098:
				if (message.getCode().equals("10000")) {

					try {
						// On success pageId moves on, times goes back to 0 and the new list
						// replaces the old one. If getResultList or the cast throws, the error is
						// only logged and the earlier list, page and count stay.
						ArrayList<Floater> list = (ArrayList<Floater>)message.getResultList("Floater");
						pageId += 1;
						times = 0;
						floatersList = list;
						if(isShaked){
							getFloaterPeople(list);
						}
					}catch (Exception e){
						// 错误
						Log.d(TAG, "错误信息：" + e.toString());
					}
				} else {
					// A failed reply while pageId is above 1 wraps round: pageId goes back to 1
					// and searchFloater runs again. That fetches page 1 if the old list is empty
					// or its three picks are used, and otherwise picks from the old list. A toast
					// appears only when pageId is already 1 and a shake has happened.
					if(pageId > 1){
						pageId = 1;
						searchFloater();
					}else {
						if(isShaked){
							mToast = getString(R.string.shake_fail);
							toast(mToast);
						}
					}
				}
				break;
			default:
				break;
		}
	}
	@Override
	public void onNetworkError(int taskid){
		super.onNetworkError(taskid);
	}
	/**
	 * Back opens UiMine, and then the default back handling runs as well.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			forward(UiMine.class);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Keeps mSurfaceHolder in step with the surface's life, which the player and runnable depend
	 * on.
	 */
	private final class SurfaceCallBack implements SurfaceHolder.Callback {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// 判断surfaceview大小改变
			mSurfaceHolder = holder;
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			mSurfaceHolder = holder;
			// A download that finished while the surface was gone resumes here; post runs it on
			// the next main-thread turn without the one-second delay.
			if (isLoadWaiting) {
				isLoadWaiting = false;
				handler.post(runnable);
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// With the surface gone the player has nowhere to draw, so it is released; the next
			// doPlayAction builds a new one.
			surfaceView = null;
			mSurfaceHolder = null;
			if (mediaPlayer != null) {
				mediaPlayer.release();    //回收占用资源
				mediaPlayer = null;   //将变量引用置空
			}
		}
	}
}
