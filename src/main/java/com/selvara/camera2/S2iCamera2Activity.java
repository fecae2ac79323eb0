/*
 * Runs a Camera2 scanning screen that picks a back-facing camera, sizes a preview, and sends
 * frames to the base activity's decodeFrame. onResume starts a background HandlerThread and opens
 * the camera once the TextureView has a surface: setUpCameraOutputs chooses the camera, the
 * preview size and two ImageReaders, openCamera takes cameraOpenCloseLock, and cameraStateCallback
 * releases it and builds a session with the texture, a YUV preview reader and a JPEG still reader.
 * Preview frames become NV21 bytes in mPreviewImageListener, while finishScan in capture mode 1
 * takes a still whose JPEG bytes go to the same decodeFrame. Zoom, flash, white balance,
 * stabilization and tap focus each change the shared previewRequestBuilder and reissue the
 * repeating request, and captureCallback drives an AF/AE state machine for stills. onPause
 * detaches the reader listeners, and closeCamera closes the session and device and stops the
 * thread under the same lock.
 */
package com.selvara.camera2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.core.app.ActivityCompat;

import com.S2i.s2i.R;
import com.selvara.activity.BaseS2iCameraActivity;
import com.selvara.main.S2iClientManager;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.ImageUtil;
import com.selvara.util.RLog;
import com.selvara.util.notch.NotchCompat;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Implements SeekBar.OnSeekBarChangeListener, but its three listener methods below have empty
 * bodies; zoom reaches the camera through setZoom and changeZoom instead.
 */
public class S2iCamera2Activity extends BaseS2iCameraActivity implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "S2iCamera2Activity";
    /**
     * Looper thread for every camera callback and ImageReader listener in this class;
     * startBackgroundThread creates it in onResume and closeCamera ends it, after which it and
     * backgroundHandler are null.
     */
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;

    /**
     * Shows the preview; its SurfaceTexture becomes the first output of the capture session, and
     * setUpCameraOutputs sets its aspect ratio from previewSize.
     */
    private AutoFitTextureView textureView;

    /**
     * Id string of the camera chosen by setUpCameraOutputs and opened by openCamera;
     * collectCameraFeature marks the matching entry as current.
     */
    private String cameraId;

    /**
     * Camera id from the launching intent's camera_id extra; setUpCameraOutputs uses it in place
     * of the configured id only when GlobInfo reports both debug and pro.
     */
    private int selectedCameraId;

    /**
     * Open device, set in onOpened and cleared on close, disconnect or error; onConfigured and
     * captureStillPicture return early when it is null.
     */
    private CameraDevice cameraDevice;

    /**
     * Configured session; it is null until onConfigured and after closeCamera, so the flash and
     * zoom methods check it before reissuing requests.
     */
    private CameraCaptureSession captureSession;

    /**
     * Last built repeating request; unlockFocus goes back to it after a still, and onTouchFocus
     * reads its crop region.
     */
    private CaptureRequest previewRequest;

    /**
     * Mutable template for the repeating preview request. AF, AE, flash, AWB, crop, stabilization
     * and AF regions are all written here and persist into each later build, so a change made by
     * one method stays in the requests issued by the others.
     */
    private CaptureRequest.Builder previewRequestBuilder;

    /**
     * JPEG reader at the photo size with room for one image; captureStillPicture targets only this
     * surface.
     */
    private ImageReader stillImageReader;

    /**
     * YUV_420_888 reader at preview size holding up to two images; it is a target of the repeating
     * request, so it receives a frame with each preview frame.
     */
    private ImageReader mPreviewImageReader;

    /**
     * Integer maximum digital zoom, truncated by intValue, so a reported 7.9 becomes 7; the zoom
     * methods treat 0 as 1.
     */
    private int maxZoom; // 最大变倍

    /**
     * Characteristics of the chosen camera, written by setUpCameraOutputs and read by the zoom,
     * white balance, stabilization and exposure code.
     */
    private CameraCharacteristics cameraCharacteristics;
    /**
     * Concatenated feature descriptions of the non-front cameras; this text is compared with the
     * saved copy to decide whether to store a new one.
     */
    private StringBuilder camera2Features;

    /**
     * Still-capture state, one of the STATE_ values below; advanceCaptureState moves it on with
     * each result, and unlockFocus puts it back to STATE_PREVIEW.
     */
    private int mCamera2State = 0;
    // 对焦状态值
    private static final int STATE_PREVIEW = 0;
    private static final int STATE_WAITING_LOCK = 1;
    private static final int STATE_WAITING_PRECAPTURE = 2;
    private static final int STATE_WAITING_NON_PRECAPTURE = 3;
    private static final int STATE_PICTURE_TAKEN = 4;

    /**
     * Single permit that keeps closeCamera from running while an open is in progress: openCamera
     * holds it until cameraStateCallback releases it, and closeCamera takes it before closing
     * anything.
     */
    private final Semaphore cameraOpenCloseLock = new Semaphore(1);

    /**
     * Used by onTouchFocus when the request has no crop region; setUpCameraOutputs replaces the
     * initial 1x1 rect with the chosen camera's active array.
     */
    private Rect sensorArraySize = new Rect(0, 0, 1, 1);
    /**
     * Set after the first insets callback, so the choice between cutout handling and fullscreen is
     * made only once.
     */
    private boolean insetsApplied = false;
    /**
     * Stays 0 until the first preview frame arrives, then becomes 1 when Constants.isTakePic() is
     * true (finishScan takes a still) or 2 otherwise (finishScan only sets isCanSendFrame).
     */
    private int mCaptureMode;
    private boolean isCanSendFrame;
    private static S2iCamera2Activity mInstance;

    @Override
    public void initViews() {
        // The layout must be set before the findViewById calls, or textureview and rl_camera2
        // would not resolve.
        setContentView(R.layout.activity_s2i_camera);
        super.initViews();
        textureView = findViewById(R.id.textureview);
        setParentView((RelativeLayout) findViewById(R.id.rl_camera2));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 在Activity的onCreate方法中调用
        Window window = getWindow();
        // Lays content out behind the status and navigation bars; with both bars made transparent
        // below, the preview can fill the screen.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // Only the first insets dispatch chooses between blocking the display cutout and
                // setting FLAG_FULLSCREEN; later dispatches just pass the insets on.
                if (!insetsApplied) {
                    if (NotchCompat.INSTANCE.hasDisplayCutout(getWindow())) {
                        RLog.i("NotchCompat", "有刘海");
                        NotchCompat.INSTANCE.blockDisplayCutout(getWindow());
                    } else {
                        RLog.i("NotchCompat", "没刘海");
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                }
                insetsApplied = true;
                return v.onApplyWindowInsets(insets);
            }
        });
        // Starts in mode 0 so that the first preview frame is dropped and the real mode is picked
        // at that point.
        mCaptureMode = 0;

        mInstance = this;
    }

    @Override
    protected void onDestroy() {
        RLog.i(TAG, "onDestroy ");
        super.onDestroy();
        closeCamera();
    }

    @Override
    public void onPause() {
        RLog.i(TAG, "onPause @@@@@@@@@");
        // uploading is set true here and cleared by resumeScan when the screen comes back.
        uploading = true;
        super.onPause();

        // The listeners are detached before closeCamera, so no new frames reach decodeFrame while
        // the session and thread shut down.
        if (mPreviewImageReader != null) {
            mPreviewImageReader.setOnImageAvailableListener(null, backgroundHandler);
        }

        if (stillImageReader != null) {
            stillImageReader.setOnImageAvailableListener(null, backgroundHandler);
        }
        closeCamera();
    }

    @Override
    protected void onResume() {
        // The background thread must exist before openCamera, because its handler receives the
        // device, session and reader callbacks.
        startBackgroundThread();
        // If the surface is not ready yet, this only registers a listener, and the camera opens
        // later from onSurfaceTextureAvailable.
        openCameraWhenAvailable();
        // On a later resume this reattaches the preview listener; on the first resume the reader
        // may not exist yet, and setUpCameraOutputs then attaches the listener itself.
        resumeScan();

        super.onResume();
        // The extra is read after openCameraWhenAvailable, so it affects setUpCameraOutputs only
        // when the camera opens later from the surface listener or on a later resume.
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            selectedCameraId = bundle.getInt("camera_id");
        }
        RLog.i(TAG, "onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void turnOffFlash() {
        try {
            RLog.i("Camera2Flash", "关闭闪光灯closeFlash@@@@@@@@@");
            //一律关闭闪光灯
            if (previewRequestBuilder != null) {
                // The mode is stored in the builder, so later preview builds keep the flash off,
                // and captureStillPicture, which copies the preview's FLASH_MODE, uses off as
                // well.
                previewRequestBuilder.set(CaptureRequest.FLASH_MODE,
                        CameraMetadata.FLASH_MODE_OFF);
                // The repeating request is reissued only when both a session and a device exist;
                // otherwise the mode waits in the builder for the next build.
                if (captureSession != null && cameraDevice != null) {

                    captureSession.setRepeatingRequest(previewRequestBuilder.build(), captureCallback, backgroundHandler);
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }


    }

    @Override
    public void turnOnFlash() {
        try {
            RLog.i("Camera2Flash", "打开闪光灯Flash@@@@@@@@@");
            // 一律打开闪光灯
            if (previewRequestBuilder != null && captureSession != null) {
                // TORCH keeps the light on for every repeating frame, and captureStillPicture sees
                // TORCH in this builder and keeps it for the still too.
                previewRequestBuilder.set(CaptureRequest.FLASH_MODE,
                        CameraMetadata.FLASH_MODE_TORCH);
                captureSession.setRepeatingRequest(previewRequestBuilder.build(), captureCallback, backgroundHandler);
            }

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public void restartScan() {

    }

    public void closeCamera() {

        RLog.i(TAG, "closeCamera");
        try {
            // Blocks while an open is pending, because openCamera holds the permit until a device
            // callback releases it.
            cameraOpenCloseLock.acquire();
            if (captureSession != null) {
                captureSession.close();
                captureSession = null;
            }
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
            // Once the thread is stopped here, the next onResume must start it again before any
            // camera call.
            stopBackgroundThread();
        } catch (Exception e) {
            RLog.e(TAG, e.getMessage());
        } finally {
            cameraOpenCloseLock.release();
        }
    }

    @Override
    public void resumeScan() {
        RLog.i(TAG, "startPreviewCallBack");
        // Clearing both flags lets preview frames be decoded again and lets finishScan take a new
        // still in mode 1.
        uploading = false;
        precaptureTriggered = false;
        try {
            if (mPreviewImageReader != null) {
                // Reattached with the current backgroundHandler, which onResume has just
                // recreated.
                mPreviewImageReader.setOnImageAvailableListener(mPreviewImageListener, backgroundHandler);
            } else {
                RLog.e(TAG, "mPreviewImageReader invalid");
            }
        } catch (Exception e) {
            RLog.e(TAG, e.getMessage());
        }
    }

    @Override
    public void releaseCamera() {

    }

    @Override
    public void setZoom(int value) {
        try {
            // Exceptions from changeZoom are logged here; the crop work itself is posted to the UI
            // thread by changeZoom.
            changeZoom(value);
        } catch (Exception e) {
            RLog.e(TAG, "setZoom exception: " + e.getMessage());
        }
    }

    @Override
    public void setFullScreen(boolean enabled) {
        // Sets only the preview's auto-white-balance mode. It needs cameraCharacteristics and
        // previewRequestBuilder, so it can only be called after a camera has been opened.
        int[] awbModes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);
        if (awbModes != null && awbModes.length > 0) {
            // The array is sorted because Arrays.binarySearch gives defined results only on a
            // sorted array.
            Arrays.sort(awbModes);
            // When enabled, the first supported mode is used in the order daylight, fluorescent,
            // cloudy daylight, auto; if none of these is listed, the builder keeps its current
            // mode.
            if (enabled) {
                if (Arrays.binarySearch(awbModes, CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT) >= 0) {
                    previewRequestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT);
                } else if (Arrays.binarySearch(awbModes, CaptureRequest.CONTROL_AWB_MODE_FLUORESCENT) >= 0) {
                    previewRequestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_FLUORESCENT);
                } else if (Arrays.binarySearch(awbModes, CaptureRequest.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT) >= 0) {
                    previewRequestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT);
                } else if (Arrays.binarySearch(awbModes, CaptureRequest.CONTROL_AWB_MODE_AUTO) >= 0) {
                    previewRequestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);
                }
            } else if (Arrays.binarySearch(awbModes, CaptureRequest.CONTROL_AWB_MODE_AUTO) >= 0) {
                // When disabled, AUTO is set only if the device lists it; otherwise the mode is
                // left as it was.
                previewRequestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);
            }
            if (captureSession != null) {
                try {
                    captureSession.setRepeatingRequest(previewRequestBuilder.build(), captureCallback, backgroundHandler);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void changeZoom(int zoom_value) {

        RLog.i(TAG, "changeZoom " + zoom_value + " maxZoom " + maxZoom);

        // Without characteristics no camera has been set up, so the call does nothing and
        // scaleValue keeps its old value.
        if (cameraCharacteristics == null) {
            return;
        }

        // scaleValue is stored before the crop is applied, so the completion callback in
        // captureStillPicture can reapply the same zoom through setZoom.
        scaleValue = zoom_value;
        // The crop is computed and sent on the UI thread, so it takes effect after this method has
        // returned.
        runOnUiThread(() -> {
            if (maxZoom == 0) {
                maxZoom = 1;
            }
            // Progress is a percentage of maxZoom. With zoom_value 50 and maxZoom 4 the level is
            // 2.0; with zoom_value 10 it is 0.4, which is raised to 1.0 below and means no crop.
            float zoom_level = (zoom_value / 100.0f) * maxZoom;
            // The stored ratio is the value before clamping, so it can be below 1 or above
            // maxZoom.
            GlobInfo.setConfigValue("zoom_ratio", zoom_level);
            if (zoom_level > maxZoom) {
                zoom_level = maxZoom;
            }
            if (zoom_level < 1.0f) {
                zoom_level = 1.0f;
            }
            RLog.i(TAG, "changeZoom zoom_level " + zoom_level + "maxZoom " + maxZoom);
            try {
                Rect sensorArraySize = cameraCharacteristics.get(CameraCharacteristics.
                        SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                RLog.i(TAG, "z " + zoom_level + " sensor active array size zoom " + sensorArraySize.flattenToString());
                
                // Builds a centred crop that keeps 1/level of each side. For a 4000x3000 array at
                // level 2.0, cropW is 2000 and cropH is 1500, which gives the rect (1000, 750,
                // 3000, 2250).
                int cropW = (int) ((sensorArraySize.width() * 1.0f) / zoom_level);
                int cropH = (int) ((sensorArraySize.height() * 1.0f) / zoom_level);
                Rect zoomRect = new Rect(((sensorArraySize.width() - cropW) / 2),
                        ((sensorArraySize.height() - cropH) / 2), ((sensorArraySize.width() - cropW) / 2) + cropW,
                        ((sensorArraySize.height() - cropH) / 2) + cropH);
                RLog.i(TAG, "z " + zoom_level + " sensor active array size zoom " +
                        zoomRect.flattenToString());
                if (previewRequestBuilder != null) {
                    // The crop stays in the builder, so every later preview build keeps it until
                    // the next zoom change.
                    previewRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);
                }
                //刷新预览
                if (previewRequestBuilder != null && captureSession != null) {
                    captureSession.setRepeatingRequest(previewRequestBuilder.build(),
                            captureCallback, backgroundHandler);
                }
            } catch (Exception e) {
                RLog.e(TAG, "changeZoom exception " + e.getMessage());
            }
        });
    }

    //------------------------camera2----------------------------------
    private final ImageReader.OnImageAvailableListener mPreviewImageListener = new ImageReader.OnImageAvailableListener() {
        // Runs on the background thread for each preview frame. acquireLatestImage skips older
        // queued frames and can return null. This reader holds at most two images, and an image
        // that is not closed keeps one of those two slots.
        @Override
        public void onImageAvailable(ImageReader reader) {

            RLog.w(TAG, "previewImage onImageAvailable:skipDetect =" + uploading);
            Image previewImage = null;
            try {
                previewImage = reader.acquireLatestImage();
                RLog.i("Camera2", "mCamera2State： " + mCaptureMode);
                // Mode 0 drops the first preview frame and then switches to mode 1 or 2 by
                // Constants.isTakePic(). In both 1 and 2, preview frames are decoded.
                switch (mCaptureMode) {
                    case 0:
                        // A null image means no new frame is available; the mode stays 0, so the
                        // next frame is dropped instead.
                        if (previewImage != null) {
                            previewImage.close();
                            if (Constants.isTakePic()) {
                                mCaptureMode = 1;
                            } else {
                                mCaptureMode = 2;
                            }
                        }
                        break;
                    case 1:
                    case 2:
                        if (previewImage == null) {
                            break;
                        }

                        RLog.i(TAG, "get preview image： " + previewImage.getWidth() + "-" + previewImage.getHeight());
                        RLog.i(TAG, "get image format： " + previewImage.getFormat());

                        // A null thread or still reader means the camera is closed or not set up,
                        // so the frame is not decoded.
                        if (backgroundThread == null) {
                            break;
                        }

                        if (stillImageReader == null) {
                            break;
                        }

                        // shouldBlockCapture(3) decides whether this frame is skipped; when it is,
                        // the image is closed and nothing is decoded.
                        if (shouldBlockCapture(3)) {
                            previewImage.close();
                            break;
                        }

                        RLog.i(TAG, "getDataFromImage start imageFormat: " + previewImage.getFormat());
                        // The conversion depends on the layout the image reports: one ImageUtil
                        // type is read with getBytesFromImage, and any other layout is repacked
                        // into NV21 by getDataFromImage.
                        int format = ImageUtil.getImageFormat(previewImage);
                        int width = previewImage.getWidth(), height = previewImage.getHeight();
                        byte[] data;
                        try {
                            data = format == ImageUtil.IMAGE_TYPE_NV21_PLANES ? ImageUtil.getBytesFromImage(previewImage)
                                    : ImageUtil.getDataFromImage(previewImage, ImageFormat.NV21);
                        } catch (OutOfMemoryError | Exception e) {
                            // Conversion of a large frame can run out of memory; the image is
                            // closed and the frame dropped, and the mode is left unchanged.
                            previewImage.close();
                            return;
                        }

                        // The image is closed before decoding, so its reader slot is free while
                        // decodeFrame runs.
                        previewImage.close();
                        previewImage = null;

                        RLog.i(TAG, "getDataFromImage end " + width + " " + height);

                        // uploading is set before decodeFrame; only resumeScan clears it again.
                        if (!uploading) {
                            uploading = true;
                        }
                        // Passes the ImageUtil type found above, false and null, where the still
                        // path passes 8, true and its JPEG info list.
                        decodeFrame(data, data.length, width, height, format, false, null);
                        break;
                    default:
                        if (previewImage != null) {
                            previewImage.close();
                        }
                        break;
                }
            } catch (IllegalStateException e) {
                // Both handlers only log and close the image, so a bad frame does not stop later
                // frames from arriving.
                RLog.e(TAG, "onImageAvailable:IllegalStateException=" + e.toString());
                if (previewImage != null) {
                    previewImage.close();
                }
            } catch (Exception e) {
                RLog.e(TAG, "onImageAvailable:Exception=" + e.toString());
                if (previewImage != null) {
                    previewImage.close();
                }
            }
        }
    };

    /**
     * Opens the camera once the TextureView's surface exists; size changes and per-frame updates
     * are ignored.
     */
    private final TextureView.SurfaceTextureListener surfaceTextureListener
            = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            // Width and height are the view's size in pixels and reach chooseOptimalSize through
            // setUpCameraOutputs.
            openCamera(width, height);
            RLog.i("Camera2", "onSurfaceTextureAvailable " + width + "-" + height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            // Returning false tells the TextureView not to release the SurfaceTexture itself when
            // the surface is destroyed.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }

    };

    /**
     * Device callbacks, run on backgroundHandler; each one releases the permit that openCamera
     * took, so a waiting closeCamera can go ahead.
     */
    private final CameraDevice.StateCallback cameraStateCallback
            = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(CameraDevice openedCameraDevice) {
            RLog.i(TAG, "StateCallback onOpened");
            // The device is stored before the session is built, because createCameraPreviewSession
            // creates its requests from cameraDevice.
            cameraOpenCloseLock.release();
            cameraDevice = openedCameraDevice;
            createCameraPreviewSession();
        }

        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            cameraOpenCloseLock.release();
            // The parameter shadows the field, so the next line clears the field explicitly
            // through the outer instance.
            cameraDevice.close();
            S2iCamera2Activity.this.cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice cameraDevice, int error) {
            cameraOpenCloseLock.release();
            cameraDevice.close();
            S2iCamera2Activity.this.cameraDevice = null;
            // An error ends the activity instead of retrying the open.
            finish();
        }
    };

    private void startBackgroundThread() {
        // A new thread is created on each resume; closeCamera ends the old one during pause, so
        // two threads do not overlap.
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        try {
            if (backgroundThread != null) {
                // quitSafely lets messages that are already due run before the looper stops, and
                // join waits for the thread to end before the fields are cleared.
                backgroundThread.quitSafely();
                backgroundThread.join();
                backgroundThread = null;
                backgroundHandler = null;
            }
        } catch (Exception e) {
            RLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Turns on optical stabilization only if the camera lists LENS_OPTICAL_STABILIZATION_MODE_ON,
     * then reissues the repeating request when a session exists. A null characteristics object or
     * builder throws inside the try, and the exception is only printed.
     */
    private void setStabilization() {
        RLog.i(TAG, "setStabilization true");
        try {

            int[] stabilization = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
            if (stabilization != null && stabilization.length != 0) {
                boolean isSupportStabilization = false;
                for (int mode : stabilization) {
                    if (mode == CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_ON) {
                        previewRequestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_ON);
                        isSupportStabilization = true;
                        break;
                    }
                }
                if (!isSupportStabilization) {
                    RLog.i(TAG, "不支持防抖");
                }
            } else {
                RLog.i(TAG, "不支持防抖");
            }

            if (captureSession != null) {
                captureSession.setRepeatingRequest(previewRequestBuilder.build(), captureCallback, backgroundHandler);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * If a surface already exists, for example after returning from a pause, the camera opens at
     * once with the view's current size; otherwise the open waits for surfaceTextureListener.
     */
    private void openCameraWhenAvailable() {
        if (textureView.isAvailable()) {
            openCamera(textureView.getWidth(), textureView.getHeight());
            RLog.i("Camera2", "myTextureView available " + textureView.getWidth() + "-" + textureView.getHeight());
        } else {
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    private void openCamera(int width, int height) {
        // Outputs and camera choice come first, because openCamera needs cameraId and
        // createCameraPreviewSession needs previewSize and both readers.
        setUpCameraOutputs(width, height);
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            // Without the CAMERA permission the method returns before taking the lock, so no
            // device callback follows.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.
                    CAMERA) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // This permit is taken here and released by cameraStateCallback, or here when
            // openCamera throws.
            cameraOpenCloseLock.acquire();
            try {
                manager.openCamera(cameraId, cameraStateCallback, backgroundHandler);
            } catch (Exception e) {
                cameraOpenCloseLock.release();
                throw e;
            }
        } catch (Exception e) {
            // Open failures, including an interrupted acquire, are only printed, and the activity
            // is left without a device.
            e.printStackTrace();
        }
    }

    /**
     * Runs from onOpened on the background thread. The session gets three outputs: the texture and
     * the YUV reader, which the repeating preview request targets, and the JPEG reader, which only
     * single still captures target, so a still can be taken without rebuilding the session.
     */
    private void createCameraPreviewSession() {

        RLog.i(TAG, "createCameraPreviewSession");
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            assert texture != null;
            // The texture's buffer size is set to previewSize so that it matches the size the
            // preview reader receives.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            RLog.i(TAG, "create Surface");
            Surface surface = new Surface(texture);
            RLog.i(TAG, "createCaptureRequest");
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequestBuilder.addTarget(surface);
            // 设置预览的imageReader
            previewRequestBuilder.addTarget(mPreviewImageReader.getSurface());

            cameraDevice.createCaptureSession(Arrays.asList(surface, mPreviewImageReader.getSurface(), stillImageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // The device may have been closed while the session was being
                            // configured; in that case the session is not kept.
                            if (cameraDevice == null) {
                                return;
                            }
                            captureSession = session;
                            try {
                                // Continuous-picture AF, AE on and flash off are the starting
                                // values; the flash, focus and zoom methods change them later
                                // through this same builder.
                                previewRequestBuilder.set(CaptureRequest.
                                        CONTROL_AF_MODE, CaptureRequest.
                                        CONTROL_AF_MODE_CONTINUOUS_PICTURE);

                                previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                                        CaptureRequest.CONTROL_AE_MODE_ON);
                                previewRequestBuilder.set(CaptureRequest.FLASH_MODE,
                                        CaptureRequest.FLASH_MODE_OFF);
                                // setStabilization also reissues a repeating request, since
                                // captureSession is already set; the request built below replaces
                                // it and adds the exposure compensation.
                                setStabilization();
                                Range<Integer> exposureCompensationRange = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
                                if (null != exposureCompensationRange) {
                                    // The exposure compensation is chosen by
                                    // Constants.clampExposureCompensation from the device's upper and
                                    // lower bounds.
                                    int tmp = Constants.clampExposureCompensation(exposureCompensationRange.getUpper(), exposureCompensationRange.getLower());
                                    previewRequestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, tmp);
                                }
                                // This first build is saved as previewRequest, the request that
                                // unlockFocus returns to.
                                previewRequest = previewRequestBuilder.build();
                                captureSession.setRepeatingRequest(previewRequest,
                                        captureCallback, backgroundHandler);
                                // initZoomAndFlash and onPreviewStarted run only once the preview
                                // request is repeating.
                                initZoomAndFlash();
                                currentScanMode.onPreviewStarted();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onConfigureFailed(
                                CameraCaptureSession cameraCaptureSession) {

                        }
                    }, backgroundHandler);
        } catch (Exception e) {
            e.printStackTrace();
            RLog.e(TAG, "createCameraPreviewSession " + e.getMessage());
        }
    }

    /**
     * Callback for the repeating preview and the single trigger requests. Partial and total
     * results both go through advanceCaptureState, and total results also record the lens focus
     * distance that getFocusOffset uses.
     */
    private final CameraCaptureSession.CaptureCallback captureCallback = new
            CameraCaptureSession.CaptureCallback() {

                @Override
                public void onCaptureProgressed(CameraCaptureSession session,
                                                CaptureRequest request,
                                                CaptureResult partialResult) {
                    advanceCaptureState(partialResult);
                }

                @Override
                public void onCaptureCompleted(CameraCaptureSession session,
                                               CaptureRequest request,
                                               TotalCaptureResult result) {
                    advanceCaptureState(result);
                    try {
                        // A missing LENS_FOCUS_DISTANCE comes back as null and fails to unbox;
                        // that lands in the catch, which sets 10 and makes getFocusOffset return
                        // 0.
                        focusDistance = result.get(CaptureResult.LENS_FOCUS_DISTANCE);
                         RLog.i(TAG, "onCaptureCompleted focusDistance: " + focusDistance);
                    } catch (Exception e) {
                        focusDistance = 10.f;
                    }
                }

                // STATE_PREVIEW and STATE_PICTURE_TAKEN ignore results; the other states wait for
                // an AF lock, then for AE to enter and leave precapture, before taking a still.
                // The state moves to STATE_PICTURE_TAKEN before captureStillPicture, so later
                // results do not start a second capture.
                private void advanceCaptureState(CaptureResult result) {
                    switch (mCamera2State) {

                        case STATE_PREVIEW: {
                            break;
                        }
                        case STATE_WAITING_LOCK: {
                            Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                            // A null AF state means the device reports no autofocus state, so the
                            // still is taken without waiting for a lock.
                            if (afState == null) {
                                captureStillPicture();
                            } else if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState ||
                                    CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState) {
                                // CONTROL_AE_STATE can be null on some devices
                                Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                                // With focus locked, a converged or unreported AE goes straight to
                                // the still; any other AE state starts a precapture first.
                                if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                                    mCamera2State = STATE_PICTURE_TAKEN;
                                    captureStillPicture();
                                } else {
                                    triggerPrecapture();
                                }
                            }
                            break;
                        }
                        case STATE_WAITING_PRECAPTURE: {
                            // CONTROL_AE_STATE can be null on some devices
                            Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                            // Leaves this state once AE reports that it has entered precapture or
                            // needs flash; a null AE state counts as done.
                            if (aeState == null ||
                                    aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE ||
                                    aeState == CaptureRequest.CONTROL_AE_STATE_FLASH_REQUIRED) {
                                mCamera2State = STATE_WAITING_NON_PRECAPTURE;
                            }
                            break;
                        }
                        case STATE_WAITING_NON_PRECAPTURE: {
                            // CONTROL_AE_STATE can be null on some devices
                            Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                            // The still is taken as soon as AE is no longer in PRECAPTURE, or
                            // reports no state.
                            if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                                mCamera2State = STATE_PICTURE_TAKEN;
                                captureStillPicture();
                            }
                            break;
                        }
                    }
                }
            };

    /**
     * Used only by onTouchFocus, for the AUTO-mode repeating request and its START trigger;
     * partial and total results both check whether the scan has locked.
     */
    private final CameraCaptureSession.CaptureCallback autoFocusCallback = new
            CameraCaptureSession.CaptureCallback() {
                public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
                    onfoucused(partialResult);
                }

                public void onCaptureCompleted(CameraCaptureSession session,
                                               CaptureRequest request,
                                               TotalCaptureResult result) {
                    onfoucused(result);
                }

                private void onfoucused(CaptureResult result) {

                    Integer control_af_state = result.get(CaptureResult.CONTROL_AF_STATE);
                    // With no AF state yet, the result carries nothing to act on, and the next
                    // result is checked instead.
                    if (control_af_state == null) {
                        return;
                    }
                    if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == control_af_state
                            || CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == control_af_state) {
                        // The trigger is cancelled once and continuous-picture AF restored. The
                        // repeating callback is switched back to captureCallback, so this handler
                        // stops receiving results. The tap's AF regions stay in the builder.
                        previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
                        previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                        CaptureRequest cancelRequest = previewRequestBuilder.build();
                        previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
                        previewRequest = previewRequestBuilder.build();
                        try {
                            captureSession.capture(cancelRequest, captureCallback, backgroundHandler);
                            captureSession.setRepeatingRequest(previewRequest, captureCallback, backgroundHandler);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            };

    /**
     * Starts an AE precapture with a single capture. The state becomes STATE_WAITING_PRECAPTURE
     * before the request is sent, so captureCallback reads its results in that state.
     */
    private void triggerPrecapture() {
        try {
            precaptureTriggered = false;
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            mCamera2State = STATE_WAITING_PRECAPTURE;
            captureSession.capture(previewRequestBuilder.build(), captureCallback, backgroundHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the completion callback in captureStillPicture. Resetting the state and
     * precaptureTriggered here makes captureCallback ignore results again and lets finishScan take
     * the next still in mode 1.
     */
    private void unlockFocus() {
        try {
            // AF cancel goes out as a single capture, and the builder's trigger goes back to idle.
            // The repeating request then goes back to previewRequest, which has no cancel trigger.
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            captureSession.capture(previewRequestBuilder.build(), captureCallback, backgroundHandler);
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            mCamera2State = STATE_PREVIEW;
            precaptureTriggered = false;
            captureSession.setRepeatingRequest(previewRequest, captureCallback, backgroundHandler);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Last lens focus distance from a completed capture, in the diopters Camera2 reports; it is 0
     * until the first result arrives.
     */
    public float focusDistance = 0f;
    /**
     * Guard that makes finishScan request only one still per scan in mode 1; resumeScan,
     * triggerPrecapture and unlockFocus clear it.
     */
    boolean precaptureTriggered = false;

    /**
     * Takes one JPEG still into stillImageReader, whose listener decodes it. A new STILL_CAPTURE
     * request carries the AF and AE modes, the current zoom crop and the preview's flash choice;
     * when it completes, focus is unlocked and the preview zoom is reapplied.
     */
    private void captureStillPicture() {
        RLog.w(TAG, "captureStillPicture");
        try {

            if (null == cameraDevice) {
                return;
            }
            final CaptureRequest.Builder captureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.addTarget(stillImageReader.getSurface());
            captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            captureBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            applyZoomToRequest(captureBuilder);
            // TORCH in the preview is carried into the still so the light stays on; any other
            // preview flash mode gives a still with the flash off.
            if (previewRequestBuilder.get(CaptureRequest.FLASH_MODE) == CaptureRequest.FLASH_MODE_TORCH) {
                captureBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            } else {
                captureBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            }

            CameraCaptureSession.CaptureCallback CaptureCallback = new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    unlockFocus();
                    // scaleValue holds the last zoom progress, so setZoom restores the preview
                    // crop after the still.
                    setZoom((int) scaleValue);
                }
            };
            RLog.w(TAG, "mCaptureSession.capture");

            captureSession.capture(captureBuilder.build(), CaptureCallback, backgroundHandler);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the camera and sets up everything that depends on it: preview size, texture aspect
     * ratio, both ImageReaders, max zoom, seek bar and stabilization. It then builds a description
     * of the back-facing cameras and stores it only when it differs from the saved one. An
     * exception is printed and leaves the fields as far as they had been set.
     */
    private void setUpCameraOutputs(int width, int height) {
        RLog.i(TAG, "setUpCameraOutputs " + width + "-" + height);
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics characteristics;
        StreamConfigurationMap map;
        try {
            // A non-zero configured id is used only if it names a back-facing camera; otherwise
            // the first camera that is not front-facing is chosen.
            int targetCamera = Constants.getCameraIdConfig();

            if (GlobInfo.isDebug() && GlobInfo.isPro()) {
                targetCamera = selectedCameraId;
            }

            boolean customCamera = false;

            if (targetCamera != 0) {
                // This first pass only decides whether the requested id exists among the
                // back-facing cameras.
                GlobInfo.setConfigValue("max_camera_number", manager.getCameraIdList().length);
                for (String id : manager.getCameraIdList()) {
                    CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(id);
                    //后置摄像头信息
                    Integer lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                    if (lensFacing != null && CameraCharacteristics.LENS_FACING_BACK == lensFacing){
                        if (id.equals(String.valueOf(targetCamera))) {
                            customCamera = true;
                            break;
                        }
                    }
                }
            }
            String[] cameraIds = manager.getCameraIdList();
            for (String id : cameraIds) {
                RLog.i(TAG, "cameraId " + id);
                // The field is assigned before the facing check, but the loop breaks after the
                // first match, so it ends up holding the chosen camera's characteristics.
                cameraCharacteristics = manager.getCameraCharacteristics(id);
                Integer lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                if (customCamera) {
                    // With a custom id, only that id is taken; a camera that reports no facing
                    // also qualifies.
                    if ((lensFacing == null || lensFacing == CameraCharacteristics.LENS_FACING_BACK) && id.equals(String.valueOf(targetCamera))) {
                        cameraId = id;
                        // parseInt expects a numeric id; a non-numeric one throws into the outer
                        // catch.
                        GlobInfo.setConfigValue("camera_id", Integer.parseInt(cameraId));
                    } else {
                        continue;
                    }
                } else if (lensFacing == null || lensFacing != CameraCharacteristics.LENS_FACING_FRONT) {
                    // Without a custom id, the first camera that is not front-facing is chosen,
                    // including one that reports no facing.
                    cameraId = id;
                    GlobInfo.setConfigValue("camera_id", Integer.parseInt(cameraId));
                } else {
                    continue;
                }

                sensorArraySize = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                Size largestSize = new Size(0, 0);
                try {
                    // The photo size comes from the client's device config; a null anywhere in
                    // that chain is caught and leaves 0x0.
                    largestSize = new Size(S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getPhotoSizeWidth(),
                            S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getPhotoSizeHeight());
                } catch (NullPointerException e) {
                    RLog.e(TAG, "mClientInit get PhotoSizeWidth/Height exception " + e.getMessage());
                }
                // A non-positive size falls back to the JPEG output with the largest area: of
                // 4000x3000 (12,000,000) and 4032x2268 (9,144,576), 4000x3000 is chosen.
                if ((largestSize.getHeight() <= 0 || largestSize.getWidth() <= 0) && map != null) {
                    largestSize = (Size) Collections.max(Arrays.asList(map.getOutputSizes(ImageFormat.JPEG)), new AreaComparator());
                    RLog.i("Camera2", "largest" + "=" + largestSize.getWidth() + " height=" + largestSize.getHeight());
                }

                RLog.i("Camera2", "imageFormat " + ImageFormat.JPEG + " lastSize" + "=" + largestSize.getWidth() + " height=" + largestSize.getHeight());
                Point displaySize = new Point();
                getWindowManager().getDefaultDisplay().getSize(displaySize);
                int displayWidth = displaySize.x, displayHeight = displaySize.y;
                String currentPreviewSizeStr = GlobInfo.getConfigValue("currentPreviewSize",
                        null);
                boolean configValid = false;
                // Only debug pro builds honour a saved preview size, and only they publish the
                // texture output sizes to GlobInfo.previewSizes.
                if (GlobInfo.isPro()) {
                    if (GlobInfo.isDebug()) {
                        configValid = currentPreviewSizeStr != null && !TextUtils.isEmpty(currentPreviewSizeStr);
                        GlobInfo.previewSizes = null;
                        GlobInfo.previewSizes = map.getOutputSizes(SurfaceTexture.class);
                    }
                }

                // The saved string has the form WxH, which Size.toString writes below, so a choice
                // survives between runs; a 0 in either part leaves previewSize unchanged.
                if (configValid) {
                    String[] size = currentPreviewSizeStr.split("x");
                    int width2 = Integer.parseInt(size[0]);
                    int height2 = Integer.parseInt(size[1]);
                    if (width2 != 0 && height2 != 0) {
                        previewSize = new Size(width2, height2);
                    }
                } else if (Constants.getPreviewWidth() != 0) {
                    previewSize = new Size(Constants.getPreviewWidth(), Constants.getPreviewHeight());
                } else {
                    // With no saved or configured size, the view and display sizes pick one of the
                    // texture output sizes.
                    previewSize = chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class), width, height, displayWidth, displayHeight, largestSize);
                }
                GlobInfo.setConfigValue("currentPreviewSize", previewSize.toString());
                RLog.i("LJLCamera2", "mPreviewSize= " + Constants.getPreviewWidth() + "-" + Constants.getPreviewHeight());
                RLog.i("LJLCamera2", "mPreviewSize= " + previewSize.getWidth() + "-" + previewSize.getHeight());
                // In portrait the preview's width and height are swapped for the view ratio, and
                // the width is rounded down to a multiple of 5 by integer division, so 1438
                // becomes 1435.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    textureView.setAspectRatio(previewSize.getWidth(), previewSize.getHeight());
                } else {
                    textureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth()/5 * 5);
                }
                // Readers left from an earlier open are closed before new ones replace them.
                if (mPreviewImageReader != null) {
                    mPreviewImageReader.close();
                }
                // With two images, one frame can be held while the next arrives; the listener is
                // attached now so that frames are handled from the first preview request on.
                mPreviewImageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, 2);
                mPreviewImageReader.setOnImageAvailableListener(mPreviewImageListener, backgroundHandler);

                if (stillImageReader != null) {
                    stillImageReader.close();
                }
                // The still reader uses the photo size chosen above and has room for a single
                // image.
                stillImageReader = ImageReader.newInstance(largestSize.getWidth(), largestSize.getHeight(), ImageFormat.JPEG, 1);

                stillImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                    @Override
                    public void onImageAvailable(ImageReader reader) {
                        Image image = reader.acquireLatestImage();
                        int width = image.getWidth();
                        int height = image.getHeight();
                        if (image.getPlanes() == null) {
                            return;
                        }
                        // The JPEG bytes are in plane 0; they are copied out and the image is
                        // closed before decoding, which frees the reader's only slot.
                        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                        byte[] data = new byte[buffer.remaining()];
                        buffer.get(data);
                        image.close();
                        List jpegInfo = ImageUtil.getJpegInfo(data);
                        // The block check runs after the image is closed, so a blocked still is
                        // simply dropped.
                        if (shouldBlockCapture(8)) {
                            return;
                        }
                        if (!uploading) {
                            uploading = true;
                        }
                        // Passes the image's size with 8, true and the JPEG info list, where the
                        // preview path passes its own format, false and null.
                        decodeFrame(data, data.length, width, height, 8, true, jpegInfo);
                    }
                }, backgroundHandler);
                // The float maximum is truncated, so 4.0 gives 4 and 2.5 gives 2; the same value
                // is published as GlobInfo.MAX_ZOOM.
                GlobInfo.MAX_ZOOM = maxZoom = cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM).intValue();
                RLog.i("Camera2", "maxZoom: " + maxZoom);

                setupSeekBar();
                setStabilization();

                // Only the first matching camera is configured.
                break;
            }
            // The builder is recreated on each call, so the description holds only the cameras
            // present now.
            camera2Features = new StringBuilder();
            for (String id : manager.getCameraIdList()) {
                characteristics = manager.getCameraCharacteristics(id);

                Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // Unlike the selection loop, this leaves out a camera that reports no facing.
                if (lensFacing != null && lensFacing != CameraCharacteristics.LENS_FACING_FRONT) {
                    collectCameraFeature(characteristics, id);
                }
            }

            // TextUtils.equals compares characters, so the StringBuilder matches a stored String
            // with the same text, and an unchanged description is not saved again.
            if (GlobInfo.getConfigValue(GlobInfo.STR_CAMERA2_FEATURE, null) != null && TextUtils.equals(GlobInfo.getConfigValue(GlobInfo.STR_CAMERA2_FEATURE, null), camera2Features)) {
                return;
            }
            RLog.i(TAG, "save camera2Feature");
            // A changed description resets the upload flag before the new text is stored.
            GlobInfo.setConfigValue(GlobInfo.CAMERA2_FEATURE_UPLOAD, false);
            GlobInfo.setConfigValue(GlobInfo.STR_CAMERA2_FEATURE, camera2Features.toString());
        } catch (Exception e) {
            RLog.i("Camera2", "openCamera Exception=");
            e.printStackTrace();
        }
    }

    /**
     * Appends one camera's capabilities to camera2Features. If reading a characteristic throws,
     * filling stops there, but the partly filled info is still appended after the catch.
     */
    private void collectCameraFeature(CameraCharacteristics characteristics, String id) {
        CameraFeature.CameraFeatureInfo cameraFeatureInfo = new CameraFeature.CameraFeatureInfo();
        // current marks the camera chosen in setUpCameraOutputs; this runs after the selection
        // loop, so cameraId is already set.
        cameraFeatureInfo.setCurrent(TextUtils.equals(cameraId, id));
        cameraFeatureInfo.setCameraId(id);
        try {
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

            Boolean available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            // A missing FLASH_INFO_AVAILABLE counts as no flash.
            boolean flashSupported = available == null ? false : available;
            RLog.i(TAG, "mFlashSupported " + flashSupported);
            cameraFeatureInfo.setFlashSupported(Boolean.valueOf(flashSupported));
            Range range = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
            if (range != null) {
                RLog.i("Camera2ExposureCompensationRange", range.toString());
                cameraFeatureInfo.setExposureCompensationRange(range.toString());
            }

            int[] imageFormatArray = {ImageFormat.JPEG, ImageFormat.YUV_420_888};
            if (map != null) {
                cameraFeatureInfo.setJpegSizes(map.getOutputSizes(ImageFormat.JPEG));
                cameraFeatureInfo.setYuvSizes(map.getOutputSizes(ImageFormat.YUV_420_888));
            }
            Range<Integer> sensitivityRange = characteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
            if (null != sensitivityRange) {
                cameraFeatureInfo.setMinSensitivity(sensitivityRange.getLower());
                cameraFeatureInfo.setMaxSensitivity(sensitivityRange.getUpper());
            }
            cameraFeatureInfo.setAvailableEffects(characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS));
            int[] tempArray = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES);
            cameraFeatureInfo.setSceneModes(tempArray);
            tempArray = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            cameraFeatureInfo.setAfModes(tempArray);
            tempArray = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
            cameraFeatureInfo.setAeModes(tempArray);
            tempArray = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
            cameraFeatureInfo.setCapabilities(tempArray);
            tempArray = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
            cameraFeatureInfo.setVideoStabilizationModes(tempArray);
            tempArray = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
            cameraFeatureInfo.setOpticalStabilizationModes(tempArray);

            // A missing minimum focus distance is recorded as 0.
            if (characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE) != null) {
                cameraFeatureInfo.setMinFocusDistance(characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE));
            } else {
                cameraFeatureInfo.setMinFocusDistance(0f);
            }
            cameraFeatureInfo.setHardwareLevel(characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL));
            cameraFeatureInfo.setPhysicalSize(characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE));
            cameraFeatureInfo.setMaxDigitalZoom(characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM));

            RLog.i("Camera2", "focus distance " + String.valueOf(characteristics.get(CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION)));

            Rect activeArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            if (null != activeArraySize) {
                cameraFeatureInfo.setActiveArraySize(new Size(activeArraySize.width(), activeArraySize.height()));
            }

            // Logs the JPEG and YUV sizes; a null map throws inside logOutputSizes, where the
            // exception is only printed.
            for (int i = 0; i < 2; i++) {
                logOutputSizes(map, imageFormatArray[i]);
            }
            CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            cameraFeatureInfo.setCameraCount(manager.getCameraIdList().length);
        } catch (Exception e) {
            e.printStackTrace();
            RLog.e(TAG, "checkCameraFeature " + e.getMessage());
        }
        RLog.i(TAG, "camera2Feature " + cameraFeatureInfo.toString());
        camera2Features.append(cameraFeatureInfo.toString());
    }


    @Override
    public void onZoomGesture(MotionEvent motionEvent) {

    }

    @Override
    public void onTouchFocus(MotionEvent motionEvent) {
        // When the STR_REG_FOCUSLENGTH option is set, taps do not change focus.
        if (GlobInfo.getConfigValue(GlobInfo.STR_REG_FOCUSLENGTH, false)) {
            return;
        }
        // All three exist only after onConfigured, so taps before the preview starts are ignored.
        if (previewRequestBuilder == null || captureSession == null || previewRequest == null) {
            return;
        }

        // Only a press starts a focus; moves and releases are ignored.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            double x = motionEvent.getX();
            double y = motionEvent.getY();
            int textureViewWidth = textureView.getWidth();
            int textureViewHeight = textureView.getHeight();
            int previewHeight = previewSize.getHeight();
            int previewWidth = previewSize.getWidth();
            double scale;
            double offsetY = 0;
            double offsetX = 0;
            // Maps the tap from view pixels into preview pixels, with the preview turned so that
            // its height runs across the view. The scale fits one axis and an offset centres the
            // other. For a 1920x1080 preview in a 1080x1920 view both products are equal, so scale
            // is 1 and offsetX is 0, and a tap at (540, 960) stays at (540, 960).
            if ((previewWidth * textureViewWidth) > (previewHeight * textureViewHeight)) {
                scale = 1.0 * textureViewWidth / previewHeight;
                offsetY = (previewWidth - (textureViewHeight / scale)) / 2;
            } else {
                scale = 1.0 * textureViewHeight / previewWidth;
                offsetX = (previewHeight - (textureViewWidth / scale)) / 2;
            }
            double convertedX = x / scale + offsetX;
            double convertedY = y / scale + offsetY;
            // Turns the point into the preview's landscape axes: x comes from the view's y, and y
            // is the preview height minus the view's x, so (540, 960) becomes (960, 540).
            double finalX = convertedY;
            double finalY = previewSize.getHeight() - convertedX;

            // The crop region is read from the last built request so that the tap maps into the
            // zoomed area; without one, the active array in sensorArraySize is used.
            Rect region = previewRequest.get(CaptureRequest.SCALER_CROP_REGION);
            if (region == null) {
                Log.e(TAG, "can't get crop region");
                region = sensorArraySize;
            }
            int regionWidth = region.width();
            int regionHeight = region.height();
            offsetX = 0;
            offsetY = 0;
            // Fits the preview into the crop the same way. For a 4000x3000 region, 1080*4000 is
            // less than 1920*3000, so scale is 4000/1920 (about 2.083) and offsetY is (3000 -
            // 2250) / 2 = 375.
            if ((previewSize.getHeight() * regionWidth) > (previewSize.getWidth() * regionHeight)) {
                scale = regionHeight * 1.0 / previewSize.getHeight();
                offsetX = (regionWidth - previewSize.getWidth() * scale) / 2;
            } else {
                scale = regionWidth * 1.0 / previewSize.getWidth();
                offsetY = (regionHeight - previewSize.getHeight() * scale) / 2;
            }
            // Adds the region origin to get sensor coordinates; the example gives (2000, 1500),
            // the centre of the array, and a box from (1800, 1350) to (2200, 1650).
            double newCameraFocusX = finalX * scale + offsetX + region.left;
            double newCameraFocusY = finalY * scale + offsetY + region.top;

            Rect newRect = new Rect();
            // The focus box spans ±5% of the region on each axis around the tap. Each edge is
            // limited to [region left/top, region right/bottom] by clamp and Math.max, so a tap
            // near a border gives a smaller box inside the crop.
            newRect.left = Math.max(clamp((int) (newCameraFocusX - (region.width() * 0.05)), region.right), region.left);
            newRect.right = Math.max(clamp((int) (newCameraFocusX + (region.width() * 0.05)), region.right), region.left);
            newRect.top = Math.max(clamp((int) (newCameraFocusY - (region.height() * 0.05)), region.bottom), region.top);
            newRect.bottom = Math.max(clamp((int) (newCameraFocusY + (region.height() * 0.05)), region.bottom), region.top);
            RLog.i("Camera2PointFocus", "rect" + newRect.width() + "height=" + newRect.height());
            // A single MeteringRectangle with maximum weight becomes the AF region, and it stays
            // in the builder for later requests.
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{new MeteringRectangle(newRect, MeteringRectangle.METERING_WEIGHT_MAX)});
            // AUTO mode goes into the repeating request; the START trigger goes out once, as a
            // single capture, so the scan it starts can lock.
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraCharacteristics.CONTROL_AF_MODE_AUTO);
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraCharacteristics.CONTROL_AF_TRIGGER_START);
            CaptureRequest startRequest = previewRequestBuilder.build();
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraCharacteristics.CONTROL_AF_TRIGGER_IDLE);
            previewRequest = previewRequestBuilder.build();
            try {
                // Both the new repeating request and the START capture report to
                // autoFocusCallback, which restores continuous AF once focus locks.
                captureSession.setRepeatingRequest(previewRequest, autoFocusCallback, backgroundHandler);
                captureSession.capture(startRequest, autoFocusCallback, backgroundHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // returns max when it lies within [0, x], x when max is larger, 0 otherwise
    private int clamp(int x, int max) {
        // In the focus box, max is the region's right or bottom edge, so this acts as the smaller
        // of the two values: clamp(4100, 4000) gives 4000 and clamp(2200, 4000) gives 2200.
        if (max >= 0 && max <= x) {
            return max;
        }
        if (max > x) {
            return x;
        }
        return 0;
    }

    @Override
    public float getFocusOffset() {
        // Treats focusDistance as diopters and returns how far it lies below 10: 2.5 gives 7.5,
        // and 10 or more gives 0.
        if (focusDistance > 10) {
            return 0;
        } else {
            return 10 - focusDistance;
        }
    }

    @Override
    public void finishScan() {
        RLog.w(TAG, "findCanSendS2i skipDetect: " + uploading);
        // Mode 1 requests one still per scan; precaptureTriggered stays set until it is cleared,
        // so repeated calls do not queue more captures.
        if (mCaptureMode == 1) {
            if (!precaptureTriggered) {
                isCanSendFrame = true;
                precaptureTriggered = true;
                uploading = true;
                takePicture();
            }
        } else if (mCaptureMode == 2) {
            // Mode 2 takes no still, and preview frames keep being decoded.
            isCanSendFrame = true;
        }
    }

    // 打印拍照尺寸
    private void logOutputSizes(StreamConfigurationMap streamConfigurationMap, int format) {
        // A null map, or a format with no sizes, throws here; the exception is printed and no
        // sizes are logged.
        try {
            Size[] imageFormat = streamConfigurationMap.getOutputSizes(format);
            for (Size size : imageFormat) {
                RLog.i("Camera2", "imageFormat " + format + " ~~~width" + "=" + size.getWidth() + "  height=" + size.getHeight());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void takePicture() {
        // Goes straight to the still request without the AF/AE lock sequence in captureCallback.
        captureStillPicture();
    }

    @Override
    public void setPreviewSize(String size) {
        // Expects the form WxH and changes only the view's aspect ratio, not the camera's preview
        // size; a string without an x or with non-numeric parts throws.
        if (size != null) {
            String[] size2 = size.split("x");
            textureView.setAspectRatio(Integer.parseInt(size2[0]), Integer.parseInt(size2[1]));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Picks a preview size for the texture. Sizes below GlobInfo.M_MIN_PREVIEW_PIX pixels are
     * dropped, and the rest are compared by height/width against the view's width/height. Sizes
     * within 0.15 are sorted by PreviewSizeComparator and the last is taken; if there are none,
     * all large-enough sizes are sorted by PreviewSizeComparator2 and the first is taken; if none
     * are large enough, 1440x1080 is returned.
     */
    private static Size chooseOptimalSize(Size[] choices, int width, int height, int displayWidth, int displayHeight, Size largest) {

        List<Size> bigEnough = new ArrayList<>();
        List<Size> ratioEnough = new ArrayList<>();
        int w = largest.getWidth();
        int h = largest.getHeight();

        RLog.i(TAG, "chooseOptimalSize" + " w=" + w + " h=" + h + " w/h" + (w * 1.0 / h) +
                " textureViewWidth=" + width + " textureViewHeight=" + height +
                " choices size: " + choices.length);

        for (Size option : choices) {
            RLog.i(TAG, "chooseOptimalSize" + " ------------------step1" + "--option.width=" + option.getWidth() + " height=" + option.getHeight() + " w/h" + (option.getWidth() * 1.0 / option.getHeight()) + " h" + GlobInfo.M_NSCREENHEIGHT + "w" + GlobInfo.M_NSCREENWIDTH);
            if (option.getWidth() * option.getHeight() < GlobInfo.M_MIN_PREVIEW_PIX) {
                continue;
            }
            bigEnough.add(option);
            //比较宽高比
            double listW = (double) option.getHeight() / option.getWidth();
            double scratio = width * (1.0) / height;
            // For a 1080x2160 view the target is 0.5: 1920x1080 gives 0.5625 (distortion 0.0625,
            // kept), and 1440x1080 gives 0.75 (distortion 0.25, rejected).
            double distortion = Math.abs(listW - scratio);
            RLog.i(TAG, "chooseOptimalSize" + " ------------------step2" + "---" + scratio + "    option.width" + option.getWidth() + " height=" + option.getHeight() + "  distortion=" + distortion + " aspectPreviewRatio=" + listW + " scratio=" + scratio);
            if (distortion < 0.15) {
                ratioEnough.add(option);
                RLog.i(TAG, "chooseOptimalSize" + " ------------------step3" + "--option.width=" + option.getWidth() + " height=" + option.getHeight() + " distortion=" + distortion);
            }
        }
        RLog.i(TAG, "chooseOptimalSize" + " ratioEnough=" + ratioEnough.size() + " size2=" + bigEnough.size());

        Size bestPreviewSize;
        if (ratioEnough.size() > 0) {
            for (Size size : ratioEnough) {
                RLog.i(TAG, "chooseOptimalSize" + " ratioEnough=" + size.getWidth() + "-" + size.getHeight());
            }
            Collections.sort(ratioEnough, new PreviewSizeComparator(height, width));
            for (Size size : ratioEnough) {
                RLog.i(TAG, "chooseOptimalSize" + " ratioEnough=" + size.getWidth() + "-" + size.getHeight());
            }
            bestPreviewSize = ratioEnough.get(ratioEnough.size() - 1);
        } else {
            if (bigEnough.size() > 0) {
                Collections.sort(bigEnough, new PreviewSizeComparator2(height, width));
                bestPreviewSize = bigEnough.get(0);
            } else {
                bestPreviewSize = new Size(1440, 1080);
            }
        }
        RLog.i(TAG, "chooseOptimalSize" + " bestPreviewSizE" + ":" + bestPreviewSize.getWidth() + "-" + bestPreviewSize.getHeight());
        return bestPreviewSize;
    }


    /**
     * Uses the scan mode's zoom progress, so the still is cropped the way the preview is.
     */
    private void applyZoomToRequest(CaptureRequest.Builder requestBuilder) {
        applyZoomRequest(requestBuilder, currentScanMode.getZoomProgress());
    }

    /**
     * Uses the same centred crop as changeZoom, but writes it into the given builder without
     * storing zoom_ratio or reissuing a request; the work also runs later, on the UI thread.
     */
    private void applyZoomRequest(CaptureRequest.Builder requestBuilder, int progress) {
        runOnUiThread(() -> {
            if (maxZoom == 0) {
                maxZoom = 1;
            }
            float zoom_level = (progress / 100.0f) * maxZoom;
            if (zoom_level > maxZoom) {
                zoom_level = maxZoom;
            }
            if (zoom_level < 1.0f) {
                zoom_level = 1.0f;
            }
            try {
                Rect sensorArraySize = cameraCharacteristics.get(CameraCharacteristics.
                        SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                RLog.i(TAG, "z " + zoom_level + " sensor active array size zoom ");
                int cropW = (int) ((sensorArraySize.width() * 1.0f) / zoom_level);
                int cropH = (int) ((sensorArraySize.height() * 1.0f) / zoom_level);
                Rect zoomRect = new Rect(((sensorArraySize.width() - cropW) / 2),
                        ((sensorArraySize.height() - cropH) / 2), ((sensorArraySize.width() - cropW) / 2) + cropW,
                        ((sensorArraySize.height() - cropH) / 2) + cropH);
                RLog.i(TAG, "z1111 " + zoom_level + " sensor active array size zoom " + zoomRect.flattenToString());
                if (requestBuilder != null) {
                    requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Orders Sizes by pixel area for the Collections.max call in setUpCameraOutputs.
     */
    static class AreaComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareArea((Size) o1, (Size) o2);
        }

        public int compareArea(Size size1, Size size2) {
            // The products are computed as long so that large sizes cannot overflow int;
            // 50000x50000 would exceed Integer.MAX_VALUE. signum reduces the result to -1, 0 or 1.
            return Long.signum((long) size1.getWidth() * size1.getHeight() - (long) size2.getWidth() * size2.getHeight());
        }
    }

}
