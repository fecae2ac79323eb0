/*
 * Camera scanning screen built on a CameraBase view. initViews stacks the camera preview and the
 * inflated control layout in one DrawerLayout, then runs the parent's view setup. Preview frames
 * and taken pictures arrive through camera callbacks and go to decodeFrame, gated by the uploading
 * and requestInProgress flags and by shouldBlockCapture. Flash, zoom, focus and scan stop or
 * resume calls from the parent are forwarded to cameraView. Messages posted by the camera go
 * through a weakly held Handler; for the nano-interface key it re-centres the navigation bar and
 * refreshes zoom and flash. onResume stores the camera id extra, recomputes the scale ratio and
 * resets the scan state.
 */
package com.selvara.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Size;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.S2i.s2i.R;
import com.githang.statusbar.StatusBarCompat;
import com.selvara.activity.ScanMode.QrScanMode;
import com.selvara.camera.CameraBase;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.ImageUtil;
import com.selvara.util.RLog;
import com.selvara.util.notch.NotchCompat;

import java.lang.ref.WeakReference;
import java.util.List;

public class S2iCameraActivity extends BaseS2iCameraActivity implements View.OnClickListener, CameraController.CameraCallback {
    private static final String TAG = S2iCameraActivity.class.getSimpleName();
    public static String viewStateKey = "ViewState";
    /**
     * Compared with Message.obj. CameraHandler acts only on this key.
     */
    public static String nanoInterfaceMsgKey = "NanoInterfaceMsg";
    /**
     * The handler holds the activity only weakly, so a queued message does not keep a finished
     * activity alive.
     */
    private final Handler messageHandler = new CameraHandler(this);
    protected CameraBase cameraView = null;
    /**
     * Screen width divided by GlobInfo.M_NXIAOMI2SWIDTH, set in onResume. A missing ScreenWidth
     * gives 0.
     */
    protected float scaleRatio = 0f;
    protected ImageView handhelpHintImage;
    protected ImageView handleImage;
    private TextView labelView;
    private ImageView loadingImageView;
    private ImageView warnImageView;

    private void initViews2() {
        final TextView up = (TextView) findViewById(R.id.tv_cut);
        final TextView down = (TextView) findViewById(R.id.tv_add);

        // Each listener is set only when its view exists, so a layout without tv_cut or tv_add
        // still works.
        if (findViewById(R.id.tv_cut) != null) {
            up.setOnClickListener(this);
        }
        if (findViewById(R.id.tv_add) != null) {
            down.setOnClickListener(this);
        }
        handhelpHintImage = (ImageView) findViewById(R.id.iv_handhelphint);
        handleImage = (ImageView) findViewById(R.id.iv_handle);
        labelView = (TextView) findViewById(R.id.label2);
        loadingImageView = (ImageView) findViewById(R.id.loadingImage);
        warnImageView = (ImageView) findViewById(R.id.warnImage);
    }



    /**
     * 重置样式
     */
    private void resetViewState() {
        // Runs on every onResume. The overlay views are fetched again, requestInProgress is
        // cleared, the focus frame and label are shown, and the warning and loading images are
        // hidden.
        initViews2();
        requestInProgress = false;
        warnImageView.setVisibility(View.GONE);
        focusView.setVisibility(View.VISIBLE);
        loadingImageView.setVisibility(View.GONE);
        labelView.setVisibility(View.VISIBLE);
    }

    private void onNanoMessageReceived() {
        RLog.i(TAG, "receiverNanoMsg");
        //按相机视图与屏幕宽度之差居中导航栏
        View navigationView = findViewById(R.id.v_camera_navigation);
        if (null != navigationView) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) navigationView.getLayoutParams();
            // Each margin is half the gap between the measured camera width and the configured
            // screen width. For example, a 1200-wide camera view on a 1080 screen gives (1200 -
            // 1080) / 2 = 60 on each side. A screen wider than the camera view gives negative
            // margins.
            layoutParams.rightMargin = (cameraView.getMeasuredWidth()
                    - GlobInfo.getConfigValue("ScreenWidth", 0)) / 2;
            layoutParams.leftMargin = (cameraView.getMeasuredWidth()
                    - GlobInfo.getConfigValue("ScreenWidth", 0)) / 2;
            navigationView.setLayoutParams(layoutParams);
        }
        RLog.i(TAG, "surface witdh: " + cameraView.getMeasuredWidth());
        initZoomAndFlash();
    }


    /**
     * 初始化父类批量声明的界面UI组件
     * 将相机预览与控制界面放入root容器，并设置相关属性
     */
    @Override
    protected void initViews() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        //root容器
        final DrawerLayout rootFrame = new DrawerLayout(this);
        //滑动菜单
        final DrawerLayout rootView = (DrawerLayout) inflater.inflate(
                R.layout.activity_s2i_camera, new DrawerLayout(this), false);
        //初始化相机
        cameraView = new CameraBase(this);
        // The activity receives the camera's callbacks, and the camera is given the root frame
        // that holds it.
        cameraView.setCameraBaseInterface(this);
        cameraView.setFrame(rootFrame);
        //将camera放置入root容器
        rootFrame.addView(cameraView);
        // The preview is made visible only when camera permission is already granted. Otherwise
        // releaseCamera makes it visible later.
        int permissionCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissionCamera == PackageManager.PERMISSION_GRANTED) {
            cameraView.setVisibility(View.VISIBLE);
        }

        //控制与显示界面
        rootFrame.addView(rootView);
        //重绘界面
        setContentView(rootFrame);
        NotchCompat.INSTANCE.blockDisplayCutout(getWindow());
        //隐藏textureView
        findViewById(R.id.textureview).setVisibility(View.GONE);
        //父类批量声明的界面UI组件初始化
        super.initViews();
        RLog.i("Camera1:View", "S2iCameraActivity:initViews");
        // findViewById can find rl_camera2 only after setContentView, so this call stays after it.
        setParentView((RelativeLayout) findViewById(R.id.rl_camera2));
    }

    @Override
    public void postToHandler(Message message) {
        // The handler was built on the main thread when the activity was constructed, so
        // handleMessage runs there whichever thread posts.
        messageHandler.sendMessage(message);
    }



    @Override
    public void onCameraTouch(MotionEvent event) {
        handleTouchEvent(event);
    }


    @Override
    public void setFullScreen(boolean fullScreen) {
        if (null != cameraView) {
            // The flag is inverted: entering full screen turns white balance off, and leaving it
            // turns white balance on.
            cameraView.setWhiteBalance(!fullScreen);
        }
    }

    @Override
    public List getZoomRatios() {
        return cameraView.getZoomRatios();
    }

    @Override
    public float getZoomValue() {
        return -1;
    }

    @Override
    public void turnOnFlash() {
        if (null != cameraView) {
            cameraView.openFlash();
        }
    }

    @Override
    public void refreshScanMode(){
        currentScanMode.resumeScan();
    }

    @Override
    public void turnOffFlash() {
        if (cameraView != null){
            cameraView.showLoading();
        }
    }

    @Override
    public void stopScanAll() {
        if (null != cameraView) {
            cameraView.stopAll();
        }
    }

    @Override
    public void finishScan() {
        RLog.w(TAG, "findCanSendS2i");
        // Capture mode 2 only marks the send as pending. Any other mode takes a still picture at
        // once; this path has no null check, so cameraView must exist.
        if (captureMode == 2) {
            sendPending = true;
        } else {
            cameraView.takePicture();
        }

    }

    @Override
    public void releaseCamera() {
        if (null != cameraView) {
            cameraView.setVisibility(View.VISIBLE);
            cameraView.setPreviewCallStart();
        }
    }

    @Override
    public void resumeScan() {
        RLog.i(TAG, "startPreviewCallBack");
        // Clearing uploading lets onPreviewFrame accept frames again.
        uploading = false;
        if (null != cameraView) {
            cameraView.setPreviewCallStart();
        }
    }

    @Override
    public void switchFocusMode() {
        //切换对焦模式
        int value = 0;
        // Toggles focus between 0 and 1: a stored 0 becomes 1, any other value becomes 0. When
        // unset, Constants.getFocusMode is the starting value. The choice is saved, so the next
        // call flips it back.
        if (GlobInfo.getConfigValue("focusMode", Constants.getFocusMode()) == 0) {
            value = 1;
        }
        cameraView.setFocusMode(value);
        GlobInfo.setConfigValue("focusMode", value);
        super.switchFocusMode();
    }


    @Override
    public void onTouchFocus(MotionEvent event) {
        // The touch position is not used; any touch asks the camera for a focus action.
        cameraView.setCameraAction(CameraBase.CameraAction.ACTION_FOCUS);
    }

    @Override
    public void takePicture() {
        if (null != cameraView) {
            cameraView.takePicture();
        }
    }

    @Override
    public void refreshCameraView() {
        initZoomAndFlash();
    }

    @Override
    public void onCameraSettingDone() {
        RLog.i(TAG, "cameraSettingDone");
    }

    /**
     * 镜头焦距调整回调。
     */
    @Override
    public void setZoom(int nDirection) {
        RLog.w(TAG, "setZoom " + nDirection);
        if (null != cameraView) {
            cameraView.setZoom(nDirection);
        }
        RLog.i("Camera2Flash", "m_nCurrent=" + lastCaptureState + "nDirection=" + nDirection);
    }

    /**
     * 接收持续拍照预览数据。
     *
     * @param data byte预览帧数据
     */
    @Override
    public void onPreviewFrame(byte[] data, int width, int height, float scaleValue) {
        // Frames are taken only while no upload is running, except in QrScanMode, which keeps
        // passing frames. For example, while uploading is true another mode drops the frame, but
        // QrScanMode still decodes it.
        if (!uploading || currentScanMode instanceof QrScanMode) {
            this.scaleValue = scaleValue;
            // The first frame's size is kept. Later frames with other sizes do not change
            // previewSize.
            if (previewSize == null) {
                previewSize = new Size(width, height);
            }
            //check capture state
            if (shouldBlockCapture(1)) {
                return;
            }

            // Set before decoding so that further frames are skipped until resumeScan clears it.
            uploading = true;

            // This path passes false and no rotation list, where the picture path passes true and
            // the rotation read from the image bytes.
            decodeFrame(data, data.length, width, height, 1, false, null);
        }
    }

    /**
     * 接收拍照图片字节数组。
     *
     * @param data byte[]图片字节数组
     */
    @Override
    public void onPictureTaken(byte[] data) {
        RLog.w(TAG, "receiveTakenImageData");
        // Ignored while a request is in progress. resetViewState clears that flag on resume.
        if (!requestInProgress) {
            if (null != cameraView) {
                // The preview and its frame callback stop before the picture is decoded.
                // resumeScan or releaseCamera restart the callback.
                cameraView.pausePreview();
                cameraView.setPreviewCallStop();
            }
            // Rotation is read from the image bytes before the block check. The decode size comes
            // from the camera's picture size, not the preview size.
            List rotate = ImageUtil.getImageRotation(data);
            if (shouldBlockCapture(8)) {
                return;
            }
            uploading = true;
            decodeFrame(data, data.length, cameraView.getPictureSize().width, cameraView.getPictureSize().height, 8, true, rotate);
        }
    }

    /**
     * 用于更新拍摄模式。
     */
    @Override
    public void setFocusMode(int index) {
        cameraView.setFocusMode(index);
    }

    /**
     * 重新设置预览尺寸
     */
    @Override
    public void setPreviewSize(String size) {
        cameraView.setPreviewSize();
    }

    @Override
    public void onCameraGesture(MotionEvent event) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //outDimensions承载类，用于获取手机的相关屏幕数据
        Point outDimensions = new Point();
        //得到窗口管理器实例
        WindowManager windowManager = getWindowManager();
        //得到设备默认Display
        Display defaultDisplay = windowManager.getDefaultDisplay();
        defaultDisplay.getRealSize(outDimensions);
        // A height-to-width ratio of at most 16:9 gets a transparent full-screen window. For
        // example, 1080 wide by 1920 high gives 1.78 and goes full screen, while 1080 by 2340
        // gives 2.17 and only gets a transparent status bar. A landscape size gives a ratio below
        // 1 and always goes full screen.
        double height_width_ratio = outDimensions.y * 1.0 / outDimensions.x;
        if (height_width_ratio <= 16.0 / 9) {
            //全屏显示
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else {
            StatusBarCompat.setStatusBarColor(this, Color.TRANSPARENT);
        }
        self = this;
    }

    /**
     * 销毁事件后资源释放触发
     */
    @Override
    protected void onDestroy() {
        // 消除焦点动画资源
        focusView.releaseAnimation();
        if (null != cameraView) {
            // 释放相机资源
            cameraView.release();
        }
        RLog.i("S2iResult::onDestory", "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without extras the stored camera id stays as it was. With extras but no camera_id key,
        // getInt returns 0, and 0 is stored.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            int cameraId = bundle.getInt("camera_id");
        	GlobInfo.setConfigValue(GlobInfo.S2I_CAMERA_ID, cameraId);
        }
        // The float cast comes before the division, so the fraction is kept instead of being lost
        // to integer division.
        scaleRatio = (float) GlobInfo.getConfigValue("ScreenWidth", 0) / GlobInfo.M_NXIAOMI2SWIDTH;
        resetViewState();
        RLog.i("onResume", "mScanModel=" + currentScanMode.getScanModel().toString());
    }

    /**
     * 处理nano消息，在UI线程中更新界面
     */
    static class CameraHandler extends android.os.Handler {
        private final WeakReference activityRef;

        CameraHandler(S2iCameraActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RLog.i(TAG, "handleMessage");
            // Messages whose obj is anything other than nanoInterfaceMsgKey are ignored.
            if (nanoInterfaceMsgKey.equals(msg.obj)) {
                S2iCameraActivity activity = (S2iCameraActivity) activityRef.get();
                // A collected or destroyed activity has no views left to update.
                if (activity == null || activity.isDestroyed()) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    activity.onNanoMessageReceived();
                });
            }
        }
    }
}
