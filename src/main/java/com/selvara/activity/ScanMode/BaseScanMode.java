/*
 * Runs one camera scan mode: it lays out the toolbar buttons, turns preview frames into background
 * detection jobs and acts on their results with hints, zoom changes, debug text and uploads.
 * startDetect allows at most one DetectTask at a time. The task runs OpenCVUtils detection in
 * doInBackground, writing straight into this mode's fields (detectParam, lastDetectTime, zoom
 * counters, skipUpload). onPostExecute, on the UI thread, then drives showDetectResult,
 * updateScanState and the focus updater, and ends in submitDetect or callback.resumeScan. Help
 * hints come from HelpModel counters that triggerHelp bumps, with a short CountDownTimer blocking
 * new hints while one shows.
 */
package com.selvara.activity.ScanMode;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import listener.SingleClickListener;

import com.S2i.s2i.R;
import com.selvara.activity.CameraEventListener;
import com.selvara.bean.helpModel.HelpBlurModel;
import com.selvara.bean.helpModel.HelpDarkModel;
import com.selvara.bean.helpModel.HelpInvalidCodeModel;
import com.selvara.bean.helpModel.HelpInvalidSizeModel;
import com.selvara.bean.helpModel.HelpLargeSizeModel;
import com.selvara.bean.helpModel.HelpLightModel;
import com.selvara.bean.helpModel.HelpModel;
import com.selvara.bean.helpModel.HelpReflectionModel;
import com.selvara.bean.helpModel.HelpShakeModel;
import com.selvara.bean.helpModel.HelpSharpModel;
import com.selvara.bean.helpModel.HelpSmallSizeModel;
import com.selvara.bean.helpModel.S2iHelpImageRotateModel;
import com.selvara.camera.FocusView;
import com.selvara.main.S2iClientManager;
import com.selvara.okhttp.nanogrid.model.DeviceConfig;
import com.selvara.s2idetect.SlaviDetectParam;
import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.s2idetect.SlaviDetectState;
import com.selvara.s2iopencv.OpenCVDetectParam;
import com.selvara.s2iopencv.OpenCVDetectResult;
import com.selvara.s2iopencv.OpenCVUtils;
import com.selvara.s2iopencv.Rect;
import com.selvara.util.Constants;
import com.selvara.util.DensityUtil;
import com.selvara.util.GlobInfo;
import com.selvara.util.ImageUtil;
import com.selvara.util.MainHandler;
import com.selvara.util.RLog;
import com.selvara.util.SoundPlayer;
import com.selvara.util.ToastUtil;
import com.selvara.view.BadgeView;
import com.selvara.view.CustomViewL;
import com.selvara.view.scan.BaseScanView;
import com.selvara.view.scan.NavigationSettingView;
import com.selvara.view.scan.ScanningView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the layout, focus view, mode id, dpi and ScanModel. The many empty methods are
 * hooks that this class calls from the detect flow, the zoom bar and the help logic, and that
 * subclasses may override.
 */
public abstract class BaseScanMode implements ScanEventListener {

    protected static final String TAG = BaseScanMode.class.getSimpleName();
    /**
     * Static, so all mode instances share it. Each constructor sets it back to 0, and
     * doInBackground counts success-to-resize frames in it, applying the computed auto zoom only
     * on exactly the third such frame since that reset.
     */
    private static int detectSuccessCount = 0;
    /**
     * One detector shared by every mode and task. If it is ever null, doInBackground creates a new
     * one and skips that frame by returning null.
     */
    static OpenCVUtils openCVUtils = new OpenCVUtils();
    /**
     * The last detected image as a bitmap, set only in debug mode by doInBackground and shown by
     * onPostExecute. Being static, it outlives the task that made it.
     */
    protected static Bitmap debugBitmap = null;
    /**
     * Raw list holding HelpModel objects. initHelpModels fills it once from the constructor, and
     * resetHelpCounts, setHelpFrameRate and onPostExecute iterate it after casting to
     * List<HelpModel>.
     */
    protected final List helpModels = new ArrayList<>();
    /**
     * Flips the stored help-sound flag, which defaults to on, then brings the button icon and the
     * sound player in line with the new value.
     */
    private final View.OnClickListener soundClickListener = v -> {
        RLog.i(TAG, "mSound clicked");
        boolean isSoundOpen = GlobInfo.getConfigValue(GlobInfo.STR_REG_IS_HELP_SOUND_OPEN, true);
        GlobInfo.setConfigValue(GlobInfo.STR_REG_IS_HELP_SOUND_OPEN, !isSoundOpen);
        setSoundState(!isSoundOpen);
    };
    final View.OnClickListener dpiClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            RLog.i(TAG, "mSound clicked");
            // The stored dpi string defaults to "2000"; a stored value that is not an integer
            // makes parseInt throw here.
            int currentDpi = Integer.parseInt(GlobInfo.getConfigValue(GlobInfo.DPI, "2000"));
            // Toggles between two values: a stored 1200 becomes 2000, and any other stored value,
            // 2000 included, becomes 1200.
            int tmpDpi = 1200;
            if (currentDpi == 1200) {
                tmpDpi = 2000;
            }
            // setDpiState stores the new value and pauses detection through the callback before
            // the scanning view and the subclass hook learn of the change.
            setDpiState(tmpDpi);
            if (scanView instanceof ScanningView) {
                ((ScanningView) scanView).setDpi(tmpDpi);
            }
            // The subclass hook gets the device state code from Constants, not the dpi chosen
            // above.
            onDpiChanged(Constants.getDeviceStateCode());
        }

    };
    final View.OnClickListener flashClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            RLog.i(TAG, "mFlash clicked");
            // toggleFlash returns the flash state after toggling, and that state picks the icon.
            final boolean isOpen = host.toggleFlash();
            if (isOpen) {
                settingView.setButtonImage(NavigationSettingView.ButtonType.FLASH, R.drawable.s2i_flash_open);
            } else {
                settingView.setButtonImage(NavigationSettingView.ButtonType.FLASH, R.drawable.s2i_flash_close);
            }
            // Applies the server-given colours again, since setButtonImage has just replaced the
            // flash icon.
            refreshButtonColor();
        }
    };
    /**
     * The refresh, camera, focus-mode and take-picture buttons each hand their click to one
     * CameraEventListener switch method; this class keeps no state for them.
     */
    final View.OnClickListener refreshClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            callback.switchCamera();
        }

    };
    private final View.OnClickListener cameraClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            callback.switchCameraApi();
        }

    };
    private final View.OnClickListener focusClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            callback.switchFocusMode();
        }

    };
    private final View.OnClickListener takePicClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            callback.switchCaptureMode();
        }

    };
    /**
     * SingleClickListener splits taps into single and fast clicks; onFastClick is empty, so quick
     * repeated taps on help are dropped.
     */
    private final SingleClickListener helpClickListener = new SingleClickListener() {

        @Override
        protected void onSingleClick(View v) {
            onHelpClicked();
        }

        @Override
        protected void onFastClick(View v) {

        }
    };
    /**
     * startDetect stores the start time of each detect here in ms. doInBackground first uses now
     * minus this value for the help frame rate, then overwrites it with that detect's duration,
     * which showDetectResult turns into frames per second.
     */
    protected long lastDetectTime;
    /**
     * Opens the host's settings page on a single tap; fast repeated taps do nothing.
     */
    protected SingleClickListener settingClickListener = new SingleClickListener() {

        @Override
        protected void onSingleClick(View v) {
            RLog.i(TAG, "mSetting clicked");
            BaseScanMode.this.host.startSettingsPage();
        }

        @Override
        protected void onFastClick(View v) {

        }
    };
    /**
     * The constructor also casts the host to Context, so it must be one; isRootScreen and
     * focusUpdater go further and cast that context to Activity.
     */
    ScanHost host;
    protected boolean hasBackButton;
    /**
     * While set, onPostExecute skips the usual success checks and uploads states 3, 8 and 14 with
     * a marker; it is cleared at the end of every handled result that reaches the upload step.
     */
    protected boolean forceUpload;
    /**
     * Rebuilt from createDetectParam for every frame by doInBackground, then read by
     * onPostExecute, showDetectResult and toShapeRect.
     */
    OpenCVDetectParam detectParam;
    CameraEventListener callback;
    BaseScanView scanView;
    FocusView focusView;
    HelpModel lightHelp = new HelpLightModel();
    HelpModel sharpHelp = new HelpSharpModel();
    HelpModel invalidCodeHelp = new HelpInvalidCodeModel();
    NavigationSettingView settingView;
    /**
     * Created on the thread that builds the mode and used only to run focusUpdater.
     */
    Handler handler = new Handler();
    /**
     * Each run applies the latest stored focus state, then reposts itself 2000 ms later as long as
     * the Activity is not destroyed.
     */
    FocusStateUpdater focusUpdater = new FocusStateUpdater() {

        @Override
        public void run() {
            super.run();
            if (!((Activity) context).isDestroyed()) {
                handler.postDelayed(this, 2000);
            }
        }

    };
    HelpModel blurHelp = new HelpBlurModel();
    HelpModel smallSizeHelp = new HelpSmallSizeModel();
    HelpModel imageRotateHelp = new S2iHelpImageRotateModel();
    HelpModel largeSizeHelp = new HelpLargeSizeModel();
    HelpModel reflectionHelp = new HelpReflectionModel();
    HelpModel shakeHelp = new HelpShakeModel();
    HelpModel darkHelp = new HelpDarkModel();
    HelpModel invalidSizeHelp = new HelpInvalidSizeModel();
    /**
     * The same object as host, seen as a Context.
     */
    protected Context context;
    /**
     * cancelHelpTimer sets this to null. After that, triggerHelp still shows hints but returns
     * before starting the timer, playing sound or calling onHelpShown.
     */
    private CountDownTimer helpTimer;
    /**
     * The timer's ticks set this to false and its finish sets it back to true; while it is false,
     * triggerHelp shows nothing.
     */
    private boolean helpAllowed = true;
    private BadgeView badgeView;
    /**
     * Set when capture mode 1 hands a preview frame to finishScan, so that later preview frames do
     * not finish again. A frame of image type 8 clears it.
     */
    private boolean skipUpload = false;
    private DetectTask detectTask;
    private SoundPlayer soundPlayer;
    /**
     * saveThresholds sets this when a different camera id is confirmed. The next startDetect then
     * stores cameraId, posts a camera restart to the main thread, clears the flag and skips that
     * frame.
     */
    private boolean cameraIdChanged = false;
    private int cameraId;
    /**
     * In small-code mode onPostExecute counts frames in cameraZoomCount up to cameraZoomMaxCount.
     * doInBackground works out the max once, as the number of detects that fit in 3000 ms: a 100
     * ms detect gives 30.
     */
    private int cameraZoomCount;
    private int cameraZoomMaxCount;
    /**
     * True while detection runs at the normal computed zoom. onPostExecute sets it to false once
     * it has switched the camera zoom to 10, and back to true when it returns to normal zoom.
     */
    protected boolean findSmallCode;
    /**
     * updateZoomSeekBar places the thumb from this value; nothing in this class changes it.
     */
    int currentZoom = 1;
    /**
     * Only setZoomMax writes it; the zoom bar code reads getMaxZoom instead.
     */
    protected int zoomMax = 100;

    public BaseScanMode(ScanHost host, boolean hasBackButton, CameraEventListener callback) {
        this.host = host;
        this.context = (Context) host;
        this.hasBackButton = hasBackButton;
        this.callback = callback;
        // Every new mode starts the shared success counter again, so the auto zoom waits for three
        // fresh resize results.
        detectSuccessCount = 0;
        // settingView is still null at this point, so the base initNavigationButtons returns at
        // its null check. The toolbar is filled later through setSettingView and resetNavigation.
        setupNavigation();
        initHelpModels();
        // while the timer runs, further help hints are suppressed
        helpTimer = new CountDownTimer(1000, 500) {

            @Override
            public void onFinish() {
                helpAllowed = true;
                showHintText(null, false);
                if (!GlobInfo.IS_CHANGE_DPI && !GlobInfo.NANOGRID_QR_MODE) {
                    onHideScanBox(View.GONE);
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                helpAllowed = false;
            }
        };
        // setRippleVisible hides the ripple whatever its argument is.
        setRippleVisible(false);
        // First parameter set; doInBackground replaces it for every frame.
        detectParam = createDetectParam();
        // The focus refresh loop starts unless both the banner and debug mode are on. It then
        // reposts itself every 2 seconds until the screen is destroyed.
        if (!GlobInfo.isShowScanBoxBanner(context) || !GlobInfo.isDebug()) {
            handler.post(focusUpdater);
        }
        // Detection starts at the normal zoom, looking for the code before any small-code zoom.
        findSmallCode = true;
        // soundPlayer is created last, yet setSoundState uses it, so initHelpButtons and the sound
        // listener only work once construction has finished.
        soundPlayer = new SoundPlayer(context);
    }

    /**
     * Safe to call before the scan view exists; it then does nothing.
     */
    protected void stopGifAnimation() {
        if (scanView != null) {
            scanView.stopGifAnim();
            scanView.setGifVisible(View.GONE);
        }
    }

    /**
     * The sound icon and player follow the stored help-sound flag, which defaults to on; the help
     * button opens onHelpClicked through the single-click filter.
     */
    void initHelpButtons() {
        settingView.setButtonImage(NavigationSettingView.ButtonType.HELP, R.drawable.s2i_settings_help_white);
        settingView.setButtonListener(NavigationSettingView.ButtonType.HELP, helpClickListener);
        settingView.setButtonVisibility(NavigationSettingView.ButtonType.HELP, View.VISIBLE);
        final boolean isOpen = GlobInfo.getConfigValue(GlobInfo.STR_REG_IS_HELP_SOUND_OPEN, true);
        setSoundState(isOpen);
        settingView.setButtonListener(NavigationSettingView.ButtonType.SOUND, soundClickListener);
        settingView.setButtonVisibility(NavigationSettingView.ButtonType.SOUND, View.VISIBLE);
    }


    private void setSoundState(boolean isOpen) {
        if (isOpen) {
            settingView.setButtonImage(NavigationSettingView.ButtonType.SOUND, R.drawable.s2i_sound_on);
            soundPlayer.enable();
        } else {
            settingView.setButtonImage(NavigationSettingView.ButtonType.SOUND, R.drawable.s2i_sound_off);
            soundPlayer.disable();
        }
    }

    /**
     * 2000 shows the 2000 icon and any other value shows the 1200 icon. The value is stored as a
     * string, read back by dpiClickListener and showDetectResult, and detection is paused after
     * each change.
     */
    void setDpiState(int dpi) {
        RLog.i(TAG, "setDpiState: " + dpi);
        if (dpi == 2000) {
            settingView.setButtonImage(NavigationSettingView.ButtonType.DPI, R.drawable.s2i_change_dpi_2000);
        } else {
            settingView.setButtonImage(NavigationSettingView.ButtonType.DPI, R.drawable.s2i_change_dpi_1200);
        }
        settingView.setButtonVisibility(NavigationSettingView.ButtonType.DPI, View.VISIBLE);
        GlobInfo.setConfigValue(GlobInfo.DPI, String.valueOf(dpi));
        callback.pauseDetect();
    }

    /**
     * Lays the toolbar out again through initNavigationButtons and always returns null.
     */
    public boolean[] resetNavigation() {
        initNavigationButtons();
        return null;
    }

    public void setSettingView(NavigationSettingView mSettingView) {
        this.settingView = mSettingView;
    }

    /**
     * The camera screen hands its toolbar over after building the mode; the buttons are laid out
     * by the next resetNavigation.
     */
    public void setNavigationView(NavigationSettingView navigationView) {
        setSettingView(navigationView);
    }

    /**
     * The zoom percentage this mode runs the camera at (see getDpi).
     */
    public int getZoomProgress() {
        return getDpi();
    }

    /**
     * Called by the Camera2 path once the repeating preview request runs.
     */
    public void onPreviewStarted() {

    }

    /**
     * A mode dialog opened: the hint and help gif underneath are cleared.
     */
    protected void setDialogShowing(boolean showing) {
        // Only opening a dialog does anything; passing false leaves the hint and gif as they are.
        if (showing) {
            showHintText(null, false);
            stopGifAnimation();
        }
    }

    /**
     * Drops an unfinished detect task and the help counts, so detection starts over with the next
     * frame.
     */
    protected void restartDetect() {
        // A task that has already finished is left in place, since startDetect replaces a finished
        // task with the next frame's task anyway.
        if (detectTask != null && detectTask.getStatus() != AsyncTask.Status.FINISHED) {
            detectTask.cancel(true);
            detectTask = null;
        }
        // Help counts go back to zero so that earlier frames cannot trigger a hint right after the
        // restart.
        resetHelpCounts();
        onResumeDetect();
    }

    protected void resumePreview() {
        if (callback != null) {
            callback.resumeScan();
        }
    }

    /**
     * Brings the debug views and the threshold button in line with the current settings.
     */
    protected void refreshViews() {
        refreshDebugState();
        updateDetectButton();
    }

    /**
     * The mode's views were added to the camera layout: no hint or gif is left from before.
     */
    protected void onViewsAdded() {
        if (scanView != null) {
            scanView.setHintVisible(View.GONE);
        }
        hideGif();
    }

    public void onSoundPlayed(int soundId) {

    }

    public void onIndexChanged(int index) {

    }

    /**
     * Toolbar of the modes that check and upload without the macro tools: back (with a back
     * button), settings, help, sound and flash.
     */
    protected void initCheckModeButtons() {
        // Without a toolbar nothing is laid out.
        if (settingView == null) {
            return;
        }
        // Clearing first removes the previous mode's buttons, so only the ones set up below
        // remain.
        settingView.reset();
        if (hasBackButton) {
            settingView.initImageButton(NavigationSettingView.ButtonType.BACK, NavigationSettingView.ButtonLocation.LEFT);
            settingView.initImageButton(NavigationSettingView.ButtonType.SETTING, NavigationSettingView.ButtonLocation.RIGHT1);
            settingView.initImageButton(NavigationSettingView.ButtonType.HELP, NavigationSettingView.ButtonLocation.RIGHT2);
            settingView.initImageButton(NavigationSettingView.ButtonType.SOUND, NavigationSettingView.ButtonLocation.RIGHT3);
            settingView.initImageButton(NavigationSettingView.ButtonType.FLASH, NavigationSettingView.ButtonLocation.RIGHT4);
            settingView.setButtonImage(NavigationSettingView.ButtonType.BACK, R.drawable.s2i_back);
            settingView.setButtonListener(NavigationSettingView.ButtonType.BACK, v -> host.onCloseRequested());
            // On the root screen the back button stays hidden, though its listener is still set.
            settingView.setButtonVisibility(NavigationSettingView.ButtonType.BACK, isRootScreen() ? View.GONE : View.VISIBLE);
        } else {
            settingView.initImageButton(NavigationSettingView.ButtonType.SETTING, NavigationSettingView.ButtonLocation.LEFT);
            settingView.initImageButton(NavigationSettingView.ButtonType.HELP, NavigationSettingView.ButtonLocation.RIGHT1);
            settingView.initImageButton(NavigationSettingView.ButtonType.SOUND, NavigationSettingView.ButtonLocation.RIGHT2);
            settingView.initImageButton(NavigationSettingView.ButtonType.FLASH, NavigationSettingView.ButtonLocation.RIGHT3);
        }
        settingView.setButtonImage(NavigationSettingView.ButtonType.SETTING, R.drawable.s2i_home_settings);
        settingView.setButtonListener(NavigationSettingView.ButtonType.SETTING, settingClickListener);
        // Settings is shown only when Constants allows scan settings.
        settingView.setButtonVisibility(NavigationSettingView.ButtonType.SETTING,
                Constants.isScanSettings() ? View.VISIBLE : View.GONE);
        initHelpButtons();
        settingView.setButtonImage(NavigationSettingView.ButtonType.FLASH,
                Constants.isFlashState() ? R.drawable.s2i_flash_open : R.drawable.s2i_flash_close);
        settingView.setButtonListener(NavigationSettingView.ButtonType.FLASH, flashClickListener);
        settingView.setButtonVisibility(NavigationSettingView.ButtonType.FLASH, View.VISIBLE);
        settingView.hideUseLessButton();
        refreshButtonColor();
    }

    /**
     * Puts the focus view at index 2 and the scan view above it at 3, detaching each first when it
     * is already in the layout.
     */
    protected void addModeViews(RelativeLayout parent) {
        // ViewGroup.addView with an index needs that many children already present, so the parent
        // must already hold at least two children before the focus view goes in at index 2.
        if (focusView != null) {
            if (focusView.getParent() == parent) {
                parent.removeView(focusView);
            }
            focusView.setVisibility(View.VISIBLE);
            parent.addView(focusView, 2);
        }
        if (scanView != null) {
            if (scanView.getParent() == parent) {
                parent.removeView(scanView);
            }
            scanView.setVisibility(View.VISIBLE);
            parent.addView(scanView, 3);
            onViewsAdded();
        }
    }

    /**
     * The neighbouring mode of this one: direction 0 is the next entry, 1 the previous one, any
     * other value the first. Indexes are clamped to the list.
     */
    protected BaseScanMode findNeighbourMode(int direction, ArrayList<BaseScanMode> modes) {
        // With modes [A, B, C] and this mode at C, direction 0 gives index 3, which is clamped to
        // 2 and returns C itself. Direction 1 on A gives -1, clamped to 0. If no entry has this
        // mode's ScanModel, the first mode is returned.
        if (modes.isEmpty()) {
            return null;
        }
        int index = 0;
        for (int i = 0; i < modes.size(); i++) {
            // ScanModel values are compared by identity, so the first entry with the same model
            // counts as this mode.
            if (modes.get(i).getScanModel() == getScanModel()) {
                if (direction == 0) {
                    index = i + 1;
                } else if (direction == 1) {
                    index = i - 1;
                }
                break;
            }
        }
        if (index >= modes.size()) {
            index = modes.size() - 1;
        } else if (index < 0) {
            index = 0;
        }
        return modes.get(index);
    }

    public void hideZoomSeekBar() {
        scanView.setZoomSeekBarVisible(View.GONE);
    }

    /**
     * The badge is built and styled once, on the settings button; later calls do nothing.
     */
    public void showBadge() {
        if (badgeView == null) {
            badgeView = new BadgeView(context);
            badgeView.setTargetView(settingView.getSettingButton());
            badgeView.setText("   ");
            badgeView.setTextSize(16);
            badgeView.setHeight(20);
            badgeView.setWidth(20);
            badgeView.setBadgeGravity(Gravity.END | Gravity.TOP);
            badgeView.setBadgeMargin(-20, 0, 0, 0);
            badgeView.setBackground(150, ContextCompat.getColor(context, R.color.red));
        }
    }

    /**
     * Only an unfinished task is cancelled, and the sound player is disabled rather than released,
     * so enable can turn it on again.
     */
    public void release() {
        if (detectTask != null && detectTask.getStatus() != AsyncTask.Status.FINISHED) {
            detectTask.cancel(true);
            detectTask = null;
        }
        if (getSoundPlayer() != null) {
            getSoundPlayer().disable();
        }
    }

    /**
     * Each icon follows a stored config value with a Constants default: camera version, focus mode
     * 0 or other, and take-picture or stream. All three buttons are then shown and wired to their
     * callback switches.
     */
    void refreshNavigationButtons() {
        if (GlobInfo.getConfigValue("cameraVersion", Constants.isDecodeDisabled())) {
            settingView.setButtonImage(NavigationSettingView.ButtonType.CAMERA, R.drawable.s2i_ic_camera2);
        } else {
            settingView.setButtonImage(NavigationSettingView.ButtonType.CAMERA, R.drawable.s2i_ic_camera1);
        }

        if (GlobInfo.getConfigValue("focusMode", Constants.getFocusMode()) == 0) {
            settingView.setButtonImage(NavigationSettingView.ButtonType.FOCUS_MODE, R.drawable.s2i_ic_dsdj);
        } else {
            settingView.setButtonImage(NavigationSettingView.ButtonType.FOCUS_MODE, R.drawable.s2i_ic_cxdj);
        }

        if (GlobInfo.getConfigValue("takePic", Constants.isTakePic())) {
            settingView.setButtonImage(NavigationSettingView.ButtonType.TAKE_PIC, R.drawable.s2i_ic_pz);
        } else {
            settingView.setButtonImage(NavigationSettingView.ButtonType.TAKE_PIC, R.drawable.s2i_ic_spl);
        }
        settingView.setButtonVisibility(NavigationSettingView.ButtonType.CAMERA, View.VISIBLE);
        settingView.setButtonVisibility(NavigationSettingView.ButtonType.FOCUS_MODE, View.VISIBLE);
        settingView.setButtonVisibility(NavigationSettingView.ButtonType.TAKE_PIC, View.VISIBLE);

        settingView.setButtonListener(NavigationSettingView.ButtonType.CAMERA, cameraClickListener);
        settingView.setButtonListener(NavigationSettingView.ButtonType.FOCUS_MODE, focusClickListener);
        settingView.setButtonListener(NavigationSettingView.ButtonType.TAKE_PIC, takePicClickListener);

    }

    void refreshButtonColor() {
        if (settingView != null) {
            settingView.setButtonColorByServer();
        }
    }


    /**
     * With a back button, back takes LEFT and the other ten buttons take RIGHT1 to RIGHT10.
     * Without one, settings takes LEFT and the rest shift down one slot. Only settings gets its
     * image and listener here; the other buttons get theirs from initHelpButtons, setDpiState,
     * refreshNavigationButtons and the subclasses.
     */
    protected void initNavigationButtons() {
        if (null != settingView) {
            if (hasBackButton) {
                settingView.initImageButton(NavigationSettingView.ButtonType.BACK, NavigationSettingView.ButtonLocation.LEFT);

                // On the root screen back is hidden and gets no listener.
                if (isRootScreen()) {
                    settingView.setButtonVisibility(NavigationSettingView.ButtonType.BACK, View.GONE);
                } else {
                    settingView.setButtonImage(NavigationSettingView.ButtonType.BACK, R.drawable.s2i_back);
                    settingView.setButtonListener(NavigationSettingView.ButtonType.BACK, v -> {
                        RLog.i(TAG, "backImageButton clicked");
                        host.onCloseRequested();
                    });
                }
                settingView.initImageButton(NavigationSettingView.ButtonType.SETTING, NavigationSettingView.ButtonLocation.RIGHT1);
                settingView.initImageButton(NavigationSettingView.ButtonType.HELP, NavigationSettingView.ButtonLocation.RIGHT2);
                settingView.initImageButton(NavigationSettingView.ButtonType.SOUND, NavigationSettingView.ButtonLocation.RIGHT3);
                settingView.initImageButton(NavigationSettingView.ButtonType.DPI, NavigationSettingView.ButtonLocation.RIGHT4);
                settingView.initImageButton(NavigationSettingView.ButtonType.FLASH, NavigationSettingView.ButtonLocation.RIGHT5);
                settingView.initImageButton(NavigationSettingView.ButtonType.REFRESH, NavigationSettingView.ButtonLocation.RIGHT6);
                settingView.initImageButton(NavigationSettingView.ButtonType.CAMERA, NavigationSettingView.ButtonLocation.RIGHT7);
                settingView.initImageButton(NavigationSettingView.ButtonType.FOCUS_MODE, NavigationSettingView.ButtonLocation.RIGHT8);
                settingView.initImageButton(NavigationSettingView.ButtonType.TAKE_PIC, NavigationSettingView.ButtonLocation.RIGHT9);
                settingView.initImageButton(NavigationSettingView.ButtonType.RESOLUTION, NavigationSettingView.ButtonLocation.RIGHT10);
            } else {
                settingView.initImageButton(NavigationSettingView.ButtonType.SETTING, NavigationSettingView.ButtonLocation.LEFT);
                // This visibility is overridden just below by the scan-settings check.
                settingView.setButtonVisibility(NavigationSettingView.ButtonType.SETTING, View.VISIBLE);
                settingView.initImageButton(NavigationSettingView.ButtonType.HELP, NavigationSettingView.ButtonLocation.RIGHT1);
                settingView.initImageButton(NavigationSettingView.ButtonType.SOUND, NavigationSettingView.ButtonLocation.RIGHT2);
                settingView.initImageButton(NavigationSettingView.ButtonType.DPI, NavigationSettingView.ButtonLocation.RIGHT3);
                settingView.initImageButton(NavigationSettingView.ButtonType.FLASH, NavigationSettingView.ButtonLocation.RIGHT4);
                settingView.initImageButton(NavigationSettingView.ButtonType.REFRESH, NavigationSettingView.ButtonLocation.RIGHT5);
                settingView.initImageButton(NavigationSettingView.ButtonType.CAMERA, NavigationSettingView.ButtonLocation.RIGHT6);
                settingView.initImageButton(NavigationSettingView.ButtonType.FOCUS_MODE, NavigationSettingView.ButtonLocation.RIGHT7);
                settingView.initImageButton(NavigationSettingView.ButtonType.TAKE_PIC, NavigationSettingView.ButtonLocation.RIGHT8);
                settingView.initImageButton(NavigationSettingView.ButtonType.RESOLUTION, NavigationSettingView.ButtonLocation.RIGHT9);
            }

            if (Constants.isScanSettings()) {
                settingView.setButtonVisibility(NavigationSettingView.ButtonType.SETTING, View.VISIBLE);
            } else {
                settingView.setButtonVisibility(NavigationSettingView.ButtonType.SETTING, View.GONE);
            }
            settingView.setButtonImage(NavigationSettingView.ButtonType.SETTING, R.drawable.s2i_home_settings);
            settingView.setButtonListener(NavigationSettingView.ButtonType.SETTING, settingClickListener);
        }
    }

    /**
     * True only when the left menu is off and the Activity is the root of its task; in that case
     * no back button is offered.
     */
    boolean isRootScreen() {
        return !GlobInfo.getUseLeftMenu(context) && ((Activity) context).isTaskRoot();
    }

    public void setZoomMax(int zoomMax) {
        this.zoomMax = zoomMax;
    }

    /**
     * Needs scanView set. In debug mode the checkbox is shown and its changes go to
     * callback.setSkipPreviewDetect; otherwise its listener is removed before it is hidden.
     */
    public void setSkipDetectEnabled(boolean checked) {
        if (GlobInfo.isDebug()) {
            scanView.setSkipDetectChecked(checked);
            scanView.setOnSkipDetectCheckedChangeListener((buttonView, isChecked) -> callback.setSkipPreviewDetect(isChecked));
            scanView.setSkipDetectCheckBoxVisibility(View.VISIBLE);
        } else {
            scanView.setOnSkipDetectCheckedChangeListener(null);
            scanView.setSkipDetectCheckBoxVisibility(View.GONE);
        }
    }

    private BaseScanView getScanView() {
        return this.scanView;
    }

    public void setZoomSeekBarVisibility(int visible) {
        if (scanView != null) {
            scanView.setZoomSeekBarVisible(visible);
        }
    }

    /**
     * Needs scanView set. With min 1, max 100 and currentZoom 50: distance 99, progress round(100
     * × 49 / 99) = 49, and the value converted back is round(49 × 99 / 100 + 1) = 50. In debug
     * mode this value and the minimum label the bar; otherwise "-" and "+".
     */
    public void updateZoomSeekBar() {
        int zoomMax = getMaxZoom();
        int zoomMin = getMinZoom();
        scanView.setZoomSeekBarMax(zoomMax);
        // When max is not above min, a distance of 1 keeps the division defined.
        int distance = zoomMax - zoomMin <= 0 ? 1 : zoomMax - zoomMin;
        int nCurrentProgress = 1;
        try {
            nCurrentProgress = Math.round(scanView.getZoomSeekBarMax() * 1.0f * (currentZoom - zoomMin) / (distance));
        } catch (ArithmeticException e) {
            RLog.e(TAG, "setSeekBarData: nCurrentProgress is 0");
        }
        // Converts the progress back into a zoom value, as calcZoomValue does; it is only shown,
        // in debug mode.
        int nTempMaxValue = Math.round((nCurrentProgress * 1.0f * (zoomMax - zoomMin) / scanView.getZoomSeekBarMax()) + zoomMin);
        scanView.setZoomSeekBarProgress(nCurrentProgress);
        if (GlobInfo.isDebug()) {
            scanView.setZoomText(String.valueOf(zoomMin), String.valueOf(nTempMaxValue));
        } else {
            scanView.setZoomText("-", "+");
        }
    }

    public String getTitle() {
        return "";
    }

    public void refreshDebugState() {
        if (scanView != null) {
            scanView.setIsDebug(GlobInfo.isDebug());
        }
    }

    /**
     * Called once from the constructor; another call would add every model a second time, so each
     * would be reset and rescaled twice.
     */
    public void initHelpModels() {
        helpModels.add(blurHelp);
        helpModels.add(largeSizeHelp);
        helpModels.add(smallSizeHelp);
        helpModels.add(shakeHelp);
        helpModels.add(reflectionHelp);
        helpModels.add(darkHelp);
        helpModels.add(lightHelp);
        helpModels.add(sharpHelp);
        helpModels.add(invalidSizeHelp);
        helpModels.add(invalidCodeHelp);
        helpModels.add(imageRotateHelp);
    }

    /**
     * The listener's progress field is worked out once, when the listener is created: bar progress
     * 49 with max 100 and min 1 gives (int)(4900 / 99) + 1 = 50. While findSmallCode is false,
     * drags are ignored and releasing snaps the bar back to that value.
     */
    public void setZoomSeekBarListener() {
        scanView.setOnZoomSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress = (int) ((getScanView().getZoomSeekBarProgress() * 100.0f) / (getMaxZoom() - getMinZoom())) + getMinZoom();

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags in normal-zoom mode reach onZoomChanged, and they pass the raw
                // bar values, not a converted zoom.
                if (fromUser && findSmallCode) {
                    onZoomChanged(seekBar.getMax(), progress, getMaxZoom(), getMinZoom());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // When the drag ends, the hint view is hidden again (a null id) and detect drawing
                // returns to the focus view.
                showHintText(null, true);
                focusView.setShowDetect(true);
                if (!findSmallCode) {
                    scanView.setZoomSeekBarProgress(progress);
                    scanView.setZoomRightText(String.valueOf(progress));
                }
            }

        });
    }

    /**
     * Unlike stopGifAnimation, this needs scanView set.
     */
    protected void hideGif() {
        scanView.setGifVisible(View.GONE);
    }

    protected void setupNavigation() {
        initNavigationButtons();
    }

    public void onLanguageChanged() {
        if (scanView != null) {
            scanView.refreshLanguage();
        }
    }

    /**
     * Cancelling also drops the timer for good, so triggerHelp stops playing help sound from then
     * on.
     */
    public void cancelHelpTimer() {
        if (helpTimer != null) {
            helpTimer.cancel();
            helpTimer = null;
        }
    }

    public void resetHelpCounts() {
        if (helpModels.size() > 0) {
            for (HelpModel model : (List<HelpModel>) helpModels) {
                model.count = 0;
            }
        }
    }

    /**
     * Here resuming only turns full screen off; it does not call callback.resumeScan.
     */
    public void resumeScan() {
        if (callback != null) {
            callback.setFullScreen(false);
        }
    }

    /**
     * The argument is not read. Every call hides the ripple through the callback.
     */
    public void setRippleVisible(boolean enabled) {
        if (callback != null) {
            callback.setRippleVisible(false);
        }
    }

    /**
     * The Constants parameters are used unless they are null or their min_sharpness is 0; in
     * either of those cases the fixed defaults below apply.
     */
    public OpenCVDetectParam createDetectParam() {
        OpenCVDetectParam detectParam = Constants.buildOpenCvDetectParam();
        if (null == detectParam || detectParam.min_sharpness == 0) {
            detectParam = new OpenCVDetectParam();
            detectParam.border_size = Constants.getPicBorder();
            detectParam.max_brightness = 240;
            detectParam.max_size_ratio = 1.5f;
            detectParam.min_brightness = 30;
            detectParam.max_reflection = 50;
            detectParam.min_size_ratio = 0.8f;
            detectParam.rescale_factor = 0.01f;
            detectParam.min_sharpness = 200;
            detectParam.resize_width = Constants.getPicWidth();
            detectParam.resize_height = Constants.getPicHeight();
            detectParam.auto_zoom = 0.8f;
            detectParam.focus_length = 0;
            detectParam.is_auto_zoomed = 0;
            detectParam.double_pixel = 0;
            detectParam.validate_size_ratio = 0;
            detectParam.is_allow_90_upload = 0;
            detectParam.detect_rotate = 0;
            detectParam.detect_block = Constants.getDetectBlockFlag();
            detectParam.camera_zoom_state = 1;
            detectParam.is_find_small_selvara = 0;
        }
        // Whichever source was used, is_auto_zoomed is forced to 1 on the returned parameters.
        detectParam.is_auto_zoomed = 1;
        return detectParam;
    }

    public abstract void initLayout(RelativeLayout mRelativeLayout);

    /**
     * The flash hook is told off first, then both views are detached and hidden, with the scan
     * view's hint and gif hidden too.
     */
    public void removeViews(RelativeLayout parent) {
        onFlashState(false);
        parent.removeView(focusView);
        parent.removeView(scanView);
        if (focusView != null) {
            focusView.setVisibility(View.GONE);
        }
        if (scanView != null) {
            scanView.setVisibility(View.GONE);
            scanView.setHintVisible(View.GONE);
            scanView.setGifVisible(View.GONE);
        }
    }

    /**
     * Asks the callback to load the capture mode and reports false; zoomSize is not read here.
     */
    public boolean initZoomAndFlash(int zoomSize) {
        callback.loadCaptureMode();
        return false;
    }

    public abstract int getLayoutId();

    public void onStart() {

    }

    public void onHelpClicked() {

    }

    public BaseScanMode findModeByIndex(int focusPosition, ArrayList<BaseScanMode> scanModes) {
        return null;
    }

    public void onFocusUpdate(int newState, float ratio, boolean isThreshold) {

    }

    protected void appendDebugInfo(SpannableStringBuilder span) {

    }

    public void onTouch(MotionEvent event, RelativeLayout parent, int screenHeight) {

    }

    public void uploadInspectionImage(String base64Image) {

    }

    protected void onDetectBlocks(int[] blocks) {

    }

    public void onScoreUpdate(int state, int score) {

    }

    protected void appendHeader(SpannableStringBuilder span) {

    }

    protected void onHelpShown(HelpModel helpModel) {

    }

    public void onDetectDone(SlaviDetectResult result) {

    }

    public void showLightSwitch(boolean show) {

    }

    /**
     * The progress value is persisted under the seal-mode key, sent to the host and set as the
     * camera zoom, and also used as the help frame rate.
     */
    void onZoomChanged(int maxProgress, int currentProgress, int zoomMax, int zoomMin) {
        GlobInfo.setConfigValue("seal_mode_zoom", currentProgress);
        host.setZoomSize(currentProgress);
        callback.setZoom(currentProgress);
        showHintText(null, false);
        focusView.setShowDetect(false);
        onZoomLevelChanged(currentProgress);
        // setHelpFrameRate treats its argument as ms per frame, so a progress of 50 gives each
        // help model a max count of (int)(1000 / 50 + 0.5) = 20.
        setHelpFrameRate(currentProgress);
    }

    public void onZoomLevelChanged(int zoomPct) {

    }

    protected void onHelpPrepare(HelpModel helpModel) {

    }

    protected void onHideScanBox(int state) {

    }

    public void onFlashState(boolean open) {

    }

    public abstract FocusView getFocusView();

    public abstract int getModeId();

    public abstract int getDpi();

    public void onDpiChanged(int dpi) {

    }

    /**
     * The zoom bar runs from getMinZoom to getMaxZoom, 1 to 100 unless a subclass overrides them.
     */
    protected int getMaxZoom() {
        return 100;
    }

    protected int getMinZoom() {
        return 1;
    }

    public SoundPlayer getSoundPlayer() {
        return soundPlayer;
    }

    /**
     * Any task is cancelled and help counts are reset first. x is tested only against the children
     * on the side of this mode's child it falls on, and x exactly on that child's left edge
     * searches nothing and keeps this mode. Example: this mode at 2 and x inside child 4 gives an
     * offset of +2, scrollLeft(2) and the mode at 4; x inside child 0 gives -2, scrollRight(2) and
     * the mode at 0.
     */
    public BaseScanMode scrollToMode(float x, int finalPos, CustomViewL carouselLayout,
                                     ArrayList scanModes) {
        if (detectTask != null) {
            detectTask.cancel(true);
            detectTask = null;
        }
        resetHelpCounts();
        int position = 0;
        for (int i = 0, l = scanModes.size(); i < l; ++i) {
            // If several entries share the mode id, the last one wins.
            if (((BaseScanMode) scanModes.get(i)).getModeId() == getModeId()) {
                position = i;
            }
        }
        int left = 0;
        int right = 0;
        int pos = position;
        int l = 0;
        if (x < carouselLayout.getChildAt(position).getLeft()) {
            pos = 0;
            l = position;
        } else if (x > carouselLayout.getChildAt(position).getLeft()) {
            pos = position + 1;
            l = scanModes.size();
        }
        while (pos < l) {
            int tempRight = carouselLayout.getChildAt(pos).getRight();
            int tempLeft = carouselLayout.getChildAt(pos).getLeft();
            if (x >= tempLeft && x <= tempRight) {
                left = pos - position;
                right = pos - position;
                break;
            }
            ++pos;
        }
        if (left > 0) {
            carouselLayout.scrollLeft(Math.abs(left));
        } else if (right < 0) {
            carouselLayout.scrollRight(Math.abs(right));
        }
        int finalPosition = position + left;
        ScanModel nextModel = getModelAt(scanModes, finalPosition);
        return findModeByModel(nextModel, scanModes);
    }

    /**
     * The base accepts every state after logging it; a false from a subclass makes onPostExecute
     * resume scanning without upload unless forceUpload is set.
     */
    protected boolean checkUpload(int detectState) {
        RLog.i(TAG, "checkUpload: " + detectState);
        return true;
    }

    public abstract ScanModel getScanModel();

    /**
     * In onPostExecute a true value resumes scanning without upload when forceUpload is off; the
     * base false lets the upload checks go on.
     */
    public boolean canUpload() {
        return false;
    }

    public void onResumeDetect() {

    }

    public void onPauseDetect() {

    }

    /**
     * At most one DetectTask runs; frames that arrive while it runs are dropped. A takePic frame
     * is the exception: it cancels the running task and takes its place.
     */
    public void startDetect(byte[] data, long length, int width, int height,
                            int imageType, boolean takePic, List evList, float focusDistance) {

        // A camera change confirmed in the threshold dialog takes effect here, on the next frame,
        // and that frame is not detected.
        if (cameraIdChanged) {
            GlobInfo.setConfigValue(GlobInfo.S2I_CAMERA_ID, cameraId);
            MainHandler.getInstance().post(() -> {
                callback.restartWithCamera(cameraId);
            });
            cameraIdChanged = false;
            return;
        }

        if (takePic && detectTask != null) {
            detectTask.cancel(true);
            detectTask = null;
        }
        // A finished task is replaced, so each frame after it starts a fresh task with fresh
        // per-frame fields.
        if (detectTask == null || detectTask.getStatus() == AsyncTask.Status.FINISHED) {
            lastDetectTime = System.currentTimeMillis();
            detectTask = new DetectTask(BaseScanMode.this, data, length, width, height, imageType, takePic, evList, focusDistance);
            detectTask.execute();
        }
    }

    /**
     * Static, so it reaches the mode only through baseScanMode, yet it writes the mode's fields
     * directly: detectParam, skipUpload, lastDetectTime and the zoom counters. The String
     * parameters of execute are unused, since the frame comes through the constructor.
     */
    protected static class DetectTask extends AsyncTask<String, Void, SlaviDetectResult> {
        protected byte[] data;
        protected int imageWidth;
        protected int imageHeight;
        protected int imageType;
        protected List<Float> evList;
        OpenCVDetectResult openCVDetectResult;
        SlaviDetectParam slaviDetectParam;
        /**
         * Starts empty and takes the decoded text if there is any, so with one task per frame it
         * holds that frame's text or stays empty.
         */
        String qrCodeText = "";
        /**
         * Crop area inside the frame from getCropRect; it also places the colour crop centre and
         * the inspection image.
         */
        protected Rect frame;
        /**
         * Output buffer that the native detection fills with the resized crop; it is what gets
         * encoded for upload.
         */
        byte[] detectedImageData;
        /**
         * For every image type other than 8 this is replaced with the image width before
         * detection; type 8 keeps the caller's length.
         */
        long dataLength;
        boolean takenPicture;
        /**
         * Detected width divided by the focus box width; the focus updater compares it with 0.7
         * and 0.01.
         */
        float widthRatio;
        /**
         * Detected box in screen coordinates, or an all-zero rect when nothing usable was found.
         */
        Rect points;
        Rect snrRect;
        float focusDistance;
        BaseScanMode baseScanMode;
        String base64StrUpload;
        String base64StrOriginal;
        String thumbnailImageBase64;

        DetectTask(BaseScanMode baseScanMode, byte[] data, long length, int width, int height, int imageType,
                   boolean takePic, List<Float> evList, float focusDistance) {
            this.baseScanMode = baseScanMode;
            this.dataLength = length;
            this.data = data;
            this.imageWidth = width;
            this.imageHeight = height;
            this.imageType = imageType;
            this.takenPicture = takePic;
            this.evList = evList;
            this.focusDistance = focusDistance;
        }

        /**
         * Extra pictures go up when thumbnails are configured or when isUploadFullPic holds.
         */
        private boolean isUploadExtraPic() {
            return Constants.isUploadThumbNail() || isUploadFullPic();
        }

        /**
         * True when the device config name contains a fixed marker string; otherwise true only
         * when the device state code is 0.
         */
        private boolean isUploadFullPic() {
            boolean uploadFullPic = true;
            DeviceConfig deviceConfig = Constants.getDeviceConfigSafe();
            if (deviceConfig != null && !TextUtils.isEmpty(deviceConfig.getName()) && deviceConfig.getName().contains("通用")) {
                return uploadFullPic;
            }
            uploadFullPic = Constants.getDeviceStateCode() == 0;
            return uploadFullPic;
        }

        @Override
        protected SlaviDetectResult doInBackground(String... args) {
            try {
                RLog.i(TAG, "s2iOpencvSlaviDetect doInBackground");
                SlaviDetectResult result = new SlaviDetectResult();
                openCVDetectResult = new OpenCVDetectResult();
                // A missing detector is recreated, but this frame yields null, which onPostExecute
                // treats by resuming the scan.
                if (openCVUtils == null) {
                    openCVUtils = new OpenCVUtils();
                    return null;
                }
                frame = baseScanMode.getCropRect(imageHeight, imageWidth, openCVUtils);
                slaviDetectParam = baseScanMode.createSlaviParam(frame);
                int ret;
                // A fresh copy every frame keeps per-frame changes, such as focus length or
                // min_sharpness 100, from carrying over to the next frame.
                baseScanMode.detectParam = baseScanMode.createDetectParam();
                baseScanMode.detectParam.focus_length = focusDistance;
                // Only for MacroScanMode instances is sharpness calculation turned on.
                if (baseScanMode instanceof MacroScanMode) {
                    baseScanMode.detectParam.is_calculate_sharpness = 1;
                }
                // For colour images the crop centre is given with its axes swapped. Example: frame
                // left 100, width 400, top 200, height 400 in a 1080-high image gives y = 1080 −
                // (200 + 100) = 780 and x = 200 + 200 = 400. Grey images pass −1 for both.
                if (baseScanMode.detectParam.image_color == 1) {
                    slaviDetectParam.crop_center_y = imageHeight - (frame.width() / 2 + frame.left);
                    slaviDetectParam.crop_center_x = frame.height() / 2 + frame.top;
                } else {
                    slaviDetectParam.crop_center_x = -1;
                    slaviDetectParam.crop_center_y = -1;
                }
                // Buffer size is resize width × height, times 4 with double_pixel and times 3 for
                // colour. Example: 400 × 400 with both set gives 160000 × 12 = 1,920,000 bytes.
                detectedImageData = new byte[slaviDetectParam.resize_width * slaviDetectParam.resize_height
                        * (baseScanMode.detectParam.double_pixel == 1 ? 4 : 1)
                        * (baseScanMode.detectParam.image_color == 1 ? 3 : 1)];
                // raw frames are passed with the image width as row step; type 8 is an encoded picture
                if (imageType != 8) {
                    dataLength = imageWidth;
                } else {
                    // Frames of type 8 allow capture mode to finish again and are judged with
                    // min_sharpness 100.
                    baseScanMode.skipUpload = false;
                    baseScanMode.detectParam.min_sharpness = 100;
                }
                // While zoomed in for a small code (findSmallCode false), only the camera-state
                // check runs, on a buffer sized to the crop. The task returns null, so
                // onPostExecute updates the zoom state and then resumes scanning.
                if (baseScanMode.detectParam.camera_zoom_state == 0 && baseScanMode.detectParam.is_find_small_selvara == 1) {
                    if (!baseScanMode.findSmallCode) {
                        slaviDetectParam.resize_width = slaviDetectParam.crop_width;
                        slaviDetectParam.resize_height = slaviDetectParam.crop_height;
                        detectedImageData = new byte[slaviDetectParam.resize_width * slaviDetectParam.resize_height];
                        openCVUtils.opencvCameraStateCheck(data, dataLength, imageHeight, imageType, slaviDetectParam,
                                result, baseScanMode.detectParam, openCVDetectResult, detectedImageData, "");
                        RLog.e(TAG, "test 111 : " + openCVDetectResult.change_camera_zoom_state);
                        return null;
                    }
                }
                ret = openCVUtils.s2iOpencvSlaviDetect(data, dataLength, imageHeight,
                        imageType, slaviDetectParam, result,
                        baseScanMode.detectParam, openCVDetectResult, detectedImageData, "");
                RLog.i(TAG, "s2iOpencvSlaviDetect detectedState sharpness ret java: " + ret);
                // The box is mapped to the screen only when detection did not fail and either a
                // valid size was found or mseq detection is on; otherwise zero rects are used and
                // the block hook receives null.
                if (ret != -1 && (openCVDetectResult.valid_size != 0 || baseScanMode.detectParam.detect_mseq != 0)) {
                    points = new Rect();
                    points = new Rect(openCVDetectResult.x, openCVDetectResult.y, openCVDetectResult.x + openCVDetectResult.width, openCVDetectResult.y + openCVDetectResult.height);
                    points = baseScanMode.toShapeRect(points);
                    if (GlobInfo.isDebug()) {
                        snrRect = new Rect(result.x1, result.y1, result.x2, result.y2);
                        snrRect = openCVUtils.getShapeRect(snrRect, baseScanMode.detectParam, Constants.getFocusBoxWidth(), GlobInfo.M_NSCREENWIDTH, GlobInfo.M_PREVIEWHEIGHT, true);
                    }
                    baseScanMode.onDetectBlocks(openCVDetectResult.detect_block_values);
                } else {
                    points = new Rect(0, 0, 0, 0);
                    snrRect = new Rect(0, 0, 0, 0);
                    baseScanMode.onDetectBlocks(null);
                }

                // Only the third resize result since the counter's last reset applies a new zoom,
                // computed from the current zoom, the scan history and the detector's rescale
                // factor.
                if (result.detectState == SlaviDetectState.DetectState.ENUM_DETECT_S2I_SUCCESS_TO_RESIZE.ordinal()) {
                    int cameraZoom = Constants.computeZoomPercent(baseScanMode.callback);
                    detectSuccessCount++;
                    if (detectSuccessCount == 3) {
                        cameraZoom = DensityUtil.calculateZoom(cameraZoom,
                                baseScanMode.callback.getScanHistory(), openCVDetectResult.rescale_factor);
                        baseScanMode.callback.setZoom(cameraZoom);
                        baseScanMode.detectParam.is_auto_zoomed = 1;
                    }
                }
                // The time since this detect started sets how many frames each help model needs
                // before it shows a hint.
                if (baseScanMode.lastDetectTime != 0) {
                    baseScanMode.setHelpFrameRate(System.currentTimeMillis() - baseScanMode.lastDetectTime);
                }
                widthRatio = openCVDetectResult.width * 1.0f / (Constants.getFocusBoxWidth());
                String decodedText = baseScanMode.decodeText(detectedImageData, slaviDetectParam.resize_width, slaviDetectParam
                        .resize_height);
                if (null != decodedText && !qrCodeText.equals(decodedText)) {
                    qrCodeText = decodedText;
                }
                RLog.e(TAG, "decodeQR test data1: " + decodedText);
                int detectWidth = slaviDetectParam.resize_width;
                int detectHeight = slaviDetectParam.resize_height;
                // Success or a 90 upload counts as high definition; with double_pixel the encoded
                // size then doubles, so 400 × 400 becomes 800 × 800.
                boolean isSendHighDef = result.detectState == SlaviDetectState.DetectState.ENUM_DETECT_S2I_SUCCESS.ordinal() || openCVDetectResult.is_90_upload == 1;
                if (isSendHighDef && baseScanMode.detectParam.double_pixel == 1) {
                    detectWidth *= 2;
                    detectHeight *= 2;
                }
                // Colour successes are sent as RGB at quality 100, with a colour debug bitmap.
                // Every other case is encoded through encodeBase64, with a grey debug bitmap.
                if (baseScanMode.detectParam.image_color == 1 && (result.detectState == SlaviDetectState.DetectState.ENUM_DETECT_S2I_SUCCESS.ordinal() || openCVDetectResult.is_90_upload == 1)) {
                    base64StrUpload = openCVUtils.convertColorImageToRgbBase64(detectedImageData,
                            detectWidth, detectHeight, 100, Constants.getImageFormat());
                    if (GlobInfo.isDebug()) {
                        debugBitmap = ImageUtil.rgbToBitmap(detectedImageData, detectWidth, detectHeight);
                    }
                } else {
                    if (GlobInfo.isDebug()) {
                        debugBitmap = ImageUtil.grayToBitmap(detectedImageData, detectWidth, detectHeight);
                    }
                    base64StrUpload = baseScanMode.encodeBase64(detectedImageData, detectWidth, detectHeight);
                }

                // In inspection mode the original crop is also encoded, at quality 80, for
                // uploadInspectionImage.
                if (Constants.isInspectionMode()) {
                    base64StrOriginal = openCVUtils.convertImageToBase64(data,
                            (int) dataLength, imageHeight, imageType, frame.top, frame.left,
                            frame.height(), frame.width(), 80);
                }
                // Read as (extra picture allowed and (success or 90 upload)) or forceUpload. The
                // thumbnail's longer side becomes 800: a 1920 × 1080 frame scales to 800 × 450.
                if (isUploadExtraPic() && (result.detectState == SlaviDetectState.DetectState.ENUM_DETECT_S2I_SUCCESS.ordinal() || openCVDetectResult.is_90_upload == 1) || baseScanMode.forceUpload) {
                    float size = 800 * 1.0f;
                    int width, height;
                    if (imageWidth > imageHeight) {
                        width = (int) (size);
                        height = (int) (size / imageWidth * imageHeight);
                    } else {
                        width = (int) (size / imageHeight * imageWidth);
                        height = (int) (size);
                    }

                    Bitmap thumb;
                    // Type 8 is decoded as an encoded picture, type 7 as NV21, and any other type
                    // as YUV.
                    if (imageType == 8) {
                        thumb = BitmapFactory.decodeByteArray(data, 0, data.length);
                    } else {
                        if (imageType == 7) {
                            thumb = ImageUtil.nv21ToBitmap(data, imageWidth, imageHeight);
                        } else {
                            thumb = ImageUtil.yuvToBitmap(data, imageWidth, imageHeight);
                        }
                    }
                    thumbnailImageBase64 = ImageUtil.bitmapToBase64(ImageUtil.
                            scaleBitmap(thumb, width, height), 100);
                }
                // From here on lastDetectTime holds this detect's duration, not a start time.
                baseScanMode.lastDetectTime = System.currentTimeMillis() - baseScanMode.lastDetectTime;
                // Worked out only once per mode, from the first measured duration: 150 ms gives
                // (int)(3000 / 150) = 20 frames.
                if (baseScanMode.cameraZoomMaxCount <= 0) {
                    baseScanMode.cameraZoomMaxCount = (int) (3000.0f / baseScanMode.lastDetectTime);
                    RLog.d("cameraZoomMaxCount", String.valueOf(baseScanMode.cameraZoomCount));
                }
                return result;
            } catch (Throwable t) {
                RLog.e(TAG, t.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(SlaviDetectResult result) {
            try {
                // This zoom state machine runs before the null-result check, so it also handles
                // the state-check-only frames that return null. A change flag while findSmallCode
                // is set resets the counter. A change flag while zoomed returns to the computed
                // zoom and small-code mode. With no flag in small-code mode, frames are counted up
                // to cameraZoomMaxCount, then the zoom is set to 10 and findSmallCode is
                // cleared.
                if (baseScanMode.detectParam.camera_zoom_state == 0 && baseScanMode.detectParam.is_find_small_selvara == 1) {
                    if (openCVDetectResult.change_camera_zoom_state == 1) {
                        if (baseScanMode.findSmallCode) {
                            baseScanMode.cameraZoomCount = 0;
                            baseScanMode.scanView.setFindSmallCode(false);
                        } else {
                            baseScanMode.focusView.setZoomState(false);
                            baseScanMode.callback.setZoom(Constants.computeZoomPercent(baseScanMode.callback));
                            baseScanMode.findSmallCode = true;
                            baseScanMode.scanView.setFindSmallCode(true);
                        }
                    } else if (baseScanMode.findSmallCode) {
                        if (baseScanMode.cameraZoomCount < baseScanMode.cameraZoomMaxCount) {
                            baseScanMode.cameraZoomCount++;
                            baseScanMode.scanView.setFindSmallCode(false);
                        } else {
                            baseScanMode.focusView.setZoomState(true);
                            baseScanMode.findSmallCode = false;
                            baseScanMode.cameraZoomCount = 0;
                            baseScanMode.callback.setZoom(10);
                            baseScanMode.scanView.setFindSmallCode(true);
                        }
                    } else {
                        baseScanMode.cameraZoomCount = 0;
                        baseScanMode.scanView.setFindSmallCode(true);
                    }
                    RLog.d("cameraZoomCount", String.valueOf(baseScanMode.cameraZoomCount));
                }
                // A null result means a skipped, state-check-only or failed frame: scanning
                // resumes with nothing shown.
                if (null == result) {
                    baseScanMode.callback.resumeScan();
                    return;
                }
                // The debug text and onDetectDone come before any hint or upload decision for
                // every non-null result.
                baseScanMode.showDetectResult(result, baseScanMode.detectParam, openCVDetectResult, slaviDetectParam);
                // The power-saving timer is cancelled when the detector saw something other than
                // nothing, too dark or too bright.
                if (result.detectState != SlaviDetectState.DetectState.ENUM_OCV_DETECT_STATE_NOEXIST.ordinal()
                        && result.detectState != SlaviDetectState.DetectState.ENUM_DETECT_S2I_TOO_DARK.ordinal()
                        && result.detectState != SlaviDetectState.DetectState.ENUM_DETECT_S2I_TOO_BRIGHT.ordinal()) {
                    baseScanMode.callback.cancelPowerSavingTimer(true);
                }

                if (GlobInfo.isDebug()) {
                    if (points != null) {
                        baseScanMode.getFocusView().setPoints(new android.graphics.Rect(points.left, points.top, points.right, points.bottom));
                        baseScanMode.getFocusView().setSnrRect(new android.graphics.Rect(snrRect.left, snrRect.top, snrRect.right, snrRect.bottom));
                    }
                }

                // Only code types 8 and 27 get the partition tips on the focus view.
                if (slaviDetectParam.code_type == 8 || slaviDetectParam.code_type == 27) {
                    baseScanMode.getFocusView().setPartitionTipIds(openCVDetectResult.detect_block_values);
                }

                if (debugBitmap != null && GlobInfo.isDebug()) {
                    baseScanMode.getScanView().setDetectedImage(debugBitmap);
                } else {
                    baseScanMode.getScanView().hideDetectedImageView();
                }

                // getFocusBoxState turns the native state into the focus state that
                // updateScanState and the focus updater read (0, 3 or another value).
                int detectState = openCVUtils.getFocusBoxState(result.detectState);
                // State 9 is the success state in showDetectResult's table. Any other result that
                // is not a 90 upload drives the hints and stores the focus state for the next
                // updater run; a success or 90 upload clears the hint, the help counts and the
                // block marks.
                if (result.detectState != 9 && openCVDetectResult.is_90_upload != 1) {
                    baseScanMode.onDetectResult(result);
                    baseScanMode.focusUpdater.setConfigFocusState(detectState, widthRatio, points);
                } else {
                    baseScanMode.showHintText(null, false);
                    baseScanMode.resetHelpCounts();
                    baseScanMode.onDetectBlocks(null);
                }
                baseScanMode.updateScanState(detectState, openCVDetectResult.score);
                baseScanMode.setFocusProgress2(openCVDetectResult.score, baseScanMode.findSmallCode);
                // The gate is skipped only for a taken picture in debug hand mode. Otherwise,
                // without forceUpload, canUpload, the debug skip-preview flag, or a state that is
                // neither success nor 90 upload each resume the scan here.
                if (!GlobInfo.isDebug() || !GlobInfo.getConfigValue(GlobInfo.STR_REG_ISHAND, false) || !takenPicture) {
                    if (!baseScanMode.forceUpload) {
                        if (baseScanMode.canUpload()) {
                            baseScanMode.callback.resumeScan();
                            return;
                        }
                        if (GlobInfo.isDebug() && GlobInfo.getConfigValue("skipPreviewDetect", false)) {
                            baseScanMode.callback.resumeScan();
                            return;
                        } else if (result.detectState != 9 && openCVDetectResult.is_90_upload == 0) {
                            RLog.w(TAG, "s2iSlaviDetect no success");
                            baseScanMode.callback.resumeScan();
                            return;
                        }
                    }
                    // Capture mode 1 does not upload preview frames: the first one ends the scan
                    // through finishScan, and skipUpload blocks repeats until a type 8 frame
                    // clears it.
                    if (baseScanMode.host.getCaptureMode() == 1 && !takenPicture) {
                        RLog.w(TAG, "CAMERA2_STATE_TAKE_PIC");
                        if (baseScanMode.skipUpload) {
                            return;
                        }
                        baseScanMode.skipUpload = true;
                        baseScanMode.callback.finishScan();
                        return;
                    } else if (!baseScanMode.checkUpload(result.detectState)) {
                        if (Constants.getKeepStableImage() > 0) {
                            baseScanMode.showDetectResult(result, baseScanMode.detectParam, openCVDetectResult, slaviDetectParam);
                        }
                        if (!baseScanMode.forceUpload) {
                            baseScanMode.callback.resumeScan();
                            return;
                        }
                    }
                }

                // A forced upload goes ahead only for states 3, 8 and 14, which are marked by
                // adding 1000 (8 becomes 1008). Any other state cancels the forced upload, zeroes
                // every decode count and resumes. A 90 upload then adds 2000 more.
                if (base64StrUpload != null) {
                    if (baseScanMode.forceUpload) {
                        int nativeDetectState = result.detectState;
                        if (nativeDetectState == 3 || nativeDetectState == 8 || nativeDetectState == 14) {
                            result.detectState += 1000;
                        } else {
                            baseScanMode.forceUpload = false;
                            for (HelpModel hp : (List<HelpModel>) baseScanMode.helpModels) {
                                if (null != hp) {
                                    hp.setDecodeCount(0);
                                }
                            }
                            baseScanMode.callback.resumeScan();
                            return;
                        }
                    }
                    if (openCVDetectResult.is_90_upload == 1) {
                        result.detectState += 2000;
                    }
                    if (base64StrOriginal != null) {
                        baseScanMode.uploadInspectionImage(base64StrOriginal);
                    }
                    // isUpload is false only for a 90 upload, unless it is a debug hand-mode
                    // picture or a forced upload.
                    baseScanMode.submitDetect(base64StrUpload, result, evList,
                            openCVDetectResult, takenPicture,
                            qrCodeText,
                            openCVDetectResult.is_90_upload != 1 ||
                                    (GlobInfo.isDebug() && GlobInfo.getConfigValue(GlobInfo.STR_REG_ISHAND, false) && takenPicture) || baseScanMode.forceUpload,
                            thumbnailImageBase64);
                } else {
                    baseScanMode.callback.resumeScan();
                }
                // Clearing here means a forced upload covers only the one result that reached this
                // point.
                baseScanMode.forceUpload = false;
            } catch (Exception e) {
                RLog.e("onPostExecute exception: " + e.getMessage());
            }
        }

    }

    public SlaviDetectParam createSlaviParam(Rect frame) {
        return Constants.buildSlaviDetectParam(frame);
    }

    /**
     * Encodes the detect buffer at the configured JPEG quality and image format.
     */
    protected String encodeBase64(byte[] data, int width, int height) {
        return openCVUtils.convertImagePixelBase64(data,
                width, height, Constants.getJpegQuality(), Constants.getImageFormat());
    }

    /**
     * Maps bar progress back to a zoom value: max 100, progress 49, zoomMax 100 and zoomMin 1 give
     * round(49 × 99 / 100 + 1) = 50, shown as the right label in debug mode.
     */
    public int calcZoomValue(int max, int progress, int zoomMax, int zoomMin) {
        int zoomValue = Math.round((progress * 1.0f * (zoomMax - zoomMin) / max) + zoomMin);
        if (GlobInfo.isDebug()) {
            scanView.setZoomRightText(String.valueOf(zoomValue));
        }
        return zoomValue;
    }

    /**
     * Outside debug mode, or with any argument null, only onDetectDone runs. In debug mode the
     * state name and a span go to the scan view; a null span returns before onDetectDone is
     * called.
     */
    public void showDetectResult(SlaviDetectResult result, OpenCVDetectParam detectParam, OpenCVDetectResult openCVDetectResult, SlaviDetectParam slaviDetectParam) {
        RLog.i(TAG, "showDetectResult");
        if (!GlobInfo.isDebug() || result == null || detectParam == null || openCVDetectResult == null) {
            onDetectDone(result);
            return;
        }

        try {
            String detectString = "";
            // States 0 to 14 have names; any other value shows as "UNDEFINED". 9 is the success
            // state that onPostExecute tests for.
            switch (result.detectState) {
                case 0:
                    detectString = "ENUM_OCV_DETECT_STATE_NOEXIST";
                    break;
                case 1:
                    detectString = "DETECT_STATE_DPI2000";
                    break;
                case 2:
                    detectString = "DETECT_STATE_DPI800";
                    break;
                case 3:
                    detectString = "ENUM_OCV_DETECT_STATE_EXIST";
                    break;
                case 4:
                    detectString = "ENUM_DETECT_SIZE_TOO_BIG";
                    break;
                case 5:
                    detectString = "ENUM_DETECT_SIZE_TOO_SMALL";
                    break;
                case 6:
                    detectString = "ENUM_DETECT_INVALID_CODE";
                    break;
                case 7:
                    detectString = "ENUM_DETECT_UNSHARP";
                    break;
                case 8:
                    detectString = "ENUM_DETECT_REFLECTION";
                    break;
                case 9:
                    detectString = "ENUM_DETECT_S2I_SUCCESS";
                    break;
                case 10:
                    detectString = "ENUM_DETECT_S2I_SUCCESS_TO_RESIZE";
                    break;
                case 11:
                    detectString = "ENUM_DETECT_S2I_TOO_DARK";
                    break;
                case 12:
                    detectString = "ENUM_DETECT_S2I_TOO_BRIGHT";
                    break;
                case 13:
                    detectString = "ENUM_DETECT_SHARP";
                    break;
                case 14:
                    detectString = "ENUM_DETECT_ROTATE";
                    break;
                default:
                    detectString = "UNDEFINED";
                    break;
            }

            SpannableStringBuilder span;
            // no_opencv picks which builder makes the span: 0 uses the OpenCV parameters and
            // result, any other value the Slavi ones.
            if (detectParam.no_opencv == 0) {
                span = Constants.buildOpenCvDetectSpan(detectParam, openCVDetectResult, result);
            } else {
                span = Constants.buildSlaviDetectSpan(result, slaviDetectParam);
            }
            if (span == null) {
                return;
            }

            appendHeader(span);

            // Each metric is coloured red when its rounded value is below the threshold and white
            // otherwise; with a threshold of 10, an SNR of 9.4 rounds to 9 and turns red.
            int startIndex = span.length();
            span.append("snr_1(").append(String.valueOf(Math.round(slaviDetectParam.min_mseq_snr))).append("):")
                    .append(String.valueOf(Math.round(result.mseq_x1_snr)));
            span.append("\t");
            if (Math.round(result.mseq_x1_snr) < slaviDetectParam.min_mseq_snr) {
                span.setSpan(new ForegroundColorSpan(0xffff0000), startIndex, span.length(), Spannable
                        .SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                span.setSpan(new ForegroundColorSpan(0xffffffff), startIndex, span.length(), Spannable
                        .SPAN_INCLUSIVE_EXCLUSIVE);
            }
            startIndex = span.length();
            span.append("snr_2(").append(String.valueOf(Math.round(slaviDetectParam.min_mseq_snr))).append("):")
                    .append(String.valueOf(Math.round(result.mseq_x2_snr)));
            span.append("\t");
            if (Math.round(result.mseq_x2_snr) < slaviDetectParam.min_mseq_snr) {
                span.setSpan(new ForegroundColorSpan(0xffff0000), startIndex, span.length(), Spannable
                        .SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                span.setSpan(new ForegroundColorSpan(0xffffffff), startIndex, span.length(), Spannable
                        .SPAN_INCLUSIVE_EXCLUSIVE);
            }
            startIndex = span.length();
            span.append("inten_1(").append(String.valueOf(slaviDetectParam.min_mseq_intensitive)).append("):")
                    .append(String.valueOf(Math.round(result.mseq_x1_intensitive)));
            span.append("\t");
            if (Math.round(result.mseq_x1_intensitive) < slaviDetectParam.min_mseq_intensitive) {
                span.setSpan(new ForegroundColorSpan(0xffff0000), startIndex, span.length(), Spannable
                        .SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                span.setSpan(new ForegroundColorSpan(0xffffffff), startIndex, span.length(), Spannable
                        .SPAN_INCLUSIVE_EXCLUSIVE);
            }
            startIndex = span.length();
            span.append("inten_2(").append(String.valueOf(slaviDetectParam.min_mseq_intensitive)).append("):")
                    .append(String.valueOf(Math.round(result.mseq_x2_intensitive)));
            span.append("\t");
            if (Math.round(result.mseq_x2_intensitive) < slaviDetectParam.min_mseq_intensitive) {
                span.setSpan(new ForegroundColorSpan(0xffff0000), startIndex, span.length(), Spannable
                        .SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                span.setSpan(new ForegroundColorSpan(0xffffffff), startIndex, span.length(), Spannable
                        .SPAN_INCLUSIVE_EXCLUSIVE);
            }
            span.append("\n");
            // Pro builds show the stored zoom ratio; other builds show the current city, or a
            // fixed unknown marker when there is none.
            if (GlobInfo.isPro()) {
                span.append("放大倍率:");
                span.append(String.valueOf(GlobInfo.getConfigValue("zoom_ratio", 0f)));
            } else {
                span.append("当前位置:");
                if (S2iClientManager.getInstance().getS2iLocation() == null ||
                        TextUtils.isEmpty(S2iClientManager.getInstance().getS2iLocation().getCity())) {
                    span.append("未知");
                } else {
                    span.append(S2iClientManager.getInstance().getS2iLocation().getCity());
                }
            }
            span.append("\t");
            span.append("相机：");
            if (GlobInfo.getConfigValue("cameraVersion", Constants.isDecodeDisabled())) {
                span.append("Camera2");
            } else {
                span.append("Camera1");
            }
            span.append("\t");
            span.append("dpi：");
            span.append(GlobInfo.getConfigValue(GlobInfo.DPI, String.valueOf(Constants.getDpiValue())));
            span.append("\n");
            span.append("设备最大zoom：");
            span.append(String.valueOf(GlobInfo.MAX_ZOOM));
            span.append("\t");
            span.append("设备配置名称：");
            if (Constants.getDeviceConfigSafe() == null) {
                span.append("未知");
            } else {
                span.append(Constants.getDeviceConfigSafe().getName());
            }
            span.append("\n");
            span.append("预览尺寸：");
            span.append(GlobInfo.getConfigValue("currentPreviewSize", "未知"));
            span.append("\t");
            span.append("解码模式：");
            span.append(GlobInfo.getConfigValue("takePic", Constants.isTakePic()) ? "拍照" : "视频流").append(" ");
            span.append("对焦模式：");
            span.append(GlobInfo.getConfigValue("focusMode", Constants.getFocusMode()) == 1 ? "AFC" : "定时对焦");
            span.append("\n");

            // lastDetectTime holds the last detect's duration, so 50 ms shows 20 frames per
            // second, by integer division.
            span.append("F/s：").append(String.valueOf(1000 / lastDetectTime));
            span.append("\t");
            appendDebugInfo(span);
            span.append("degree: ").append(String.valueOf(openCVDetectResult.rotate_degree));
            scanView.setDetectState(detectString);
            scanView.setDetectResultTextView(span);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached after an exception while building the text, so onDetectDone still sees the
        // result.
        onDetectDone(result);
    }

    /**
     * The base clears the hint and gif on each non-success result; subclasses can add help
     * triggers here.
     */
    public void onDetectResult(SlaviDetectResult result) {
        showHintText(null, false);
        stopGifAnimation();
    }

    /**
     * State 0 uses the idle colour and alpha; state 3 keeps the theme colour at full alpha;
     * otherwise a score below 60 uses idle, and 60 or more uses the theme colour at the stored
     * scan box alpha. The idle look is white at 1 unless the banner is shown or the custom scan
     * code is stored, which gives black at 0.4. Example: state 5, score 75 gives the theme colour
     * with isThreshold true.
     */
    protected void updateScanState(int state, int score) {
        int color = Color.parseColor(GlobInfo.getThemeColor(context));
        boolean isThreshold = false;
        // setRippleVisible hides the ripple whatever this comparison gives.
        setRippleVisible(state == 0);
        boolean showScanBoxBanner = GlobInfo.isShowScanBoxBanner(context);
        float alpha = 1f;
        int idleColor;
        float idleAlpha;
        // The stored scan code is compared with the name of the CUSTOM ScanModel.
        if (!showScanBoxBanner && !TextUtils.equals(GlobInfo.getConfigValue(Constants.S2I_SCAN_CODE_KEY, ""), ScanModel.ENUM_SCAN_STATE_CUSTOM.toString())) {
            idleColor = Color.WHITE;
            idleAlpha = 1f;
        } else {
            idleColor = Color.BLACK;
            idleAlpha = 0.4f;
        }
        if (state == 0) {
            isThreshold = true;
            color = idleColor;
            alpha = idleAlpha;
        } else if (state == 3) {
            isThreshold = true;
        } else if (score < 60) {
            color = idleColor;
            alpha = idleAlpha;
        } else {
            alpha = BigDecimal.valueOf(GlobInfo.getOriginalScanBoxAlpha(context)).floatValue();
            isThreshold = true;
        }
        onScoreUpdate(state, score);
        onFocusUpdate(color, alpha, isThreshold);
    }

    /**
     * Only a ScanningView shows progress. The box rect is drawn when progress is 0 or less, above
     * 100, or when auto zoom is active and the flag is false; onPostExecute passes findSmallCode
     * as that flag.
     */
    private void setFocusProgress2(int focusProgress, boolean isThreshold) {
        if (scanView instanceof ScanningView) {
            ((ScanningView) scanView).setFocusViewProgress(focusProgress);
            boolean show = focusProgress <= 0 || focusProgress > 100 || (Constants.isAutoZoomActive() && !isThreshold);
            focusView.setDrawRect(show);
        }
    }

    /**
     * focusUpdater applies this every 2 s. State 0 shows the mask fully and hides the focus view;
     * state 3 hides both; a ratio below 0.7 animates toward the box when it is above 0.01; a
     * larger ratio fades the mask to 1.4 − ratio, so 0.9 gives 0.5.
     */
    protected void updateFocusView(int newState, float ratio, Rect points) {
        if (newState == 0) {
            if (scanView instanceof ScanningView) {
                ((ScanningView) scanView).reverseMask();
                ((ScanningView) scanView).setMaskAlpha(1.0f);
                ((ScanningView) scanView).hideFocusView();
            }
        } else if (newState == 3) {
            if (scanView instanceof ScanningView) {
                ((ScanningView) scanView).reverseMask();
                ((ScanningView) scanView).hideMask();
                ((ScanningView) scanView).hideFocusView();
            }
        } else if (ratio < 0.7f) {
            if (scanView instanceof ScanningView && ratio > 0.01f) {
                ((ScanningView) scanView).setMaskAlpha(1.0f);
                ((ScanningView) scanView).initAnim(new android.graphics.Rect(points.left, points.top, points
                        .right, points.bottom));
            }
        } else {
            if (scanView instanceof ScanningView) {
                ((ScanningView) scanView).reverseMask();
                ((ScanningView) scanView).hideFocusView();
                ((ScanningView) scanView).setMaskAlpha(1.4f - ratio);
            }
        }
    }

    /**
     * The crop comes from the preview height and the configured focus box width, border and
     * picture width; the new Rect is the output argument for getCropArea.
     */
    public Rect getCropRect(int detectHeight, int detectWidth, OpenCVUtils openCVUtils) {
        Rect frame = new Rect();
        return
                openCVUtils.getCropArea(detectHeight, detectWidth, GlobInfo.M_PREVIEWHEIGHT,
                        Constants.getFocusBoxWidth(), Constants.getPicBorder(), Constants.getPicWidth(), frame);
    }

    /**
     * The base decodes nothing, so qrCodeText stays empty unless a subclass returns text.
     */
    protected String decodeText(byte[] data, int width, int height) {
        return "";
    }

    /**
     * Each call counts one frame for this model; only when the count reaches maxCount and no hint
     * is showing does the hint appear. With maxCount 20 the 20th call shows it, all counts reset,
     * the timer starts, and every getSoundMaxCount-th shown hint also plays the gif and sound.
     */
    public void triggerHelp(HelpModel helpModel) {
        helpModel.count++;
        if (helpModel.count < helpModel.maxCount) {
            return;
        }
        if (!helpAllowed) {
            return;
        }
        onHelpPrepare(helpModel);
        helpModel.count = 0;
        resetHelpCounts();
        if (showHintText(helpModel.getHelpTextId(), true)) {
            if (helpTimer == null) {
                return;
            }

            helpTimer.start();
            boolean isHelpSoundOpen = GlobInfo.getConfigValue(GlobInfo.STR_REG_IS_HELP_SOUND_OPEN, true);
            if (isHelpSoundOpen) {
                helpModel.setSoundCount(helpModel.getSoundCount() + 1);
                if (helpModel.getSoundCount() >= helpModel.getSoundMaxCount()) {
                    showHelpGif(context, helpModel.getHelpImageId());
                    helpModel.setSoundCount(0);
                    playSound(helpModel.getHelpSoundId());
                }
            }
            onHelpShown(helpModel);
        }
    }

    /**
     * Sound plays only in normal ringer mode, so silent and vibrate modes stay quiet.
     */
    private void playSound(Integer id) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }
        int ringerMode = audioManager.getRingerMode();
        if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            soundPlayer.play(id);
        }
    }

    /**
     * An id of 0 means the model has no gif; the stored help flag, default on, can turn gifs off.
     */
    synchronized public void showHelpGif(final Context context, int id) {
        if (id == 0) {
            return;
        }
        boolean isShowHelp = GlobInfo.getConfigValue(GlobInfo.STR_REG_ISHELP, true);
        if (isShowHelp) {
            scanView.setGifVisible(View.VISIBLE);
            scanView.setGifDrawable(id);
        }
    }

    /**
     * Only a positive id with isAutoHide makes the hint visible and returns true; the help timer
     * hides it again about a second later. With isAutoHide false the text is set but stays hidden.
     */
    public boolean showHintText(Integer id, boolean isAutoHide) {
        if (id != null && id > 0) {
            scanView.setHintText(id);
            if (isAutoHide) {
                scanView.setHintVisible(View.VISIBLE);
                return true;
            } else {
                scanView.setHintVisible(View.GONE);
                return false;
            }
        } else {
            scanView.setHintVisible(View.GONE);
            return false;
        }
    }

    /**
     * The threshold button is shown only in Pro builds in debug mode, and it opens the threshold
     * dialog.
     */
    void updateDetectButton() {
        if (scanView != null) {
            if (GlobInfo.isPro() && GlobInfo.isDebug()) {
                scanView.setChangeDetectButtonVisibility(View.VISIBLE);
                scanView.setChangeDetectListener(v -> showThresholdDialog(context));
            } else {
                scanView.setChangeDetectButtonVisibility(View.GONE);
            }
        }
    }

    public int getPreviewWidth() {
        return Constants.getFocusBoxWidth();
    }

    /**
     * An index above the list size falls back to the first mode's model.
     */
    ScanModel getModelAt(ArrayList scanModes, int index) {
        if (index > scanModes.size()) return ((BaseScanMode) scanModes.get(0)).getScanModel();
        return ((BaseScanMode) scanModes.get(index)).getScanModel();
    }

    /**
     * Returns the first mode with that model, or the first mode in the list when none matches.
     */
    BaseScanMode findModeByModel(ScanModel newModel, ArrayList scanModes) {
        BaseScanMode temp = null;
        for (Object scanMode : scanModes) {
            temp = (BaseScanMode) scanMode;
            if (temp.getScanModel() == newModel) {
                break;
            } else {
                temp = null;
            }
        }
        if (temp == null) {
            temp = (BaseScanMode) scanModes.get(0);
        }
        return temp;
    }

    /**
     * The argument is ms per frame, so each model needs about one second of frames: 33 ms gives
     * (int)(1000 / 33.0 + 0.5) = 30.
     */
    protected void setHelpFrameRate(long frameRate) {
        if (helpModels.size() > 0) {
            for (HelpModel model : (List<HelpModel>) helpModels) {
                model.resetMaxCount((int) (1000 / ((double) frameRate) + 0.5));
            }
        }
    }

    public void setBatteryHint(boolean isKeepLowBattery) {
        if (scanView != null) {
            if (isKeepLowBattery) {
                scanView.startBatteryHint();
            } else {
                scanView.stopBatteryHint();
            }
        }
    }

    /**
     * Hands everything to the host with a fixed 0x18 code; subclasses can override this to send
     * differently.
     */
    protected void submitDetect(String base64StrUpload, SlaviDetectResult result,
                                List evList, OpenCVDetectResult detectResult, boolean takePic, String qrCodeText,
                                boolean isUpload, String thumbnailImageBase64) {
        host.onSendRequested(base64StrUpload, result, evList, detectResult, takePic,
                qrCodeText, 0x18, isUpload, thumbnailImageBase64);
    }

    /**
     * Holds the last focus state that onPostExecute stored; each run applies it unless the scan
     * box banner is shown.
     */
    private class FocusStateUpdater implements Runnable {
        private int state;
        private float widthRatio;
        private Rect rect;

        @Override
        public void run() {
            if (!GlobInfo.isShowScanBoxBanner(context)) {
                updateFocusView(state, widthRatio, rect);
            }
        }

        void setConfigFocusState(int state, float widthRatio, Rect points) {
            this.state = state;
            this.widthRatio = widthRatio;
            rect = points;
        }
    }

    /**
     * Maps a rect from detect-image coordinates to the screen, using the preview width, screen
     * width and preview height.
     */
    protected Rect toShapeRect(Rect rawRect) {
        Rect shapeRect = openCVUtils.getShapeRect(rawRect,
                detectParam, getPreviewWidth(), GlobInfo.M_NSCREENWIDTH, GlobInfo.M_PREVIEWHEIGHT, true);
        return shapeRect;
    }

    /**
     * The fields are filled from the locally stored values. Reset writes the config defaults both
     * into the fields and into the stored values at once; confirm parses and saves through
     * saveThresholds.
     */
    private void showThresholdDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.s2i_activity_detect_setting, null);
        EditText etDist = view.findViewById(R.id.et_dist);
        EditText etSharpness = view.findViewById(R.id.et_sharpness);
        EditText etIntensitive = view.findViewById(R.id.et_intensitive);
        EditText etSNR = view.findViewById(R.id.et_snr);
        EditText etLoupMax = view.findViewById(R.id.et_loupe_max);
        EditText etLoupMin = view.findViewById(R.id.et_loupe_min);
        etDist.setText(String.valueOf(GlobInfo.getLocalOpenCvSharpness()));
        etSharpness.setText(String.valueOf(GlobInfo.getLocalOpenCvReflectionMax()));
        etIntensitive.setText(String.valueOf(GlobInfo.getLocalCameraId()));
        etSNR.setText(String.valueOf((int) GlobInfo.getMinSNR()));
        etLoupMax.setText(String.valueOf(GlobInfo.getMinIntensitive()));
        etLoupMin.setText(String.valueOf((int) GlobInfo.getMinSNR()));
        new AlertDialog.Builder(context, R.style.dialog_uvc).setTitle("阈值设置")
                .setPositiveButton(R.string.s2i_btn_confirm, (dialog, which) -> {
                    try {
                        saveThresholds(etDist, etSharpness, etIntensitive, etLoupMax, etLoupMin, context, dialog, which);
                    } catch (NumberFormatException e) {
                        ToastUtil.showToast("请输入数字");
                    }
                }).setNegativeButton(R.string.s2i_btn_cancel, null).setNeutralButton("重置", (dialog, which) -> {
            etDist.setText(String.valueOf(Constants.getOpencvMinSharpnessConfig()));
            etSharpness.setText(String.valueOf(Constants.getOpencvMaxReflectionConfig()));
            etIntensitive.setText(String.valueOf(Constants.getCameraIdConfig()));
            etSNR.setText(String.valueOf(Constants.getMinSnrConfig()));
            etLoupMax.setText(String.valueOf(Constants.getMinIntensitiveConfig()));
            etLoupMin.setText(String.valueOf(Constants.getMinSnrConfig()));
            GlobInfo.setLocalOpenCvReflectionMax(Constants.getOpencvMaxReflectionConfig());
            GlobInfo.setLocalOpenCvSharpness(Constants.getOpencvMinSharpnessConfig());
            GlobInfo.setMinIntensitive(Constants.getMinIntensitiveConfig());
            GlobInfo.setMinSNR(Constants.getMinSnrConfig());
            GlobInfo.setCameraId(Constants.getCameraIdConfig());
        }).setView(view).create().show();
    }

    /**
     * Field roles differ from the view ids: dist is sharpness, sharpness is reflection max,
     * intensitive is the camera id, loupe max is the M1 range, and loupe min is the mseq SNR.
     * Empty or non-numeric text makes parseInt throw NumberFormatException, which the confirm
     * button's handler turns into a toast.
     */
    private void saveThresholds(EditText etDist, EditText etSharpness, EditText etIntensitive, EditText etLoupMax, EditText etLoupMin, Context context, DialogInterface dialog, int which) {
        int dist = Integer.parseInt(etDist.getText().toString());
        int sharpnessValue = Integer.parseInt(etSharpness.getText().toString());
        int intensitiveValue = Integer.parseInt(etIntensitive.getText().toString());
        cameraId = intensitiveValue;
        int loupMaxValue = Integer.parseInt(etLoupMax.getText().toString());
        int loupMinValue = Integer.parseInt(etLoupMin.getText().toString());

        // Each check returns before anything is stored, leaving all thresholds unchanged. cameraId
        // was assigned above, but cameraIdChanged is set only after every check passes, so
        // startDetect ignores an id that failed.
        if (dist == 0) {
            ToastUtil.showToast("清晰度不能为0");
            return;
        }

        if (sharpnessValue == 0) {
            ToastUtil.showToast("反光值不能为0");
            return;
        }

        if (loupMaxValue == 0) {
            ToastUtil.showToast("最小能量值不能为0");
            return;
        }

        if (loupMinValue == 0) {
            ToastUtil.showToast("最小信噪比不能为0");
            return;
        }
        // An id above the stored camera count, which defaults to 1, is rejected.
        if (intensitiveValue > GlobInfo.getConfigValue("max_camera_number", 1)) {
            ToastUtil.showToast("无效的镜头");
            return;
        }

        // The values go into static GlobInfo fields, so every mode sees them from the next detect.
        GlobInfo.S2I_OPENCV_REFLECTION_MAX = sharpnessValue;
        GlobInfo.S2I_OPENCV_SHARPNESS = dist;
        GlobInfo.S2i_M1_RANGE = loupMaxValue;
        GlobInfo.S2I_MSEQSNR = loupMinValue;
        // Only an id different from the stored one schedules the camera restart for the next
        // frame.
        if (GlobInfo.getConfigValue(GlobInfo.S2I_CAMERA_ID, 0) != intensitiveValue) {
            cameraIdChanged = true;
        }
        ToastUtil.showToast(context.getString(R.string.s2i_save_success_android));
    }

    /**
     * Modes are told apart by these values through identity checks in findNeighbourMode and
     * findModeByModel; updateScanState compares the CUSTOM value's name with a stored string.
     */
    public enum ScanModel {
        ENUM_SCAN_STATE_MACRO, ENUM_SCAN_STATE_LUPE, ENUM_SCAN_STATE_QRCODE,
        ENUM_SCAN_STATE_DOC, ENUM_SCAN_STATE_HIDDEN_QRCODE, ENUM_SCAN_STATE_S2I_QRCODE,
        ENUM_SCAN_STATE_S2I_SEAL_CODE, ENUM_SCAN_STATE_CUSTOM, ENUM_SCAN_STATE_LUPE_PLUS,
        ENUM_SCAN_STATE_LUPE_MINI, ENUM_SCAN_STATE_LUPE_MICRO, ENUM_SCAN_STATE_LUPE_MICRO6, ENUM_SCAN_STATE_LUPE_SMART
    }
}
