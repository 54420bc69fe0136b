/*
 * Plays a video clip kept under Qianliyan/Videos on external storage, fetching it over FTP on a
 * background thread when it is missing, then looping it on a SurfaceView. The intent extras name
 * the clip and its uploader. onStart either requests the uploader's nickname, face and friend
 * state, or hides the social controls when the viewer is the uploader. Two Handler runnables start
 * playback: runnable1 for a clip already on disk, runnable after a download reports success. All
 * async replies come back through onTaskComplete, keyed by task id, and customerModle decides what
 * a customerView reply fills in.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvavio.base.BaseMessage;
import com.selvavio.base.BaseUiAuth;
import com.selvavio.base.C;
import com.selvavio.model.Customer;
import com.selvavio.model.Face;
import com.selvavio.model.Plays;
import com.selvavio.util.FTP;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class UiPlay extends BaseUiAuth implements SurfaceHolder.Callback{
	/**
	 * Progress steps compared against what FTP.DownLoadProgressListener reports; only these two
	 * values are acted on.
	 */
	public static final String FTP_DOWN_LOADING = "ftp文件正在下载";
	public static final String FTP_DOWN_SUCCESS = "ftp文件下载成功";
	
	public static final String TAG = "UiPlay";
	
	/**
	 * "1" makes the next customerView reply (task 1056) set the viewer's coin balance; "2" makes
	 * it set the uploader's nickname. Both requests share one task id, so this must be set before
	 * each request.
	 */
	private String customerModle = "1";
	/**
	 * Picks the back-key target: "1", "2" and "18" each go to a fixed screen, and any other value
	 * goes to UiPerson.
	 */
	private String fromUi = "1";
	/**
	 * When true, the next reward press opens the coin panel and refreshes the balance; when false,
	 * it hides the panel.
	 */
	private Boolean rewardShow = false;
	private Boolean isPlaying = false;
	private Boolean isFriend = false;
	/**
	 * Set by runnable1 so that playButtonAction knows to cancel that repeating autostart.
	 */
	private Boolean iStart = false;
	/** True while a finished download waits for the surface to come back before it plays. */
	private Boolean isLoadWaiting = false;
	
	private Button playButton,stopButton,talkButton;
	private MediaPlayer mediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	private Bundle uiBundle;
	private SurfaceView surfaceView;
	private Button faceButton,rewardButton,coinsOne,coinsTwo,coinsFive;
	private LinearLayout logLayout,rewardLayout,spaceLayout,talkLayout;
	private TextView videoLoading,recordTime,playText;
	private String mineId,videoId,userId,videoName,storePath,videoLatitude,videoLongitude,videoUptime,showContent;
	/**
	 * The viewer's coin balance from the last own-record reply. It stays null until that reply
	 * arrives, and rewardDialog then does nothing.
	 */
	private Integer integration;
	private File playFile,dir;
	private String mToast;
	private String rewardCount;
	private String userName;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_play);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		logLayout = (LinearLayout) findViewById(R.id.log);
		rewardLayout = (LinearLayout) findViewById(R.id.reward);
		spaceLayout = (LinearLayout) findViewById(R.id.kongjian);
		talkLayout = (LinearLayout) findViewById(R.id.liaoliao);
		playButton = (Button) findViewById(R.id.btnPlayVideo);
		stopButton = (Button) findViewById(R.id.btnStopVideo);
		talkButton = (Button) findViewById(R.id.talk);
		faceButton = (Button) findViewById(R.id.face);
		rewardButton = (Button) findViewById(R.id.coins);
		coinsOne = (Button) findViewById(R.id.one);
		coinsTwo = (Button) findViewById(R.id.two);
		coinsFive = (Button) findViewById(R.id.five);
		videoLoading = (TextView) findViewById(R.id.loading);
		recordTime = (TextView) findViewById(R.id.recordTime);
		playText = (TextView) findViewById(R.id.play_text);
	    playButton.setOnClickListener(mOnClickListener);
	    stopButton.setOnClickListener(mOnClickListener);
	    talkButton.setOnClickListener(mOnClickListener);
	    faceButton.setOnClickListener(mOnClickListener);
	    rewardButton.setOnClickListener(mOnClickListener);
	    coinsOne.setOnClickListener(mOnClickListener);
	    coinsTwo.setOnClickListener(mOnClickListener);
	    coinsFive.setOnClickListener(mOnClickListener);
	    // Both buttons stay unclickable until a local file exists; the file check below or
	    // changeShowAction enables play.
	    playButton.setClickable(false);
		stopButton.setClickable(false);
		
		uiBundle = this.getIntent().getExtras();
		// The intent must carry these extras; userId in particular must be non-null, since onStart
		// and playButtonAction call equals on it.
		fromUi = uiBundle.getString("fromUi");
		userId = uiBundle.getString("userId");
		videoId = uiBundle.getString("videoId");
		videoName = uiBundle.getString("videoName");
		videoLatitude = uiBundle.getString("videoLatitude");
		videoLongitude = uiBundle.getString("videoLongitude");
		videoUptime = uiBundle.getString("upTime");
	
		File defaultDir = Environment.getExternalStorageDirectory();
        storePath = defaultDir.getAbsolutePath() + File.separator + "Qianliyan" + File.separator + "Videos" + File.separator;
        dir = new File(storePath);
	    if(!dir.exists()) {
	        dir.mkdir();
	    }
	    // Whether this file exists decides the path. If it is missing, a download starts. If it is
	    // present, play is enabled at once and onStart schedules autoplay.
	    playFile = new File(dir, videoName);
	    if (!playFile.exists()) {
			logLayout.setVisibility(View.GONE);
			loadVideo();
		} else{
			videoLoading.setVisibility(View.GONE);
			logLayout.setVisibility(View.VISIBLE);
			playButton.setClickable(true);
		}
	    SurfaceHolder holder = surfaceView.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		mineId = customer.getId();
		// Another user's clip: fetch the uploader's nickname (1056 with customerModle "2"), face
		// (1071) and friend state (1047). The viewer's own clip: hide the chat, space and reward
		// controls and show only the upload time.
		if(!userId.equals(mineId)){
			customerModle = "2";
			HashMap<String, String> customerViewParams = new HashMap<String, String>();
			customerViewParams.put("customerId", userId);
			doTaskAsync(1056, "/customer/customerView", customerViewParams);
			
			HashMap<String, String> faceViewParams = new HashMap<String, String>();
			faceViewParams.put("customerId", userId);
			doTaskAsync(1071, "/face/faceView", faceViewParams);
        	
        	HashMap<String,String> mParams = new HashMap<String,String>();
			mParams.put("customerId", userId);
			doTaskAsync(1047, "/chat/isFriend", mParams);
		} else {
			talkLayout.setVisibility(View.GONE);
			spaceLayout.setVisibility(View.GONE);
			rewardButton.setVisibility(View.GONE);
			showContent = getString(R.string.play_recordAction) + videoUptime;
			recordTime.setText(showContent);
		}
	 	// A clip already on disk autostarts one second later; for a missing clip, the download
	 	// path starts playback instead.
	 	if(playFile.exists()){
	 		handler.postDelayed(runnable1, 1000); 
	 	}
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
	public void surfaceCreated(final SurfaceHolder surfaceHolder) {
		// Kept for setDisplay in playButtonAction. A download that finished while the holder was
		// null resumes playback here.
		mSurfaceHolder = surfaceHolder;
		if (isLoadWaiting) {
			isLoadWaiting = false;
			handler.post(runnable);
		}
	}
	
	@Override
	public void surfaceChanged(final SurfaceHolder surfaceHolder, final int format, final int width, final int height) {
		mSurfaceHolder = surfaceHolder;
	}
	
	@Override
	public void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
		// With no surface to draw on, both pending runnables are cancelled and the player is
		// freed; playback needs a new play press or a later download callback.
		surfaceView = null;
		mSurfaceHolder = null;
		handler.removeCallbacks(runnable);
	 	handler.removeCallbacks(runnable1);
	 	if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		} 
	}
	
	/**
	 * Created on the activity's thread, so runnables posted from the download thread run on the
	 * main looper.
	 */
	private Handler handler = new Handler();
	
	private Runnable runnable = new Runnable() { 
	   public void run() { 
	        // A download that ends after the screen was closed starts no player. One that ends while
	        // the surface is gone (the screen was left by the home key or for another screen) waits
	        // for surfaceCreated.
	        if (isFinishing()) {
	        	return;
	        }
	        if (mSurfaceHolder == null) {
	        	isLoadWaiting = true;
	        	return;
	        }
	        // Re-posting first lets the removeCallbacks in changeShowAction cancel it, so after a
	        // download it runs once.
	        handler.postDelayed(this, 1000);// 间隔1秒  
            changeShowAction();
	   } 
	};
	
	/**
	 * Re-posts every second, but playButtonAction sees iStart and removes it, so one run starts
	 * playback.
	 */
	private Runnable runnable1 = new Runnable() { 
		   public void run() { 
		        handler.postDelayed(this, 1000);// 间隔1秒  
		        iStart = true;
	            playButtonAction();
		   } 
	};
	
	/**
	 * A single listener serves every button. The coin buttons set rewardCount to "1", "2" or "5"
	 * before rewardDialog reads it.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnPlayVideo:
				playButtonAction();
				break;
			case R.id.btnStopVideo:
				stopButtonAction();
				break;
			case R.id.face:
				faceButtonAction();
				break;
			case R.id.talk:
				talkButtonAction();
				break;
			case R.id.coins:
				rewardButtonAction();
				break;
			case R.id.one:
				rewardCount = "1";
				rewardDialog();
				break;
			case R.id.two:
				rewardCount = "2";
				rewardDialog();
				break;
			case R.id.five:
				rewardCount = "5";
				rewardDialog();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Runs on the handler after a download: hides the spinner and loading text, shows the controls
	 * and starts playback.
	 */
	private void changeShowAction() {
		hideLoadBar();
 		mToast = getString(R.string.play_loadsuccess);
 		toast(mToast);
	    videoLoading.setVisibility(View.GONE);
	    logLayout.setVisibility(View.VISIBLE);
	 	handler.removeCallbacks(runnable);
	 	playButton.setClickable(true);
 		playButtonAction();
	}
	
	private void faceButtonAction() {
		mToast = "进入" + userName + "的个人主页";
		toast(mToast);
		Bundle bundle = new Bundle();
		bundle.putString("userId", userId);
		bundle.putString("userName", userName);
		forward(UiPerson.class, bundle);
	}
	
	/**
	 * A friend goes to UiDuihua with just the user's id and name. Anyone else goes to UiLiaoliao
	 * with fromUi "5" and the clip's details.
	 */
	private void talkButtonAction() {
		if(isFriend == true){
			mToast = "与好友" + userName + "聊聊";
			toast(mToast);
			Bundle bundle = new Bundle();
			bundle.putString("userId", userId);
			bundle.putString("userName", userName);
			forward(UiDuihua.class, bundle);
		} else {
			mToast = "与拍摄者" + userName + "聊聊";
			toast(mToast);
			Bundle bundle = new Bundle();
			bundle.putString("fromUi", "5");
			bundle.putString("userId", userId);
			bundle.putString("userName", userName);
			bundle.putString("videoId", videoId);
			bundle.putString("videoName", videoName);
			bundle.putString("videoLatitude", videoLatitude);
			bundle.putString("videoLongitude", videoLongitude);
			bundle.putString("videoUptime", videoUptime);
			forward(UiLiaoliao.class, bundle);
		}
	}
	
	/**
	 * rewardShow starts false, so the first press hides the panel. The second press shows it and
	 * requests the viewer's own record (customerModle "1") to refresh integration.
	 */
	private void rewardButtonAction() {
		if(rewardShow == true){
			rewardShow = false;
			rewardLayout.setVisibility(View.VISIBLE);
			customerModle = "1";
			HashMap<String, String> customerViewParams = new HashMap<String, String>();
			customerViewParams.put("customerId", customer.getId());
			doTaskAsync(1056, "/customer/customerView", customerViewParams);
 		}else{
			rewardShow = true;
 			rewardLayout.setVisibility(View.GONE);
 		}
	}
	
    /**
     * For any viewer other than the uploader, each call sends a play-count update (1200); its
     * reply triggers a count fetch (1201). A missing file shows a toast and restarts the download
     * instead of playing.
     */
    private void playButtonAction(){
    	if(iStart == true){
    		iStart = false;
    		handler.removeCallbacks(runnable1);
		}
    	if(!userId.equals(mineId)){
	    	HashMap<String,String> playsUpdateParams = new HashMap<String,String>();
    		playsUpdateParams.put("videoId", videoId);
			doTaskAsync(1200, "/plays/updatePlays", playsUpdateParams);
    	}
    	if (!playFile.exists()) {
    		mToast = getString(R.string.play_videonull);
			toast(mToast);
    		logLayout.setVisibility(View.GONE);
		    videoLoading.setVisibility(View.VISIBLE);
    		loadVideo();
    	} else {
    		logLayout.setVisibility(View.GONE);
    		playButton.setClickable(false);
    		stopButton.setClickable(true);
    		isPlaying = true;
		    if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
			mediaPlayer.reset();
			// create below makes a new player, so this one is released before it is replaced.
			mediaPlayer.release();
		    // The authority must match a FileProvider declared for the app, and the file must lie
		    // in its configured paths; otherwise getUriForFile throws IllegalArgumentException.
		    Uri videoUri= FileProvider.getUriForFile(this, "com.selvavio.qianliyan.fileprovider", playFile);
			mediaPlayer = MediaPlayer.create(this, videoUri);
			// create gives null for a file it cannot play; the screen goes back to stopped.
			if (mediaPlayer == null) {
				stopButtonAction();
				return;
			}
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// If the surface has not been created yet, mSurfaceHolder is null, and
			// setDisplay(null) plays only the audio.
			mediaPlayer.setDisplay(mSurfaceHolder);
			try {
				// create returns an already prepared player. stop and then prepare take it through
				// the stopped state and back, after which it loops until stopButtonAction runs or
				// the surface is destroyed.
				if (mediaPlayer != null) {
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
		}
	}
    
    /**
     * Restores the idle layout and frees the player. It also serves as the fallback when create
     * fails.
     */
    private void stopButtonAction(){
    	logLayout.setVisibility(View.VISIBLE);
	    playButton.setClickable(true);
		stopButton.setClickable(false);
		isPlaying = false;
	    if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
    }
    
	private void rewardDialog() {
		// rewardCount is only ever "1", "2" or "5", set by the coin buttons, so parsing it cannot
		// fail here.
		Integer reward = Integer.parseInt(rewardCount);
		// The balance has not arrived yet (or its reply failed).
		if(integration == null){
			return;
		}
 		// Example: with a balance of 3, the five-coin button shows the shortage toast and the
 		// two-coin button opens the confirmation. Confirming sends task 1087.
 		if(integration < reward){
 			mToast = "金币数量不足" + rewardCount + "，无法进行打赏！";
        	toast(mToast);
 		}else {
 			String message ="打赏" + userName +"金币" + rewardCount + "个？";
 			new AlertDialog.Builder(this)
 			.setTitle(R.string.play_title)
 			.setMessage(message)
 			.setPositiveButton(R.string.play_postive, new DialogInterface.OnClickListener() {
 					public void onClick(DialogInterface dialog, int which) {
 						HashMap<String,String> coinsParams = new HashMap<String,String>();
 	   	            	coinsParams.put("toId", userId);
 	   		    		coinsParams.put("number", rewardCount);
 	   	        		doTaskAsync(1087, "/coins/rewardCoins", coinsParams);
 					}
 			}).setNegativeButton(R.string.play_negitve, new DialogInterface.OnClickListener() {
 					public void onClick(DialogInterface dialog, int which) {
 						dialog.dismiss();	
 					}
 			}).show();
 		}
	}
	
    /**
     * The transfer runs on its own thread. Progress callbacks arrive on that thread, so success is
     * handed to the main-thread handler.
     */
    private void loadVideo() {
    	showLoadBar();
		new Thread(new Runnable() {
			@Override
			public void run() {
				//远程文件地址
				String remotePath = "/qianliyan" +  "/" + videoName.substring(0, videoName.indexOf("_")) + "/" + videoName;
				try {
					FTP ftp = new FTP();
					//下载单个文件到本地存储目录
					ftp.downloadSingleFile(remotePath, storePath, videoName, new FTP.DownLoadProgressListener() {
						@Override
						public void onDownLoadProgress(String currentStep, long downProcess, File file) {
							if (currentStep.equals(FTP_DOWN_SUCCESS)) {
								Log.d(TAG,"-----xiazai--successful");
								// runnable then checks whether the screen is finishing and whether
								// the surface exists before playing.
								handler.postDelayed(runnable, 1000);//间隔1秒   
							} else if (currentStep.equals(FTP_DOWN_LOADING)) {
								Log.d(TAG,"-----xiazai---"+downProcess+"%");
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
    
	@Override
	public void onTaskComplete(int taskId, BaseMessage msg) {
		super.onTaskComplete(taskId, msg);
		switch (taskId) {
		case 1056:
			if (msg.getCode().equals("10000")) {
				try {
				Customer customerData = (Customer) msg.getResult("Customer");
				if(customerModle.equals("1")){
					// Any parse or cast failure is only logged, leaving the balance or name as it
					// was.
					integration = Integer.parseInt(customerData.getIntegration());
				} else {
					userName = customerData.getNickname();
					mToast = userName + getString(R.string.play_recordAction) + videoUptime;
 					recordTime.setText(mToast);
				}
				} catch (Exception e) {
				Log.d(TAG, e.toString());
				}
			} else {
				mToast = getString(R.string.play_customerfail);
 				recordTime.setText(mToast);
			}
			break;
		case 1200:
	      	// Both branches request the count (1201), so the display refreshes even when the
	      	// update failed.
	      	if(msg.getCode().equals("10000")){
					  
				HashMap<String,String> PlaysVParams = new HashMap<String,String>();
				PlaysVParams.put("videoId", videoId);
				doTaskAsync(1201, "/plays/playsView", PlaysVParams);
	      	}else{
	     		 
				HashMap<String,String> PlaysVParams = new HashMap<String,String>();
				PlaysVParams.put("videoId", videoId);
				doTaskAsync(1201, "/plays/playsView", PlaysVParams);
		    }
	  		break;
		case 1201:
		    if(msg.getCode().equals("10000")){
			try {
				Plays playsData = (Plays) msg.getResult("Plays");	
				showContent = "播放：" + playsData.getPlay();
				playText.setText(showContent);
			  } catch (Exception e) {
		        Log.d(TAG, e.toString());
			  }
		    } else{
		     	// A failed count fetch shows zero plays.
		     	showContent = "播放：0";
		     	playText.setText(showContent);
		    }
			break;
		case 1071:
		   	if(msg.getCode().equals("10000")){
			 try {
				Face faceData = (Face) msg.getResult("Face");	 
				Integer faceId = Integer.parseInt(faceData.getFaceid());
				// faceid indexes C.resourceNames. A non-numeric or out-of-range id is caught and
				// logged, and the button keeps its default background.
				faceButton.setBackgroundResource(C.resourceNames[faceId]);
		    	} catch (Exception e) {
				Log.d(TAG, e.toString());
			 }
	    	} 
		   	break;
		case 1087:
		    if (msg.getCode().equals("10000")) {
		    	mToast = getString(R.string.play_rewardsuccess);
 			toast(mToast);
		    	// After a successful reward, the viewer's own record is read again so that
		    	// integration reflects the spent coins.
		    	customerModle = "1";
				HashMap<String, String> customerParams = new HashMap<String, String>();
				customerParams.put("customerId", mineId);
				doTaskAsync(1056, "/customer/customerView", customerParams);
			} else {
				mToast = getString(R.string.play_rewardfail);
 			toast(mToast);
			}
		   	break;
		case 1047:
			// Only code "10000" marks a friend. Any other reply sends chat to UiLiaoliao.
			if(msg.getCode().equals("10000")){
				  isFriend = true;
			  }else{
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
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back stops any playback first, then forwards to the screen chosen by fromUi; super still
		// handles the key afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			if(isPlaying){
				stopButtonAction();
			}
			if(fromUi.equals("1")){
				forward(UiVideos.class);
			}else if(fromUi.equals("2")){
				forward(UiSearch.class);
			}else if(fromUi.equals("18")){
				forward(UiGlobe.class);
			}else{
				Bundle bundle = new Bundle();
	 		    bundle.putString("userId", userId);
				bundle.putString("userName", userName);
				forward(UiPerson.class, bundle);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
