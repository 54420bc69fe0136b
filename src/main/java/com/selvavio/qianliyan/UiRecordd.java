/*
 * Records a video clip of up to 45 seconds with the camera2 API and uploads it, acting on button
 * taps and the back key. The camera opens once the preview surface exists; when it opens, a
 * MediaRecorder is prepared and one capture session feeds both the preview and the recorder
 * surface. The record button starts the recorder, and the countdown, the record button or the back
 * key stops it. A dialog then offers an FTP upload on a worker thread, and a successful upload
 * posts the clip's name and position to the server as task 1008. Task 1056, sent in onStart,
 * supplies the customer's position (startLat/startLon), which serves both the 100 m check and the
 * clip's coordinates.
 */
package com.selvavio.qianliyan;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.Size;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvavio.base.BaseMessage;
import com.selvavio.base.BaseUiAuth;
import com.selvavio.model.Customer;
import com.selvavio.util.FTP;
import com.selvavio.util.SizeUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UiRecordd extends BaseUiAuth {

    private static final String TAG = "UiRecordd";
    /**
     * Positions in CameraManager.getCameraIdList(), not system camera ids; openCamera maps 0 to
     * the first id and anything else to the second. mCameraId only ever holds one of these two
     * objects, so the == comparisons below compare the same boxed Integer.
     */
    private static final Integer BACK_CAMERA_ID = 0;
    private static final Integer FRONT_CAMERA_ID = 1;
    /**
     * These three texts must equal, character for character, the step strings that FTP passes to
     * onUploadProgress; uploadVideo matches them with equals.
     */
    private static final String FTP_UPLOAD_LOADING = "ftp文件正在上传";
    private static final String FTP_UPLOAD_SUCCESS = "ftp文件上传成功";
    private static final String FTP_UPLOAD_FAIL = "ftp文件上传失败";

    private Integer mCameraId;
    private MediaRecorder mMediaRecorder;
    private Size mPreviewSize;
    private Size mVideoSize;
    /**
     * The system camera id string picked from getCameraIdList in openCamera.
     */
    private String cameraId;
    /**
     * True from startRecord until stopRecord or onPause; the record button and the back key branch
     * on it.
     */
    private Boolean isRecording = false;
    /**
     * True until the first stopRecord. While true, onOpened prepares the recorder and startRecord
     * starts it directly; afterwards startRecord resets the recorder and prepares a new file
     * itself.
     */
    private Boolean firstRecord = true;
    private String videoPath;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mVideoCaptureSession;
    private CaptureRequest.Builder mVideoRequestBuilder;
    private String videoFilePath;      //当前视频路径
    private TextureView mPreviewTextureView;
    private String customerId;
    private String requestId;
    private Integer time=45;   //定时器初始为45秒，倒计时为0时自动停止录制
    private ImageButton timeButton,switchButton,recordButton,homeButton,shareButton,footButton;
    /**
     * Created during field initialisation on the main thread, so the countdown and
     * uploadFailRunnable run on the UI thread and may touch views.
     */
    private Handler handler=new Handler();
    private String showContent, mToast;
    private TextView timeShow,toastText;
    private String fromUi="0";    //由哪个UI进入时0默认为自己业务，1由问询人列表点击进入
    /**
     * startLat/startLon come from task 1056 and stay null until it answers; targetLat/targetLon
     * come from the intent extras when fromUi is "1".
     */
    private Double startLat,startLon,targetLat,targetLon;
    private Bundle bundleDatas;
    private LinearLayout logLayout; //“视频录制”界面红色logo
    private String videoName,videoLatitude,videoLongitude;
    /**
     * videoFile is replaced by every setMediaRecorder call, so it always names the clip most
     * recently prepared.
     */
    private File videoDir,videoFile;


//倒计时处理程序
    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            // The runnable reposts itself before it checks for zero, and stopRecord removes it
            // right away, so the chain ends there. Starting from 45, the 45th tick reaches 0,
            // about 45 s after startRecord.
            time--;
            showContent="倒计时："+String.valueOf(time)+"秒";
            timeShow.setText(showContent);
            handler.postDelayed(this, 1000);
            if (time==0){   //倒计时为0秒后自动结束录像
                showContent=getString(R.string.recordd_shijian);
                timeShow.setText(showContent);
                stopRecord();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ui_recordd);
        mPreviewTextureView = (TextureView) findViewById(R.id.texture);
        // All clips go to the Qianliyan/Videos folder on external storage; closeCamera and
        // openCamera delete a clip there only when it is still empty.
        File defaultDir = Environment.getExternalStorageDirectory();

        videoPath=defaultDir.getAbsolutePath()+ File.separator+"Qianliyan"+ File.separator+"Videos"+File.separator;
        videoDir =new File(videoPath);
        if(!videoDir.exists()){
            videoDir.mkdirs();
        }
        mCameraId = BACK_CAMERA_ID;   //默认启动后置摄像头进行录像
        firstRecord =true;  //初始进入一定是第一次录像

        // The extras must be present: fromUi ("0", "1" or "12") later chooses the distance check,
        // the upload parameters and where to go next.
        Intent intent=getIntent();
        bundleDatas=intent.getExtras();
        fromUi=bundleDatas.getString("fromUi");   //获取传递过来的值

        timeShow= (TextView) findViewById(R.id.time_text);
        toastText= (TextView) findViewById(R.id.toast_text);
        logLayout= (LinearLayout) findViewById(R.id.recordd_log);

        timeButton = (ImageButton) findViewById(R.id.time_btn);
        switchButton = (ImageButton) findViewById(R.id.switch_btn);
        recordButton = (ImageButton) findViewById(R.id.record_btn);
        homeButton=(ImageButton) findViewById(R.id.home);
        shareButton = (ImageButton) findViewById(R.id.share);
        footButton = (ImageButton) findViewById(R.id.foot);

        timeButton.setOnClickListener(mOnClickListener);
        switchButton.setOnClickListener(mOnClickListener);
        recordButton.setOnClickListener(mOnClickListener);
        homeButton.setOnClickListener(mOnClickListener);
        shareButton.setOnClickListener(mOnClickListener);
        footButton.setOnClickListener(mOnClickListener);

        //监听是否连接上Texture
        if (mPreviewTextureView.isAvailable()) {
            // If the surface already exists, the camera opens now; otherwise
            // onSurfaceTextureAvailable opens it with the view's size.
            openCamera(mPreviewTextureView.getWidth(),mPreviewTextureView.getHeight());
        } else {
            mPreviewTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // customer is the inherited signed-in customer, and its id names both the FTP folder and
        // the clip files. Task 1056 runs each time the screen becomes visible, so the start
        // position is refreshed on every return.
        customerId=customer.getId();

        HashMap<String, String> cvParams = new HashMap<String, String>();
        cvParams.put("customerId",customerId);
        doTaskAsync(1056, "/customer/customerView", cvParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause closed the camera; reopen it once the preview surface exists (on the first start
        // the surface listener opens it instead).
        if (mPreviewTextureView.isAvailable()) {
            openCamera(mPreviewTextureView.getWidth(),mPreviewTextureView.getHeight());
        }
    }

    @Override
    protected void onPause() {
        // A recording cut off by leaving the screen ends here: the countdown must not reach
        // stopRecord after the session is closed, and the buttons return to the stopped state.
        if (isRecording){
            isRecording = false;
            logLayout.setVisibility(View.VISIBLE);
            switchButton.setClickable(true);
            handler.removeCallbacks(runnable);
            recordButton.setImageResource(R.drawable.video_start);
        }
        // Closing here releases the recorder, so every onResume builds a new one through
        // openCamera.
        closeCamera();
        super.onPause();
    }

    //计时器按钮监听
    private void timeButtonAction(){
        // Only shows a hint and has no effect on the countdown.
        mToast=getString(R.string.recordd_jishi);
        toast(mToast);
    }

    //足迹按钮监听事件
    private void footButtonAction()
    {
        mToast=getString(R.string.recordd_foot);
        toast(mToast);
        forward(UiFoot.class);
    }

    private void shareButtonAction()
    {
        // The bundle reaches only the permission screen on Android 6.0 and later; older versions
        // go straight to UiShare without it.
        Bundle bundle=new Bundle();
        bundle.putString("fromUi","0");
        //判断Android SDK版本，向下兼容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            forward(SharePermission.class,bundle);
        }else{
            forward(UiShare.class);
        }

    }

    private void homeButtonAction()
    {
        //判断Android SDK版本，向下兼容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On 6.0 and later the location permission screen comes first; older versions open
            // UiVideos directly.
            forward(LocationPermission.class);
        }else{
            forward(UiVideos.class);
        }
    }


    //录制按钮监听，判断是否正在录制
    private void recordButtonAction(){
        if (isRecording){
            stopRecord();
        }else{  //如果fromUi的值为“1”，说明由问询人发起
            if (fromUi.equals("1")){
                // The target position is parsed again on each tap from the "latitude" and
                // "longitude" string extras.
                targetLat=Double.parseDouble(bundleDatas.getString("latitude"));
                targetLon=Double.parseDouble(bundleDatas.getString("longitude"));
                // startLat/startLon stay null until task 1056 has answered; until then the
                // distance cannot be checked and nothing is recorded.
                if (startLat == null || startLon == null) {
                    return;
                }
                // calDistance takes longitude before latitude for each point. The result is in
                // meters.
                Double distance=calDistance(startLon,startLat,targetLon,targetLat);
                // The limit is inclusive: a distance of exactly 100.0 m starts a recording, while
                // 100.5 m only shows the distance in a toast.
                if (distance<=100){
                    startRecord();
                }else{
                    mToast="与想看请求点当前相距"+distance+"米，大于100米！";
                    toast(mToast);
                }
            }else{  //自己业务发起时
                startRecord();
            }
        }
    }

    //切换器监听
    private void switchButtonAction(){
        // Switching only happens between recordings, because startRecord disables this button. The
        // device is closed here, and openCamera releases the old recorder before making a new one.
        if(mCameraId == BACK_CAMERA_ID){
            mCameraId = FRONT_CAMERA_ID;
        }else{
            mCameraId = BACK_CAMERA_ID;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        openCamera(mPreviewTextureView.getWidth(),mPreviewTextureView.getHeight());

    }

    //录制结束后弹出对话框，确认后将视频上传到服务器
    private void uploadButtonAction(){
        // Confirming disables the buttons and starts the FTP upload. Cancelling only closes the
        // dialog, and the clip stays in videoDir.
        AlertDialog.Builder dialog=new AlertDialog.Builder(this);
        dialog.setTitle(R.string.recordd_title)
                .setMessage(R.string.recordd_message)
                .setPositiveButton(R.string.recordd_postive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mToast=getString(R.string.recordd_shangchuan);
                        toastText.setText(mToast);
                        // Both buttons stay disabled during the upload; every branch of task 1008
                        // in onTaskComplete, or a failed upload, enables them again.
                        recordButton.setClickable(false);
                        switchButton.setClickable(false);
                        uploadVideo();
                    }
                })
                .setNegativeButton(R.string.recordd_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }


    /***
     *开始录制
     */
    private void startRecord(){
        // Every path through this method sets isRecording, so a later tap stops instead of
        // starting again.
        isRecording = true;
        logLayout.setVisibility(View.GONE);
        switchButton.setClickable(false);  //录像过程中禁止切换显示器监听
        time=45;  //设定每次录像定时为45秒
        showContent= getString(R.string.recordd_shijian);
        timeShow.setText(showContent);
        handler.postDelayed(runnable, 1000);  //设置倒计时
        recordButton.setImageResource(R.drawable.video_stop);   //将录像图标设置成停止状态
        // On the first recording, the recorder was already prepared by onOpened through
        // startPreview. Later, reset returns it to the idle state, and startPreview sets it up
        // again with a new file and builds a new capture session before start.
        if(firstRecord){
            mMediaRecorder.start();
        }else{
            if(mMediaRecorder!= null){  //录像停止时
                mMediaRecorder.reset();  //重置MediaRecord
                startPreview();
                mMediaRecorder.start();
            }
        }
    }

    /***
     *停止录制
     */
    private void stopRecord(){
        isRecording = false;
        // From now on, each start prepares a new file, and reopening the camera no longer prepares
        // one, so the stopped clip stays the one that is uploaded.
        firstRecord =false;   //录像结束，更改状态为first为false
        logLayout.setVisibility(View.VISIBLE);
        switchButton.setClickable(true);
        handler.removeCallbacks(runnable);   //取消Handler定时器
        recordButton.setImageResource(R.drawable.video_start);  //更改图标为录像状态
        try {
            // Repeating frames are stopped before the recorder stops, so the recorder surface
            // receives no frames once stop has run.
            mVideoCaptureSession.stopRepeating();
            mVideoCaptureSession.abortCaptures();
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        if(mMediaRecorder!= null){
            // stop finishes the MP4 file that videoFile names, which the upload dialog then offers
            // to send.
            mMediaRecorder.stop();
        }
        //增加提交上传事件监听
        uploadButtonAction();
    }

    //上传失败：与任务1008的失败分支一样恢复按钮并提示（在主线程执行）
    private Runnable uploadFailRunnable=new Runnable() {
        @Override
        public void run() {
            // Posted through handler because the FTP callback and the catch block run off the main
            // thread.
            hideLoadBar();
            recordButton.setClickable(true);
            switchButton.setClickable(true);
            mToast=getString(R.string.recordd_tishi);
            toastText.setText(mToast);
            mToast=getString(R.string.recordd_fail);
            toast(mToast);
        }
    };

    //通过FTP上传视频到服务器，上传完成后提交视频信息
    private void uploadVideo(){
        showLoadBar();
        // The FTP transfer is network I/O, so it runs on its own thread; the results come back
        // through handler or through doUploadVideo.
        new Thread(new Runnable () {
            @Override
            public void run() {
                // Each customer's clips go into a remote folder named after the customer id.
                String upPath="/qianliyan/"+customerId;
                try {
                    new FTP().uploadSingleFile(videoFile,upPath,new FTP.UploadProgressListener() {
                        @Override
                        public void onUploadProgress(String currentStep, long uploadSize, File file) {
                            Log.d(TAG, currentStep);
                            // Steps are matched by exact text against FTP_UPLOAD_SUCCESS,
                            // FTP_UPLOAD_FAIL and FTP_UPLOAD_LOADING; any other step is only logged.
                            if (currentStep.equals(FTP_UPLOAD_SUCCESS)) {
                                Log.d(TAG, "-----video upload--successful");
                                // This is called directly from the progress callback, not posted
                                // through handler.
                                doUploadVideo();
                            } else if (currentStep.equals(FTP_UPLOAD_FAIL)) {
                                handler.post(uploadFailRunnable);
                            } else if (currentStep.equals(FTP_UPLOAD_LOADING)) {
                                // Progress is uploaded bytes over the file length: 5,000,000 of
                                // 20,000,000 bytes gives 0.25, which is logged as 25%.
                                long fileSize = file.length();
                                float num = (float) uploadSize / (float) fileSize;
                                int result = (int) (num * 100);
                                Log.d(TAG, "-----video upload---"+ result + "%");
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.post(uploadFailRunnable);
                }
            }
        }).start();

    }



    /*
    calculate the distance between two points   计算空间两点之间的距离
    get longitude and latitude
     */
    public static double calDistance(double lon1, double lat1, double lon2,
                                     double lat2) {
        // Mean Earth radius in meters, used with the spherical law of cosines. Example: two points
        // 0.001° of latitude apart on one meridian give 6371004 × 0.001 × π/180 ≈ 111.2 m. The
        // cosine is kept at most 1, since rounding can pass it for one point and acos is then NaN.
        double R = 6371004;
        double AB = R
                * Math.acos(Math.min(1, Math.sin(Math.PI * lat1 / 180.0)
                * Math.sin(Math.PI * lat2 / 180.0)
                + Math.cos(Math.PI * lat1 / 180.0)
                * Math.cos(Math.PI * lat2 / 180.0)
                * Math.cos(Math.PI * lon2 / 180.0 - Math.PI * lon1
                / 180.0)));
        // The distance in meters along the sphere's surface.
        return AB;
    }


    /**
     * Only the availability callback acts. Size changes are ignored because the preview size is
     * chosen once in openCamera, and returning true lets the TextureView release the
     * SurfaceTexture itself.
     */
    protected final TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            openCamera(width,height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };


    // 调用上传服务器进行视频详情处理
    private void doUploadVideo(){
        // The customer's start position from task 1056 is used, not the request's target position.
        // Without it (task 1056 not answered) the upload counts as failed.
        if (startLat == null || startLon == null) {
            handler.post(uploadFailRunnable);
            return;
        }
        videoLatitude = Double.toString(startLat);         //以起始位置作为视频的经纬度
        videoLongitude = Double.toString(startLon);
        // Both branches send the same name and position; for any fromUi other than "0", the
        // requestId extra is added so the server can link the clip to that request.
        if (fromUi.equals("0")) {
            HashMap<String, String> videoParams = new HashMap<String, String>();
            videoParams.put("name", videoName);
            videoParams.put("latitude", videoLatitude);
            videoParams.put("longitude", videoLongitude);
            doTaskAsync(1008, "/video/videoCreate", videoParams);   //videoCreate,发送视频名称+经纬度到服务器
        }else{
            requestId=bundleDatas.getString("requestId");
            HashMap<String, String> videoParams = new HashMap<String, String>();
            videoParams.put("name", videoName);
            videoParams.put("latitude", videoLatitude);
            videoParams.put("longitude", videoLongitude);
            videoParams.put("requestId", requestId);
            doTaskAsync(1008, "/video/videoCreate", videoParams);   //videoCreate,发送视频名称+经纬度到服务器
        }
    }


    public void closeCamera() {
        // A zero-length file is one that was prepared but never recorded to, so it is dropped when
        // the camera closes.
        if (videoFile!=null && videoFile.length()<=0){
            //当前视频长度为0时，删除video
            videoFile.delete();
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        // The recorder is released, and the next openCamera creates a new one.
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    private void openCamera(int width,int height) {
        try {
            // On API 23 and later, a missing camera or microphone permission returns quietly and
            // leaves the camera closed until a later resume or switch calls this again.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                //自6.0，增加动态开放权限
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            // The back or front choice is an index into the id list: position 0 for back,
            // otherwise position 1.
            if(mCameraId == BACK_CAMERA_ID){
                cameraId = manager.getCameraIdList()[0];
            }else{
                cameraId = manager.getCameraIdList()[1];
            }
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // SizeUtil chooses from the sizes the camera lists for MediaRecorder output; the
            // preview size is chosen from the SurfaceTexture sizes using the view's size and the
            // video size.
            mVideoSize = SizeUtil.chooseVideoSize(map.getOutputSizes(MediaRecorder.class));
            mPreviewSize = SizeUtil.chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class),
                    width,height, mVideoSize);
            // A switch reopens with the previous recorder still prepared: release it and drop its
            // empty file first.
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
                if (videoFile != null && videoFile.length() <= 0) {
                    videoFile.delete();
                }
            }
            // Each open gets a new recorder, which onOpened or startRecord prepares through
            // setMediaRecorder.
            mMediaRecorder = new MediaRecorder();
            // With a null handler, the state callbacks run on the calling thread's looper, which
            // is the main thread here.
            manager.openCamera(cameraId, mStateCallback, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }


    private CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // onOpened stores the device first, because startPreview returns early when
            // mCameraDevice is null.
            mCameraDevice = camera;
            // After a recording, a reopen (on resume or a switch) leaves the preparation to the next
            // start, so a clip still waiting for its upload keeps its name.
            if (firstRecord) startPreview();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            // Clearing the field makes startPreview do nothing until a new openCamera succeeds.
            camera.close();
            mCameraDevice = null;
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
            mCameraDevice = null;
        }

    };

    private MediaRecorder.OnInfoListener mOnInfoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            // The recorder's info events are only logged.
            Log.i("cameratwo","onInfo what="+what+",extra="+extra);
        }
    };

    private void startPreview() {
        if(null == mCameraDevice){
            return;
        }
        // The recorder must be prepared before getSurface below, because its surface is valid only
        // after prepare.
        setMediaRecorder();
        SurfaceTexture texture = mPreviewTextureView.getSurfaceTexture();  //从Texture中获取表面纹理
        // The buffer takes the chosen preview size, not the view's size, so the frames match a
        // size the camera supports.
        texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());  //设置预览纹理图片的缓冲区大小
        try {
            mVideoRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);   //创建视频捕获请求得到mVideoRequestBuilder
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        List<Surface> surfaces = new ArrayList<>();
        // Set up Surface for the camera preview
        Surface previewSurface = new Surface(texture);  //并为显示预览创建一个Surface
        surfaces.add(previewSurface);
        // The preview surface and the recorder surface are both targets of one request, so each
        // repeating frame goes to the screen and to the file.
        mVideoRequestBuilder.addTarget(previewSurface);
        // Set up Surface for the MediaRecorder   同时为MediaRecorder创建一个surface
        Surface recorderSurface = mMediaRecorder.getSurface();
        surfaces.add(recorderSurface);
        mVideoRequestBuilder.addTarget(recorderSurface);

        try {
            // Session creation finishes asynchronously; mSessionStateCallback starts the repeating
            // request once the session is configured.
            mCameraDevice.createCaptureSession(surfaces, mSessionStateCallback, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

    }

    private CameraCaptureSession.StateCallback mSessionStateCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            mVideoCaptureSession = session;
            // Continuous video autofocus is set on the builder before build, so the repeating
            // request carries it.
            mVideoRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
            try {
                mVideoCaptureSession.setRepeatingRequest(mVideoRequestBuilder.build(),
                        null, null);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {

        }
    };


    private void setMediaRecorder() {
        // A name such as "42_<millis>.mp4" for customer 42 is unique per millisecond and is later
        // sent as the clip's name in task 1008.
        videoName=customerId+"_"+System.currentTimeMillis()+".mp4";
        videoFile =new File(videoDir,videoName);
        videoFilePath = videoFile.getAbsolutePath();
        // MediaRecorder needs this order: sources, then output format, then file, size and
        // encoders, and prepare last.
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setOutputFile(videoFilePath);
        // Encodes at 10 Mbit/s and 30 frames per second with the size chosen in openCamera.
        mMediaRecorder.setVideoEncodingBitRate(10000000);
        mMediaRecorder.setVideoFrameRate(30);
        mMediaRecorder.setVideoSize(mVideoSize.getWidth(), mVideoSize.getHeight());
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // The back camera's frames get a 90° rotation hint and the front camera's 270°.
        if(mCameraId == BACK_CAMERA_ID){
            mMediaRecorder.setOrientationHint(90);
        }else{
            mMediaRecorder.setOrientationHint(270);
        }
        try {
            // If prepare fails, the error is only printed, and the recorder is still used
            // afterwards.
            mMediaRecorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMediaRecorder.setOnInfoListener(mOnInfoListener);
    }




    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);
        switch (taskId) {
            case 1056:
                // Code "10000" means success. If the Customer result cannot be read or parsed,
                // startLat/startLon keep their earlier values, which are null before the first
                // answer.
                if (message.getCode().equals("10000")){
                    try {
                        Customer newStatus= (Customer) message.getResult("Customer");
                        startLat=Double.parseDouble(newStatus.getLatitude());
                        startLon=Double.parseDouble(newStatus.getLongitude());
                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                    }
                }else{
                    // Any other code falls back to the position stored on the inherited customer.
                    startLat=Double.parseDouble(customer.getLatitude());
                    startLon=Double.parseDouble(customer.getLongitude());
                }
                break;
            case 1008:
                // Each branch hides the load bar and enables both buttons again. "10000" goes to
                // UiAround, "14001" shows the second message and chooses the screen by fromUi, and
                // anything else reports failure.
                if (message.getCode().equals("10000")){
                    hideLoadBar();
                    recordButton.setClickable(true);
                    switchButton.setClickable(true);
                    mToast=getString(R.string.recordd_tishi);
                    toastText.setText(mToast);
                    mToast=getString(R.string.recordd_success2);
                    toast(mToast);
                    forward(UiAround.class);
                }else if(message.getCode().equals("14001")){
                    hideLoadBar();
                    recordButton.setClickable(true);
                    switchButton.setClickable(true);
                    mToast=getString(R.string.recordd_tishi);
                    toastText.setText(mToast);
                    mToast=getString(R.string.recordd_success1);
                    toast(mToast);
                    if (fromUi.equals("1")){
                        forward(UiAround.class);
                    }else if (fromUi.equals("12")){
                        //如果fromUi为12，说明该录像操作是在问询界面录制的
                        forward(UiFoot.class);
                    }else{
                        // For fromUi "0", the next screen is chosen as if home was tapped,
                        // including the permission screen on newer Android.
                        homeButtonAction();
                    }
                }else{
                    hideLoadBar();
                    recordButton.setClickable(true);
                    switchButton.setClickable(true);
                    mToast=getString(R.string.recordd_tishi);
                    toastText.setText(mToast);
                    mToast=getString(R.string.recordd_fail);
                    toast(mToast);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onNetworkError(int taskId) {
        super.onNetworkError(taskId);
        // 上传视频信息未送达：与任务1008的失败分支一样恢复按钮
        if (taskId == 1008) {
            recordButton.setClickable(true);
            switchButton.setClickable(true);
        }
    }

    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        //响应返回键
        if (keyCode==KeyEvent.KEYCODE_BACK &&event.getRepeatCount()==0)
        {
            // A running recording is stopped first; that opens the upload dialog, and the forward
            // below still runs.
            if (isRecording){
                stopRecord();
            }
            // The target follows fromUi: "0" goes to UiVideos, "12" to UiFoot, and anything else
            // to UiAround.
            if (fromUi.equals("0")) {
                forward(UiVideos.class);
            }else if (fromUi.equals("12")){
                //如果fromUi为12，说明该录像操作是在问询界面录制的
                forward(UiFoot.class);
            }else{
                forward(UiAround.class);
            }
        }
        return super.onKeyDown(keyCode,event);
    }

    private View.OnClickListener mOnClickListener=new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // One listener serves all six buttons and dispatches by view id.
            switch (view.getId()) {
                case R.id.time_btn:
                    timeButtonAction();
                    break;
                case R.id.switch_btn:
                    switchButtonAction();
                    break;
                case R.id.record_btn:
                    recordButtonAction();
                    break;
                case R.id.share:
                    shareButtonAction();
                    break;
                case R.id.home:
                    homeButtonAction();
                    break;
                case R.id.foot:
                    footButtonAction();
                    break;
                default:
                    break;
            }
        }

    };




    
}
