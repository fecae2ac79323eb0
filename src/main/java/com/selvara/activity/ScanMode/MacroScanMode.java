/*
 * Runs camera scanning in a close-up mode by building a ScanningView and a ScanCodeView overlay,
 * laying out the navigation buttons, and choosing zoom and flash from device configuration and the
 * stored DPI. Detector states are mapped to help models, and a once-per-second timer raises help
 * when the focus line is out of its zone. Uploads wait for a count of stable successful frames. In
 * inspection mode a fraction of preview frames is encoded to base64 in the background and posted
 * with InspectionRequest. The constructor calls setupNavigation, which creates both views before
 * anything else uses them. initLayout adds the views and starts accelerometer tracking, and
 * removeViews stops that tracking again. Zoom ratio, DPI, optimize flags and focus box width live
 * in GlobInfo and are shared with the other screens.
 */
package com.selvara.activity.ScanMode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.S2i.s2i.R;
import com.selvara.activity.BaseS2iCameraActivity;
import com.selvara.activity.CameraEventListener;
import com.selvara.activity.S2iCameraActivity;
import com.selvara.activity.S2iHelpDetailActivity;
import com.selvara.activity.S2iHelpVideoWebActivity;
import com.selvara.activity.S2iWebViewActivity;
import com.selvara.bean.helpModel.HelpLevelModel;
import com.selvara.bean.helpModel.HelpModel;
import com.selvara.camera.FocusView;
import com.selvara.camera.ScanCodeView;
import com.selvara.camera2.S2iCamera2Activity;
import com.selvara.net.InspectionRequest;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.model.DeviceConfig;
import com.selvara.s2idetect.SlaviDetectParam;
import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.s2idetect.SlaviDetectState;
import com.selvara.s2iopencv.OpenCVDetectParam;
import com.selvara.s2iopencv.OpenCVUtils;
import com.selvara.s2iopencv.Rect;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.MainHandler;
import com.selvara.util.NumberUtil;
import com.selvara.util.RLog;
import com.selvara.util.ToastUtil;
import com.selvara.view.scan.BaseScanView;
import com.selvara.view.scan.NavigationSettingView;
import com.selvara.view.scan.S2iDpiSwitchView;
import com.selvara.view.scan.ScanningView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MacroScanMode extends BaseScanMode implements SensorEventListener {
    private static final String LOG_TAG = "i";
    /**
     * Successful detections counted toward Constants.getKeepStableImage(). checkUpload raises it
     * and resets it once the threshold is met, and onResumeDetect resets it as well.
     */
    private int kisCount;
    private SensorManager sensorManager = null;
    /**
     * releaseSensorAndTimer cancels this timer and nulls it. startSensorTracking builds a new one
     * when it is null, because a cancelled java.util.Timer throws IllegalStateException on
     * schedule.
     */
    private Timer sensorTimer = new Timer();
    float sensorY;//加速度计Y轴
    private String[] optionLabels = null;

    /**
     * The latest background upload task. startDetect starts a new one only when this is null or
     * FINISHED, so encodes from this mode never overlap.
     */
    private Base64InspectionTask inspectionTask;
    /**
     * Frames seen since the last inspection upload attempt, compared against the skip count in
     * startDetect.
     */
    private int frameCounter;
    private int modelIndex = 0;
    /**
     * True only while the optimize panel opened by setupOptimizeView is showing. canUpload returns
     * it directly.
     */
    private boolean optimizing = false;

    /**
     * Help entry driven by the level timer rather than by detector states; its count is reset
     * whenever the focus line is back in its zone.
     */
    private final HelpLevelModel helpLevelModel = new HelpLevelModel();
    private Handler helpLevelHandler;
    private Timer helpLevelTimer;
    private boolean focusRemovePending = false;
    // Title, model and ids of a loupe mode; 0 and null for the macro mode itself.
    private int loupeTitle;
    private ScanModel loupeModel;
    private int loupeLayoutId;
    private int loupeModeId;

    /**
     * Lists preview sizes that have at least one side of 1000 or more. When the "cameraVersion"
     * config is true, only sizes with height/width exactly 0.75 are kept. For example 1440x1080
     * gives 1080/1440 = 0.75 and is listed, while 1920x1080 gives 0.5625 and is dropped.
     */
    private final View.OnClickListener resolutionClickListener = new View.OnClickListener() {
        // -1 means no choice. The value lives as long as this listener, so it carries over between
        // openings of the dialog, and only Cancel sets it back to -1.
        private int selectedIndex = -1;

        @Override
        public void onClick(View v) {
            // With no preview sizes known, a click does nothing at all.
            if (GlobInfo.previewSizes != null) {
                // The same flag both narrows the list to 4:3 sizes and chooses between the camera2
                // activity and the older camera activity.
                boolean newCam = GlobInfo.getConfigValue("cameraVersion", Constants.isDecodeDisabled());
                ArrayList<Size> sizes = new ArrayList<>();
                for (Size size : GlobInfo.previewSizes) {
                    if (size.getWidth() >= 1000 || size.getHeight() >= 1000) {
                        if (newCam) {
                            float ratio = (float) size.getHeight() / size.getWidth();
                            if (ratio == 0.75f) {
                                sizes.add(size);
                            }
                        } else {
                            sizes.add(size);
                        }
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Each row shows Size.toString(), which has the form "WxH", the same form stored
                // under "currentPreviewSize".
                ArrayAdapter arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, sizes);
                // Item 0 is drawn as checked, but selectedIndex is only set by a tap. On a first
                // opening, confirming without tapping therefore takes the toast branch.
                builder.setSingleChoiceItems(arrayAdapter, 0, (dialog, which) -> {
                    selectedIndex = which;
                    if (which <= 0) selectedIndex = 0;
                }).setPositiveButton(R.string.s2i_btn_confirm, (dialog, which) -> {
                    // Negative means nothing chosen; an index past the filtered list is refused
                    // before getItem is called.
                    if (selectedIndex < 0) {
                        ToastUtil.showToast("请选择分辨率");
                    } else if (selectedIndex >= sizes.size()) {
                        ToastUtil.showToast("数组越界，请重选分辨率");
                    } else {
                        Size s = (Size) arrayAdapter.getItem(selectedIndex);
                        if (s != null) {
                            // The custom zoom ratio is cleared so the relaunched preview starts
                            // without a ratio saved for the previous size.
                            GlobInfo.setConfigValue(GlobInfo.S2I_CUSTOM_ZOOM_RATIO, 0);
                            GlobInfo.setConfigValue("currentPreviewSize", s.getWidth() + "x" + s.getHeight());
                            ((BaseS2iCameraActivity) context).finish();
                            Intent intent = new Intent(context, newCam ? S2iCamera2Activity.class : S2iCameraActivity.class);
                            context.startActivity(intent);
                            dialog.dismiss();
                        }
                    }

                }).setNegativeButton(R.string.s2i_btn_cancel, (dialog, which) -> {
                    selectedIndex = -1;
                });
                // The dialog title shows the stored size, or "unknown" when none has been saved
                // yet.
                builder.setTitle("当前尺寸：" + GlobInfo.getConfigValue("currentPreviewSize", "unknown"));
                builder.show();
            }
        }
    };

    /**
     * The steps run in order: the ripple is shown, setupNavigation creates the views and buttons,
     * and the help timer is added only for non-pro builds with the feature check on. findSmallCode
     * is then set to the inverse of auto zoom.
     */
    public MacroScanMode(ScanHost scanHost, boolean hasBackButton, CameraEventListener callback) {
        super(scanHost, hasBackButton, callback);
        setRippleVisible(true);
        setupNavigation();
        if (!GlobInfo.isPro() && Constants.isUnsupportedFeatureCheck()) {
            initHelpLevelHandler();
        }
        updateDetectButton();
        // The DPI switch listener reads this: when true, switching size changes the DPI state
        // instead of only the button icon.
        findSmallCode = !Constants.isAutoZoomActive();
    }

    /**
     * A loupe mode: the macro check under its own title, model, layout id and sort key.
     */
    protected MacroScanMode(ScanHost scanHost, boolean hasBackButton, CameraEventListener callback, int titleRes,
                            ScanModel model, int layoutId, int modeId) {
        // this(...) has already run setupNavigation with the default title, so the focus view's
        // button name is set again below once loupeTitle is known.
        this(scanHost, hasBackButton, callback);
        loupeTitle = titleRes;
        loupeModel = model;
        loupeLayoutId = layoutId;
        loupeModeId = modeId;
        // getTitle now returns the loupe title because loupeTitle was assigned just above.
        focusView.setButtonName(getTitle());
    }

    /**
     * Reports ready when the feature check is off or there is no focus view; otherwise it asks the
     * ScanCodeView whether its line is inside the zone.
     */
    private boolean isFocusReady() {
        if (!Constants.isUnsupportedFeatureCheck()) return true;
        return focusView == null || ((ScanCodeView) focusView).isLineInZone();
    }

    /**
     * Unregistering and cancelling here pairs with startSensorTracking in initLayout, so tracking
     * only runs while the views are attached.
     */
    private void releaseSensorAndTimer() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        if (sensorTimer != null) {
            sensorTimer.cancel();
            sensorTimer = null;
        }
    }

    private int getConfiguredZoom() {
        return Constants.getDeviceDefaultZoom();
    }

    /**
     * A TimerTask runs on the timer's own thread, so each tick is handed to a main-looper Handler
     * that does the UI work. Ticks start at once and repeat every 1000 ms.
     */
    private void initHelpLevelHandler() {
        RLog.i(LOG_TAG, "helpLevelHandler");
        helpLevelHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Ticks are ignored unless the zoom mode stored in config names this mode's scan
                // model, so the timer stays quiet while another mode is active.
                if (!TextUtils.equals(GlobInfo.getConfigValue(Constants.ZOOM_MODE_KEY, ""), getScanModel().toString())) {
                    return;
                }
                // Help is raised only when the focus line is out of its zone and the host allows
                // capture; any other tick clears the count.
                if (!isFocusReady() && host.isCaptureAllowed()) {
                    RLog.i(LOG_TAG, "addHelpModelCount");
                    triggerHelp(helpLevelModel);
                    // Once the count has reached maxCount it restarts from zero, so the help can
                    // fire again on later ticks.
                    if (helpLevelModel.count == helpLevelModel.maxCount) {
                        helpLevelModel.count = 0;
                    }
                } else {
                    helpLevelModel.count = 0;
                }
            }
        };
        helpLevelTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // handleMessage never reads msg.what, so any message sent here runs the check.
                helpLevelHandler.sendEmptyMessage(10);
            }
        };
        if (helpLevelTimer != null) {
            helpLevelTimer.schedule(timerTask, 0, 1000);
        }
    }

    /**
     * Registers for accelerometer events at normal delay and starts a timer that copies sensorY
     * into the focus view on the UI thread every 100 ms, beginning after 1 ms.
     */
    private void startSensorTracking() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        TimerTask sensorTask = new TimerTask() {
            @Override
            public void run() {
                ((BaseS2iCameraActivity) context).runOnUiThread(() -> refreshFocusSensor());
            }
        };
        // Rebuilds the timer when removeViews has nulled it, because a cancelled Timer cannot be
        // scheduled again.
        if (sensorTimer == null) sensorTimer = new Timer();
        sensorTimer.schedule(sensorTask, 1, 100);
    }

    /**
     * Sets maxCount on every help model to the number of detections that fit in 1000 units of
     * lastDetectTime. For example lastDetectTime 250 gives 4. A lastDetectTime above 1000 gives 0,
     * which is skipped, so the models keep their old maxCount.
     */
    private void applyHelpMaxCount() {
        if (lastDetectTime > 0) {
            int max = (int) (1000 / lastDetectTime);
            if (max > 0) {
                for (HelpModel m : (List<HelpModel>) helpModels) {
                    if (m != null) {
                        m.maxCount = max;
                    }
                }
            }
        }
    }

    /**
     * Only debug builds with a scan view act here. The focus box width from Constants is raised to
     * 10 when zero or negative and capped at the screen width. The seek bar then shows width/10,
     * the inverse of onFocusWidthChanged; for example 480 gives progress 48.
     */
    @Override
    public void onStart() {
        if (scanView != null) {
            if (!GlobInfo.isDebug()) {
                return;
            }
            int width = Constants.getFocusBoxWidth();
            if (width <= 0) width = 10;
            if (GlobInfo.M_NSCREENWIDTH < width) {
                width = GlobInfo.M_NSCREENWIDTH;
            }
            // A failure in the scan view while setting the progress or text is logged and leaves
            // the rest of the mode running.
            try {
                ((ScanningView) scanView).setFocusProgress(width / 10);
                GlobInfo.FOCUS_BOX_WIDTH = width;
                ((ScanningView) scanView).setFocusRightText(String.valueOf(width));
            } catch (Exception e2) {
                RLog.e(LOG_TAG, "setDebugFocusBoxSeekBar: boxseekbar is zero");
            }
        }
    }

    /**
     * currentZoom is chosen before the base class update runs, from the shape-based percentage or
     * from the device default zoom.
     */
    @Override
    public void updateZoomSeekBar() {
        if (Constants.isDetectShape()) {
            currentZoom = computeZoom(callback);
        } else {
            currentZoom = getConfiguredZoom();
        }
        super.updateZoomSeekBar();
    }

    /**
     * The configured zoom is clamped to 1..getMaxZoom() and then scaled by zoomForDpi. For example
     * a default of 5 with max 10 and DPI 1200 gives 1200/2000*5 = 3. Shape detection uses
     * computeZoom unscaled. The first entry of the result is whether the flash was turned on.
     */
    @Override
    public boolean[] resetNavigation() {
        super.resetNavigation();
        showHintText(null, true);
        int zoom;
        if (Constants.isDetectShape()) {
            zoom = computeZoom(callback);
        } else {
            zoom = getConfiguredZoom();
            RLog.i(LOG_TAG, "if1 " + zoom);
            if (zoom < 1) {
                zoom = 1;
            } else if (zoom > getMaxZoom()) {
                zoom = getMaxZoom();
            }
            zoom = zoomForDpi(zoom);
        }
        RLog.i(LOG_TAG, "setUpZoom~~~~~~~zoom=" + zoom);
        callback.setZoom(zoom);
        boolean flash;
        if (Constants.isFlash() || Constants.isFlashState()) {
            callback.turnOnFlash();
            flash = true;
        } else {
            callback.turnOffFlash();
            flash = false;
        }
        refreshViews();
        return new boolean[]{flash, false};
    }

    @Override
    public void hideZoomSeekBar() {
        // 0 is View.VISIBLE, so the zoom seek bar stays visible in debug builds and is hidden
        // otherwise.
        scanView.setZoomSeekBarVisible(GlobInfo.isDebug() ? 0 : View.GONE);
    }

    /**
     * Without a help video URL this opens the help detail page with the extra "help" set to "1";
     * otherwise it opens the video page.
     */
    @Override
    public void onHelpClicked() {
        if (TextUtils.isEmpty(GlobInfo.getHelpVideoUrl(context))) {
            Intent intent = new Intent(context, S2iHelpDetailActivity.class);
            intent.putExtra("help", "1");
            context.startActivity(intent);
        } else {
            context.startActivity(new Intent(context, S2iHelpVideoWebActivity.class));
        }
    }

    @Override
    protected void initNavigationButtons() {
        super.initNavigationButtons();
        // Without a setting view there is nothing to lay out, so the method returns before any
        // button work.
        if (settingView == null) return;

        settingView.reset();
        if (hasBackButton) {
            if (Constants.isScanSettings()) {
                settingView.initImageButton(NavigationSettingView.ButtonType.SETTING, NavigationSettingView.ButtonLocation.RIGHT1);
                settingView.initImageButton(NavigationSettingView.ButtonType.HELP, NavigationSettingView.ButtonLocation.RIGHT2);
                settingView.initImageButton(NavigationSettingView.ButtonType.SOUND, NavigationSettingView.ButtonLocation.RIGHT3);
                if (Constants.isPro()) {
                    settingView.initImageButton(NavigationSettingView.ButtonType.DPI, NavigationSettingView.ButtonLocation.RIGHT4);
                }
                if (GlobInfo.isPro()) {
                    settingView.initImageButton(NavigationSettingView.ButtonType.FLASH, NavigationSettingView.ButtonLocation.RIGHT5);
                    settingView.initImageButton(NavigationSettingView.ButtonType.REFRESH, NavigationSettingView.ButtonLocation.RIGHT6);
                    settingView.initImageButton(NavigationSettingView.ButtonType.CAMERA, NavigationSettingView.ButtonLocation.RIGHT7);
                    if (GlobInfo.getConfigValue("cameraVersion", Constants.isDecodeDisabled())) {
                        settingView.initImageButton(NavigationSettingView.ButtonType.RESOLUTION, NavigationSettingView.ButtonLocation.RIGHT8);
                    } else {
                        settingView.initImageButton(NavigationSettingView.ButtonType.FOCUS_MODE, NavigationSettingView.ButtonLocation.RIGHT8);
                        settingView.initImageButton(NavigationSettingView.ButtonType.TAKE_PIC, NavigationSettingView.ButtonLocation.RIGHT9);
                        settingView.initImageButton(NavigationSettingView.ButtonType.RESOLUTION, NavigationSettingView.ButtonLocation.RIGHT10);
                    }
                } else {
                    settingView.initImageButton(NavigationSettingView.ButtonType.FLASH, NavigationSettingView.ButtonLocation.RIGHT5);
                    settingView.initImageButton(NavigationSettingView.ButtonType.REFRESH, NavigationSettingView.ButtonLocation.RIGHT6);
                }
            } else {
                settingView.initImageButton(NavigationSettingView.ButtonType.HELP, NavigationSettingView.ButtonLocation.RIGHT1);
                settingView.initImageButton(NavigationSettingView.ButtonType.SOUND, NavigationSettingView.ButtonLocation.RIGHT2);
                if (Constants.isPro()) {
                    settingView.initImageButton(NavigationSettingView.ButtonType.DPI, NavigationSettingView.ButtonLocation.RIGHT3);
                }
                if (GlobInfo.isPro()) {
                    settingView.initImageButton(NavigationSettingView.ButtonType.FLASH, NavigationSettingView.ButtonLocation.RIGHT4);
                    settingView.initImageButton(NavigationSettingView.ButtonType.REFRESH, NavigationSettingView.ButtonLocation.RIGHT5);
                    settingView.initImageButton(NavigationSettingView.ButtonType.CAMERA, NavigationSettingView.ButtonLocation.RIGHT6);
                    if (GlobInfo.getConfigValue("cameraVersion", Constants.isDecodeDisabled()))
                        settingView.initImageButton(NavigationSettingView.ButtonType.RESOLUTION, NavigationSettingView.ButtonLocation.RIGHT7);
                    else {
                        settingView.initImageButton(NavigationSettingView.ButtonType.FOCUS_MODE, NavigationSettingView.ButtonLocation.RIGHT7);
                        settingView.initImageButton(NavigationSettingView.ButtonType.TAKE_PIC, NavigationSettingView.ButtonLocation.RIGHT8);
                        settingView.initImageButton(NavigationSettingView.ButtonType.RESOLUTION, NavigationSettingView.ButtonLocation.RIGHT9);
                    }
                } else {
                    settingView.initImageButton(NavigationSettingView.ButtonType.FLASH, NavigationSettingView.ButtonLocation.RIGHT4);
                    settingView.initImageButton(NavigationSettingView.ButtonType.REFRESH, NavigationSettingView.ButtonLocation.RIGHT5);
                }
                // This hides FLASH in the no-settings layout, but the flash block near the end of
                // this method may set it visible again.
                settingView.setButtonVisibility(NavigationSettingView.ButtonType.FLASH, View.INVISIBLE);
            }
            settingView.initImageButton(NavigationSettingView.ButtonType.BACK, NavigationSettingView.ButtonLocation.LEFT);
            settingView.setButtonImage(NavigationSettingView.ButtonType.SETTING, R.drawable.s2i_home_settings);
            settingView.setButtonVisibility(NavigationSettingView.ButtonType.SETTING, View.VISIBLE);
            settingView.setButtonImage(NavigationSettingView.ButtonType.BACK, R.drawable.s2i_back);
            // On the root screen there is nowhere to go back to, so the back button is removed
            // from the layout.
            settingView.setButtonVisibility(NavigationSettingView.ButtonType.BACK, isRootScreen() ? View.GONE : View.VISIBLE);
        } else {
            settingView.initImageButton(NavigationSettingView.ButtonType.SETTING, NavigationSettingView.ButtonLocation.LEFT);
            settingView.initImageButton(NavigationSettingView.ButtonType.HELP, NavigationSettingView.ButtonLocation.RIGHT1);
            settingView.initImageButton(NavigationSettingView.ButtonType.SOUND, NavigationSettingView.ButtonLocation.RIGHT2);
            if (Constants.isPro()) {
                settingView.initImageButton(NavigationSettingView.ButtonType.DPI, NavigationSettingView.ButtonLocation.RIGHT3);
            }
            if (GlobInfo.isPro()) {
                settingView.initImageButton(NavigationSettingView.ButtonType.FLASH, NavigationSettingView.ButtonLocation.RIGHT4);
                settingView.initImageButton(NavigationSettingView.ButtonType.REFRESH, NavigationSettingView.ButtonLocation.RIGHT5);
                settingView.initImageButton(NavigationSettingView.ButtonType.CAMERA, NavigationSettingView.ButtonLocation.RIGHT6);
                if (GlobInfo.getConfigValue("cameraVersion", Constants.isDecodeDisabled()))
                    settingView.initImageButton(NavigationSettingView.ButtonType.RESOLUTION, NavigationSettingView.ButtonLocation.RIGHT7);
                else {
                    settingView.initImageButton(NavigationSettingView.ButtonType.FOCUS_MODE, NavigationSettingView.ButtonLocation.RIGHT7);
                    settingView.initImageButton(NavigationSettingView.ButtonType.TAKE_PIC, NavigationSettingView.ButtonLocation.RIGHT8);
                    settingView.initImageButton(NavigationSettingView.ButtonType.RESOLUTION, NavigationSettingView.ButtonLocation.RIGHT9);
                }
            } else {
                settingView.initImageButton(NavigationSettingView.ButtonType.FLASH, NavigationSettingView.ButtonLocation.RIGHT4);
                settingView.initImageButton(NavigationSettingView.ButtonType.REFRESH, NavigationSettingView.ButtonLocation.RIGHT5);
            }
        }

        // With the camera2 path active, the take-picture flag is cleared because that layout has
        // no TAKE_PIC button.
        if (GlobInfo.getConfigValue("cameraVersion", Constants.isDecodeDisabled())) {
            GlobInfo.setConfigValue("takePic", false);
        }

        settingView.setButtonImage(NavigationSettingView.ButtonType.REFRESH, R.drawable.s2i_ic_refresh);
        // Refresh is offered only in debug builds.
        settingView.setButtonVisibility(NavigationSettingView.ButtonType.REFRESH, GlobInfo.isDebug() ? View.VISIBLE : View.GONE);
        settingView.setButtonListener(NavigationSettingView.ButtonType.REFRESH, refreshClickListener);
        initHelpButtons();

        // The DPI is stored as a string and parsed here; a non-numeric value would make
        // Integer.parseInt throw NumberFormatException.
        if (Constants.isPro())
            setDpiState(Integer.parseInt(GlobInfo.getConfigValue(GlobInfo.DPI, String.valueOf(Constants.getDpiValue()))));
        if (GlobInfo.isPro()) {
            refreshNavigationButtons();
            settingView.setButtonVisibility(NavigationSettingView.ButtonType.RESOLUTION, View.VISIBLE);
            settingView.setButtonImage(NavigationSettingView.ButtonType.RESOLUTION, R.drawable.s2i_icon_resolution);
            settingView.setButtonListener(NavigationSettingView.ButtonType.RESOLUTION, resolutionClickListener);
        }
        settingView.hideUseLessButton();
        settingView.setButtonListener(NavigationSettingView.ButtonType.DPI, dpiClickListener);
        // When the flash is not forced by config, the button toggles it and shows the current
        // state. When it is forced, only debug builds show a button, always with the open icon.
        if (!Constants.isFlash()) {
            settingView.setButtonImage(NavigationSettingView.ButtonType.FLASH, Constants.isFlashState() ? R.drawable.s2i_flash_open : R.drawable.s2i_flash_close);
            settingView.setButtonListener(NavigationSettingView.ButtonType.FLASH, flashClickListener);
            settingView.setButtonVisibility(NavigationSettingView.ButtonType.FLASH, View.VISIBLE);
        } else {
            if (GlobInfo.isDebug()) {
                settingView.setButtonImage(NavigationSettingView.ButtonType.FLASH, R.drawable.s2i_flash_open);
                settingView.setButtonListener(NavigationSettingView.ButtonType.FLASH, flashClickListener);
                settingView.setButtonVisibility(NavigationSettingView.ButtonType.FLASH, View.VISIBLE);
            } else {
                settingView.setButtonVisibility(NavigationSettingView.ButtonType.FLASH, View.INVISIBLE);
            }
        }
        refreshButtonColor();
    }

    protected void increaseFrameCounter() {
        frameCounter++;
    }

    void resetFocusFlag() {
        focusRemovePending = false;
    }

    /**
     * Only changes made by the user resize the focus box. Touching and releasing the bar both
     * resume scanning.
     */
    protected void setupFocusWidthListener() {
        ((ScanningView) scanView).setOnFocusWidthChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    onFocusWidthChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                callback.resumeScan();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                callback.resumeScan();
            }
        });
    }

    // 刷新FocusView的传感器Y值
    protected void refreshFocusSensor() {
        if (focusView != null) {
            ((ScanCodeView) focusView).setSensorY(sensorY);
            focusView.invalidate();
        }
    }

    /**
     * With forced upload on and a nonzero decode limit, each prepared help adds one. For example,
     * with a limit of 3 the third call resets the count to 0 and sets forceUpload.
     */
    @Override
    protected void onHelpPrepare(HelpModel model) {
        if (Constants.isForceUpload() && model.getDecodeMaxCount() != 0) {
            model.setDecodeCount(model.getDecodeCount() + 1);
            if (model.getDecodeCount() >= model.getDecodeMaxCount()) {
                model.setDecodeCount(0);
                forceUpload = true;
            }
        }
    }

    /**
     * Counts shown warnings; when a nonzero limit is reached the count restarts at 0 and the
     * dialog state is set. The dialog itself opens only if forceUpload is not already set.
     */
    @Override
    protected void onHelpShown(HelpModel model) {
        if (Constants.isShowWarningDialog()) {
            model.setWarningCount(model.getWarningCount() + 1);
            if (model.getWarningCount() >= model.getWarningMaxCount() && model.getWarningMaxCount() != 0) {
                model.setWarningCount(0);
                setDialogShowing(true);
                if (!forceUpload) {
                    GlobInfo.createLoupeTipDialog2(context, context.getString(R.string.s2i_dialog_error_title),
                            context.getString(model.getHelpTextId()), () -> {
                        // Closing the dialog clears the dialog state and the hint, then restarts
                        // detection and resumes the preview, in that order.
                        RLog.i(LOG_TAG, "WarningDialog closed");
                        setDialogShowing(false);
                        showHintText(null, false);
                        restartDetect();
                        resumePreview();
                    });
                }
            }
        }
    }

    @Override
    public FocusView getFocusView() {
        return focusView;
    }

    /**
     * The scan view gets the same DPI value as the base class so its size switch matches the
     * stored state.
     */
    @Override
    void setDpiState(int value) {
        super.setDpiState(value);
        if (scanView instanceof ScanningView) {
            ((ScanningView) scanView).setDpi(value);
        }
    }

    /**
     * The two flags are always opposite: auto zoom gives camera_zoom_state 0 and
     * is_find_small_selvara 1, and without auto zoom they are 1 and 0.
     */
    @Override
    public OpenCVDetectParam createDetectParam() {
        OpenCVDetectParam param = super.createDetectParam();
        param.camera_zoom_state = Constants.isAutoZoomActive() ? 0 : 1;
        param.is_find_small_selvara = Constants.isAutoZoomActive() ? 1 : 0;
        return param;
    }

    /**
     * Reports currentZoom, the value last chosen by updateZoomSeekBar.
     */
    @Override
    public int getDpi() {
        return currentZoom;
    }

    @Override
    public void onZoomLevelChanged(int zoom) {
        this.scanView.setZoomRightText(String.valueOf(zoom));
    }

    /**
     * Scales zoom by the stored DPI over 2000 and truncates; a missing DPI counts as 2000 and
     * leaves zoom unchanged. For example DPI 1200 with zoom 7 gives 4.2, which becomes 4.
     */
    public int zoomForDpi(int zoom) {
        return (int) (Integer.parseInt(GlobInfo.getConfigValue(GlobInfo.DPI, String.valueOf(2000))) / 2000f * zoom);
    }

    /**
     * The loupe title wins when one was passed to the loupe constructor; otherwise the default
     * code scanning title is used.
     */
    @Override
    public String getTitle() {
        super.getTitle();
        return context.getString(loupeTitle != 0 ? loupeTitle : R.string.s2i_scan_mode_code_scanning);
    }

    /**
     * The loupe model wins when set; otherwise this is the macro model. findModeByIndex and the
     * help timer both compare against this value.
     */
    @Override
    public ScanModel getScanModel() {
        return loupeModel != null ? loupeModel : ScanModel.ENUM_SCAN_STATE_MACRO;
    }

    /**
     * values[1] is the acceleration along the device Y axis; it is read later by the sensor timer.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        sensorY = event.values[1];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * The focus width listener is attached after the base zoom listener so both seek bars are
     * wired together.
     */
    @Override
    public void setZoomSeekBarListener() {
        super.setZoomSeekBarListener();
        setupFocusWidthListener();
    }

    /**
     * Both views must exist before anything else touches them, so they are created first here. The
     * focus box scale is fixed at 0.5 under auto zoom and taken from the stored scale otherwise.
     */
    @Override
    protected void setupNavigation() {
        RLog.i(LOG_TAG, "initWithSuperView");
        super.setupNavigation();

        scanView = new ScanningView(context);
        focusView = new ScanCodeView(context);
        focusView.setButtonName(context.getString(R.string.s2i_scan_mode_code_scanning));
        focusView.setDetectParam(detectParam);
        ((ScanCodeView) focusView).setScanBoxState(Constants.isAutoZoomActive());
        float scale = BigDecimal.valueOf(GlobInfo.getScanBoxScale(context)).floatValue();
        float s = Constants.isAutoZoomActive() ? 0.5f : scale;
        ((ScanCodeView) focusView).setFocusBoxScale(s);
        // A banner tip and an animated tip are alternatives; config chooses which of the two the
        // scan view shows.
        if (GlobInfo.isShowScanBoxBanner(context)) {
            scanView.setScanTipViewVisible();
        } else {
            scanView.setScanTipAnimVisible();
        }

        ((ScanningView) scanView).setLightChangeListener((buttonView, isChecked) -> {
            // Unchecking also hides the light control before the host toggles the flash.
            if (!isChecked) {
                ((ScanningView) scanView).setLightVisibility(View.GONE);
            }
            host.toggleFlash();
        });
        ((ScanningView) scanView).setOnSwitchDpiListener(value -> {
            // With findSmallCode set, MINI maps to DPI 2000 and any other size to 1200, and then
            // the device state code is applied. Otherwise only the DPI button icon changes.
            if (findSmallCode) {
                setDpiState(value == S2iDpiSwitchView.S2iSize.MINI ? 2000 : 1200);
                onDpiChanged(Constants.getDeviceStateCode());
            } else {
                if (value == S2iDpiSwitchView.S2iSize.MINI) {
                    settingView.setButtonImage(NavigationSettingView.ButtonType.DPI, R.drawable.s2i_change_dpi_2000);
                } else {
                    settingView.setButtonImage(NavigationSettingView.ButtonType.DPI, R.drawable.s2i_change_dpi_1200);
                }
            }
        });
        ((ScanningView) scanView).setRowAndCol(
                Constants.getPartitionConfig() == null ? 1 : Constants.getPartitionConfig().partition_width_num,
                Constants.getPartitionConfig() == null ? 1 : Constants.getPartitionConfig().partition_height_num
        );
        // The battery hint is paused while a help GIF plays and resumes afterwards only when
        // zoomMax is in 1..20.
        scanView.setOnGifChangeListener(new BaseScanView.OnGifChangeListener() {
            @Override
            public void onGifStart() {
                scanView.stopBatteryHint();
            }

            @Override
            public void onGifEnd() {
                if (zoomMax > 0 && zoomMax <= 20) {
                    scanView.startBatteryHint();
                }
            }
        });
        // Buttons are laid out last because they refer to the views created above.
        initNavigationButtons();
    }

    /**
     * Uploads are allowed only while the optimize panel is open.
     */
    @Override
    public boolean canUpload() {
        return optimizing;
    }

    /**
     * Also stops the help level timer; nulling it lets a later cancel call skip it.
     */
    @Override
    public void cancelHelpTimer() {
        super.cancelHelpTimer();
        if (helpLevelTimer != null) {
            helpLevelTimer.cancel();
            helpLevelTimer = null;
        }
    }

    /**
     * Restarts the stable-image count so a resumed scan must again collect the required successful
     * frames.
     */
    @Override
    public void onResumeDetect() {
        kisCount = 0;
    }

    /**
     * Applies the same zoom choice as resetNavigation (clamped, then DPI-scaled, unless shape
     * detection computes it), then refreshes the seek bar from currentZoom.
     */
    @Override
    public void onPauseDetect() {
        int zoom;
        if (Constants.isDetectShape()) {
            zoom = computeZoom(callback);
        } else {
            zoom = getConfiguredZoom();
            RLog.i(LOG_TAG, "if1 " + zoom);
            if (zoom < 1) {
                zoom = 1;
            } else if (zoom > getMaxZoom()) {
                zoom = getMaxZoom();
            }
            zoom = zoomForDpi(zoom);
        }
        RLog.i(LOG_TAG, "setUpZoom~~~~~~~zoom=" + zoom);
        callback.setZoom(zoom);
        updateZoomSeekBar();
    }

    @Override
    protected void onHideScanBox(int state) {
        super.onHideScanBox(state);
    }

    /**
     * If a view is already a child of this parent it is removed first, because ViewGroup.addView
     * throws when the child already has a parent. The focus view goes in at index 2 and the scan
     * view at index 3, so the scan view draws above it. Sensor tracking starts only when the scan
     * view exists.
     */
    @Override
    public void initLayout(RelativeLayout parent) {
        if (focusView != null) {
            if (focusView.getParent() == parent) {
                parent.removeView(focusView);
            }
            focusView.setVisibility(View.VISIBLE);
            parent.addView(focusView, 2);
            if (focusRemovePending) {
                focusRemovePending = false;
            }
        }
        if (scanView != null) {
            if (scanView.getParent() == parent) {
                parent.removeView(scanView);
                RLog.i("允许MacroSan:removeView-focusView");
            }
            scanView.setVisibility(View.VISIBLE);
            parent.addView(scanView, 3);
            onViewsAdded();
            startSensorTracking();
        }
        setRippleVisible(true);
    }

    /**
     * Sensor updates and their timer stop before the base class removes the views they redraw.
     */
    @Override
    public void removeViews(RelativeLayout parent) {
        releaseSensorAndTimer();
        super.removeViews(parent);
    }

    /**
     * The base class is given getMaxZoom() as the size. Here the configured zoom is scaled by DPI
     * without the 1..max clamp used in resetNavigation. The result is always false.
     */
    @Override
    public boolean initZoomAndFlash(int zoomSize) {
        super.initZoomAndFlash(getMaxZoom());
        RLog.i(LOG_TAG, "initZoomAndFlash:ENUM_SCAN_STATE_MACRO=");
        if (Constants.isFlash() || Constants.isFlashState()) {
            callback.turnOnFlash();
        } else {
            callback.turnOffFlash();
        }
        if (Constants.isDetectShape()) {
            if (Constants.isAutoZoomActive()) {
                // With auto zoom, the zoom is fixed at 10 rather than computed.
                callback.setZoom(10);
            } else {
                int zoom = computeZoom(callback);
                callback.setZoom(zoom);
            }
        } else {
            int zoom = getConfiguredZoom();
            callback.setZoom(zoomForDpi(zoom));
        }
        return false;
    }

    /**
     * open shows the optimize panel. When closing, confirmed tells whether the ratio was
     * confirmed, which suppresses the first-optimize prompt.
     */
    private void setupOptimizeView(ScanningView scanningView, boolean open, boolean confirmed) {
        if (open) {
            // Opening the panel sets optimizing, which makes canUpload return true until confirm
            // or cancel runs.
            optimizing = true;
            scanningView.setFirstOptimize(true, true, true);
            scanningView.setConfirmButtonListener(v1 -> {
                optimizing = false;
                GlobInfo.setConfigValue(GlobInfo.S2I_OPTIMIZE_CONFIG_EXECUTED, true);
                // The zoom seek bar position becomes the saved custom zoom ratio, and the optimize
                // step is marked as done.
                GlobInfo.setConfigValue(GlobInfo.S2I_CUSTOM_ZOOM_RATIO, scanningView.getZoomSeekBarProgress());
                // 保存的缩放系数不能为0
                if (GlobInfo.getConfigValue(GlobInfo.S2I_CUSTOM_ZOOM_RATIO, 0) == 0) {
                    GlobInfo.setConfigValue(GlobInfo.S2I_CUSTOM_ZOOM_RATIO, 1);
                }
                // The zoom is applied from the saved ratio, not from the seek bar, so the
                // replacement of 0 by 1 takes effect.
                onZoomChanged(scanningView.getZoomSeekBarMax(), GlobInfo.getConfigValue(GlobInfo.S2I_CUSTOM_ZOOM_RATIO, 0), getMaxZoom(), getMinZoom());
                // Closing with confirmed true keeps the first-optimize prompt from coming back.
                setupOptimizeView(scanningView, false, true);
                scanningView.setBottomTextVisibility(View.GONE);
                scanningView.setFirstOptimizeViewsVisibility(true);
            });
            scanningView.setCancelButtonListener(v1 -> {
                optimizing = false;
                // Cancelling drops any saved ratio and returns to the shape-based or configured
                // zoom.
                GlobInfo.setConfigValue(GlobInfo.S2I_CUSTOM_ZOOM_RATIO, 0);
                updateZoomSeekBar();
                int zoom = Constants.isDetectShape() ? computeZoom(callback) : getConfiguredZoom();
                onZoomChanged(scanningView.getZoomSeekBarMax(), zoom, getMaxZoom(), getMinZoom());
                setupOptimizeView(scanningView, false, false);
                scanningView.setFirstOptimizeViewsVisibility(true);
            });
            // The host indicator is hidden while the panel is open and shown again when it closes.
            if (host != null) {
                host.setIndicatorVisible(false);
            }
        } else {
            // The prompt comes back only when this close was not a confirm and the optimize step
            // has never been marked done.
            scanningView.setFirstOptimize(!confirmed && !GlobInfo.getConfigValue(GlobInfo.S2I_OPTIMIZE_CONFIG_EXECUTED, false), true, false);
            if (host != null) {
                host.setIndicatorVisible(true);
            }
        }
    }

    /**
     * Writes "fL: value < threshold". The threshold takes the sign of the zoom value, so a value
     * of -1.5 against a threshold of 2 is shown against -2.
     */
    @Override
    protected void appendHeader(SpannableStringBuilder sb) {
        sb.append(" ");
        sb.append("fL: ");
        float threshold = Constants.getFocusLengthScaled();
        if (host.getZoomValue() < 0) threshold = -threshold;
        sb.append(NumberUtil.keepDecimalPlaces(host.getZoomValue(), 2)).append(" < ").append(NumberUtil.keepDecimalPlaces(threshold, 2));
    }

    /**
     * When animated scan boxes are enabled, the focus view fades with the alpha animation while
     * the state is on; clearing stops it.
     */
    @Override
    public void onFlashState(boolean enabled) {
        if (GlobInfo.isAnimationScanBox(context) && focusView != null) {
            if (enabled) {
                focusView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.s2i_alpha));
            } else {
                focusView.clearAnimation();
            }
        }
    }

    /**
     * The touch-down flag is set on press and cleared on release, and the focus view is redrawn
     * each time.
     */
    @Override
    public void onTouch(MotionEvent motionEvent, RelativeLayout layout, int index) {
        super.onTouch(motionEvent, layout, index);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
                focusView.setTouchDown(false);
                focusView.invalidate();
                break;
            case MotionEvent.ACTION_DOWN:
                focusView.setTouchDown(true);
                focusView.invalidate();
                break;
            default:
                break;
        }
    }

    @Override
    public synchronized void showHelpGif(Context context, int resId) {
        super.showHelpGif(context, resId);
    }

    @Override
    public boolean showHintText(Integer nTextId, boolean bScanSuccess) {
        return super.showHintText(nTextId, bScanSuccess);
    }

    @Override
    public void onDetectDone(SlaviDetectResult result) {
        focusView.showDetectResult(result);
    }

    /**
     * maxCount is refreshed from the latest detect time before any help fires. Listed states each
     * trigger their own help model; any other state goes to the base class handling instead.
     */
    @Override
    public void onDetectResult(SlaviDetectResult result) {
        applyHelpMaxCount();
        HelpModel model;
        switch (result.detectState) {
            case 3:
                model = invalidCodeHelp;
                break;
            case 4:
                model = invalidSizeHelp;
                break;
            case 5:
                model = shakeHelp;
                break;
            case 6:
                model = blurHelp;
                break;
            case 11:
                model = darkHelp;
                break;
            case 8:
                model = lightHelp;
                break;
            case 7:
                model = sharpHelp;
                break;
            case 12:
                model = imageRotateHelp;
                break;
            case 13:
                model = largeSizeHelp;
                break;
            case 14:
                model = smallSizeHelp;
                break;
            case 21:
                model = reflectionHelp;
                break;
            default:
                super.onDetectResult(result);
                return;
        }
        triggerHelp(model);
    }

    /**
     * State 0 clears the score text. State 4 always uses the theme colour. Any other state uses it
     * only from score 60 up. For example state 2 with score 45 shows "45%" with textColor left at
     * -1.
     */
    @Override
    public void onScoreUpdate(int state, int score) {
        super.onScoreUpdate(state, score);
        int textColor = -1;
        switch (state) {
            case 0:
                break;
            case 4:
                textColor = Color.parseColor(GlobInfo.getThemeColor(context));
                break;
            default:
                if (score >= 60) {
                    textColor = Color.parseColor(GlobInfo.getThemeColor(context));
                }
        }
        ((ScanningView) scanView).setScore(state == 0 ? null : score + "%", textColor);
    }

    /**
     * Builds the parameters from the given rect in Constants, then sets histogram improvement from
     * config as 1 or 0.
     */
    @Override
    public SlaviDetectParam createSlaviParam(Rect rect) {
        SlaviDetectParam slaviDetectParam = Constants.buildSlaviDetectParam(rect);
        slaviDetectParam.improve_histogram = Constants.isImproveHistogram() ? 1 : 0;
        return slaviDetectParam;
    }

    /**
     * Encodes one preview frame to base64 off the UI thread and hands the string to the owner for
     * upload. The task keeps a reference to its owner and the frame bytes until it finishes.
     */
    protected static class Base64InspectionTask extends AsyncTask<Void, Void, Boolean> {
        private final int altWidth;
        private final MacroScanMode owner;
        private final byte[] imageBytes;
        private final int width;
        private final int height;
        private final int format;

        Base64InspectionTask(MacroScanMode owner, byte[] imageBytes, int altWidth, int width, int height, int format) {
            this.imageBytes = imageBytes;
            this.altWidth = altWidth;
            this.width = width;
            this.height = height;
            this.owner = owner;
            this.format = format;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // openCVUtils is reached from a static nested class without an instance, so it is a
            // static field; it is created on first use and shared.
            if (openCVUtils == null) {
                openCVUtils = new OpenCVUtils();
            }
            // For format 8 the stride passed as altWidth is used as the encode width, and the crop
            // stays width x height. Compression is half the device JPEG setting with integer
            // division, for example 75 becomes 37.
            int encodeWidth = format == 8 ? altWidth : width;
            String base64Image = openCVUtils.convertImageToBase64(imageBytes, encodeWidth, height, format,
                    0, 0, width, height, Constants.getDeviceJpegCompress() / 2);
            owner.uploadInspectionImage(base64Image);
            return false;
        }
    }

    /**
     * Shows progress toward the stable-image threshold, for example "KIS：2 / 5".
     */
    @Override
    protected void appendDebugInfo(SpannableStringBuilder sb) {
        sb.append(String.format(Locale.getDefault(), "KIS：%1d / %2d", kisCount, Constants.getKeepStableImage()));
    }

    /**
     * While a positive threshold is not yet met, uploads are refused and only success states add
     * to the count. With threshold 3, three successful frames bring the count to 3. The next call
     * returns true whatever its state and resets the count. A threshold of 0 or less always allows
     * upload.
     */
    @Override
    protected boolean checkUpload(int detectState) {
        if (Constants.getKeepStableImage() > 0 && kisCount < Constants.getKeepStableImage()) {
            if (detectState == SlaviDetectState.DetectState.ENUM_DETECT_S2I_SUCCESS.ordinal()) {
                kisCount++;
            }
            return false;
        } else {
            kisCount = 0;
            return true;
        }
    }

    @Override
    public BaseScanMode findModeByIndex(int currentIndex, ArrayList<BaseScanMode> modes) {
        super.findModeByIndex(currentIndex, modes);
        if (modes.size() > 0) {
            int nNextModelIndex = 0;
            for (int i = 0; i < modes.size(); i++) {
                if (modes.get(i).getScanModel() == this.getScanModel()) {
                    // Before switching away, the ripple is hidden and the scan box animation is
                    // stopped.
                    if (this.focusView != null) {
                        this.setRippleVisible(false);
                        this.focusRemovePending = false;
                        this.onFlashState(false);
                    }
                    int candidate;
                    if (currentIndex == 0) {
                        candidate = i + 1;
                    } else if (currentIndex == 1) {
                        candidate = i - 1;
                    } else {
                        candidate = 0;
                    }
                    if (candidate >= modes.size()) {
                        nNextModelIndex = modes.size() - 1;
                    } else if (candidate >= 0) {
                        nNextModelIndex = candidate;
                    }
                    break;
                }
            }
            return modes.get(nNextModelIndex);
        } else {
            RLog.i(LOG_TAG, "nNextModelIndex=0");
            return findModeByModel(this.getScanModel(), modes);
        }
    }

    /**
     * A loupe layout id is used when set; otherwise the macro mode reports 1.
     */
    @Override
    public int getLayoutId() {
        return loupeLayoutId != 0 ? loupeLayoutId : 1;
    }

    /**
     * A loupe mode id is used when set; otherwise the macro mode reports 1.
     */
    @Override
    public int getModeId() {
        return loupeModeId != 0 ? loupeModeId : 1;
    }

    /**
     * In inspection mode the counter climbs by one per frame until it equals the skip count (20 by
     * default). That frame resets it and uploads, so one frame in every 21 is tried. If the
     * previous task is still running, that frame is skipped but the counter still resets. Every
     * frame is then passed on to detection.
     */
    @Override
    public void startDetect(byte[] data, long stride, int width, int height, int format, boolean takePic, List evList, float focusDistance) {
        RLog.i(LOG_TAG, "handlePreviewImageData");
        if (Constants.isInspectionMode()) {
            int skipCount = Constants.getInspectionSkipCountOr(20);
            if (this.frameCounter == skipCount) {
                this.frameCounter = 0;
                if (this.inspectionTask == null || this.inspectionTask.getStatus() == AsyncTask.Status.FINISHED) {
                    RLog.i("InspectionRequest", "join");
                    // The constructor's arguments run (owner, bytes, altWidth, width, height,
                    // format), so stride becomes altWidth.
                    this.inspectionTask = new Base64InspectionTask(this, data, (int) stride, width, height, format);
                    this.inspectionTask.execute();
                }
            } else {
                this.increaseFrameCounter();
            }
        }
        super.startDetect(data, stride, width, height, format, takePic, evList, focusDistance);
    }

    /**
     * Only debug builds record the selected index under "set_zoom".
     */
    @Override
    public void onIndexChanged(int index) {
        if (GlobInfo.isDebug()) {
            GlobInfo.setConfigValue("set_zoom", index);
        }
    }

    /**
     * The result is only logged; a failure neither retries nor changes scanning state.
     */
    @Override
    public void uploadInspectionImage(String base64Image) {
        new InspectionRequest(base64Image).send(new HttpClientCallback() {
            @Override
            public void onSuccess(Object rawResponse) {
                RLog.i("InspectionRequest", "success");
            }

            @Override
            public void onFailure(int code, String message) {
                RLog.i("InspectionRequest", "fail");
            }
        });
    }

    /**
     * Branches on the device state code. Code 0 sets focus mode 0 and, for config id 1, uses a
     * third of the screen as focus box width (1080 gives 360). It also wires the optimize button
     * and shows the prompt until optimize is done. Codes 1, 2 and 3 clear the saved ratio and the
     * done flag. For code 3 the prompt layout depends on whether DPI is at least 2000. Afterwards
     * the DPI switch is shown for code 1, hidden for 0 and 2, and for 3 hidden only at DPI 2000 or
     * more.
     */
    @Override
    public void onDpiChanged(int dpi) {
        if (scanView instanceof ScanningView) {
            switch (dpi) {
                case 0:
                    host.setFocusMode(0);
                    DeviceConfig config = Constants.getDeviceConfigSafe();
                    if (config != null && config.getId() == 1L) {
                        GlobInfo.setConfigValue("useLocalFocusBoxWidth", true);
                        GlobInfo.FOCUS_BOX_WIDTH = GlobInfo.M_NSCREENWIDTH / 3;
                    }
                    ((ScanningView) scanView).setOptimizeListener(v -> {
                        setupOptimizeView((ScanningView) scanView, true, false);
                    });
                    ((ScanningView) scanView).setFirstOptimize(!GlobInfo.getConfigValue(GlobInfo.S2I_OPTIMIZE_CONFIG_EXECUTED, false), true, false);
                    break;
                case 3:
                    GlobInfo.setConfigValue(GlobInfo.S2I_CUSTOM_ZOOM_RATIO, 0);
                    if (Integer.parseInt(GlobInfo.getConfigValue(GlobInfo.DPI, String.valueOf(Constants.getDpiValue()))) >= 2000) {
                        ((ScanningView) scanView).setFirstOptimize(false, false, false);
                    } else {
                        ((ScanningView) scanView).setFirstOptimize(false, true, true);
                    }
                    GlobInfo.setConfigValue(GlobInfo.S2I_OPTIMIZE_CONFIG_EXECUTED, false);
                    break;
                case 2:
                    GlobInfo.setConfigValue(GlobInfo.S2I_CUSTOM_ZOOM_RATIO, 0);
                    ((ScanningView) scanView).setFirstOptimize(false, false, false);
                    GlobInfo.setConfigValue(GlobInfo.S2I_OPTIMIZE_CONFIG_EXECUTED, false);
                    break;
                case 1:
                    GlobInfo.setConfigValue(GlobInfo.S2I_CUSTOM_ZOOM_RATIO, 0);
                    GlobInfo.setConfigValue(GlobInfo.S2I_OPTIMIZE_CONFIG_EXECUTED, false);
                    break;
                default:
                    break;
            }
            if (Constants.isPro()) {
                int value = Constants.getDeviceStateCode();
                switch (value) {
                    case 1:
                        ((ScanningView) scanView).setSwitchDpiVisibility(View.VISIBLE);
                        break;
                    case 0:
                    case 2:
                        ((ScanningView) scanView).setSwitchDpiVisibility(View.GONE);
                        break;
                    case 3:
                        if (Integer.parseInt(GlobInfo.getConfigValue(GlobInfo.DPI, "2000")) >= 2000) {
                            ((ScanningView) scanView).setSwitchDpiVisibility(View.GONE);
                        } else {
                            ((ScanningView) scanView).setSwitchDpiVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                ((ScanningView) scanView).setSwitchDpiVisibility(View.GONE);
            }

            // The supported phones link is wired only when a URL is configured.
            if (!TextUtils.isEmpty(Constants.getSupportDeviceUrlForDpi())) {
                ((ScanningView) scanView).setPhonesListListener(v -> {
                    Intent intent = new Intent();
                    intent.setClass(context, S2iWebViewActivity.class);
                    intent.putExtra("webSiteTitle", R.string.s2i_recommended_modules);
                    intent.putExtra("webSiteUrl", Constants.getSupportDeviceUrlForDpi());
                    context.startActivity(intent);
                });
            }
        }
    }

    /**
     * The flag is passed to the callback only when one is present; with no callback nothing
     * happens.
     */
    @Override
    public void setRippleVisible(boolean enable) {
        if (callback != null) {
            // In this mode the flag shows or hides the ripple through the callback.
            callback.setRippleVisible(enable);
        }
    }

    /**
     * Progress is stored times ten, so 36 becomes a width of 360, and marked as a local width.
     * onStart then re-clamps it and syncs the debug controls. The hint and detection overlay are
     * cleared before the focus box is redrawn.
     */
    void onFocusWidthChanged(int progress) {
        GlobInfo.FOCUS_BOX_WIDTH = progress * 10;
        GlobInfo.setConfigValue("useLocalFocusBoxWidth", true);
        onStart();
        showHintText(null, false);
        focusView.setShowDetect(false);
        scanView.updateFocusBox();
    }

    /**
     * Area number, ratio and colour flag go straight to the focus view's rectangle colouring.
     */
    @Override
    public void onFocusUpdate(int areaNum, float ratio, boolean colorEffective) {
        if (focusView != null) {
            focusView.setRectColor(areaNum, ratio, colorEffective);
        }
    }

    int computeZoom(CameraEventListener listener) {
        return Constants.computeZoomPercent(listener);
    }

    /**
     * Runs only when block detection is on, and posts the drawing to the main thread. If any block
     * value is above 0, the blocks are shown and the scan box is hidden. For example {0, 0, 3}
     * shows the blocks. An all-zero, empty or null array keeps the scan box and hides the block
     * view.
     */
    @Override
    protected void onDetectBlocks(final int[] S2iCharBlocks) {
        if (detectParam.detect_block != 1) {
            return;
        }
        MainHandler.getHandler().post(() -> {
            boolean isDrawRect = false;
            if (S2iCharBlocks != null) {
                for (int v : S2iCharBlocks) {
                    if (v > 0) {
                        ((ScanningView) scanView).setS2iBlockAreaViewInfo(S2iCharBlocks);
                        isDrawRect = true;
                        break;
                    }
                }
                ((ScanCodeView) focusView).setDrawScanBox(!isDrawRect);
                ((ScanningView) scanView).setVisible(isDrawRect);
            } else {
                ((ScanCodeView) focusView).setDrawScanBox(true);
                ((ScanningView) scanView).setVisible(false);
            }
        });
    }
}
