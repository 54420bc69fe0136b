/*
 * Records a 15 second clip from the front camera through Camera2 into a MediaRecorder surface,
 * asks the user whether to upload it, sends it by FTP on a worker thread, then registers the file
 * name with the server as task 1004. Control runs in a set order: openCamera opens the device,
 * onOpened calls startPreview, setMediaRecorder prepares the recorder, and the capture session
 * feeds frames to both the preview and the recorder; only then can startRecord begin. The Handler
 * countdown ends the clip, stopRecord offers the dialog, and a server reply of 10000 saves the
 * name in settings and moves on to UiPaste. mCameraDevice, mMediaRecorder, pasteFile and pasteName
 * are shared by these steps and are replaced on each new preparation or reopen.
 */
package com.selvavio.qianliyan;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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

/**
 * Records a 15 second video from the front camera, asks whether to upload it over FTP, and
 * registers the file name with the server.
 */
public class UiZhantie extends BaseUiAuth {
    private static final String TAG = "UiZhantie";
    /**
     * These three texts are compared with equals against the step string the FTP listener reports,
     * so they must match it exactly for a branch to run.
     */
    private static final String FTP_UPLOAD_LOADING = "ftp文件正在上传";
    private static final String FTP_UPLOAD_SUCCESS = "ftp文件上传成功";
    private static final String FTP_UPLOAD_FAIL = "ftp文件上传失败";
    private String mToast, showContent, customerId;
    /**
     * isRecording is true from startRecord until stopRecord or onPause; onPause and onKeyDown read
     * it. existPaste is only set in onCreate, so it reflects the saved clip as it was when the
     * screen was created.
     */
    private Boolean isRecording = false, existPaste = false;
    /**
     * The first start uses the recorder that onOpened already prepared; every later start resets
     * the recorder and prepares it again, which gives the clip a fresh file name.
     */
    private Boolean firstRecord = true;
    private MediaRecorder mMediaRecorder;
    /**
     * Seconds left in the countdown; startRecord sets it to 15 and each tick of runnable lowers it
     * by one.
     */
    private Integer time = 15;
    /**
     * Created on the UI thread, so the countdown runs on it and can touch the views directly.
     */
    private Handler handler = new Handler();
    // The failure branch of task 1004, for an upload that did not reach the FTP server. Posted to
    // the UI thread from the upload thread.
    private Runnable uploadFailed = new Runnable() {
        public void run() {
            hideLoadBar();
            recordButton.setClickable(true);
            showContent = getString(R.string.zhantie_tishi);
            toastShow.setText(showContent);
            mToast = getString(R.string.zhantie_shibai);
            toast(mToast);
        }
    };
    private TextView timeShow, toastShow;
    private LinearLayout logLayout;
    private ImageButton pasteButton, recordButton;
    private String cameraId, pasteName, pastePath, pasteFilePath;
    private File pasteDir, pasteFile;
    private TextureView mPreviewTextureView;
    private Size mPasteSize, mPreviewSize;
    private CaptureRequest.Builder mVideoRequestBuilder;
    private CameraCaptureSession mVideoCaptureSession;
    private CameraDevice mCameraDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ui_zhantie);
        timeShow = (TextView) findViewById(R.id.time);
        toastShow = (TextView) findViewById(R.id.toast);
        mPreviewTextureView = (TextureView) findViewById(R.id.texture);
        logLayout = (LinearLayout) findViewById(R.id.zhantie_log);
        pasteButton = (ImageButton) findViewById(R.id.paste);
        recordButton = (ImageButton) findViewById(R.id.record);
        pasteButton.setOnClickListener(mOnClickListener);
        recordButton.setOnClickListener(mOnClickListener);
        // 建立用于存储录像文件的文件夹
        File defaultDir = Environment.getExternalStorageDirectory();
        // Gives a path of the form <external storage>/Qianliyan/Videos/ ending in a separator;
        // recorded clips are written here and looked up here by name.
        pastePath = defaultDir.getAbsolutePath() + File.separator + "Qianliyan" + File.separator + "Videos" + File.separator;
        pasteDir = new File(pastePath);
        if (!pasteDir.exists()) pasteDir.mkdirs();
        // 判断是否有贴试
        pasteName = settings.getString("pasteName", "");
        // A saved name only counts when its file is still on disk; an empty name or a deleted file
        // leaves the paste button showing the prompt to record instead.
        if (getLength(pasteName) > 0) {
            pasteFile = new File(pasteDir, pasteName);
            if (pasteFile.exists())
                existPaste = true;
            else existPaste = false;
        } else existPaste = false;
        // When the screen is turned off and turned back on, the SurfaceTexture is already
        // available, and "onSurfaceTextureAvailable" will not be called. In that case, we can open
        // a camera right away.
        if (mPreviewTextureView.isAvailable()) openCamera(mPreviewTextureView.getWidth(), mPreviewTextureView.getHeight());
        else mPreviewTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read here so that it is set before any file name is built in setMediaRecorder or any
        // upload path is built in uploadPasteVideo.
        customerId = customer.getId();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens again what onPause closed. On the first start the view is not available yet and
        // the surface listener opens the camera.
        if (mPreviewTextureView.isAvailable()) openCamera(mPreviewTextureView.getWidth(), mPreviewTextureView.getHeight());
    }

    @Override
    protected void onPause() {
        // A clip cut off by leaving is dropped: the countdown stops and the record button comes
        // back, so the user can record again on return.
        if (isRecording) {
            isRecording = false;
            handler.removeCallbacks(runnable);
            logLayout.setVisibility(View.VISIBLE);
            recordButton.setClickable(true);
        }
        // Releasing the device and the recorder lets onResume open new ones. After a recording
        // firstRecord stays false, so the next start resets and prepares the new recorder itself.
        closeCamera();
        super.onPause();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.paste:
                    pasteButtonAction();
                    break;
                case R.id.record:
                    recordButtonAction();
                    break;
                default:
                    break;
            }
        }
    };

    private void pasteButtonAction() {
        // With a saved clip the user moves on to UiPaste with the name stored in settings;
        // otherwise only a toast is shown.
        if (existPaste) {
            mToast = getString(R.string.zhantie_xuandian);
            toast(mToast);
            Bundle bundle = new Bundle();
            bundle.putString("pasteName", settings.getString("pasteName", ""));
            forward(UiPaste.class, bundle);
        } else {
            mToast = getString(R.string.zhantie_luzhi);
            toast(mToast);
        }
    }

    private void recordButtonAction() {
        startRecord();
    }

    /**
     * Starts capture and a countdown of 15 one-second ticks; runnable calls stopRecord when the
     * count reaches zero.
     */
    private void startRecord() {
        // Until the camera has opened and the recorder is prepared there is nothing to start.
        if (mCameraDevice == null || mMediaRecorder == null) return;
        isRecording = true;
        logLayout.setVisibility(View.GONE);
        showContent = getString(R.string.zhantie_shijian);
        timeShow.setText(showContent);
        // Both buttons stay disabled while recording. The record button is re-enabled when the
        // dialog is cancelled or the upload ends, or when the screen is left while recording.
        pasteButton.setClickable(false);
        recordButton.setClickable(false);    // 禁止继续点击按钮
        // Reset on every start, so a second clip again runs for the full 15 seconds.
        time = 15;
        // The first tick comes one second after the start, so the display goes from 15 down to 14.
        handler.postDelayed(runnable, 1000);
        if (firstRecord) {
            mMediaRecorder.start();
            firstRecord = false;
        } else {
            if (mMediaRecorder != null) {
                // reset returns the recorder to its idle state; startPreview then sets it up again
                // under a new name and builds a new capture session aimed at its new surface.
                mMediaRecorder.reset();
                startPreview();
                if (mMediaRecorder != null) mMediaRecorder.start();
            }
        }
    }

    /**
     * The ticks run as a trace: 15 becomes 14 after one second, and so on, until the fifteenth
     * tick shows 0 and calls stopRecord.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            time--;
            showContent = "时间：" + String.valueOf(time) + "秒";
            timeShow.setText(showContent);
            // The tick is posted again before the zero check, and stopRecord's removeCallbacks
            // cancels that pending post, so the countdown stops at 0.
            handler.postDelayed(this, 1000);
            if (time == 0) {
                stopRecord();
            }
        }
    };

    /**
     * Stops the frame flow before stopping the recorder, then either drops an empty clip or offers
     * the upload; it is reached from the countdown and from the back key.
     */
    private void stopRecord() {
        logLayout.setVisibility(View.VISIBLE);
        isRecording = false; // 停止拍摄
        handler.removeCallbacks(runnable);
        try {
            mVideoCaptureSession.stopRepeating(); //预览停止
            mVideoCaptureSession.abortCaptures();
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop(); //停止录像
            } catch (RuntimeException e) {
                // stop throws when no data was recorded, e.g. back pressed right after the start.
                // The file is unusable, so it is removed and no upload is offered.
                pasteFile.delete();
                recordButton.setClickable(true);
                return;
            }
        }
        // The record button stays disabled until the dialog's cancel or the end of the upload
        // turns it back on.
        uploadTieShiDialog();
    }

    /**
     * The positive button starts the upload; the negative button keeps the file on disk but
     * re-enables recording, and the next start writes a new file.
     */
    private void uploadTieShiDialog() {
        String title = getString(R.string.zhantie_biaoti);
        String neirong = getString(R.string.zhantie_neirong);
        new AlertDialog.Builder(UiZhantie.this)
                .setTitle(title)
                .setMessage(neirong)
                .setIcon(R.drawable.request)
                .setPositiveButton(R.string.zhantie_queding, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showContent = getString(R.string.zhantie_jindu);
                        toastShow.setText(showContent);
                        uploadPasteVideo();
                    }
                })
                .setNegativeButton(R.string.zhantie_quxiao, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        recordButton.setClickable(true);
                    }
                }).show();
    }

    /**
     * The FTP transfer runs off the UI thread; each view change it triggers goes back through
     * runOnUiThread or through the task callbacks.
     */
    private void uploadPasteVideo() {
        showLoadBar();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each customer's clips go to a folder named after the id read in onStart.
                String upPath = "/qianliyan"+"/"+customerId;
                try {
                    FTP ftp = new FTP();
                    // Each step string reported by the listener chooses one branch; a step that
                    // matches none of the three constants is only logged.
                    ftp.uploadSingleFile(pasteFile, upPath, new FTP.UploadProgressListener() {
                        public void onUploadProgress(String currentStep, long uploadSize, File file) {
                            Log.d(TAG, currentStep);
                            // Only after the file is on the FTP server is its name sent to the
                            // server, and onTaskComplete handles the reply.
                            if (currentStep.equals(FTP_UPLOAD_SUCCESS)) {
                                Log.d(TAG, "-----video upload--successful");
                                HashMap<String, String> params = new HashMap<>();
                                params.put("pasteName", pasteName);
                                doTaskAsync(1004, "/pastes/pasteCreate", params);
                            } else if (currentStep.equals(FTP_UPLOAD_LOADING)) {
                                // Percent sent, for example 512 of 2048 bytes: 512 / 2048 = 0.25,
                                // and 0.25 × 100 gives 25.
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
                    runOnUiThread(uploadFailed);
                }
            }
        }).start();
    }

    /**
     * Called on pause. File.length is 0 both for an empty file and for a missing one, so a clip
     * that holds no data never stays on disk.
     */
    public void closeCamera() {
        if (pasteFile != null && pasteFile.length() <= 0)
            pasteFile.delete();
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (null != mMediaRecorder) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * The camera opens only once the view's surface exists, because startPreview needs
     * getSurfaceTexture to draw into.
     */
    protected final TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            openCamera(width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) { }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the view release the SurfaceTexture itself once it is destroyed.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) { }
    };

    /**
     * Without the camera and audio permissions on API 23 and up, nothing opens, mCameraDevice
     * stays null and startRecord returns at once.
     */
    private void openCamera(int width, int height) {
        try {
            // 处理权限
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 || (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)) {
                // 进行摄像头操作
                CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                // The front camera; the first listed camera if none faces front.
                String[] cameraIds = cameraManager.getCameraIdList();
                // Starts from the first id in the list, so a device with no front camera records
                // from that one.
                cameraId = cameraIds[0];
                for (String id : cameraIds) {
                    Integer facing = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                    if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                        cameraId = id; // 前置摄像头
                        break;
                    }
                }
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // The recording size is chosen from the sizes the camera can deliver to a
                // MediaRecorder; setMediaRecorder uses it.
                mPasteSize = SizeUtil.chooseVideoSize(map.getOutputSizes(MediaRecorder.class));
                // The preview size is picked from the SurfaceTexture sizes, given the view's width
                // and height and the recording size; startPreview sets it as the texture's buffer
                // size.
                mPreviewSize = SizeUtil.chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class), width, height, mPasteSize);
                // 设置 MediaRecorder
                mMediaRecorder = new MediaRecorder();
                // 打开相机，第一个参数指示打开哪个摄像头，第二个参数stateCallback为相机的状态回调接口，第三个参数用来确定Callback在哪个线程执行，为null的话就在当前线程执行
                cameraManager.openCamera(cameraId, mStateCallback, null);
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * These callbacks run on the thread that called openCamera, here the UI thread, so they can
     * touch the fields shared with the click handlers directly.
     */
    private CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            mCameraDevice = camera;
            // 调用startPreview()方法
            // After a recording, a reopen (on resume) leaves the preparation to the next start, so
            // a clip still waiting for its upload keeps its name.
            if (firstRecord) startPreview();
        }
        @Override
        public void onError(CameraDevice camera, int error) {
            // Clearing the field makes startRecord and startPreview return early until a new open
            // succeeds.
            camera.close();
            mCameraDevice = null;
        }
        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
            mCameraDevice = null;
        }
    };

    /**
     * Prepares the recorder first, since its surface must exist before the capture session lists
     * it as an output; the session then feeds the preview and the recorder from one repeating
     * request.
     */
    private void startPreview() {
        if (null == mCameraDevice) {
            return;
        }
        // 调用起之前封装的 setMediaRecorder() 方法
        setMediaRecorder();
        // A failed preparation leaves no recorder.
        if (mMediaRecorder == null) return;
        // The default buffer size set on the texture decides the resolution the camera delivers to
        // the preview surface.
        SurfaceTexture texture = mPreviewTextureView.getSurfaceTexture();
        texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
        // 调用createCaptureRequest()方法
        try {
            mVideoRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        // 使用一个 Surface 对象将预览内容输出到该 Surface 对象关联的组件中
        List<Surface> surfaces = new ArrayList<>();
        Surface previewSurface = new Surface(texture);
        surfaces.add(previewSurface);
        mVideoRequestBuilder.addTarget(previewSurface);
        // This surface only exists after prepare succeeds, which is why the recorder must be set
        // up before the session is built.
        Surface recorderSurface = mMediaRecorder.getSurface();
        surfaces.add(recorderSurface);
        mVideoRequestBuilder.addTarget(recorderSurface);
        // 创建 CameraCaptureSession 对象，并调用 setRepeatingRequest方法进行循环预览
        // 创建了一个 CameraCaptureSession 来进行相机预览
        try {
            // The session is created asynchronously; frames reach the recorder only after
            // onConfigured starts the repeating request.
            mCameraDevice.createCaptureSession(surfaces, mSessionStateCallback, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs the info events the recorder reports; nothing in the flow depends on them.
     */
    private MediaRecorder.OnInfoListener mOnInfoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            Log.i("cameratwo", "onInfo what=" + what + ",extra=" + extra);
        }
    };

    /**
     * Keeps the session so that stopRecord can stop it, and starts the repeating request that
     * drives both outputs; a failed configuration leaves no session and no frames.
     */
    private CameraCaptureSession.StateCallback mSessionStateCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            mVideoCaptureSession = session;
            // Continuous video autofocus keeps focus changes smooth while the clip is being
            // recorded.
            mVideoRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
            try {
                mVideoCaptureSession.setRepeatingRequest(mVideoRequestBuilder.build(), null, null);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
        }
    };

    /**
     * Gives each clip a new file name and sets up the recorder in the order MediaRecorder
     * requires: sources, then output format, then file, encoding settings and encoders, then
     * prepare.
     */
    private void setMediaRecorder() {
        // A name has the form <customer id>_<current milliseconds>.mp4, so two clips from the same
        // customer get different names.
        pasteName = customerId + "_" + System.currentTimeMillis() + ".mp4";
        pasteFile = new File(pasteDir, pasteName);
        pasteFilePath = pasteFile.getAbsolutePath();
        // 设置 MediaRecorder 参数
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setOutputFile(pasteFilePath);
        // The bit rate is given in bits per second, so this asks for 10 Mbit/s of video at 30
        // frames per second.
        mMediaRecorder.setVideoEncodingBitRate(10000000);
        mMediaRecorder.setVideoFrameRate(30);
        mMediaRecorder.setVideoSize(mPasteSize.getWidth(), mPasteSize.getHeight());
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // A rotation of 270 degrees is stored in the file as a hint to players; the frames
        // themselves are not rotated.
        mMediaRecorder.setOrientationHint(270); // 重点处理 - 使视频正向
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
        // Set only when prepare succeeded, because the failure branch has already released the
        // recorder.
        mMediaRecorder.setOnInfoListener(mOnInfoListener);
    }

    @Override
    public void onTaskComplete(int task, BaseMessage message) {
        super.onTaskComplete(task, message);
        switch (task) {
            case 1004:
                // Only the code 10000 counts as success; any other code follows the same path as a
                // failed upload, and the name is not saved.
                if (message.getCode().equals("10000")) {
                    hideLoadBar();
                    // The saved name is what onCreate and pasteButtonAction look up next time to
                    // find the clip on disk.
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("pasteName", pasteName);
                    editor.apply();
                    recordButton.setClickable(true);
                    showContent = getString(R.string.zhantie_tishi);
                    toastShow.setText(showContent);
                    mToast = getString(R.string.zhantie_chenggong);
                    toast(mToast);
                    Bundle bundle = new Bundle();
                    bundle.putString("pasteName", pasteName);
                    // The screen opens UiPaste with the name just registered, not the one that was
                    // saved earlier.
                    forward(UiPaste.class, bundle);
                } else {
                    hideLoadBar();
                    recordButton.setClickable(true);
                    showContent = getString(R.string.zhantie_tishi);
                    toastShow.setText(showContent);
                    mToast = getString(R.string.zhantie_shibai);
                    toast(mToast);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNetworkError(int task) {
        super.onNetworkError(task);
        if (task == 1004) {
            // As after a reply: the record button and the prompt come back.
            recordButton.setClickable(true);
            showContent = getString(R.string.zhantie_tishi);
            toastShow.setText(showContent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press counts, not repeats from a held key; a recording still in progress
        // is ended first, so its upload dialog is raised before the screen moves to UiMine.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (isRecording) {
                stopRecord();
            }
            forward(UiMine.class);
        }
        return super.onKeyDown(keyCode, event);
    }
}
