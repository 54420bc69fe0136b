/*
 * Records a front-camera video clip with Camera2 and MediaRecorder, shows a countdown while it
 * runs, then offers to upload the clip over FTP and register it with the server. openCamera
 * chooses the camera and sizes and creates the recorder. The device callback runs startPreview,
 * which prepares the recorder through setMediaRecorder and opens a capture session that feeds both
 * the TextureView and the recorder surface. startRecord and stopRecord toggle recording, and a
 * stop that produced data opens a dialog whose yes button starts uploadFloater. An FTP success
 * calls doUploadFloater, and onTaskComplete or onNetworkError later give the buttons back. All of
 * this shares isRecording, firstRecord, floaterFile, mMediaRecorder and the countdown value on the
 * main thread.
 */
package com.selvavio.qianliyan;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.selvavio.util.FTP;
import com.selvavio.util.SizeUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UiFloater extends BaseUiAuth {

    private static final String TAG = "UiFloater";
    private TextureView mTextureView;
    private CameraDevice mCameraDevice;
    private CaptureRequest.Builder mVideoRequestBuilder;
    private CameraCaptureSession mVideoCaptureSession;
    /**
     * Id of the camera chosen in openCamera; it is the front camera when one exists.
     */
    private String cameraId;
    /**
     * Buffer size given to the TextureView's SurfaceTexture in startPreview.
     */
    private Size mPreviewSize;
    /**
     * Size written to the recorder in setMediaRecorder, chosen from the sizes the camera lists for
     * MediaRecorder.
     */
    private Size mVideoSize;

    private MediaRecorder mMediaRecorder;
    /**
     * Directory every clip is written to; onCreate creates it when it is absent.
     */
    private File floaterDir;
    /**
     * Set anew each time the recorder is prepared. uploadFloater sends whatever file this points
     * to, and closeCamera deletes it when it is empty.
     */
    private File floaterFile;
    private String floaterPath;

    /**
     * Name of the current clip, sent to the server in doUploadFloater; it matches the name of the
     * file that was uploaded.
     */
    private String floaterName;
    private String floaterFilePath;
    private String mToast;
    private String showContent;
    /**
     * True between startRecord and stopRecord. The record button, onPause and the back key all
     * branch on it.
     */
    private Boolean isRecording = false;
    /**
     * Stays true until the first stop. While it is true, startRecord can start the recorder
     * prepared in onOpened; afterwards every start resets and re-prepares the recorder.
     */
    private Boolean firstRecord = true;
    /**
     * Seconds left in the countdown. startRecord sets it to 45 and each tick subtracts one.
     */
    private Integer time = 45;//录制时间
    private TextView toastText;
    private TextView timeShow;
    private LinearLayout logLayout;
    private ImageButton shakeButton;
    private ImageButton timeButton;
    private ImageButton recordButton;

    /**
     * Created during construction on the main thread, so the countdown ticks run on the UI thread
     * and may touch views.
     */
    private Handler handler = new Handler();                             //计时器

    /**
     * The failure branch of task 1097, for an upload that did not reach the FTP server. Posted to
     * the UI thread from the upload thread.
     */
    private Runnable uploadFailed = new Runnable() {
        @Override
        public void run() {
            hideLoadBar();
            recordButton.setClickable(true);
            shakeButton.setClickable(true);
            mToast = getString(R.string.floater_toast);//屏幕提示
            toastText.setText(mToast);
            mToast = getString(R.string.floater_fail);//屏幕提示
            toast(mToast);
        }
    };

    /**
     * Ticks once a second and reposts itself before checking for zero. stopRecord removes the
     * pending post, so reaching 0 ends the chain; leaving the screen removes it too.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            time--;
            showContent = "倒计时："+time.toString()+"秒";
            timeShow.setText(showContent);
            handler.postDelayed(this, 1000);
            // startRecord sets the count to 45, so the 45th tick, about 45 seconds after the
            // start, brings it to 0 and ends the clip.
            if (time==0){
                showContent = getString(R.string.floater_shijian);
                timeShow.setText(showContent);
                stopRecord();//停止录制视频
            }
        }
    };

    /**
     * The exact step strings the FTP listener is matched against with equals; any other step is
     * only logged.
     */
    private static final String FTP_UPLOAD_LOADING = "ftp文件正在上传";
    private static final String FTP_UPLOAD_SUCCESS = "ftp文件上传成功";
    private static final String FTP_UPLOAD_FAIL = "ftp文件上传失败";

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.shake_btn:
                    shakeButtonAction();//放弃微留言
                    break;
                case R.id.time_btn:
                    timeButtonAction();//暂时保留微留言
                    break;
                case R.id.record_btn:
                    recordButtonAction();//开始或停止录制
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
        setContentView(R.layout.ui_floater);
        mTextureView = (TextureView) findViewById(R.id.floater_texture);             //视频录制区
        logLayout = (LinearLayout) findViewById(R.id.floater_log);       //登陆说明
        timeShow = (TextView) findViewById(R.id.time_text);
        toastText = (TextView) findViewById(R.id.toast_text);
        shakeButton = (ImageButton) findViewById(R.id.shake_btn);
        timeButton = (ImageButton) findViewById(R.id.time_btn);
        recordButton = (ImageButton) findViewById(R.id.record_btn);
        shakeButton.setOnClickListener(mOnClickListener);                            //主动作按钮监听
        timeButton.setOnClickListener(mOnClickListener);
        recordButton.setOnClickListener(mOnClickListener);

        File defaultDir = Environment.getExternalStorageDirectory();       //获取sd卡路径
        // For example, on a storage root of /sdcard, clips go to /sdcard/Qianliyan/Videos/.
        floaterPath = defaultDir.getAbsolutePath() + File.separator + "Qianliyan" + File.separator + "Videos" + File.separator;
        floaterDir = new File(floaterPath);
        if (!floaterDir.exists()) {
            floaterDir.mkdirs();//如果路径不存在
        }
        //获取TextureView矩阵并设置TextureView监听
        if (mTextureView.isAvailable()) {
            openCamera(mTextureView.getWidth(), mTextureView.getHeight());
        } else {
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens again what onPause closed. On the first start the view is not available yet and
        // the surface listener opens the camera.
        if (mTextureView.isAvailable()) {
            openCamera(mTextureView.getWidth(), mTextureView.getHeight());
        }
    }

    @Override
    protected void onPause() {
        // A clip cut off by leaving is dropped: the countdown stops and the buttons come back as
        // after a stop, so the user can record again on return.
        if (isRecording) {
            isRecording = false;
            handler.removeCallbacks(runnable);
            logLayout.setVisibility(View.VISIBLE);
            shakeButton.setClickable(true);
            recordButton.setImageResource(R.drawable.video_start);
        }
        // Releases the device and the recorder; the next onResume opens both again through
        // openCamera.
        closeCamera();
        super.onPause();
    }

    //摄像头关闭方法
    public void closeCamera() {
        // A clip with no bytes is removed. File.length is also 0 for a file that was never
        // written.
        if (null != floaterFile && floaterFile.length() <= 0) {
            floaterFile.delete();//没有内容删除空录像
        }
        if (null != mCameraDevice) {
            mCameraDevice.close();
            // While this is null, startRecord and startPreview return without doing anything.
            mCameraDevice = null;
        }
        if (null != mMediaRecorder) {
            // A new recorder is created on the next openCamera, so none is reused after a release.
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    private void timeButtonAction() {                           //暂存留言按钮
        mToast = getString(R.string.floater_piaoliu);//屏幕提示
        toast(mToast);
    }

    /**
     * Reached only from stopRecord after the recorder stopped without an error.
     */
    private void uploadButtonAction() {   //上传留言确认按钮
        new AlertDialog.Builder(this)
                .setTitle(R.string.floater_title)
                .setMessage(R.string.floater_message)
                .setPositiveButton(R.string.floater_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        mToast = getString(R.string.floater_uping);//屏幕提示
                        toastText.setText(mToast);
                        // Both buttons are re-enabled only when the upload fails or task 1097
                        // reports back, so no new recording replaces floaterFile during the
                        // upload.
                        recordButton.setClickable(false);
                        shakeButton.setClickable(false);
                        uploadFloater();                           //微视频上传
                    }
                })
                .setNegativeButton(R.string.floater_no, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void shakeButtonAction() {                          //摇一摇留言按钮
        mToast = getString(R.string.floater_shake);//屏幕提示
        toast(mToast);
        forward(UiShake.class);
    }

    private void recordButtonAction() {                         //开始暂停按钮
        // The same button starts and stops, depending on isRecording.
        if (isRecording) {
            stopRecord();
        } else {
            startRecord();
        }
    }

    /**
     * Runs the FTP transfer on a new thread to keep network I/O off the UI thread. The listener
     * reports progress by step string. On success, doUploadFloater is called directly from that
     * thread; on failure, uploadFailed is posted to the UI thread.
     */
    private void uploadFloater() {                                            //微视频上传
        showLoadBar();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Remote folder per customer; for example, customer id 42 uploads into
                // /qianliyan/42.
                String upPath = "/qianliyan/"+ customer.getId();
                try {
                    new FTP().uploadSingleFile(floaterFile, upPath, new FTP.UploadProgressListener() {
                        @Override
                        public void onUploadProgress(String currentStep, long uploadSize, File file) {
                            Log.d(TAG, currentStep);
                            if (currentStep.equals(FTP_UPLOAD_SUCCESS)) {
                                Log.d(TAG, "-----video upload--successful");
                                doUploadFloater();                                        //上传至服务器
                            } else if (currentStep.equals(FTP_UPLOAD_LOADING)) {
                                // Percent is uploaded bytes over file size, truncated. For
                                // example, 2,500,000 of 10,000,000 bytes gives 0.25, which becomes
                                // 25. The value is only logged.
                                long fileSize = file.length();
                                float num = (float) uploadSize / (float) fileSize;
                                int result = (int) (num * 100);
                                Log.d(TAG, "-----video upload---" + result + "%");
                            } else if (currentStep.equals(FTP_UPLOAD_FAIL)) {
                                runOnUiThread(uploadFailed);
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    // A thrown IOException gets the same UI recovery as a reported failure.
                    runOnUiThread(uploadFailed);
                }
            }
        }).start();
    }

    private void doUploadFloater() {                                                  //数据上传至服务器
        // Only the file name is sent; the remote folder follows from the customer id used in
        // uploadFloater.
        HashMap<String, String> videoParams = new HashMap<String, String>();
        videoParams.put("floaterName", floaterName);
        doTaskAsync(1097, "/floater/floaterCreate", videoParams);//上传服务器函数入口
    }


    private void startRecord() {                                            //开始
        // Until the camera has opened and the recorder is prepared there is nothing to start.
        if (mCameraDevice == null || mMediaRecorder == null) {
            return;
        }
        // The stop-button icon, hidden log layout and locked shake button mark the recording state
        // until stopRecord undoes them.
        isRecording = true;
        logLayout.setVisibility(View.GONE);
        shakeButton.setClickable(false);
        // Each clip starts a fresh 45-second countdown, and the first tick comes one second later.
        time = 45;
        timeShow.setText(getString(R.string.floater_shijian));
        handler.postDelayed(runnable, 1000);
        recordButton.setImageResource(R.drawable.video_stop);           //换图标
        // For the first clip, the recorder prepared in onOpened is started as is. Otherwise reset
        // returns it to idle, and startPreview prepares it again with a new file name and opens a
        // new session before start.
        if (firstRecord) {
            mMediaRecorder.start();
        } else if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            startPreview();
            // Checked again because setMediaRecorder drops the recorder when prepare fails.
            if (mMediaRecorder != null) {
                mMediaRecorder.start();
            }
        }
    }

    private void stopRecord() {                                            //暂停
        isRecording = false;
        // From now on, every start re-prepares the recorder, so each recording gets its own file.
        firstRecord = false;
        logLayout.setVisibility(View.VISIBLE);
        shakeButton.setClickable(true);
        handler.removeCallbacks(runnable);
        recordButton.setImageResource(R.drawable.video_start);           //换图标
        try {
            // Stops the camera from sending frames to the recorder surface before the recorder
            // itself is stopped.
            mVideoCaptureSession.stopRepeating();
            mVideoCaptureSession.abortCaptures();
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop throws when no data was recorded, e.g. a stop right after the start. The
                // file is unusable, so it is removed and no upload is offered.
                floaterFile.delete();
                return;
            }
        }
        // The upload dialog appears only when stop succeeded, so an empty clip is never offered.
        uploadButtonAction();//弹出确认上传框
    }

    private void openCamera(int width, int height) {
        try {
            // Permissions are checked at run time only on API 23 and later; below that, the
            // manifest grants them. Without both permissions nothing is opened, and startRecord
            // stays a no-op.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 || (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)) {
                CameraManager manager = (CameraManager) getSystemService(CAMERA_SERVICE);
                // The front camera, which the 270 degree hint below is meant for; the first listed
                // camera if none faces front.
                String[] cameraIds = manager.getCameraIdList();
                cameraId = cameraIds[0];                                         //设置摄像头
                for (String id : cameraIds) {
                    Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                    if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                        cameraId = id;
                        break;
                    }
                }
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // The preview size is chosen from the view's width and height together with the
                // video size already picked.
                mVideoSize = SizeUtil.chooseVideoSize(map.getOutputSizes(MediaRecorder.class));    //设置视频大小
                mPreviewSize = SizeUtil.chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class), width, height, mVideoSize);//预览界面大小
                // Created on each open and released in closeCamera. It is prepared later, once the
                // device has opened.
                mMediaRecorder = new MediaRecorder();//实例化
                // With a null handler, the state callbacks arrive on the calling thread's looper,
                // here the main thread.
                manager.openCamera(cameraId, mStateCallback, null);//打开摄像头
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    //设置输出流
    private void startPreview() {
        // Needs an open device. Called from onOpened until the first recording, and from
        // startRecord on every recording after the first.
        if (mCameraDevice == null) {
            return;
        }
        // The recorder must be prepared before getSurface gives a usable surface, so it is
        // configured before the surfaces are collected. A failed preparation leaves no recorder.
        setMediaRecorder();
        if (mMediaRecorder == null) {
            return;
        }

        SurfaceTexture texture = mTextureView.getSurfaceTexture();
        // Makes the preview stream use the size chosen in openCamera instead of the view's own
        // size.
        texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());//设置预览界面大小
        try {
            mVideoRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);//录像模板
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        List<Surface> surfaces = new ArrayList<Surface>();

        // A new Surface wraps the view's texture on each call, because each recording builds a new
        // session.
        Surface previewSurface = new Surface(texture);
        surfaces.add(previewSurface);
        mVideoRequestBuilder.addTarget(previewSurface);

        Surface recorderSurface = mMediaRecorder.getSurface();//mediaRecoder相当于retainer，getSurface()的数据也会在这里
        surfaces.add(recorderSurface);
        mVideoRequestBuilder.addTarget(recorderSurface);

        try {
            // The session runs asynchronously; onConfigured stores it and starts the repeating
            // request that feeds both targets.
            mCameraDevice.createCaptureSession(surfaces, mSessionStateCallback, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void setMediaRecorder() {
        // For example, customer id 42 and a clock value of 123456789 give 42_123456789.mp4.
        floaterName = customer.getId() + "_" + System.currentTimeMillis() + ".mp4";
        floaterFile = new File(floaterDir, floaterName);//设置保存文件名字
        floaterFilePath = floaterFile.getAbsolutePath();                                    //获取保存文件名字字符串
        // MediaRecorder needs this order: sources before the output format, and the format before
        // the output file, encoders and sizes, all before prepare.
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);                         //音频输入源
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);                     //视频输入源
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);                    //视频输出格式
        mMediaRecorder.setOutputFile(floaterFilePath);                                            //保存路径
        // At 10,000,000 bits per second, a full 45-second clip is about 450 megabits, roughly 56
        // MB of video.
        mMediaRecorder.setVideoEncodingBitRate(10000000);                                        //设置比特率
        mMediaRecorder.setVideoFrameRate(30);                                                      //帧率
        mMediaRecorder.setVideoSize(mVideoSize.getWidth(), mVideoSize.getHeight());                      //视频大小
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);//设置视频编码，感觉是比特率决定图片质量，编码和速度影响几率不大，视频大小
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);//设置音频编码
        // Writes a 270-degree rotation into the file, so players turn the front-camera frames
        // upright.
        mMediaRecorder.setOrientationHint(270);
        try {
            mMediaRecorder.prepare();
        } catch (IllegalStateException | IOException e) {
            // An unprepared recorder gives no surface and cannot start, so it is dropped; later
            // presses of record do nothing until the camera is opened again.
            e.printStackTrace();
            mMediaRecorder.release();
            mMediaRecorder = null;
            return;
        }
        // Registered only after prepare succeeds; it just logs.
        mMediaRecorder.setOnInfoListener(mOnInfoListener);
    }

    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);
        switch ( taskId ) {
            case 1097:
                // Code 10000 is the success branch. Both branches hide the load bar and re-enable
                // the buttons, and they differ only in the toast.
                if (message.getCode().equals("10000")) {//上传成功
                    hideLoadBar();
                    recordButton.setClickable(true);
                    shakeButton.setClickable(true);
                    mToast = getString(R.string.floater_toast);//屏幕提示
                    toastText.setText(mToast);
                    mToast = getString(R.string.floater_success);//屏幕提示
                    toast(mToast);

                } else {
                    hideLoadBar();
                    recordButton.setClickable(true);
                    shakeButton.setClickable(true);
                    mToast = getString(R.string.floater_toast);//屏幕提示
                    toastText.setText(mToast);
                    mToast = getString(R.string.floater_fail);//屏幕提示
                    toast(mToast);
                }
                break;
        }
    }

    @Override
    public void onNetworkError(int taskId) {
        super.onNetworkError(taskId);
        // Only the upload registration is handled here; other task ids fall through to the base
        // class.
        if (taskId == 1097) {
            // As after a reply: the buttons and the prompt come back so the user can record again.
            recordButton.setClickable(true);
            shakeButton.setClickable(true);
            mToast = getString(R.string.floater_toast);//屏幕提示
            toastText.setText(mToast);
        }
    }


    //mediaRecoder监听器
    private MediaRecorder.OnInfoListener mOnInfoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            Log.i("cameratwo", "onInfo what=" + what + ",extra=" + extra);
        }
    };

    //摄像头状态监听器
    private CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // The recorder is prepared as soon as the device opens, so the first press of record
            // only needs to call start. After a recording, a reopen (on resume) leaves the
            // preparation to the next start, so a clip still waiting for its upload keeps its name.
            mCameraDevice = camera;
            if (firstRecord) {
                startPreview();
            }
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            // Closing the device and clearing the reference makes startRecord a no-op until the
            // camera is opened again.
            camera.close();
            mCameraDevice = null;
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
            mCameraDevice = null;
        }
    };

    protected final TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // On the first start, the camera opens here because the view was not yet available in
            // onCreate.
            openCamera(width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    //cameraCaptureSession更新监听器
    private CameraCaptureSession.StateCallback mSessionStateCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            // Stored so that stopRecord can stop the repeating request and abort captures.
            mVideoCaptureSession = session;
            // Continuous video autofocus keeps focus adjusting smoothly while recording.
            mVideoRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
            try {
                // No capture callback or handler is given, so the frames go only to the two target
                // surfaces.
                mVideoCaptureSession.setRepeatingRequest(mVideoRequestBuilder.build(), null, null);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }

        // Nothing is stored on failure, so mVideoCaptureSession keeps any earlier session.
        @Override
        public void onConfigureFailed(CameraCaptureSession session) {

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A running clip is stopped first, which may open the upload dialog, and then the user is
        // forwarded. super still runs afterwards, so the default back handling also applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isRecording){
                stopRecord();
            }
            forward(UiShake.class);//返回摇一摇界面
        }
        return super.onKeyDown(keyCode, event);
    }
}
