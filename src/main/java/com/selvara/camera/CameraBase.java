/*
 * Shows the camera preview on a SurfaceView and drives an android.hardware.Camera through its
 * whole life: the camera opens when the surface is created, is configured and starts previewing
 * when the surface changes, and is released when the surface is destroyed. Preview frames, the
 * JPEG, touch events and configuration results go to a CameraCallback; configureCamera and
 * startPreview call that callback without a null check, so setCameraBaseInterface must run before
 * the surface changes. A worker thread waits on its own Thread object's monitor, and UI-side
 * methods set threadState or pendingAction and then notify it to take a picture or autofocus. A
 * static Timer posts focus requests to that worker through a Handler. Camera capabilities found
 * along the way are recorded in the static cameraFeatures and in GlobInfo config values.
 */
package com.selvara.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.S2i.s2i.R;
import com.selvara.activity.S2iCameraActivity;
import com.selvara.main.S2iClientManager;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.RLog;
import com.selvara.util.ToastUtil;

import camerasupport.CameraCallback;
import camerasupport.CameraFeatures;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * Implements the camera callbacks itself, so this one object gets the autofocus result, every
 * preview frame, the JPEG passed to takePicture and camera errors.
 */
public class CameraBase extends SurfaceView implements SurfaceHolder.Callback, Runnable, Camera.AutoFocusCallback, Camera.PreviewCallback, Camera.PictureCallback, Camera.ErrorCallback {
    public static final String TAG = CameraBase.class.getSimpleName();

    /**
     * STATE_TAKE_PIC makes the worker skip its wait and capture; it is put back to STATE_STAN_BY
     * before the capture starts.
     */
    public enum CameraThreadState {
        STATE_STAN_BY, STATE_TAKE_PIC
    }

    /**
     * ACTION_FOCUS is set by the focus timer and read by the worker in standby. Handling it does
     * not clear it, so each later standby wake focuses again until openCamera resets it to
     * ACTION_NONE.
     */
    public enum CameraAction {
        ACTION_NONE, ACTION_FOCUS
    }

    /**
     * Static, so every instance writes into the same feature record, which configureCamera saves
     * as text.
     */
    public static CameraFeatures cameraFeatures = new CameraFeatures();
    public Camera camera = null;
    /**
     * Cached parameters: setters change this copy and push it with camera.setParameters.
     * openCamera fetches it only while it is null, so it survives releaseCamera and a reopen;
     * restartCamera clears it so the newly opened camera's parameters are read.
     */
    protected Camera.Parameters cameraParameters;
    private SurfaceHolder surfaceHolder = null;
    /**
     * Loop condition of the worker; cleared by surfaceDestroyed and release.
     */
    private boolean threadRunning = false;
    private CameraThreadState threadState = CameraThreadState.STATE_STAN_BY;
    /**
     * Also serves as the lock object for wait and notify. openCamera replaces it, and a worker
     * leaves its loop once it is no longer the thread stored here.
     */
    private Thread cameraThread;
    private CameraAction pendingAction = CameraAction.ACTION_NONE;
    /**
     * Set true by startPreview and restartCamera and false by releaseCamera; gates both the
     * autofocus calls and onAutoFocus.
     */
    private boolean autoFocusEnabled;
    private CameraCallback cameraCallback;
    /**
     * Splits a flattened size list such as "1920x1080,1280x720" into its entries.
     */
    protected static final Pattern sizeSeparatorPattern = Pattern.compile(",");
    /**
     * At most one timer exists; createAlwaysFocusTimer does nothing while this is non-null.
     */
    public static Timer alwaysFocusTimer = null;
    /**
     * Chosen by readPreviewFormat: x is the preview width and y the height given to
     * setPreviewSize.
     */
    private Point previewSize;

    public CameraBase(Context context) {
        super(context);
        init();
    }

    public CameraBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CameraBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Registers the holder callback so surfaceCreated, surfaceChanged and surfaceDestroyed drive
     * the camera, and records the display size from display metrics into cameraFeatures.
     */
    private void init() {
        setVisibility(View.INVISIBLE);
        RLog.i(TAG, "initAll");
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this); // 添加监听事件，执行surfaceCreated方法
        threadState = CameraThreadState.STATE_STAN_BY;

        int nscreenheight = getResources().getDisplayMetrics().heightPixels;
        int nscreenwidth = getResources().getDisplayMetrics().widthPixels;
        cameraFeatures.setScreenSize(new Size(nscreenwidth, nscreenheight));
    }

    /**
     * Raw list of zoom ratios in hundredths (100 means 1x), replaced in openCamera when zoom is
     * supported; setZoom indexes it with the zoom value.
     */
    List zoomRatios = new ArrayList();

    /**
     * Torch mode keeps the flash lit; with no camera or parameters the NullPointerException lands
     * in the catch and is only logged.
     */
    public void openFlash() {
        try {
            RLog.i(TAG, "openFlash");
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParameters);
        } catch (Exception e) {
            RLog.e(TAG, "openFlash exception: " + e.getMessage());
        }
    }

    /**
     * FLASH_MODE_ON fires the flash with the capture; takePicture calls this just before waking
     * the worker.
     */
    public void openFlashWhileCapture() {
        try {
            RLog.i(TAG, "openFlashWhileCapture");
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            camera.setParameters(cameraParameters);
        } catch (Exception e) {
            RLog.e(TAG, "openFlashWhileCapture exception: " + e.getMessage());
        }
    }

    /**
     * Unlike the two methods above, checks both objects first; only a setParameters failure is
     * caught.
     */
    public void turnOffFlash() {
        if (this.cameraParameters != null && this.camera != null) {
            RLog.i(TAG, "闪光灯关闭>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            this.cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

            try {
                this.camera.setParameters(this.cameraParameters);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Runs on each surfaceChanged, setPreviewSize and restartCamera. The preview size is picked
     * first because videoWidth and videoHeight, sent by notifyVideoSize, come from it. Each helper
     * pushes the cached parameters itself, and the preview size is put into them only at the end,
     * in one last setParameters.
     */
    private void configureCamera() {
        if (camera == null) {
            return;
        }

        // 90 degrees gives a portrait preview; it is why findBestPreviewSize compares preview
        // width with screen height.
        camera.setDisplayOrientation(90);

        readPreviewFormat();
        videoWidth = previewSize.x;//默认值
        videoHeight = previewSize.y;//默认值
        RLog.i(TAG, "x=" + previewSize.x + "y=" + previewSize.y);

        applyPictureSize();

        setFocusAreas();
        setMeteringArea();
        startStabilization();
        setExposureCompensation();
        applySceneMode();

        notifyVideoSize();
        cameraCallback.onCameraConfigured();

        try {
            cameraParameters.setPreviewSize(previewSize.x, previewSize.y);
            camera.setParameters(cameraParameters);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        RLog.i(TAG, "save camera1Feature " + cameraFeatures.toString());
        // Saved only when nothing is stored yet, so later configurations, such as after
        // restartCamera, do not overwrite the first record.
        if (GlobInfo.getConfigValue(GlobInfo.STR_CAMERA1_FEATURE, null) == null) {
            RLog.i(TAG, "save camera1Feature " + cameraFeatures.toString());
            GlobInfo.setConfigValue(GlobInfo.STR_CAMERA1_FEATURE, cameraFeatures.toString());
        }
    }

    /**
     * Only in pro debug builds: copies the supported preview sizes into GlobInfo.previewSizes,
     * replacing the whole array each time.
     */
    private void storePreviewSizes() {
        if (GlobInfo.isPro() && GlobInfo.isDebug()) {
            if (cameraParameters != null) {

                List<Camera.Size> previewSizes = cameraParameters.getSupportedPreviewSizes();
                if (previewSizes != null) {
                    int size = previewSizes.size();
                    GlobInfo.previewSizes = null;
                    GlobInfo.previewSizes = new Size[size];
                    for (int i = 0; i < size; i++) {
                        Camera.Size previewSize = previewSizes.get(i);
                        Size mSize = new Size(previewSize.width, previewSize.height);
                        GlobInfo.previewSizes[i] = mSize;
                    }
                }

            }
        }
    }


    private int videoWidth;
    private int videoHeight;

    /**
     * Sends the size message only when the stored "ErrCode" is 0 or absent (default -1). Capture
     * size and IsCFocus are always 0; obj carries the activity's key for the message.
     */
    private void notifyVideoSize() {

        int nErrCode = GlobInfo.getConfigValue("ErrCode", -1);
        RLog.i(TAG, "nErrCode" + nErrCode);
        if (nErrCode == 0 || nErrCode == -1) {
            Message coderMsg = new Message();
            Bundle bunder = new Bundle();
            coderMsg.obj = S2iCameraActivity.nanoInterfaceMsgKey;

            bunder.putInt("VideoWidth", videoWidth);
            bunder.putInt("VideoHeight", videoHeight);
            bunder.putInt("CaptureWidth", 0);
            bunder.putInt("CaptureHeight", 0);

            bunder.putInt("IsCFocus", 0);


            coderMsg.setData(bunder);
            cameraCallback.onCoderMessage(coderMsg);
        }
    }

    /**
     * Camera.Area coordinates span -1000 to 1000 across the view, so this rectangle is the central
     * tenth of each axis (200 of 2000) at the top weight 1000. Any exception from setParameters is
     * caught and printed.
     */
    private void setMeteringArea() {
        try {
            if (cameraParameters != null) {
                ArrayList<Camera.Area> areas = new ArrayList();
                areas.add(new Camera.Area(new Rect(-100, -100, 100, 100), 1000));
                cameraParameters.setMeteringAreas(areas);
                camera.setParameters(cameraParameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Records the device's compensation range, then applies the value derived from it.
     */
    private void setExposureCompensation() {
        if (this.cameraParameters != null) {
            cameraFeatures.setExposureCompensationRange("[" + this.cameraParameters.getMinExposureCompensation() + "," + this.cameraParameters.getMaxExposureCompensation() + "]");
            RLog.i("Camera1ExposureCompensationRange", cameraFeatures.getExposureCompensationRange());
            // Whatever Constants.clampExposureCompensation returns for the reported max and min is
            // applied as the compensation index; the range is also recorded as text such as
            // "[-12,12]".
            int nExposureCompensation = Constants.clampExposureCompensation(this.cameraParameters.getMaxExposureCompensation(), this.cameraParameters.getMinExposureCompensation());
            this.cameraParameters.setExposureCompensation(nExposureCompensation);

            try {
                this.camera.setParameters(this.cameraParameters);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Only when the device reports at least one focus area: the rectangle covers the central
     * twentieth of each axis (100 of 2000) at weight 1000.
     */
    private void setFocusAreas() {

        if (cameraParameters != null) {

            int maxNumFocusAreas = cameraParameters.getMaxNumFocusAreas();
            RLog.i(TAG, "maxNumFocusAreas=" + maxNumFocusAreas);

            if (maxNumFocusAreas > 0) {
                ArrayList<Camera.Area> areas = new ArrayList();
                areas.add(new Camera.Area(new Rect(-50, -50, 50, 50), 1000));

                try {
                    cameraParameters.setFocusAreas(areas);
                    camera.setParameters(cameraParameters);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        }
    }


    /**
     * Uses the photo size from the device configuration; a NullPointerException anywhere in that
     * chain leaves 0. Width 0 falls back to the first or last supported size, whichever is wider,
     * e.g. [640x480, …, 4000x3000] gives 4000x3000. Only the two ends are compared. The size is
     * set on the cached parameters and reaches the camera with configureCamera's next
     * setParameters.
     */
    private void applyPictureSize() {
        RLog.w(TAG, "setPicSize");
        if (cameraParameters == null) {
            return;
        }
        int nPicWidth = 0;
        int nPicHeight = 0;
        try {

            nPicWidth = S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getPhotoSizeWidth();
            nPicHeight = S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getPhotoSizeHeight();
        } catch (NullPointerException ne) {
            RLog.e(TAG, "mClientInit get PhotoSizeWidth/Height exception " + ne.getMessage());
        }

        RLog.i(TAG, "setPictureSize=" + nPicWidth + "-" + nPicHeight);
        if (nPicWidth == 0) {
            List<Camera.Size> noSquarePicSizes = cameraParameters.getSupportedPictureSizes();

            if (noSquarePicSizes.get(noSquarePicSizes.size() - 1).width > noSquarePicSizes.get(0).width) {

                nPicWidth = noSquarePicSizes.get(noSquarePicSizes.size() - 1).width;
                nPicHeight = noSquarePicSizes.get(noSquarePicSizes.size() - 1).height;

            } else {
                nPicWidth = noSquarePicSizes.get(0).width;
                nPicHeight = noSquarePicSizes.get(0).height;
            }
        }
        cameraParameters.setPictureSize(nPicWidth, nPicHeight);

        RLog.i(TAG, "setPicSize .setPictureSize: " + cameraParameters.getPictureSize().width + "-" + cameraParameters.getPictureSize().height);


    }

    /**
     * Only records and logs the supported scene modes; the scene mode itself is left unchanged.
     */
    private void applySceneMode() {
        if (cameraParameters != null) {

            List<String> sceneModes = cameraParameters.getSupportedSceneModes();

            if (sceneModes != null && sceneModes.size() > 0) {
                cameraFeatures.setSupportedSceneModes(sceneModes);
                for (String sceneMode : sceneModes) {

                    RLog.i(TAG, "SceneMode=" + sceneMode);
                }

                RLog.i(TAG, "used SceneMode=" + cameraParameters.getSceneMode());
            }

        }
    }

    /**
     * Records whether stabilization is supported and turns it on when it is supported but off.
     */
    private void startStabilization() {
        if (cameraParameters != null) {
            RLog.i(TAG, "startStabilizationIfSupported=" + cameraParameters.isVideoStabilizationSupported());
            cameraFeatures.setVideoStabilizationSupported(cameraParameters.isVideoStabilizationSupported());

            if (cameraParameters.isVideoStabilizationSupported() && !cameraParameters.getVideoStabilization()) {
                try {
                    cameraParameters.setVideoStabilization(true);
                    camera.setParameters(cameraParameters);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Nulls the field after cancelling, since a cancelled Timer cannot take new tasks and the next
     * createAlwaysFocusTimer must build a new one.
     */
    private void cancelAlwaysFocusTimer() {
        if (alwaysFocusTimer != null) {
            alwaysFocusTimer.cancel();
            alwaysFocusTimer = null;
        }
    }

    /**
     * Picks the preview size from one of two sources. In pro debug builds with
     * "currentPreviewSize" stored, it parses that "WxH" text, which is the form choosePreviewSize
     * saves through Size.toString. Otherwise it uses the Constants size when both sides are
     * nonzero. Only when neither applies does it search the supported list. The result is null
     * unless both sides are positive.
     */
    protected Point findBestPreviewSize(CharSequence previewValues, Point screenResolution) {
        //get best preview size  by configuration
        String strPreviewSize = GlobInfo.getConfigValue("currentPreviewSize", null);
        Point pConfigPreviewSize = null;
        boolean bDebugPreviewSize = GlobInfo.isPro() && GlobInfo.isDebug() && !TextUtils.isEmpty(strPreviewSize);
        if (bDebugPreviewSize) {
            String[] previewSize = strPreviewSize.split("x");
            if (previewSize.length > 1) {
                int NnewX = 0, nNewY = 0;
                try {
                    NnewX = Integer.parseInt(previewSize[0]);
                    nNewY = Integer.parseInt(previewSize[1]);
                    if (NnewX != 0 && nNewY != 0) {
                        pConfigPreviewSize = new Point(NnewX, nNewY);
                    }
                } catch (NumberFormatException ex) {
                    RLog.e(TAG, ex.getMessage());
                }
            }
        } else {
            if (Constants.getPreviewHeight() != 0 && Constants.getPreviewWidth() != 0) {
                pConfigPreviewSize = new Point(Constants.getPreviewWidth(), Constants.getPreviewHeight());
            }
        }


        // 调试配置的预览尺寸无效时不再自动选择
        int nPreviewSizeKey = 0;
        if (pConfigPreviewSize != null || bDebugPreviewSize) {
            nPreviewSizeKey = 0;
        } else {
            nPreviewSizeKey = 1;
        }

        Point bestSize = null;
        switch (nPreviewSizeKey) {
            case 0:
                bestSize = pConfigPreviewSize;
                break;
            case 1:
                // Entries with no 'x' are ignored, and entries with non-numeric parts are skipped
                // by the continue.
                String[] rawSupportedSizes = sizeSeparatorPattern.split(previewValues);
                int nTmpDiff = Integer.MAX_VALUE;/*对比结果 宽和高的差别*/
                int nNewX = 0;
                int nNewY = 0;
                for (String previewSize : rawSupportedSizes) {
                    String str = previewSize.trim();
                    RLog.w(TAG, "GOOD preview-size: " + str);
                    int dimPosition = str.indexOf('x');
                    RLog.w(TAG, "nDimPosition " + dimPosition);

                    if (dimPosition >= 0) {
                        try {
                            nNewX = Integer.parseInt(str.substring(0, dimPosition));
                            nNewY = Integer.parseInt(str.substring(dimPosition + 1));

                        } catch (NumberFormatException e) {
                            continue;
                        }

                        RLog.w(TAG, "nNewX=" + nNewX + "nNewY" + nNewY + "screenResolution.x=" + screenResolution.x + "screenResolution.y=" + screenResolution.y);

                        //反过来
                        int nNewera = Math.abs(nNewX - screenResolution.y) + Math.abs(nNewY - screenResolution.x);

                        // A zero distance is an exact fit and ends the search.
                        if (nNewera == 0) {
                            bestSize = new Point(nNewX, nNewY);
                            break;
                        }
                        // Strict less-than keeps the earliest entry among equal distances.
                        if (nNewera < nTmpDiff) {
                            bestSize = new Point(nNewX, nNewY);
                            nTmpDiff = nNewera;
                        }
                    }
                }
                break;
            default:
        }


        if (bestSize != null && bestSize.x > 0 && bestSize.y > 0) {
            RLog.i(TAG, "S2I x=" + bestSize.x + " y=" + bestSize.y);
            return bestSize;
        }


        return null;
    }


    /**
     * Releases any camera already held before opening the new one. Camera.open throws a
     * RuntimeException when it cannot connect; that, and an IOException from setPreviewDisplay,
     * end in the catch, which shows the permission toast, releases the camera and returns -1.
     */
    public int openCamera(int nCameraID) {
        RLog.w(TAG, "openCamera");
        releaseCamera();
        try {
            camera = Camera.open(nCameraID);

            if (camera != null && cameraParameters == null) {
                this.cameraParameters = camera.getParameters();
            }

            List<String> focusModes = null;
            if (this.cameraParameters != null) {
                // Records the maximum zoom index for the features record and GlobInfo.
                focusModes = cameraParameters.getSupportedFocusModes();
                cameraFeatures.setMaxZoom(cameraParameters.getMaxZoom());
                GlobInfo.MAX_ZOOM = cameraParameters.getMaxZoom();
                if (cameraParameters.isZoomSupported()) {
                    this.zoomRatios = cameraParameters.getZoomRatios();

                    if (this.zoomRatios != null && this.zoomRatios.size() > 0) {
                        // getZoomRatios is sorted ascending, so the last entry is the largest,
                        // e.g. 400 for 4x.
                        int maxRatio = (Integer) this.zoomRatios.get(this.zoomRatios.size() - 1);
                        GlobInfo.setConfigValue("max_zoom_ratio", maxRatio);
                    }
                }
            }

            if (focusModes != null) {
                boolean macro = focusModes.contains("macro");
            }

            if (this.camera != null) {
                // Binds the preview to this view's surface and routes camera errors to onError.
                this.camera.setPreviewDisplay(this.surfaceHolder);
                this.camera.setErrorCallback(this);
            }

            // Clears any focus request left over from the previous camera.
            pendingAction = CameraAction.ACTION_NONE;
            // Every successful open starts a new worker thread and points cameraThread at it; the
            // previous worker is woken and ends. Callers treat 0 as success and -1 as failure,
            // after which the camera has been released again.
            Thread oldThread = cameraThread;
            threadRunning = true;
            cameraThread = new Thread(this);
            cameraThread.start();
            if (oldThread != null) {
                synchronized (oldThread) {
                    oldThread.notify();
                }
            }

            return 0;
        } catch (Exception e) {
            RLog.e(TAG, "openCamera exception：" + e);
            ToastUtil.showToast(getResources().getString(R.string.s2i_camera_set_permission));
            releaseCamera();
            return -1;
        }
    }


    //读取预览格式并选择预览尺寸
    void readPreviewFormat() {
        String previewFormatString = cameraParameters.get("preview-format");


        RLog.i(TAG, "previewFormatString " + previewFormatString);
        cameraFeatures.setPreviewFormat(previewFormatString);

        RLog.i(TAG, "screen resolution " + GlobInfo.M_NSCREENWIDTH + "-" + GlobInfo.M_NSCREENHEIGHT);
        previewSize = choosePreviewSize(new Point(GlobInfo.M_NSCREENWIDTH, GlobInfo.M_NSCREENHEIGHT));
    }

    /**
     * Reads the flattened size lists straight from the parameters, trying "preview-size-values"
     * and then "preview-size-value". The chosen size is stored as "currentPreviewSize", which
     * findBestPreviewSize reads back in pro debug builds.
     */
    private Point choosePreviewSize(Point screenResolution) {
        String previewSizeOnScreenValue = this.cameraParameters.get("picture-size-values");
        RLog.i(TAG, "picture-size-values= " + previewSizeOnScreenValue);
        cameraFeatures.setPictureSizeValues(previewSizeOnScreenValue);

        CharSequence previewSizeValueString = null;
        previewSizeValueString = this.cameraParameters.get("preview-size-values");
        if (previewSizeValueString == null) {
            previewSizeValueString = this.cameraParameters.get("preview-size-value");
        }
        RLog.i(TAG, "preview-size-values= " + previewSizeValueString);

        Point previewSizeOnScreen = null;
        if (previewSizeValueString != null) {
            cameraFeatures.setPreviewSizeValues(previewSizeValueString.toString());
            previewSizeOnScreen = findBestPreviewSize(previewSizeValueString, screenResolution);
            RLog.i(TAG, "findBestPreviewSizeValue=" + previewSizeOnScreen);
            if (previewSizeOnScreen != null) {
                Size previewSzie = new Size(previewSizeOnScreen.x, previewSizeOnScreen.y);
                cameraFeatures.setPreviewSize(previewSzie);
                storePreviewSizes();
                GlobInfo.setConfigValue("currentPreviewSize", previewSzie.toString());
            }
        }
        if (previewSizeOnScreen == null) {
            // Fallback: the screen size rounded down to multiples of 8 by clearing the low three
            // bits, e.g. 1080x2340 gives 1080x2336. The axes are not swapped here.
            previewSizeOnScreen = new Point(screenResolution.x >> 3 << 3, screenResolution.y >> 3 << 3);
        }
        return previewSizeOnScreen;
    }


    /**
     * Without parameters, returns a 0x0 size built through the camera instance, since Camera.Size
     * is an inner class of Camera.
     */
    public Camera.Size getPictureSize() {
        if (this.cameraParameters != null) {
            return cameraParameters.getPictureSize();
        }
        return camera.new Size(0, 0);
    }

    /**
     * 10 is returned when no parameters are loaded yet.
     */
    public int getZoomMax() {
        if (this.cameraParameters != null) {
            return cameraParameters.getMaxZoom();
        }
        return 10;
    }

    /**
     * Empty until openCamera finds zoom support.
     */
    public List<Integer> getZoomRatios() {
        return this.zoomRatios;
    }


    @Override

    public void onAutoFocus(boolean success, Camera camera) {

        RLog.i(TAG, "onAutoFocus " + success);
        if (!this.autoFocusEnabled) {
            return;
        }
        if (success) {
            try {
                this.camera.cancelAutoFocus();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onError(int error, Camera camera) {
        RLog.e(TAG, "Camera.onError: " + error);
        returnToStandBy();
    }


    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        cameraCallback.onPictureData(data);
        returnToStandBy();
    }


    //每次获取图像时的回调
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        try {

            float[] focusdis = new float[3];

            camera.getParameters().getFocusDistances(focusdis);
            cameraCallback.onPreviewData(data, camera.getParameters().getPreviewSize().width, camera.getParameters().getPreviewSize().height, cameraParameters.getZoom());


        } catch (RuntimeException e) {
            RLog.e(TAG, e.getMessage());
        }
    }

    public void setFrame(DrawerLayout drawer) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RLog.i(TAG, "onTouchEvent");
        cameraCallback.onTouch(event);
        return true;
    }


    // 相机工作线程
    @Override
    public void run() {
        RLog.i(TAG, "===线程进入===");
        Looper.prepare();
        // Each pass blocks on the cameraThread monitor until setCameraAction, takePicture,
        // returnToStandBy or surfaceDestroyed calls notify, then acts on threadState once. A
        // notify sent while this thread is not waiting is not queued; a picture asked for
        // meanwhile is still taken, since STATE_TAKE_PIC skips the wait.
        while (threadRunning && cameraThread == Thread.currentThread()) {
            // 等待标志位，即等待信号唤醒。
            synchronized (cameraThread) {
                try {
                    // A pending picture skips the wait, so a request made while the worker was
                    // busy is not lost.
                    if (threadState != CameraThreadState.STATE_TAKE_PIC) {
                        cameraThread.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    RLog.e(TAG, "m_objCameraThread exception: " + e.getMessage());
                }
            }

            try {
                switch (threadState) {
                    case STATE_TAKE_PIC:
                        RLog.i(TAG, "====线程内部照相状态===");
                        // Reset before capturing, so the next wake finds standby even if the
                        // capture fails.
                        threadState = CameraThreadState.STATE_STAN_BY;
                        capturePic();
                        break;
                    case STATE_STAN_BY:
                        RLog.i(TAG, "===线程内部等待状态===");
                        if (pendingAction == CameraAction.ACTION_FOCUS) {
                            // 0 autofocuses only when a camera is held, and 1 does nothing because
                            // setFocusMode uses continuous focus for it. Any other value
                            // autofocuses without the null check; an exception there reaches the
                            // outer catch.
                            int nFocuseMode = Constants.getFocusMode();
                            switch (nFocuseMode) {

                                case 0: {
                                    if (camera != null) {
                                        try {
                                            if (autoFocusEnabled) {

                                                camera.autoFocus(this);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    break;


                                }
                                case 1: {

                                    break;

                                }
                                default:
                                    if (autoFocusEnabled) {
                                        camera.autoFocus(this);
                                    }
                            }
                            RLog.i(TAG, "===对焦动作===" + nFocuseMode);

                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Reached after threadRunning turns false or another worker took over; the looper is quit
        // first, so Looper.loop() returns at once and the thread ends.
        Looper.myLooper().quit();
        Looper.loop();// 进入loop中的循环，查看消息队列
        RLog.i(TAG, "===线程退出===");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        RLog.i(TAG, "surfaceCreated");
        int cameramode = Constants.getCameraIdConfig();
        if (GlobInfo.isDebug() && GlobInfo.isPro()) {
            cameramode = GlobInfo.getLocalCameraId();
        }


        if (cameramode == 0) {
            if (openCamera(Camera.CameraInfo.CAMERA_FACING_BACK) == 0) {
                returnToStandBy();
            }
        } else {
            int numbers = Camera.getNumberOfCameras();//获取相机数量
            GlobInfo.setConfigValue("max_camera_number", numbers);
            if (cameramode < 0 || cameramode >= numbers) {
                if (openCamera(Camera.CameraInfo.CAMERA_FACING_BACK) == 0) {//打开
                    returnToStandBy();
                }
            } else {
                if (openCamera(cameramode) == 0) {//打开
                    returnToStandBy();
                }
            }
        }

        int nCurrentCameraID = 0;
        // The stored id matches what was opened: with 2 cameras, mode 1 stores 1, while mode 5
        // falls back to the back camera and stores 0.
        if (cameramode != 0 && cameramode >= 0 && cameramode < Camera.getNumberOfCameras()) {
            nCurrentCameraID = cameramode;
        }
        GlobInfo.setConfigValue("camera_id", nCurrentCameraID);

    }

    /**
     * The action stays stored even if the worker is not waiting when notify arrives, and it is
     * read on its next wake.
     */
    public void setCameraAction(CameraAction action) {
        pendingAction = action;
        if (cameraThread != null) {
            synchronized (cameraThread) {

                cameraThread.notify();
            }
        }

    }

    /**
     * 销毁线程方法
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With no camera held, it returns at once and the worker is left as it is. Otherwise it
        // stops the loop and resets to standby so the worker does not skip its wait. It then wakes
        // the worker so it can exit, and releases the camera.
        RLog.i(TAG, "surfaceDestroyed");
        if (camera == null) {
            return;
        }

        threadRunning = false;
        threadState = CameraThreadState.STATE_STAN_BY;
        synchronized (cameraThread) {
            cameraThread.notify();
        }
        releaseCamera();
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        //在第一次开启预览，旋转屏幕，或者返回预览界面时调用。

        RLog.i(TAG, "surfaceChanged format:" + format + " size: " + width + "-" + height);
        configureCamera();

        int nscreenheight = getResources().getDisplayMetrics().heightPixels;
        int nscreenwidth = getResources().getDisplayMetrics().widthPixels;
        RLog.i(TAG, "surfaceChanged  screenSize: " + nscreenwidth + "-" + nscreenheight);


        if (height * 1.0 / width >= 1.6777777671813965) {
            RLog.e(TAG, "HUAWEI MATE 9 do nothing");
        }
        startPreview();
        cameraCallback.onPreviewReady();

    }

    /**
     * Order matters: the focus timer stops so no focus request lands during capture, and preview
     * frames stop. The flash mode is then set, and only after that is the worker woken. It needs
     * an opened camera, since synchronizing on a null cameraThread throws NullPointerException.
     */
    public void takePicture() {
        RLog.i(TAG, "takePic");
        cancelAlwaysFocusTimer();
        try {
            setPreviewCallStop();
        } catch (Exception e) {
            e.printStackTrace();
            setPreviewCallStop();
        }
        openFlashWhileCapture();
        threadState = CameraThreadState.STATE_TAKE_PIC;
        synchronized (cameraThread) {
            cameraThread.notify();// 有新任务，唤醒线程。
        }
    }


    /**
     * Turns off the flash and detaches the preview callback before stopPreview and release, so no
     * frame arrives for a released camera. The worker thread and cameraParameters are kept, so a
     * later openCamera reuses the cached parameters.
     */
    public void releaseCamera() {
        this.cancelAlwaysFocusTimer();
        if (this.camera != null) {
            this.turnOffFlash();
            this.setPreviewCallStop();
            this.camera.stopPreview();
            this.autoFocusEnabled = false;
            this.camera.release();
            this.camera = null;
        }

    }


    /**
     * Turns the flash off (the screen's turnOffFlash).
     */
    public void showLoading() {
        turnOffFlash();
    }

    /**
     * Stops focus timer, preview callbacks and preview, e.g. before the power-saving screen.
     */
    public void stopAll() {
        cancelAlwaysFocusTimer();
        setPreviewCallStop();
        pausePreview();
    }

    /**
     * Stops the preview only; the preview callback stays registered unless setPreviewCallStop ran.
     */
    public void pausePreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * Ends the worker thread and releases the camera.
     */
    public void release() {
        // Unlike surfaceDestroyed, it leaves threadState alone, and the woken worker finishes one
        // pass before it sees threadRunning false.
        threadRunning = false;
        if (cameraThread != null) {
            synchronized (cameraThread) {
                cameraThread.notify();
            }
        }
        releaseCamera();
    }

    /**
     * Must be set before the surface changes, since configureCamera and startPreview call it
     * unchecked.
     */
    public void setCameraBaseInterface(CameraCallback baseinterface) {
        this.cameraCallback = baseinterface;
    }


    // 在相机线程中拍照
    private void capturePic() {

        RLog.i(TAG, "capturePic");
        try {
            camera.takePicture(null, null, CameraBase.this);
        } catch (Exception e) {
            RLog.e(TAG, "capturePic() Exception: " + e.getMessage());
        }
    }

    /**
     * Pushes the cached parameters again and wakes the worker in standby. If a focus request is
     * still set, that wake runs an autofocus as well.
     */
    private void returnToStandBy() {
        RLog.w(TAG, "cameraStandBy");
        if (this.camera == null) {
            return;
        }

        try {
            camera.setParameters(cameraParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }

        threadState = CameraThreadState.STATE_STAN_BY;
        synchronized (cameraThread) {
            cameraThread.notify();
        }
    }

    /**
     * Starts from the wider end of the supported list, then walks the list in order and takes any
     * size above 1000 on both sides that is narrower or shorter than the current pick. For
     * [4000x3000, 1920x1080, 1280x720] it starts at 4000x3000 and takes 1920x1080, while 1280x720
     * fails the height test. Unlike applyPictureSize, it pushes the size at once.
     */
    public void setPictureSize() {

        if (cameraParameters == null) {
            return;
        }
        List<Camera.Size> noSquarePicSizes = cameraParameters.getSupportedPictureSizes();
        int psizes = noSquarePicSizes.size();
        int nPicSizeWidth = 0;
        int nPicSizeHeight = 0;


        if (noSquarePicSizes.get(noSquarePicSizes.size() - 1).width > noSquarePicSizes.get(0).width) {
            nPicSizeWidth = noSquarePicSizes.get(noSquarePicSizes.size() - 1).width;
            nPicSizeHeight = noSquarePicSizes.get(noSquarePicSizes.size() - 1).height;

        } else {
            nPicSizeWidth = noSquarePicSizes.get(0).width;
            nPicSizeHeight = noSquarePicSizes.get(0).height;

        }

        for (int i = 0; i < psizes; i++) {
            Camera.Size size = noSquarePicSizes.get(i);
            if (size.width > 1000 && size.height > 1000 && (size.width < nPicSizeWidth || size.height < nPicSizeHeight)) {
                nPicSizeWidth = size.width;
                nPicSizeHeight = size.height;

            }
        }


        cameraParameters.setPictureSize(nPicSizeWidth, nPicSizeHeight);
        try {
            camera.setParameters(cameraParameters);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void setPreviewCallStart() {
        if (camera != null) {
            // Each preview frame then arrives in onPreviewFrame.
            camera.setPreviewCallback(this);//创建画面预览回调
        }

    }

    public void setPreviewCallStop() {
        if (camera != null) {
            camera.setPreviewCallback(null);
        }

    }

    /**
     * Changes anything only when auto white balance lock is supported. Manual mode tries daylight,
     * fluorescent, cloudy daylight and then auto. A setParameters failure here is not caught and
     * reaches the caller.
     */
    public void setWhiteBalance(boolean auto) {
        if ((cameraParameters == null) || (camera == null)) {
            RLog.e("whiteBalance", ":  m_objCameraParam  " + (cameraParameters == null) + "  m_objCamera  " + (camera == null));
            return;
        }
        if (cameraParameters.isAutoWhiteBalanceLockSupported()) {

            List<String> whiteBalances = cameraParameters.getSupportedWhiteBalance();

            if (whiteBalances != null && whiteBalances.size() > 0) {
                if (auto) {
                    if (whiteBalances.contains(Camera.Parameters.WHITE_BALANCE_AUTO)) {
                        cameraParameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
                    }
                } else {
                    if (whiteBalances.contains(Camera.Parameters.WHITE_BALANCE_DAYLIGHT)) {
                        cameraParameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_DAYLIGHT);
                    } else if (whiteBalances.contains(Camera.Parameters.WHITE_BALANCE_FLUORESCENT)) {
                        cameraParameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_FLUORESCENT);
                    } else if (whiteBalances.contains(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT)) {
                        cameraParameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT);
                    } else if (whiteBalances.contains(Camera.Parameters.WHITE_BALANCE_AUTO)) {
                        cameraParameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
                    }
                }

                camera.setParameters(cameraParameters);
            }
        }

    }


    /**
     * Maps a percentage, clamped to 1..100, onto the zoom index, with index 1 as the lowest. With
     * max 30: 50 gives 15, and 1 gives 0.3, which truncates to 0 and is raised to 1. It stores
     * that index's ratio divided by 100 as "zoom_ratio", e.g. 150 gives 1.5. Missing parameters or
     * an empty ratio list end in the logged catch.
     */
    public void setZoom(int nZoom) {
        if (nZoom > 100) {
            nZoom = 100;
        } else if (nZoom < 1) {
            nZoom = 1;
        }
        try {
            int max = cameraParameters.getMaxZoom();
            int i = max;
            i = (int) (0.01f * nZoom * i);
            if (i > max) {
                i = max;
            } else if (i < 1) {
                i = 1;
            }
            RLog.i(TAG, "setZoom m_objCameraParam.setZoom:" + i);
            GlobInfo.setConfigValue("zoom_ratio", ((Integer) (zoomRatios.get(i))).intValue() / 100f);
            cameraParameters.setZoom(i);
            camera.setParameters(cameraParameters);
            RLog.i(TAG, "UP@@@nZoom=" + nZoom);
        } catch (Exception e) {
            RLog.e(TAG, "setZoom::e" + e);
        }
    }


    /**
     * Releases the held camera directly, without touching flash or timer, and clears
     * cameraParameters so the new camera's own parameters are read. It then repeats
     * surfaceChanged's sequence: configure, start the preview and report it ready. No standby wake
     * happens here.
     */
    public void restartCamera(boolean bfront) {

        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release(); //释放资源
            camera = null;

        }
        this.cameraParameters = null;
        openCamera(bfront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        configureCamera();

        int nscreenheight = getResources().getDisplayMetrics().heightPixels;
        int nscreenwidth = getResources().getDisplayMetrics().widthPixels;
        RLog.i(TAG, "surfaceChanged  screenSize: " + nscreenwidth + "-" + nscreenheight);


        startPreview();
        cameraCallback.onPreviewReady();

        autoFocusEnabled = true;

    }


    /**
     * Fires first after 100 ms, then every autofocusinterval ms; while a timer exists, calls with
     * another interval are ignored.
     */
    public void createAlwaysFocusTimer(long autofocusinterval) {
        if (alwaysFocusTimer == null) {
            RLog.i(TAG, "createAlwaysFocusTimer " + autofocusinterval);
            alwaysFocusTimer = new Timer();
            FocusTimerTask task = new FocusTimerTask();
            alwaysFocusTimer.schedule(task, 100, autofocusinterval);
        }

    }


    /**
     * Reruns the whole configuration, not just the preview size.
     */
    public void setPreviewSize() {
        configureCamera();
    }

    /**
     * Applies the focus mode and notifies the callback even when no camera is held.
     */
    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
            setPreviewCallStart();
            autoFocusEnabled = true;
        }
        setFocusMode(Constants.getFocusMode());
        cameraCallback.onPreviewStarted();
    }

    /**
     * Mode 1 sets continuous-picture focus on the cached parameters and uses no timer; every other
     * mode starts the focus timer instead. The parameters are pushed here only in pro debug
     * builds; otherwise the continuous mode reaches the camera with the next setParameters
     * elsewhere, such as returnToStandBy or setZoom.
     */
    public void setFocusMode(final int focusMode) {
        if (cameraParameters != null) {

            List<String> focusModes = cameraParameters.getSupportedFocusModes();

            if (focusModes != null && focusModes.size() > 0) {
                cameraFeatures.setSupportedFocusModes(focusModes);

                RLog.i(TAG, "used focusMode=" + focusMode);

                switch (focusMode) {


                    case 1: {
                        //此时安卓客户端自动设置为持续对焦模式,不使用timer
                        cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        break;
                    }
                    default: {
                        createAlwaysFocusTimer(Constants.getAutoFocusInterval());//创建对焦时间
                    }
                }
                RLog.i("CamerBase", "set focusMode=" + cameraParameters.getSceneMode() + "nFocuseMode=" + focusMode);


                if (GlobInfo.isPro() && GlobInfo.isDebug()) {
                    try {
                        camera.setParameters(cameraParameters);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }


            }


        }

    }

    /**
     * The Timer runs run() on its own background thread, which only posts a message. The Handler,
     * bound to the Looper of the thread that built the task, then calls setCameraAction, which
     * wakes the camera worker to focus.
     */
    public class FocusTimerTask extends TimerTask {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: {
                        setCameraAction(CameraAction.ACTION_FOCUS);
                    }
                    break;
                    default:
                        break;
                }

                super.handleMessage(msg);
            }
        };

        @Override
        public void run() {

            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);

        }

        @Override
        public long scheduledExecutionTime() {
            return super.scheduledExecutionTime();
        }
    }
}
