/*
 * Runs the shared camera scanning screen: it builds the scan modes offered by the client-init
 * software settings, shows one at a time with a tap or swipe selector, and hands camera frames to
 * the current mode through decodeFrame. When a mode asks to send an image, onSendRequested checks
 * location, permissions, network and GPS validity, then a worker thread posts a DecodeRequest to
 * the nanogrid or the datagrid decoder, and the matching callback turns the reply into a result
 * screen, a retry or an SDK callback. The flags uploading, requestInProgress, detectPending and
 * captureEnabled, together with the visible tips and dialogs, decide in shouldBlockCapture whether
 * capture may run, so every exit path must clear them. Lifecycle methods pair up the battery
 * receiver, accelerometer and location observer, and a stillness countdown opens a power-saving
 * screen after 30 seconds without movement.
 */
package com.selvara.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.S2i.s2i.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.rodolfonavalon.shaperipplelibrary.ShapeRipple;
import com.selvara.activity.ScanMode.BaseScanMode;
import com.selvara.activity.ScanMode.CustomScanMode;
import com.selvara.activity.ScanMode.IndustryScanMode;
import com.selvara.activity.ScanMode.LupeMicro6ScanMode;
import com.selvara.activity.ScanMode.LupeMicroScanMode;
import com.selvara.activity.ScanMode.LupeMini6ScanMode;
import com.selvara.activity.ScanMode.LupeMiniScanMode;
import com.selvara.activity.ScanMode.LupePlusScanMode;
import com.selvara.activity.ScanMode.LupeScanMode;
import com.selvara.activity.ScanMode.LupeSmartScanMode;
import com.selvara.activity.ScanMode.MacroScanMode;
import com.selvara.activity.ScanMode.QrScanMode;
import com.selvara.activity.ScanMode.ScanHost;
import com.selvara.activity.ScanMode.SealScanMode;
import com.selvara.activity.ScanMode.ShootingMode6ScanMode;
import com.selvara.bean.S2iUploadInfo;
import com.selvara.camera.FocusView;
import com.selvara.camera2.S2iCamera2Activity;
import com.selvara.database.dao.S2iShowHistoryDto;
import com.selvara.eventbus.message.DecodeBaseMessage;
import com.selvara.eventbus.message.DetectResultMessage;
import com.selvara.eventbus.message.DocResultMessage;
import com.selvara.main.S2iClientManager;
import com.selvara.main.SelvaRaModule;
import com.selvara.net.DecodeRequest;
import com.selvara.net.DocumentDetailRequest;
import com.selvara.net.UploadDeviceConfigRequest;
import com.selvara.okhttp.android.base.model.DocumentDetail;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.base.HttpClientCallbackForAndroid;
import com.selvara.okhttp.nanogrid.model.DatagridDecoder;
import com.selvara.okhttp.nanogrid.model.DeviceConfig;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;
import com.selvara.okhttp.nanogrid.model.ShootingMode;
import com.selvara.okhttp.nanogrid.model.SoftwareShootingMode;
import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.s2iopencv.OpenCVDetectResult;
import com.selvara.util.Constants;
import com.selvara.util.DensityUtil;
import com.selvara.util.GlobInfo;
import com.selvara.util.NetUtil;
import com.selvara.util.RLog;
import com.selvara.util.StringUtils;
import com.selvara.util.ToastUtil;
import com.selvara.view.CustomViewL;
import com.selvara.view.LupeCoverView;
import com.selvara.view.PermissionAccessDialog;
import com.selvara.view.scan.NavigationSettingView;

import app.history.HistoryStore;
import app.update.UpdateDialogHelper;
import dialog.LoadingDialogs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

import permissions.dispatcher.PermissionUtils;

/**
 * Each BaseScanMode built here receives this activity both as its context and as its ScanHost, so
 * modes call back into toggleFlash, onSendRequested, setCaptureEnabled and the other host methods
 * below.
 */
public abstract class BaseS2iCameraActivity extends AbsBaseActivity implements CameraEventListener,
    View.OnClickListener, ScanHost, SensorEventListener {
  private static final String TAG = "BaseS2iCameraActivity";
  /**
   * Set once onSendRequested accepts a send and cleared on every reply, failure, cancel and early
   * return; while it is true a second send stops before any request is built and
   * shouldBlockCapture refuses capture. Volatile because the network callbacks may write it from a
   * thread other than the UI thread.
   */
  protected volatile boolean requestInProgress = false;
  protected Bitmap previewBitmap = null;
  /**
   * Static, so it outlives a single activity instance; onDestroy recycles it and sets it back to
   * null.
   */
  public static Bitmap sharedBitmap;
  private RelativeLayout parentView;
  private final LoadingDialogs loadingDialogs = new LoadingDialogs(this);
  protected int retryCount = 0;
  protected FocusView focusView = null;
  protected RelativeLayout viewRoot;
  protected ImageView previewImageView;
  protected int lastCaptureState;
  protected float scaleValue;
  protected int touchY = 0;
  protected boolean touchActive;
  protected Size previewSize;
  protected UpdateDialogHelper updateDialogHelper = null;
  /**
   * Static and volatile, so one value is shared by every instance of this screen and by the static
   * showExitConfirmDialog. True blocks capture in shouldBlockCapture; it is set by a finger down,
   * the update dialog, the power-saving timer, a visible permission dialog and a taken picture,
   * and cleared on each finished request.
   */
  public static volatile boolean uploading = false;
  public BaseS2iCameraActivity self;
  /**
   * Static flag for the double back press: the first press sets it and a Timer thread clears it
   * 2000 ms later, and a second press while it is set exits.
   */
  private static Boolean exitPending = false;
  /**
   * Static; while non-null shouldBlockCapture refuses capture, and the dialog's OK button sets it
   * back to null.
   */
  public static AlertDialog exitDialog;
  protected LinearLayout locationTipLayout;
  protected TextView locationTipTitle;
  protected TextView locationTipMessage;
  private Button locationTipOkButton;
  /**
   * Starts true, so the first toggleFlash turns the torch off; setupZoom may overwrite it with the
   * value the current mode reports.
   */
  private boolean flashOn = true;
  protected boolean sendPending = false;
  protected BaseScanMode currentScanMode;
  protected BaseScanMode pendingScanMode;
  public boolean forcedFlag = false;
  private boolean sdkMode;
  /**
   * 1 when pictures are taken and 2 otherwise after loadCaptureMode; setCaptureMode can store any
   * other value.
   */
  protected int captureMode = 0;
  /**
   * Modes offered in the current pass, rebuilt from scratch by initScanModes; the selector and
   * findScanMode read only this list.
   */
  private final ArrayList<BaseScanMode> scanModes = new ArrayList<>();
  /**
   * Every mode instance created so far; it is never cleared, so later passes of initScanModes
   * reuse these instances instead of building new ones.
   */
  private final ArrayList<BaseScanMode> allScanModes = new ArrayList<>();
  protected boolean locked = false;
  /**
   * Each entry is "key slaviDetectResult text", written by a worker thread at send time and
   * removed by the callback that matches the reply. CopyOnWriteArrayList lets the callbacks remove
   * an entry while iterating over a snapshot without ConcurrentModificationException.
   */
  private final List<String> detectResults = new CopyOnWriteArrayList<>();
  protected LinearLayout gpsLayout;
  protected Button gpsSettingButton;
  private NavigationSettingView navigationSettingView;
  private CustomViewL scanModePager;
  private ShapeRipple shapeRipple;
  private ImageView iconImage;
  private View rootView;
  private LocationManager locationManager;
  private SensorManager sensorManager;
  private Sensor accelerometer;
  /**
   * Low-pass estimate of gravity on the x, y and z axes, fed by onSensorChanged and zeroed by
   * stopSensorListening.
   */
  private final float[] gravity = new float[3];
  /**
   * Raw accelerometer reading minus the gravity estimate, whose squared length decides stillness.
   */
  private final float[] linearAcceleration = new float[3];
  /**
   * Time of the first sensor sample since the last reset; 0 means unset, and stillness is judged
   * only once 5000 ms have passed since that sample.
   */
  private long lastShakeTime = 0;
  /**
   * Makes stillness start the power-saving countdown once per still period; cancelPowerSavingTimer
   * clears it.
   */
  private boolean shakeTriggered = false;
  private LupeCoverView lupeCoverView;
  protected int zoomSize;
  /**
   * False blocks isCaptureAllowed and showDecodeResult; onPause and the update dialog clear it,
   * and onResume and setScanningState set it again.
   */
  private boolean captureEnabled = true;
  private AlertDialog noGpsDialog;
  private String imageBase64;
  private String detectResultText;
  private DetectResultMessage detectResultMessage;
  private CountDownTimer countdownTimer;
  private Dialog loadingDialog;
  private boolean detectPending = false;
  private boolean gpsDialogShown = false;
  /**
   * Must be registered in onCreate, because the activity result API throws IllegalStateException
   * for registrations made after the activity has started.
   */
  private ActivityResultLauncher<Intent> permissionLauncher;
  private boolean updateFlag = false;
  /**
   * Switches showLayoutDialog to the expired-login message and the login button; set on a 401
   * reply.
   */
  private boolean tokenExpired = false;
  private GestureDetector gestureDetector;
  private CountDownTimer powerSavingTimer;
  private Timer timer;
  private TimerTask timerTask;
  private HistoryStore scanHistoryStore;
  private final boolean featureEnabled = false;
  /**
   * True once a nanogrid reply arrives more than 2000 ms after its request; while true the
   * processing dialog is not shown.
   */
  private boolean slowResponse = false;
  private int stateCount = 0;
  private final int maxCount = 2;
  private final int cacheDuration = 172800000;
  /**
   * Upload held back while location and phone permissions are asked for, so it can be resent
   * afterwards; cleared in onStop and when a send goes ahead.
   */
  private S2iUploadInfo pendingUploadInfo;
  /**
   * Set when location permission is granted, so sendPendingUpload waits three seconds before
   * resending; that wait clears it again.
   */
  private boolean gpsGranted = false;
  private boolean fineLocationGranted = false;
  /**
   * Set when the user leaves for the app settings page from the location tip, so onResume can spot
   * a location grant made there.
   */
  private boolean returnedFromSettings = false;
  /**
   * Lets isLocationReady pass without fine location when location is optional and the user refused
   * it.
   */
  private boolean locationDenied = false;
  private TextView captureCountdownText;
  private PermissionAccessDialog permissionAccessDialog;
  private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // The receiver is registered for ACTION_BATTERY_CHANGED only, so this check passes for each
      // broadcast it gets.
      if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
        updateBatteryLevel(intent);
      }
    }
  };
  /**
   * Built with a null Handler, so onChange runs on a binder thread; refreshCameraState therefore
   * posts its view work to the UI thread.
   */
  private final ContentObserver locationObserver = new ContentObserver(null) {
    @Override
    public void onChange(boolean selfChange) {
      super.onChange(selfChange);
      refreshCameraState();
    }
  };
  /**
   * Consecutive decode failures for the datagrid path and for code 525 replies; reset on a
   * datagrid success, when the datagrid threshold is hit, and in onResume.
   */
  private int failureCount;
  /**
   * Copy of the isShowFailResult flag of the last accepted send; when false, failed or retry
   * replies only clear the flags and do not restart capture.
   */
  private boolean allowRetry = true;
  /**
   * False while a location tip is on screen, so onSendRequested drops sends; refreshCameraState,
   * onResume and sendPendingUpload set it.
   */
  private boolean sendAllowed = true;
  /**
   * Receives datagrid replies for the code types 8, 25 and 27 sent by submitDecodeRequestByType;
   * the request object arrives as the first argument and the decoder result as the second.
   */
  private final HttpClientCallbackForAndroid datagridCallback =
      new HttpClientCallbackForAndroid() {

        @Override
        public void onSuccess(Object o, Object o1) {
          handleDocResult(o, (DatagridDecoder) o1);
        }

        // Pairs the reply with its stored detection text, then either opens a success screen or
        // counts a failure. uploading stays true on both screen-opening paths, so capture stays
        // blocked until the next onResume resets it.
        public void handleDocResult(Object o, DatagridDecoder decoder) {
          DecodeRequest request = (DecodeRequest) o;
          uploading = true;
          // Takes the finished request out of the running queue before any screen opens.
          BaseS2iCameraActivity.this.removeRequest();
          if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
          }
          // Cleared first so a reply without a matching entry does not carry the image and text of
          // an earlier request.
          imageBase64 = null;
          detectResultText = null;
          try {
            // The key here is the whole upload string, matched with equals against the request's
            // image. Only the first match is used and removed, so each stored entry serves one
            // reply.
            for (String detectResult : detectResults) {
              String image = detectResult.split(" slaviDetectResult ")[0];
              if (image.equals(request.getImageBase64())) {
                imageBase64 = image;
                detectResultText = detectResult.split(" slaviDetectResult ")[1];
                detectResults.remove(detectResult);
                break;
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }

          // A success needs all four checks: a decoder, its datagrid, a data length above 0, and
          // result code 2. Anything else, including a null decoder, counts as a failure below.
          if (decoder != null && decoder.getDatagrid() != null
              && decoder.getDatagrid().getDataLen() != null
              && decoder.getDatagrid().getDataLen() > 0 && decoder.getResultCode() == 2) {
            failureCount = 0;
            DocResultMessage docResultMessage = new DocResultMessage();
            // getCreateTime() is read as a Date here, while showDecodeResult passes the nanogrid
            // model's create time directly.
            docResultMessage.setCreateTime(decoder.getCreateTime().getTime());
            docResultMessage.setProvince(decoder.getProvince());
            docResultMessage.setCity(decoder.getCity());
            docResultMessage.setContentType(decoder.getDatagrid().getContentType());
            // The global serial number is built from the client id, serial number and product id
            // of the datagrid.
            docResultMessage.setGlobalSerialNumber(Constants.getGlobalSerialNumber(
                decoder.getDatagrid().getClientId(), decoder.getDatagrid().getSerialNumber(),
                decoder.getDatagrid().getProductId()));
            docResultMessage.setBrandOwnerName(decoder.getDatagrid().getBrandOwnerName());
            // A timestamp of 0 leaves the submit date unset; any other value is formatted as
            // year-month-day in the default locale.
            if (decoder.getDatagrid().getTimestamp() != 0) {
              SimpleDateFormat dateFormat =
                  new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
              Date date = new Date(decoder.getDatagrid().getTimestamp());
              String formattedDate = dateFormat.format(date);
              docResultMessage.setStrSubDate(formattedDate);
            }
            docResultMessage.setDataText(decoder.getDatagrid().getDataText());
            docResultMessage.setId(decoder.getId());
            docResultMessage.setImageBase64String(imageBase64);
            docResultMessage.setDetectResult(detectResultText);
            docResultMessage.setGuoMiCertificate(decoder.getGuoMiCertificate());
            docResultMessage.setLdBlockchain(decoder.getLdBlockchain());
            String decodeInfo = decoder.getImageQuality() + "_" + decoder.getNanoCount();
            docResultMessage.setDecodeInfo(
                TextUtils.isEmpty(decodeInfo) ? "0_0" : decodeInfo);
            docResultMessage.setDatagridDecoder(decoder);
            // Posted sticky so the success screen started next can still receive it after it
            // registers with EventBus.
            EventBus.getDefault().postSticky(docResultMessage);

            Intent intent = new Intent();
            intent.setClass(BaseS2iCameraActivity.this, S2iDocSuccessActivity.class);

            // A result that carries a GuoMi certificate replaces the plain success screen with the
            // certificate success screen.
            if (decoder.getGuoMiCertificate() != null) {
              intent.setClass(BaseS2iCameraActivity.this, S2iGuomiSuccessActivity.class);
            }
            startActivity(intent);

          } else {
            // Failures below the threshold only release the flags so scanning goes on. With a
            // threshold of 3, the first two failures clear uploading and requestInProgress, and
            // the third opens the failure screen and resets the count to 0.
            failureCount += 1;
            if (failureCount == Constants.getMaxDatagridDecodeErrorNum()) {
              failureCount = 0;
              DocResultMessage docResultMessage = new DocResultMessage();
              docResultMessage.setImageBase64String(imageBase64);
              docResultMessage.setDetectResult(detectResultText);
              docResultMessage.setDecodeInfo("0_0");
              EventBus.getDefault().postSticky(docResultMessage);
              Intent intent = new Intent();
              intent.setClass(BaseS2iCameraActivity.this, S2iDocFailureActivity.class);
              intent.putExtra("scan_mode_name",
                  currentScanMode.getScanModel().ordinal());
              startActivity(intent);
            } else {
              uploading = false;
              requestInProgress = false;
            }
          }
        }

        @Override
        public void onFailure(int i, String s) {
          // Every network failure is recorded, releases both flags and closes the processing
          // dialog.
          GlobInfo.recordErrorMessage(i, s);
          uploading = false;
          requestInProgress = false;
          if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
          }
          // Only code 525 counts toward the failure screen; other failure codes just release the
          // flags.
          if (i == 525) {
            failureCount += 1;
            // Compares with >= against the general decode limit, unlike the success path, which
            // compares with == against the datagrid limit.
            if (failureCount >= Constants.getMaxDecodeErrorNum()) {
              DocResultMessage docResultMessage = new DocResultMessage();
              docResultMessage.setImageBase64String(imageBase64);
              docResultMessage.setDetectResult(detectResultText);
              docResultMessage.setDecodeInfo("0_0");
              EventBus.getDefault().postSticky(docResultMessage);
              Intent intent = new Intent();
              intent.setClass(BaseS2iCameraActivity.this, S2iDocFailureActivity.class);
              startActivity(intent);
            }
          }
        }
      };
  /**
   * Callback for nanogrid decodes. Code 463 also re-runs client init. Every failure releases the
   * flags on the UI thread and resumes.
   */
  HttpClientCallbackForAndroid nanogridCallback = new HttpClientCallbackForAndroid() {
    @Override
    public void onSuccess(Object o, Object o1) {
      // The second argument carries the decode result and is cast directly, so any other type
      // throws ClassCastException.
      NanogridDecodersResponseModel model = (NanogridDecodersResponseModel) o1;
      handleNanogridResult(o, model);
    }

    @Override
    public void onFailure(int i, String s) {
      // Code 463 starts a new client-init request; onSuccess then rebuilds the scan modes when it
      // returns.
      if (i == 463) {
        BaseS2iCameraActivity.this.doClientInitRequest();
      }
      // View work and flag resets run on the UI thread, because this failure callback may arrive
      // elsewhere.
      runOnUiThread(() -> {
        RLog.e(TAG, "onError=" + i);
        GlobInfo.recordErrorMessage(BaseS2iCameraActivity.this, i, s);
        if (loadingDialog != null) {
          loadingDialog.dismiss();
          loadingDialog = null;
        }
        requestInProgress = false;
        resumeScan();
      });
    }

    // Runs on the UI thread, matches the reply to its stored detection text, may drop the reply
    // once for image improvement, then hands it to dispatchDecodeResult and releases the flags.
    public void handleNanogridResult(Object o, NanogridDecodersResponseModel responseModel) {
      BaseS2iCameraActivity.this.runOnUiThread(() -> {
        DecodeRequest request = (DecodeRequest) o;
        BaseS2iCameraActivity.this.removeRequest();
        //并行解
        if (Constants.shouldParallelDecode() || slowResponse) {
          // Example: a request sent at 10000 ms and answered at 12500 ms gives 2500, so
          // slowResponse becomes true and the processing dialog stays hidden. Because slowResponse
          // keeps this check running, a later reply within 2000 ms turns it back off.
          long stateTime = System.currentTimeMillis() - request.getRequestTime();
          slowResponse = stateTime > 2000;
        }
        imageBase64 = null;
        detectResultText = null;
        try {
          for (String detectResult : detectResults) {
            String image = detectResult.split(" slaviDetectResult ")[0];
            // Unlike the datagrid path this uses contains, because submitDecodeRequest stores only
            // the part after the first comma of the upload string as the key.
            if (request.getImageBase64().contains(image)) {
              imageBase64 = image;
              detectResultText = detectResult.split(" slaviDetectResult ")[1];
              detectResults.remove(detectResult);
              break;
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

        // The current mode's title is saved for later readers of the config before its hint text
        // is cleared.
        GlobInfo.setConfigValue("big_data_scan_mode_name", currentScanMode.getTitle());
        currentScanMode.showHintText(null, true);
        // When shouldImproveUpload asks for a better image the reply is dropped without any result
        // screen, and scanning continues with the improvement flags on.
        if (shouldImproveUpload(responseModel.getFalseEpicValue())) {
          uploading = false;
          requestInProgress = false;
          if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
          }
          return;
        }
        dispatchDecodeResult(responseModel);
        uploading = false;
        requestInProgress = false;
        if (loadingDialog != null) {
          loadingDialog.dismiss();
          loadingDialog = null;
        }
      });
    }
  };

  /**
   * Takes every mode's views off the parent, then derives forcedFlag and sendAllowed from whether
   * a location tip is visible. Posted to the UI thread because the location observer calls it from
   * a binder thread.
   */
  private void refreshCameraState() {
    runOnUiThread(() -> {
      updateScanModeViews();
      locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
      forcedFlag = isLocationTipShown();
      sendAllowed = !forcedFlag;
    });
  }

  /**
   * Runs only when the update badge is on, scan settings are on, and the service version is newer
   * or a debug override asks for it. It then shows the update dialog and blocks capture.
   */
  private void checkUpdateVersion() {
    RLog.i(TAG, "checkUpdateVersion " + uploading);
    if (!Constants.isUpdateBadge()) return;
    if (Constants.isScanSettings()
        && (GlobInfo.checkVersion(this, GlobInfo.getServiceVersionCode()) || (GlobInfo.isDebug()
            && GlobInfo.getConfigValue(GlobInfo.STR_REG_UPDATEVERSION, false)))) {
      // Forced update state as reported by the helper class.
      boolean serverConfirmed2 = UpdateDialogHelper.isForceUpdate();
      // When an update dialog already exists, updateFlag was set by setScanningState, and the
      // forced state changed, only the cancel option is refreshed.
      if (updateFlag && (updateDialogHelper != null)) {
        boolean configForced = serverConfirmed2;
        boolean forcedChanged = configForced != updateDialogHelper.isForced();
        if (forcedChanged) updateDialogHelper.refreshCancelOption();
      }
      // A new dialog is created on the first check or whenever the update is forced, even if one
      // was already shown.
      if (!updateFlag || serverConfirmed2) {
        updateDialogHelper = new UpdateDialogHelper(this, this);
        updateDialogHelper.checkAndShowUpdate();
        // Capture is blocked and the capture countdown stopped while the update dialog is up;
        // onResume releases uploading again from the permission dialog state.
        uploading = true;
        captureEnabled = false;
        cancelCountdownTimer();
        currentScanMode.showBadge();
      }
    }
  }

  /**
   * Finds the position of the current mode in scanModes by ScanModel; returns 0 when it is not
   * there, so the pager falls back to the first tab.
   */
  private int findCurrentModeIndex() {
    for (int i = 0; i < scanModes.size(); i++) {
      if (scanModes.get(i).getScanModel() == currentScanMode.getScanModel()) return i;
    }
    return 0;
  }

  /**
   * Launched through permissionLauncher, whose result either finishes this screen (RESULT_OK) or
   * continues startup if the camera permission was granted meanwhile.
   */
  private void openNoCameraPermissionPage() {
    Intent intent = new Intent(this, S2iNoCameraPermissionActivity.class);
    permissionLauncher.launch(intent);
  }

  /**
   * Clearing the tag makes isPermissionMissing return false until showLocationTip stores a
   * permission again.
   */
  private void hideLocationTip() {
    locationTipLayout.setVisibility(View.GONE);
    gpsLayout.setVisibility(View.GONE);
    locationTipLayout.setTag(null);
  }

  private void releaseScanMode() {
    currentScanMode.refreshDebugState();
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int i) {}

  @Override
  public List getScanHistory() {
    return null;
  }

  /**
   * A tip counts as shown when either the permission tip or the GPS-off layout is visible; both
   * block capture and sends.
   */
  private boolean isLocationTipShown() {
    return locationTipLayout.getVisibility() == View.VISIBLE
        || gpsLayout.getVisibility() == View.VISIBLE;
  }

  /**
   * The location provider is observed only when GPS is enabled in the settings and the GPS-off
   * state flag is set.
   */
  private boolean shouldObserveLocationProvider() {
    if (!Constants.isGpsEnabled()) {
      return false;
    }
    return Constants.isGpsStatusOff();
  }

  private void showMessageDialog(String message) {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.dialog_uvc);
    dialogBuilder.setMessage(message)
        .setPositiveButton(R.string.s2i_btn_confirm, null)
        .show();
  }

  /**
   * With retries not allowed it only releases the flags; otherwise it resets the focus indicator
   * and re-arms capture through prepareCapture, which also shows the poor-image toast in serial
   * mode.
   */
  private void handleCaptureRetry() {
    if (!allowRetry) {
      uploading = false;
      requestInProgress = false;
      return;
    }
    currentScanMode.onFocusUpdate(0, 0.5f, true);
    prepareCapture(true, false);
  }

  /**
   * Stores a decoded result in the scan history, always with result code 2 and no image path. The
   * date uses the pattern year-month-day hour:minute:second with Locale.CHINA, and a missing
   * nanogrid gives an empty brand owner name.
   */
  private void saveScanHistory(NanogridDecodersResponseModel responseModel) {
    S2iShowHistoryDto dto = new S2iShowHistoryDto();
    dto.setResultCode(2);

    if (null == responseModel.getNanogrid()) {
      dto.setBrandOwnerName("");
    } else {
      dto.setBrandOwnerName(responseModel.getNanogrid().getBrandOwnerName());
    }
    SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    Date date = new Date(responseModel.getCreateTime());
    String vDate = sdf.format(date);
    dto.setDate(vDate);
    dto.setNanoGridId(responseModel.getId());
    dto.setPath(null);

    // The decode record, when present, is linked to this decode's id before both are saved
    // together.
    if(responseModel.getDecodeRecord() != null){
      RLog.i("ZQXDecodeRecordDto","mNanogridDecoderDto.getId()=" + responseModel.getId());
      responseModel.getDecodeRecord().setNanogridDecoderId(responseModel.getId());
    }
    scanHistoryStore.saveHistory(dto, responseModel);
  }

  /**
   * Reports a decode to the SDK result interface: code 2 sends the built result, code 0 sends the
   * base error result, and other codes send nothing.
   */
  private void notifySdkResult(NanogridDecodersResponseModel responseModel) {
    try {
      int resultCode = responseModel.getResultCode();
      if (resultCode == 2) {
        String result =
            Constants.buildNanogridResult(responseModel);
        SelvaRaModule.selvaRaResultInterface.onSelvaRaResult(result);
      } else if (resultCode == 0) {
        SelvaRaModule.selvaRaResultInterface.onSelvaRaError(Constants.buildBaseResult());
      }
    } catch (Exception e) {
      ToastUtil.showToast(
          getResources().getString(R.string.s2i_uvc_callback_not_set_exception_android));
      Log.i("S2iCodeModule", "ErrorCode:0005");
    }
  }

  /**
   * Code 1 asks for another capture and code 2 is a decode. Every other code goes through
   * handleDecodeFailure's retry count. On a decode, flash, score and ripple are turned off before
   * the result screen opens.
   */
  private void handleDecodeResult(NanogridDecodersResponseModel responseModel) {
    // The default branch is written first but is still taken only for codes other than 1 and 2.
    switch (responseModel.getResultCode()) {
      default:
        handleDecodeFailure(responseModel);
        break;
      case 1:
        handleCaptureRetry();
        break;
      case 2:
        currentScanMode.onFlashState(false);
        currentScanMode.onScoreUpdate(0, 0);
        currentScanMode.setRippleVisible(false);
        currentScanMode.onFocusUpdate(0, 0.5f, false);
        showDecodeResult(responseModel);
        break;
    }
  }

  private void stopScanMode() {
    currentScanMode.resetHelpCounts();
  }

  /**
   * Rebuilds scanModes from configuration. A saved custom scan code gives only the custom mode; no
   * client-init software gives only the macro mode; otherwise each server shooting mode id maps to
   * one mode class. The result is sorted by modeId and the selector is hidden when a single mode
   * remains.
   */
  private void initScanModes() {
    updateScanModeViews();
    // Mode views are removed from the parent before the list is cleared, so no view of a dropped
    // mode stays on screen.
    scanModes.clear();
    // The custom mode returns early, so it skips the language refresh and the sort below, and the
    // selector is hidden.
    if (TextUtils.equals(GlobInfo.getConfigValue(Constants.S2I_SCAN_CODE_KEY, ""),
        BaseScanMode.ScanModel.ENUM_SCAN_STATE_CUSTOM.toString())) {
      CustomScanMode scanMode = new CustomScanMode(this, sdkMode, this);
      scanMode.setNavigationView(navigationSettingView);
      scanModes.add(scanMode);
      allScanModes.add(scanMode);
      rootView.setVisibility(View.INVISIBLE);
      return;
    }
    // 如果业务为空，默认微距模式
    if (S2iClientManager.mClientInit == null || S2iClientManager.mClientInit.getSoftware() == null) {
      MacroScanMode scanMode = new MacroScanMode(this, sdkMode, this);
      scanMode.setNavigationView(navigationSettingView);
      scanModes.add(scanMode);
      allScanModes.add(scanMode);
      return;
    }

    // A null shooting mode list is treated as empty, which leads to the macro fallback after the
    // loop.
    List<SoftwareShootingMode> list =
        S2iClientManager.mClientInit.getSoftware().getSoftwareShootingMode();
    List<SoftwareShootingMode> softwareShootingModes =
        list == null ? new ArrayList<SoftwareShootingMode>() : list;
    outer:
    for (SoftwareShootingMode next : softwareShootingModes) {
      if (next == null) continue;
      ShootingMode model = next.getShootingMode();
      // An existing instance whose getLayoutId equals the server id is reused, and continue outer
      // skips creating a new one. This keeps each mode's state across repeated calls from onResume
      // and updateScanMode.
      for (BaseScanMode baseScanMode : allScanModes) {
        // 如果有历史模式
        if (baseScanMode.getLayoutId() == model.getId()) {
          scanModes.add(baseScanMode);
          continue outer;
        }
      }
      // Server ids 1, 2, 3, 5, 6, 7, 9, 20, 21, 22, 23 and 24 each map to one mode class; any
      // other id adds nothing.
      if (model.getId() == 1L) {
        MacroScanMode scanMode = new MacroScanMode(this, sdkMode, this);
        scanMode.setNavigationView(navigationSettingView);
        scanModes.add(scanMode);
        allScanModes.add(scanMode);
        continue;
      }
      if (model.getId() == 2L) {
        LupeScanMode scanMode = new LupeScanMode(this, sdkMode, this);
        scanMode.setNavigationView(navigationSettingView);
        scanModes.add(scanMode);
        allScanModes.add(scanMode);
        continue;
      }
      if (model.getId() == 3L) {
        QrScanMode scanMode = new QrScanMode(this, sdkMode, this);
        scanMode.setNavigationView(navigationSettingView);
        scanModes.add(scanMode);
        allScanModes.add(scanMode);
        continue;
      }

      if (model.getId() == 5L) {
        IndustryScanMode scanMode = new IndustryScanMode(this, sdkMode, this);
        scanMode.setNavigationView(navigationSettingView);
        scanModes.add(scanMode);
        allScanModes.add(scanMode);
        continue;
      }
      if (model.getId() == 6L) {
        ShootingMode6ScanMode scanMode = new ShootingMode6ScanMode(this, sdkMode, this);
        scanMode.setNavigationView(navigationSettingView);
        scanModes.add(scanMode);
        allScanModes.add(scanMode);
        continue;
      }
      if (model.getId() == 7L) {
        LupePlusScanMode scanMode = new LupePlusScanMode(this, sdkMode, this);
        scanMode.setNavigationView(navigationSettingView);
        scanModes.add(scanMode);
        allScanModes.add(scanMode);
        continue;
      }
      if (model.getId() == 9L) {
        SealScanMode scanMode = new SealScanMode(this, sdkMode, this);
        scanMode.setNavigationView(navigationSettingView);
        scanModes.add(scanMode);
        allScanModes.add(scanMode);
        continue;
      }

      if (model.getId() == 20L) {
        LupeMiniScanMode scanMode = new LupeMiniScanMode(this, sdkMode, this);
        scanMode.setNavigationView(navigationSettingView);
        scanModes.add(scanMode);
        allScanModes.add(scanMode);
        continue;
      }

      if(model.getId() == 21L){
        LupeMini6ScanMode scanMode = new LupeMini6ScanMode(this, sdkMode, this);
        scanMode.setNavigationView(navigationSettingView);
        scanModes.add(scanMode);
        allScanModes.add(scanMode);
        continue;
      }

      if(model.getId() == 23L){
        LupeMicroScanMode scanMode = new LupeMicroScanMode(this, sdkMode, this);
        scanMode.setNavigationView(navigationSettingView);
        scanModes.add(scanMode);
        allScanModes.add(scanMode);
        continue;
      }
      if(model.getId() == 24L){
        LupeMicro6ScanMode scanMode = new LupeMicro6ScanMode(this, sdkMode, this);
        scanMode.setNavigationView(navigationSettingView);
        scanModes.add(scanMode);
        allScanModes.add(scanMode);
        continue;
      }

      if(model.getId() == 22L){
        LupeSmartScanMode scanMode = new LupeSmartScanMode(this, sdkMode, this);
        scanMode.setNavigationView(navigationSettingView);
        scanModes.add(scanMode);
        allScanModes.add(scanMode);
        continue;
      }
    }
    // When no known id was found, a macro mode is added so findScanMode always has at least one
    // entry.
    if (scanModes.size() == 0) {
      BaseScanMode scanMode = new MacroScanMode(this, sdkMode, this);
      scanMode.setNavigationView(navigationSettingView);
      scanModes.add(scanMode); // 立即添加到列表
      allScanModes.add(scanMode);
    } else {
      // 按modeId升序统一
      Collections.sort(scanModes, (o1, o2) -> o1.getModeId() - o2.getModeId());
    }
    for (BaseScanMode sMode : scanModes) {
      sMode.onLanguageChanged();
    }

    // With one mode, or while trace_callback is set, the selector row is made invisible but keeps
    // its space.
    if (scanModes.size() == 1 || GlobInfo.getConfigValue("trace_callback", false)) {
      rootView.setVisibility(View.INVISIBLE);
    } else {
      rootView.setVisibility(View.VISIBLE);
    }
    RLog.i(TAG, "mScanModeArray.size() " + scanModes.size());
  }

  /**
   * A null result from resetNavigation leaves both flags unchanged. Index 0 is flashOn and
   * index 1 is uploading.
   */
  private void setupZoom() {
    RLog.i(TAG, "setUpZoom " + uploading);
    boolean[] results = currentScanMode.resetNavigation();
    if (results != null) {
      flashOn = results[0];
      uploading = results[1];
    }
  }

  /**
   * Picks the current mode from the saved scan code key; with no match it takes the saved zoom
   * mode, and then macro. The choice is saved back, the pager synced, and the mode's view attached
   * only if no location tip is showing and the camera permission is granted.
   */
  private void setupScanMode() {
    RLog.i(TAG, "setupScanMode mScanModeArray.size="
        + scanModes.size()
        + "mParentView="
        + parentView);
    if (scanModes.size() > 0 && parentView != null) {
      // At most one branch matches because all compare the same saved string; the flag records
      // whether any did.
      boolean isSetFocustMode = false;
      if (BaseScanMode.ScanModel.ENUM_SCAN_STATE_S2I_QRCODE.toString()
          .equals(GlobInfo.getConfigValue(Constants.S2I_SCAN_CODE_KEY, ""))) {
        currentScanMode = findScanMode(BaseScanMode.ScanModel.ENUM_SCAN_STATE_S2I_QRCODE);
        isSetFocustMode = true;
      }
      if (BaseScanMode.ScanModel.ENUM_SCAN_STATE_MACRO.toString()
          .equals(GlobInfo.getConfigValue(Constants.S2I_SCAN_CODE_KEY, ""))) {
        currentScanMode = findScanMode(BaseScanMode.ScanModel.ENUM_SCAN_STATE_MACRO);
        isSetFocustMode = true;
      }
      if (BaseScanMode.ScanModel.ENUM_SCAN_STATE_QRCODE.toString()
          .equals(GlobInfo.getConfigValue(Constants.S2I_SCAN_CODE_KEY, ""))) {
        currentScanMode = findScanMode(BaseScanMode.ScanModel.ENUM_SCAN_STATE_QRCODE);
        isSetFocustMode = true;
      }
      if (BaseScanMode.ScanModel.ENUM_SCAN_STATE_CUSTOM.toString()
          .equals(GlobInfo.getConfigValue(Constants.S2I_SCAN_CODE_KEY, ""))) {
        currentScanMode = findScanMode(BaseScanMode.ScanModel.ENUM_SCAN_STATE_CUSTOM);
        isSetFocustMode = true;
      }
      if (BaseScanMode.ScanModel.ENUM_SCAN_STATE_S2I_SEAL_CODE.toString()
          .equals(GlobInfo.getConfigValue(Constants.S2I_SCAN_CODE_KEY, ""))) {
        currentScanMode = findScanMode(BaseScanMode.ScanModel.ENUM_SCAN_STATE_S2I_SEAL_CODE);
        isSetFocustMode = true;
      }
      if (BaseScanMode.ScanModel.ENUM_SCAN_STATE_LUPE.toString()
          .equals(GlobInfo.getConfigValue(Constants.S2I_SCAN_CODE_KEY, ""))) {
        currentScanMode = findScanMode(BaseScanMode.ScanModel.ENUM_SCAN_STATE_LUPE);
        isSetFocustMode = true;
      }
      if (BaseScanMode.ScanModel.ENUM_SCAN_STATE_HIDDEN_QRCODE.toString()
          .equals(GlobInfo.getConfigValue(Constants.S2I_SCAN_CODE_KEY, ""))) {
        currentScanMode = findScanMode(BaseScanMode.ScanModel.ENUM_SCAN_STATE_HIDDEN_QRCODE);
        isSetFocustMode = true;
      }
      if (BaseScanMode.ScanModel.ENUM_SCAN_STATE_DOC.toString()
          .equals(GlobInfo.getConfigValue(Constants.S2I_SCAN_CODE_KEY, ""))) {
        currentScanMode = findScanMode(BaseScanMode.ScanModel.ENUM_SCAN_STATE_DOC);
        isSetFocustMode = true;
      }
      if (BaseScanMode.ScanModel.ENUM_SCAN_STATE_LUPE_PLUS.toString()
          .equals(GlobInfo.getConfigValue(Constants.S2I_SCAN_CODE_KEY, ""))) {
        currentScanMode = findScanMode(BaseScanMode.ScanModel.ENUM_SCAN_STATE_LUPE_PLUS);
        isSetFocustMode = true;
      }
      if(BaseScanMode.ScanModel.ENUM_SCAN_STATE_LUPE_MINI.toString()
          .equals(GlobInfo.getConfigValue(Constants.S2I_SCAN_CODE_KEY,""))){
        currentScanMode = findScanMode(BaseScanMode.ScanModel.ENUM_SCAN_STATE_LUPE_MINI);
        isSetFocustMode = true;
      }
      if(BaseScanMode.ScanModel.ENUM_SCAN_STATE_LUPE_MICRO.toString()
          .equals(GlobInfo.getConfigValue(Constants.S2I_SCAN_CODE_KEY,""))){
        currentScanMode = findScanMode(BaseScanMode.ScanModel.ENUM_SCAN_STATE_LUPE_MICRO);
        isSetFocustMode = true;
      }
      if(BaseScanMode.ScanModel.ENUM_SCAN_STATE_LUPE_MICRO6.toString()
          .equals(GlobInfo.getConfigValue(Constants.S2I_SCAN_CODE_KEY,""))){
        currentScanMode = findScanMode(BaseScanMode.ScanModel.ENUM_SCAN_STATE_LUPE_MICRO6);
        isSetFocustMode = true;
      }
      if(BaseScanMode.ScanModel.ENUM_SCAN_STATE_LUPE_SMART.toString()
          .equals(GlobInfo.getConfigValue(Constants.S2I_SCAN_CODE_KEY,""))){
        currentScanMode = findScanMode(BaseScanMode.ScanModel.ENUM_SCAN_STATE_LUPE_SMART);
        isSetFocustMode = true;
      }
      // Without a saved scan code the macro mode is the default, replaced by whichever mode
      // matches the saved zoom mode key.
      if (!isSetFocustMode) {
        currentScanMode = findScanMode(BaseScanMode.ScanModel.ENUM_SCAN_STATE_MACRO);
        for (BaseScanMode st : scanModes) {
          if (GlobInfo.getConfigValue(Constants.ZOOM_MODE_KEY, "")
              .equals(st.getScanModel().toString())) {
            currentScanMode = st;
            break;
          }
        }
      }
      // The enum name is saved here, while the comparisons above use toString.
      GlobInfo.setConfigValue(Constants.S2I_SCAN_CODE_KEY, currentScanMode.getScanModel().name());
      syncScanModePager();
      setupZoom();
      updateScanModeViews();
      if (!isLocationTipShown()) {
        boolean cameraPermissionGranted = PermissionUtils.hasSelfPermissions(this, Manifest.permission.CAMERA);
        if (cameraPermissionGranted) {
          attachScanModeView();
        }
      }
      setPendingScanMode(null);
      if ("".equals(GlobInfo.getConfigValue(Constants.S2I_SCAN_CODE_KEY, ""))) {
        GlobInfo.setConfigValue(Constants.ZOOM_MODE_KEY, currentScanMode.getScanModel().toString());
      }
    } else {
      // With no modes or no parent view set, the current mode still falls back through
      // findScanMode, which returns scanModes.get(0).
      RLog.e(TAG, "mScanModeArray invalid or mParentView invalid");
      currentScanMode = findScanMode(BaseScanMode.ScanModel.ENUM_SCAN_STATE_MACRO);
    }
  }

  /**
   * The tag holds the permission named by showLocationTip; an empty or null tag means nothing is
   * missing.
   */
  private boolean isPermissionMissing() {
    String permission = (String) locationTipLayout.getTag();
    if (TextUtils.isEmpty(permission)) {
      return false;
    }
    return !PermissionUtils.hasSelfPermissions(this, permission);
  }

  /**
   * Shown only in serial mode and while replies are fast, and never twice. Cancelling it abandons
   * the request: the request leaves the queue and both flags are released, so capture can start
   * again.
   */
  private void showImageProcessingDialog() {
    if (!Constants.shouldParallelDecode() && !slowResponse) {
      if (loadingDialog != null && loadingDialog.isShowing()) {
        return;
      } else {
        loadingDialog = loadingDialogs.createLoadingDialog(getString(R.string.s2i_msg_image_processing), dialog -> {
          if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
          }
          currentScanMode.showHintText(null, true);
          removeRequest();
          uploading = false;
          requestInProgress = false;
        });
        loadingDialog.show();
      }
    }
  }

  /**
   * Only one countdown runs at a time, because the null check stops a second call. The field is
   * cleared only by cancelPowerSavingTimer, which onFinish also calls. After 30 s without
   * cancellation the power-saving screen opens with no transition, and uploading is left true so
   * capture stays blocked.
   */
  private void startPowerSavingTimer() {
    if (powerSavingTimer == null) {
      powerSavingTimer = new CountDownTimer(30 * 1000, 1000 * 1) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
          RLog.i(TAG, "startTimer onFinish");
          uploading = true;
          turnOffFlash();
          restartScan();
          cancelPowerSavingTimer(true);
          Intent intent = new Intent(BaseS2iCameraActivity.this, S2iPowerSavingActivity.class);
          startActivity(intent);
          overridePendingTransition(0, 0);
        }
      };
      powerSavingTimer.start();
    }
  }

  /**
   * In standalone mode with forced login the login screen is told it is a first login.
   */
  private void openLoginPage() {
    Intent intent = new Intent();
    if (Constants.isForceLogin() && !sdkMode) {
      intent.putExtra("firstLogin", true);
    }
    intent.setClass(this, S2iLoginActivity.class);
    startActivity(intent);
  }

  /**
   * Zeroes the filter and the start time so that after the next registration the 5000 ms settle
   * period starts again from a fresh gravity estimate.
   */
  private void stopSensorListening() {
    lastShakeTime = 0;
    gravity[0] = 0;
    gravity[1] = 0;
    gravity[2] = 0;
    linearAcceleration[0] = 0;
    linearAcceleration[1] = 0;
    linearAcceleration[2] = 0;
    sensorManager.unregisterListener(this);
  }

  private void cancelCountdownTimer() {
    if (countdownTimer != null) {
      countdownTimer.cancel();
      countdownTimer = null;
    }
  }

  /**
   * Used after a mode change: help counts reset, the power-saving countdown restarts from a full
   * 30 seconds, and any capture countdown stops.
   */
  private void resetScanState() {
    stopScanMode();
    cancelPowerSavingTimer(false);
    startPowerSavingTimer();
    cancelCountdownTimer();
  }

  /**
   * Ready means the GPS provider is on, phone state permission is granted, and either fine
   * location is granted or the user declined location while it was optional.
   */
  public boolean isLocationReady() {
    LocationManager locationService = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    boolean gpsProviderEnabled = locationService.isProviderEnabled(LocationManager.GPS_PROVIDER);
    if (!gpsProviderEnabled) return false;
    boolean phonePermissionGranted = PermissionUtils.hasSelfPermissions(this, Manifest.permission.READ_PHONE_STATE);
    if (!phonePermissionGranted) return false;
    boolean finePermissionGranted = PermissionUtils.hasSelfPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION);
    if (finePermissionGranted) return true;
    return locationDenied;
  }

  /**
   * Moves the selector tab to the current mode's position in scanModes.
   */
  protected void syncScanModePager() {
    scanModePager.setCurrentItem(findCurrentModeIndex());
    RLog.i("ZQXROOTVIEW", "configToScanModel="
        + currentScanMode.getScanModel().toString());
  }

  /**
   * The first back press shows a toast and opens a 2000 ms window; a second press inside it shuts
   * down the client manager and ends the process.
   */
  protected void handleExitPress() {
    if (!exitPending) {
      exitPending = true;
      ToastUtil.showToast(getString(R.string.s2i_msg_exit));
      Timer timer = new Timer();
      TimerTask task =
          new TimerTask() {
            @Override
            public void run() {
              exitPending = false;
            }
          };
      timer.schedule(task, 2000);
    } else {
      S2iClientManager.exit();
      System.exit(0);
      finish();
    }
  }

  /**
   * Recreates the selector tabs from the current scanModes titles, in list order, and reattaches
   * the selector row 50 dp above the bottom of the parent.
   */
  protected void rebuildScanIndicators() {
    // The row is removed first because addView throws IllegalStateException for a view that
    // already has a parent.
    parentView.removeView(rootView);
    scanModePager.removeAllViews();
    String[] tabName = new String[scanModes.size()];
    for (BaseScanMode scanMode : scanModes) {
      RLog.i("面向对象", "index=" +
          scanModes.indexOf(scanMode) +
          "scanMode.getFocusView(this).getButtonName()" +
          scanMode.getTitle());
      // indexOf gives each mode its own slot; the array length equals the list size, so every slot
      // is filled.
      tabName[scanModes.indexOf(scanMode)] = scanMode.getTitle();
    }
    scanModePager.addIndicator(tabName);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    params.bottomMargin = DensityUtil.dip2px(this, 50);
    parentView.addView(rootView, params);
  }

  /**
   * Looks up the fixed views, tints the GPS settings button with the theme colour, inflates the
   * selector row and connects its gestures. Must run before setupScanScreen, which uses these
   * fields.
   */
  protected void initViews() {
    navigationSettingView = findViewById(R.id.v_camera_navigation);
    gpsLayout = findViewById(R.id.ll_gps);
    if (gpsLayout != null) {
      gpsLayout.setVisibility(View.GONE);
    }
    gpsSettingButton = findViewById(R.id.btn_settinggps);
    Drawable wrappedDrawable = gpsSettingButton.getBackground();
    int color = Color.parseColor(GlobInfo.getThemeColor(this));
    // LightingColorFilter computes colour times multiplier plus add; a TRANSPARENT multiplier
    // zeroes the original RGB, so the drawable shows the theme colour with its own alpha.
    LightingColorFilter themeColorFilter =
        new LightingColorFilter(Color.TRANSPARENT, color);
    wrappedDrawable.setColorFilter(themeColorFilter);
    lupeCoverView = findViewById(R.id.lupe);
    DisplayMetrics outMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
    // The cover view gets the full screen width in pixels, and -1 is MATCH_PARENT for its height.
    lupeCoverView.setLayoutParams(new RelativeLayout.LayoutParams(outMetrics.widthPixels, -1));

    previewImageView = findViewById(R.id.iv_show_preview);
    locationTipLayout = findViewById(R.id.camera_llayout_location_tip);
    locationTipLayout.bringToFront();
    hideLocationTip();
    locationTipTitle = findViewById(R.id.location_tip_tv_title);
    locationTipMessage = findViewById(R.id.location_tip_tv_msg);
    locationTipOkButton = findViewById(R.id.location_tip_btn_ok);
    // A throwaway RelativeLayout parent with attachToRoot false lets the inflated layout params be
    // built without attaching the row anywhere.
    rootView =
        LayoutInflater.from(this)
            .inflate(R.layout.s2i_camera_root_view, new RelativeLayout(this), false);
    scanModePager = rootView.findViewById(R.id.mCustomView);
    viewRoot = rootView.findViewById(R.id.ViewRoot);

    if (viewRoot != null) iconImage = viewRoot.findViewById(R.id.iv_icon);
    Drawable mDrawable = ContextCompat.getDrawable(this, R.drawable.s2i_icon_select);
    int green = Color.parseColor(GlobInfo.getFrameLocalGreen(this));
    LightingColorFilter mColorFilter =
        new LightingColorFilter(Color.TRANSPARENT, green);
    if (mDrawable != null) {
      mDrawable.setColorFilter(mColorFilter);
    }
    gestureDetector = new GestureDetector(this, new ScanModeGestureListener());
    // Touches on the selector row go only to the gesture detector, which switches modes on taps
    // and horizontal swipes.
    viewRoot.setOnTouchListener((view, event) -> gestureDetector.onTouchEvent(event));

    rootView.setVisibility(View.VISIBLE);
    shapeRipple = findViewById(R.id.ripple);
    captureCountdownText = findViewById(R.id.tv_capture_countdown);
  }

  /**
   * Builds the selector tabs before setupScanMode, so the pager already has its tabs when the
   * current one is selected, then starts the chosen mode and applies zoom, flash and the debug
   * capture button.
   */
  protected void setupScanScreen() {
    rebuildScanIndicators();

    setupScanMode();
    shapeRipple.setVisibility(
        GlobInfo.isAnimationBackground(this) ? View.VISIBLE : View.GONE);
    lupeCoverView.setVisibility(
        currentScanMode.getScanModel() == BaseScanMode.ScanModel.ENUM_SCAN_STATE_LUPE
            ? View.VISIBLE : View.GONE);
    if (GlobInfo.getConfigValue(GlobInfo.STR_IMPROVE_HISTORGRAM, false)) {
      previewImageView.setVisibility(View.VISIBLE);
    } else {
      if (previewImageView != null) {
        previewImageView.setVisibility(View.GONE);
      }
    }
    // Records whether fine location was already granted before opening the app settings page, so
    // onResume restarts location only for a grant made there.
    locationTipOkButton.setOnClickListener(v -> {
      returnedFromSettings = true;
      fineLocationGranted = PermissionUtils.hasSelfPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION);
      Intent intent = new Intent();
      intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      Uri uri = Uri.fromParts("package", getPackageName(), null);
      intent.setData(uri);
      startActivity(intent);
    });
    // The mode is started and its zoom bar wired before the seek bar data, display and zoom and
    // flash state are applied.
    currentScanMode.onStart();
    currentScanMode.setZoomSeekBarListener();
    currentScanMode.setSkipDetectEnabled(GlobInfo.getConfigValue("skipPreviewDetect", false));
    setupSeekBar();
    initScanModeDisplay();
    releaseScanMode();
    initZoomAndFlash();
    Constants.getFocusModuleCount();
    ImageButton btnTakePic = findViewById(R.id.ib_take_pic);
    btnTakePic.setOnClickListener(this);
    // The manual capture button is visible only in debug builds with the hand-capture setting on;
    // otherwise it stays invisible.
    boolean showTakePic =
        GlobInfo.isDebug()
            && GlobInfo.getConfigValue(GlobInfo.STR_REG_ISHAND, false);
    btnTakePic.setVisibility(showTakePic ? View.VISIBLE : View.INVISIBLE);
  }

  /**
   * uploading takes the mode's initZoomAndFlash result for the saved ZoomSize, which defaults to 0.
   */
  protected void initZoomAndFlash() {
    setZoomSize(GlobInfo.getConfigValue("ZoomSize", 0));
    RLog.i(TAG, "initZoomAndFlash " + zoomSize);
    uploading = currentScanMode.initZoomAndFlash(zoomSize);
  }

  /**
   * A missing location manager reads as GPS off.
   */
  protected boolean isGpsEnabled() {
    if (locationManager != null) {
      return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    return false;
  }

  /**
   * Camera access is in place: the camera is released and client init is requested, and onSuccess
   * continues the setup when it returns.
   */
  public void onCameraPermissionGranted() {
    releaseCamera();
    doClientInitRequest();
    sendAllowed = true;
  }

  /**
   * Opens the no-permission page, shows a toast and refreshes the location tip state.
   */
  void onCameraPermissionDenied() {
    openNoCameraPermissionPage();
    Toast.makeText(
            BaseS2iCameraActivity.this, R.string.s2i_permission_camera_denied_message, Toast.LENGTH_SHORT)
        .show();
    refreshCameraState();
  }

  void onCameraPermissionNeverAsked() {
    onCameraPermissionDenied();
  }

  /**
   * Restarts location updates at the server's GPS interval, or 60 when client init or its software
   * is missing, then asks for phone state permission next.
   */
  public void onLocationPermissionGranted() {
    int appGpsTime = S2iClientManager.mClientInit == null ||
        S2iClientManager.mClientInit.getSoftware() == null
        ? 60
        : S2iClientManager.mClientInit.getSoftware().getGpsIntervalTime();
    S2iClientManager.getInstance().restartLocation(appGpsTime, true);
    gpsGranted = true;
    ActivityPermissionHelper.requestPhoneStatePermission(this);
  }

  /**
   * When GPS is required only a toast is shown; when it is optional the refusal is recorded so
   * isLocationReady can pass, and phone permission is requested next.
   */
  void onLocationPermissionDenied() {
    if (Constants.isGpsEnabled()) {
      Toast.makeText(
              this, R.string.s2i_permission_location_denied_message, Toast.LENGTH_SHORT)
          .show();
    } else {
      locationDenied = true;
      ActivityPermissionHelper.requestPhoneStatePermission(this);
    }
    refreshCameraState();
  }

  void onLocationPermissionNeverAsked() {
    onLocationPermissionDenied();
  }

  /**
   * Resends the held upload. Without a fresh location grant it goes out at once; after a grant the
   * processing dialog is shown and the resend waits 3000 ms, and is skipped if onStop cleared the
   * upload meanwhile.
   */
  public void sendPendingUpload() {
    sendAllowed = true;
    if (pendingUploadInfo == null) {
      return;
    }
    if (!gpsGranted) {
      onSendRequested(
          pendingUploadInfo.getBase64StrUpload(),
          pendingUploadInfo.getS2iSlaviDetect(),
          pendingUploadInfo.getEvList(),
          pendingUploadInfo.getOpenCVDetectResult(),
          pendingUploadInfo.isTakenPicture(),
          pendingUploadInfo.getQrCodeText(),
          pendingUploadInfo.getCodeType(),
          pendingUploadInfo.isShowFailResult(),
          pendingUploadInfo.getThumbnailImageBase64());
      return;
    }
    showImageProcessingDialog();
    new CountDownTimer(3000, 1000) {
      @Override
      public void onTick(long l) {
      }

      @Override
      public void onFinish() {
        gpsGranted = false;
        if (loadingDialog != null) {
          loadingDialog.dismiss();
          loadingDialog = null;
        }
        if (pendingUploadInfo != null) {
          onSendRequested(
              pendingUploadInfo.getBase64StrUpload(),
              pendingUploadInfo.getS2iSlaviDetect(),
              pendingUploadInfo.getEvList(),
              pendingUploadInfo.getOpenCVDetectResult(),
              pendingUploadInfo.isTakenPicture(),
              pendingUploadInfo.getQrCodeText(),
              pendingUploadInfo.getCodeType(),
              pendingUploadInfo.isShowFailResult(),
              pendingUploadInfo.getThumbnailImageBase64());
        }
      }
    }.start();
  }

  public void onPhonePermissionDenied() {
    Toast.makeText(
            BaseS2iCameraActivity.this, R.string.s2i_permission_phone_denied_message, Toast.LENGTH_SHORT)
        .show();
    refreshCameraState();
  }

  public void onPhonePermissionNeverAsked() {
    onPhonePermissionDenied();
  }

  /**
   * Removes the views of all offered modes from the parent; callers attach the current mode again
   * with attachScanModeView when no tip is showing.
   */
  protected void updateScanModeViews() {
    for (BaseScanMode scanMode : scanModes) {
      if (scanMode != null) {
        scanMode.removeViews(parentView);
      }
    }
  }

  /**
   * With GPS off only the GPS layout is shown. Otherwise the missing permissions among fine
   * location and phone state are collected and explained in one dialog; nothing is shown when both
   * are granted.
   */
  public void requestLocationAndPhonePermissions() {
    locationDenied = false;
    if (!isGpsEnabled()) {
      gpsLayout.setVisibility(View.VISIBLE);
      return;
    }
    List<String> permissions = new ArrayList<>();
    if (!PermissionUtils.hasSelfPermissions(
        BaseS2iCameraActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
      permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
    }
    if (!PermissionUtils.hasSelfPermissions(BaseS2iCameraActivity.this, Manifest.permission.READ_PHONE_STATE))
      permissions.add(Manifest.permission.READ_PHONE_STATE);

    if (this.permissionAccessDialog != null) {
      this.permissionAccessDialog.dismiss();
      this.permissionAccessDialog = null;
    }
    // The dialog gets every missing permission; with none missing no dialog is created and nothing
    // is requested.
    if (permissions.size() > 1) {
      String[] permissionArray = new String[permissions.size()];
      permissions.toArray(permissionArray);
      this.permissionAccessDialog =
          new PermissionAccessDialog(BaseS2iCameraActivity.this, permissionArray);
    } else if (permissions.size() == 1) {
      String[] permissionArray = {permissions.get(0)};
      this.permissionAccessDialog =
          new PermissionAccessDialog(BaseS2iCameraActivity.this, permissionArray);
    }
    if (this.permissionAccessDialog != null) {
      this.permissionAccessDialog.setListener(
          new PermissionAccessDialog.OnPermissionAccessListener() {
            @Override
            public void onAgree() {
              // Permissions granted in the meantime are dropped, and only the first remaining one
              // is requested; a granted location then chains to the phone request in
              // onLocationPermissionGranted.
              for (Iterator<String> it = permissions.iterator(); it.hasNext(); ) {
                if (PermissionUtils.hasSelfPermissions(BaseS2iCameraActivity.this, it.next())) {
                  it.remove();
                }
              }
              if (permissions.size() > 0) {
                switch (permissions.get(0)) {
                  case Manifest.permission.ACCESS_FINE_LOCATION:
                    ActivityPermissionHelper.requestLocationPermission(BaseS2iCameraActivity.this);
                    return;
                  case Manifest.permission.READ_PHONE_STATE:
                    ActivityPermissionHelper.requestPhoneStatePermission(BaseS2iCameraActivity.this);
                    return;
                }
              }
            }

            @Override
            public void onDeny() {
              // The toast chosen depends on the first permission still missing. When location is
              // optional and it is the only one missing, the held upload is sent with
              // locationDenied set.
              for (Iterator<String> it = permissions.iterator(); it.hasNext(); ) {
                if (PermissionUtils.hasSelfPermissions(BaseS2iCameraActivity.this, it.next())) {
                  it.remove();
                }
              }
              if (permissions.size() > 0) {
                switch (permissions.get(0)) {
                  case Manifest.permission.ACCESS_FINE_LOCATION:
                    if (Constants.isGpsEnabled()) {
                      Toast.makeText(
                              BaseS2iCameraActivity.this,
                              R.string.s2i_permission_location_denied_message,
                              Toast.LENGTH_SHORT)
                          .show();
                    } else if (permissions.size() == 1) {
                      if (pendingUploadInfo != null) {
                        locationDenied = true;
                        onSendRequested(
                            pendingUploadInfo.getBase64StrUpload(),
                            pendingUploadInfo.getS2iSlaviDetect(),
                            pendingUploadInfo.getEvList(),
                            pendingUploadInfo.getOpenCVDetectResult(),
                            pendingUploadInfo.isTakenPicture(),
                            pendingUploadInfo.getQrCodeText(),
                            pendingUploadInfo.getCodeType(),
                            pendingUploadInfo.isShowFailResult(),
                            pendingUploadInfo.getThumbnailImageBase64());
                      }
                    } else if (TextUtils.equals(
                        Manifest.permission.READ_PHONE_STATE, permissions.get(1))) {
                      Toast.makeText(
                              BaseS2iCameraActivity.this,
                              R.string.s2i_permission_phone_denied_message,
                              Toast.LENGTH_SHORT)
                          .show();
                    }
                    break;
                  case Manifest.permission.READ_PHONE_STATE:
                    Toast.makeText(
                            BaseS2iCameraActivity.this,
                            R.string.s2i_permission_phone_denied_message,
                            Toast.LENGTH_SHORT)
                        .show();
                    break;
                }
                // Scanning resumes after any refusal, but not when nothing was left missing.
                resumeScan();
              }
            }
          });
      this.permissionAccessDialog.show();
    }
  }

  /**
   * Picks the result screen for a nanogrid reply and posts the data it needs as sticky EventBus
   * messages. Nothing happens while captureEnabled is false, and document type 4 opens its screen
   * later from a network callback instead of at the end.
   */
  protected void showDecodeResult(NanogridDecodersResponseModel updateNanogrids) {
    RLog.i(TAG, "showNewSendResult " + uploading);
    if (!captureEnabled) {
      return;
    }
    turnOffFlash();
    Intent intent = new Intent();
    detectResultMessage = new DetectResultMessage();
    if (!TextUtils.isEmpty(imageBase64)) {
      detectResultMessage.setImageBase64String(imageBase64);
    }
    if (!TextUtils.isEmpty(detectResultText)) {
      detectResultMessage.setDetectResult(detectResultText);
    }
    detectResultMessage.setDecodersResponseModel(updateNanogrids);

    DecodeBaseMessage baseMessage = new DecodeBaseMessage();
    if (!TextUtils.isEmpty(imageBase64)) {
      baseMessage.setImageBase64String(imageBase64);
    }
    // The detection text goes on the base message only in debug builds, while the detect message
    // always carries it when present.
    if (GlobInfo.isDebug()
        && !TextUtils.isEmpty(detectResultText)) {
      baseMessage.setDetectResult(detectResultText);
    }
    baseMessage.setDecodersResponseModel(updateNanogrids);
    intent.putExtra("fromCapture", true);
    intent.putExtra(S2iDecodeBaseActivity.EXTRA_RESULT_VIEW_STATE,
        S2iDecodeBaseActivity.ResultViewState.VIEW_STATE_FROM_CAPTURE);
    intent.putExtra("scan_mode_name",
        currentScanMode.getScanModel().ordinal());

    // A reply without a nanogrid, or with a result code other than 2, ends on the decode failure
    // screen.
    if(updateNanogrids != null && updateNanogrids.getNanogrid()!= null){
       if(updateNanogrids.getResultCode() == 2) {
         // History is saved for every decode-web order except 0, and a product of null saves
         // nothing.
         if (updateNanogrids.getNanogrid().getNanogridProduct() != null &&
         updateNanogrids.getNanogrid().getNanogridProduct().getDecodeWebOrder() != 0 ) {
           saveScanHistory(updateNanogrids);
         }

        // Order 1 opens the nanogrid data itself as a web page, but only when it is an http URL.
        if (updateNanogrids.getNanogrid().getNanogridProduct() != null &&
            updateNanogrids.getNanogrid().getNanogridProduct().getDecodeWebOrder() == 1 &&
            StringUtils.isHttpUrl(updateNanogrids.getNanogrid().getData())) {
          String webUrl = updateNanogrids.getNanogrid().getData();
          intent.putExtra("webSiteTitle", R.string.s2i_result_title);
          intent.putExtra("webSiteUrl", webUrl);
          intent.setClass(BaseS2iCameraActivity.this, S2iWebViewActivity.class);
        }
       else if (updateNanogrids.getNanogrid().getNanogridProduct() != null &&
             updateNanogrids.getNanogrid().getNanogridProduct().getDecodeWebOrder() == 2 &&
         StringUtils.isHttpUrl(updateNanogrids.getNanogrid().getNanogridProduct().getDecodeWebUrl()) ) {
          String webUrls = updateNanogrids.getNanogrid().getNanogridProduct().getDecodeWebUrl();
          intent.putExtra("webSiteTitle", R.string.s2i_result_title);
          intent.putExtra("webSiteUrl", webUrls);
          intent.setClass(BaseS2iCameraActivity.this, S2iWebViewActivity.class);
        }
       else
        {
          // Other decodes play the mode's sound and choose a screen by the product's result type,
          // -1 when there is no product.
          currentScanMode.getSoundPlayer().play();
          int decodeResultType;
          if (null != updateNanogrids.getNanogrid().getNanogridProduct()){
             decodeResultType = updateNanogrids.getNanogrid().getNanogridProduct().getDecodeResultType();
          }else
             decodeResultType = -1;
          // A GuoMi certificate overrides the product type with 6, the certificate success screen.
          if(updateNanogrids.getGuoMiCertificate() != null)
          {
            decodeResultType = 6;
          }

          switch (decodeResultType) {
            case 1:
              intent.setClass(BaseS2iCameraActivity.this, S2iNewDecIdentityCardActivity.class);
              EventBus.getDefault().postSticky(detectResultMessage);
              break;
            case 2:
              intent.setClass(BaseS2iCameraActivity.this, S2iNewNameCardActivity.class);
              EventBus.getDefault().postSticky(detectResultMessage);
              break;
            case 3:
              // Type 3 with null data falls back to the general success screen and posts no detect
              // message.
              if (updateNanogrids.getNanogrid().getData() != null) {
                intent.setClass(
                    BaseS2iCameraActivity.this, S2iFaceValidateActivity.class);
                EventBus.getDefault().postSticky(detectResultMessage);
              } else {
                intent.setClass(BaseS2iCameraActivity.this, S2iDecodeSuccessActivity.class);
              }
              break;
            // Type 4 keeps capture blocked while document details load. Success opens the contract
            // screen with the details; failure only releases uploading and opens no screen.
            case 4:
              uploading = true;
              DocumentDetailRequest contractDecModel = new DocumentDetailRequest();
              contractDecModel.requestDocumentDetail(
                  updateNanogrids.getNanogrid().getClientId(),
                  updateNanogrids.getNanogrid().getSerialNumber().toString(),
                  updateNanogrids.getNanogrid().getProductId(),
                  new HttpClientCallback() {
                    @Override
                    public void onFailure(int i, String s) {
                      uploading = false;
                      RLog.e(TAG, "票务接口失败");
                    }

                    @Override
                    public void onSuccess(Object o) {
                      uploading = false;

                      intent.setClass(BaseS2iCameraActivity.this, S2iContractDecActivity.class);
                      intent.putExtra(
                          "pdfDetail", (DocumentDetail) o);
                      EventBus.getDefault().postSticky(detectResultMessage);
                      EventBus.getDefault().postSticky(baseMessage);
                      startActivity(intent);
                    }
                  });
              // Returns so the shared startActivity below does not run before the document details
              // arrive.
              return;
            case 5:
              intent.setClass(BaseS2iCameraActivity.this, S2iNewDecTraceAllActivity.class);
              EventBus.getDefault().postSticky(detectResultMessage);
              break;
            case 6:
              DocResultMessage docResultMessage = new DocResultMessage();
              docResultMessage.setCreateTime(updateNanogrids.getCreateTime());
              docResultMessage.setProvince(updateNanogrids.getProvince());
              docResultMessage.setCity(updateNanogrids.getCity());
              docResultMessage.setDataText(updateNanogrids.getNanogrid().getData());
              docResultMessage.setId(updateNanogrids.getId());
              docResultMessage.setImageBase64String(imageBase64);
              docResultMessage.setDetectResult(detectResultText);
              docResultMessage.setGuoMiCertificate(updateNanogrids.getGuoMiCertificate());
              docResultMessage.setGlobalSerialNumber(Constants.getGlobalSerialNumber(
                  updateNanogrids.getNanogrid().getClientId(), updateNanogrids.getNanogrid()
                      .getSerialNumber(), updateNanogrids.getNanogrid().getProductId()));
              docResultMessage.setBrandOwnerName(updateNanogrids.getNanogrid().getBrandOwnerName());
              // Unlike the datagrid path, the timestamp is formatted even when it is 0.
              docResultMessage.setStrSubDate(new SimpleDateFormat("yyyy-MM-dd",
                  Locale.getDefault()).format(updateNanogrids.getNanogrid().getTimestamp()));
              String decodeInfo =
                  updateNanogrids.getImageQuality() + "_" + updateNanogrids.getNanoCount();
              docResultMessage.setDecodeInfo(
                  TextUtils.isEmpty(decodeInfo) ? "0_0" : decodeInfo);
              intent.setClass(BaseS2iCameraActivity.this, S2iGuomiSuccessActivity.class);
              EventBus.getDefault().postSticky(docResultMessage);
              break;
            default:
              intent.setClass(BaseS2iCameraActivity.this, S2iDecodeSuccessActivity.class);
              break;
          }
        }
      } else {
        intent.setClass(BaseS2iCameraActivity.this, S2iDecodeFailureActivity.class);
      }
    }else {
       EventBus.getDefault().postSticky(baseMessage);
       intent.setClass(BaseS2iCameraActivity.this, S2iDecodeFailureActivity.class);
    }
    // The base message is posted for every path that reaches here, so the failure path with no
    // nanogrid posts it twice.
    EventBus.getDefault().postSticky(baseMessage);
    startActivity(intent);
  }

  protected void setupSeekBar() {
    RLog.i(TAG, "setSeekBarData");
    currentScanMode.updateZoomSeekBar();
  }

  protected void initScanModeDisplay() {
    currentScanMode.hideZoomSeekBar();
  }

  /**
   * Returns the new torch state.
   */
  @Override
  public boolean toggleFlash() {
    if (!flashOn) {
      turnOnFlash();
      flashOn = true;
    } else {
      turnOffFlash();
      flashOn = false;
    }
    return flashOn;
  }

  /**
   * Clears the user's camera API choice so the next client-init reply may pick the camera type
   * again.
   */
  @Override
  public void switchCamera() {
    GlobInfo.setConfigValue("cameraChangeByUser", false);
    doClientInitRequest();
  }

  @Override
  public void startSettingsPage() {
    Intent intent = new Intent(BaseS2iCameraActivity.this, S2iSettingActivity.class);
    startActivity(intent);
  }

  /**
   * Refreshes flash and uploading from the mode, then reattaches only the current mode's view
   * unless a location tip is covering the preview.
   */
  protected void switchToFocusView() {
    RLog.i(TAG, "switchToFocusViewByScanMode");
    setupZoom();
    if (isLocationTipShown()) {
      return;
    }
    updateScanModeViews();
    attachScanModeView();
  }

  /**
   * The capture button starts a three-second countdown shown on screen before takePicture runs.
   */
  @Override
  public void onClick(View v) {
    if (R.id.navigation_text_right == v.getId()) {
      currentScanMode.onHelpClicked();
    } else if (R.id.ib_take_pic == v.getId()) {
      captureCountdownText.setText("3");
      captureCountdownText.setVisibility(View.VISIBLE);
      new CountDownTimer(3000, 200) {
        @Override
        public void onTick(long millisUntilFinished) {
          // Ticks every 200 ms; 2999 ms left shows 3, 1800 shows 2 and 600 shows 1, because of the
          // integer division plus one.
          captureCountdownText.setText(String.valueOf(millisUntilFinished / 1000 + 1));
        }

        @Override
        public void onFinish() {
          takePicture();
          captureCountdownText.setVisibility(View.GONE);
        }
      }.start();
    }
  }

  /**
   * Sets up views, sensors and Fresco, registers the permission page launcher and starts either
   * client init or the camera permission dialog. Scan modes are built later in onResume and in
   * onSuccess.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    windowFeature = true;
    super.onCreate(savedInstanceState);
    S2iClientManager.addActivity(this);
    initViews();
    GlobInfo.setConfigValue("useLocalFocusBoxWidth", false);
    sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    if (sensorManager != null) {
      accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }
    if (!Fresco.hasBeenInitialized()) {
      Fresco.initialize(this);
    }
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    permissionLauncher =
        registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
              // RESULT_OK from the no-permission page closes this screen; any other result
              // continues startup only if the camera permission is now granted.
              if (result.getResultCode() == RESULT_OK) {
                finish();
              } else if (PermissionUtils.hasSelfPermissions(this, Manifest.permission.CAMERA)) {
                onCameraPermissionGranted();
              }
            });
    // With camera access startup continues at once; otherwise the explanation dialog decides
    // between the system permission request and the no-permission page.
    boolean hasCameraPermission = PermissionUtils.hasSelfPermissions(this, Manifest.permission.CAMERA);
    if (hasCameraPermission) {
      onCameraPermissionGranted();
    } else {
      if (this.permissionAccessDialog != null) {
        this.permissionAccessDialog.dismiss();
        this.permissionAccessDialog = null;
      }
      this.permissionAccessDialog =
          new PermissionAccessDialog(this, Manifest.permission.CAMERA);
      this.permissionAccessDialog.show();
      this.permissionAccessDialog.setListener(
          new PermissionAccessDialog.OnPermissionAccessListener() {
            @Override
            public void onAgree() {
              ActivityPermissionHelper.requestCameraPermission(BaseS2iCameraActivity.this);
            }

            @Override
            public void onDeny() {
              onCameraPermissionDenied();
            }
          });
    }
    scanHistoryStore = new HistoryStore();
    sdkMode = GlobInfo.getConfigValue("S2iSDK", S2iClientManager.SDK);
  }

  /**
   * Frees dialogs, bitmaps, timers and help timers, and clears the saved scan code so the next
   * screen starts from the saved zoom mode.
   */
  @Override
  protected void onDestroy() {
    if (loadingDialog != null) {
      loadingDialog.dismiss();
      loadingDialog = null;
    }
    if (sharedBitmap != null) {
      sharedBitmap.recycle();
      sharedBitmap = null;
    }
    if (previewBitmap != null) {
      previewBitmap.recycle();
      previewBitmap = null;
    }
    if (timerTask != null) {
      timerTask.cancel();
      timerTask = null;
    }
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    if (currentScanMode != null) {
      currentScanMode.cancelHelpTimer();
    }
    stopScanMode();
    System.gc();
    GlobInfo.setConfigValue(Constants.S2I_SCAN_CODE_KEY, "");
    GlobInfo.dismissDialog();
    super.onDestroy();
  }

  /**
   * A 401 reply clears the saved login and shows the expired-login dialog; any other code goes to
   * the base class handling.
   */
  @Override
  public void onFailure(int errorCode, String errorMessage) {
    if (errorCode == 401) {
      GlobInfo.setConfigValue(GlobInfo.USER_AUTO_LOGIN, false);
      GlobInfo.setConfigValue(GlobInfo.USER_TOKEN, "");
      GlobInfo.setConfigValue(GlobInfo.USER_ROlE, 0);
      GlobInfo.setConfigValue("userId", "");
      tokenExpired = true;
      runOnUiThread(() -> showLayoutDialog(R.layout.s2i_dialog_gps_invalid));
      return;
    }
    super.onFailure(errorCode, errorMessage);
  }

  /**
   * The first back press of a key-repeat run is handled here: in SDK mode it leaves the module and
   * closes this screen, otherwise the double-press exit runs.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (keyEvent.getRepeatCount() == 0)) {
      if (sdkMode) {
        S2iClientManager.exitModule();
        finish();
      } else {
        handleExitPress();
      }
      return true;
    }
    return false;
  }

  /**
   * Undoes what onResume set up, stopping timers, flash, sensor and mode. The receiver registered
   * in onResume must be unregistered here, because unregisterReceiver throws
   * IllegalArgumentException for an unregistered receiver.
   */
  @Override
  protected void onPause() {
    super.onPause();
    unregisterReceiver(batteryReceiver);
    GlobInfo.NANOGRID_QR_MODE = false;
    ToastUtil.cancel();
    cancelPowerSavingTimer(false);
    stopScanMode();
    cancelCountdownTimer();
    captureEnabled = false;
    turnOffFlash();
    currentScanMode.release();
    stopSensorListening();
    if (previewBitmap != null) {
      previewBitmap.recycle();
      previewBitmap = null;
    }
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    ActivityPermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
  }

  /**
   * Resets counters and flags, rebuilds and starts the scan modes, checks for updates, and
   * reconciles the location tip with the granted permissions. Ends by deriving uploading from the
   * permission dialog and loading the capture mode.
   */
  @Override
  protected void onResume() {
    RLog.i(TAG, "onResume");
    super.onResume();
    // Location restarts only when the user came back from app settings and fine location was
    // granted there and not before.
    boolean shouldRequestEvent = returnedFromSettings && !fineLocationGranted
        && PermissionUtils.hasSelfPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION);
    if (shouldRequestEvent) {
      int appGpsTime = S2iClientManager.mClientInit == null ||
          S2iClientManager.mClientInit.getSoftware() == null
          ? 60
          : S2iClientManager.mClientInit.getSoftware().getGpsIntervalTime();
      S2iClientManager.getInstance().restartLocation(appGpsTime, true);
    }
    returnedFromSettings = false;
    fineLocationGranted = false;
    IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    // ACTION_BATTERY_CHANGED is sticky, so registering returns the last battery intent and the
    // level is applied at once.
    Intent intent = registerReceiver(batteryReceiver, filter);
    updateBatteryLevel(intent);
    GlobInfo.IS_CHANGE_DPI = false;
    sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL,
        SensorManager.SENSOR_DELAY_NORMAL);
    captureEnabled = true;
    activityContext = this;
    if (GlobInfo.isPro()) {
      GlobInfo.setConfigValue("DebugMode", true);
    }
    cancelPowerSavingTimer(false);
    retryCount = 0;
    failureCount = 0;
    resumeScan();
    focusView = new FocusView(this);
    gpsSettingButton.setOnClickListener(
        v -> {
          Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
          startActivityForResult(gpsIntent, 0);
        });
    initScanModes();
    setupScanScreen();
    currentScanMode.onDpiChanged(Constants.getDeviceStateCode());
    currentScanMode.onResumeDetect();
    checkUpdateVersion();
    // A tip whose permission is still missing stays and refreshes state; otherwise the tip is
    // hidden and the mode's view is attached again.
    if (isLocationTipShown()) {
      boolean permissionMissing = isPermissionMissing();
      if (permissionMissing) {
        refreshCameraState();
      } else {
        hideLocationTip();
        switchToFocusView();
      }
    }
    sendAllowed = !isLocationTipShown();
    boolean dialogShowing = this.permissionAccessDialog != null && this.permissionAccessDialog.isShowing();
    // A permission dialog still on screen keeps capture blocked; otherwise capture is released.
    uploading = dialogShowing;
    requestInProgress = false;
    loadCaptureMode();
    if (isConnected) turnOffFlash();
  }

  /**
   * Detects the phone lying still to start power saving. Samples are ignored while locked, while a
   * detection is pending, while the GPS dialog or GPS layout is up, and for the first 5000 ms
   * after a reset.
   */
  @Override
  public void onSensorChanged(SensorEvent sensorEvent) {
    if (locked) return;
    if (detectPending) return;
    if (gpsDialogShown) return;
    if (gpsLayout.getVisibility() == View.VISIBLE) return;
    if (lastShakeTime == 0) {
      lastShakeTime = System.currentTimeMillis();
    }
    // With alpha 0.8 the gravity estimate keeps 80% of its old value and takes 20% of each
    // reading. From 0 with a steady z of 9.8, gravity z becomes 1.96 and the linear part 7.84
    // after one sample.
    final float alpha = 0.8f;
    float[] values = sensorEvent.values;
    gravity[0] = alpha * gravity[0] + (1 - alpha) * values[0];
    gravity[1] = alpha * gravity[1] + (1 - alpha) * values[1];
    gravity[2] = alpha * gravity[2] + (1 - alpha) * values[2];
    linearAcceleration[0] = values[0] - gravity[0];
    linearAcceleration[1] = values[1] - gravity[1];
    linearAcceleration[2] = values[2] - gravity[2];
    if (Math.abs(System.currentTimeMillis() - lastShakeTime) > 5000) {
      final double d =
          Math.pow(linearAcceleration[0], 2)
              + Math.pow(linearAcceleration[1], 2)
              + Math.pow(linearAcceleration[2], 2);
      // 0.05 is the squared magnitude, so a linear acceleration of about 0.22 m/s² or less counts
      // as lying still. Stillness starts the power-saving countdown once per still period. Any
      // larger movement cancels it through cancelPowerSavingTimer, which also clears shakeTriggered.
      if (d <= 0.05D) {
        if (!shakeTriggered && captureEnabled) {
          shakeTriggered = true;
          startPowerSavingTimer();
        }
      } else {
        cancelPowerSavingTimer(true);
      }
    }
  }

  /**
   * The location observer is registered only when shouldObserveLocationProvider allows it; onStop
   * unregisters it in every case.
   */
  @Override
  protected void onStart() {
    super.onStart();
    if (shouldObserveLocationProvider()) {
      getContentResolver()
          .registerContentObserver(
              Settings.Secure.getUriFor(LocationManager.PROVIDERS_CHANGED_ACTION),
              false,
              locationObserver);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    getContentResolver().unregisterContentObserver(locationObserver);
    // A held upload is dropped when the screen stops, so a later permission answer does not resend
    // it.
    pendingUploadInfo = null;
  }

  /**
   * Handles the client-init reply on the UI thread: enforces login, copies server thresholds into
   * GlobInfo, may upload a default device config, decides the camera API, and finally rebuilds the
   * scan modes.
   */
  @Override
  public void onSuccess(Object o) {
    RLog.i(TAG, "第一次发送clientInit成功");
    super.onSuccess(o);
    runOnUiThread(
        () -> {
          // The service forces login and nobody is logged in: login first, it starts the camera again.
          if (Constants.isForceLogin() && !GlobInfo.getConfigValue(GlobInfo.USER_AUTO_LOGIN, false)) {
            openLoginPage();
            finish();
            return;
          }
          GlobInfo.setLocalOpenCvSharpness(Constants.getOpencvMinSharpnessConfig());
          GlobInfo.setLocalOpenCvReflectionMax(Constants.getOpencvMaxReflectionConfig());
          GlobInfo.setCameraId(Constants.getCameraIdConfig());
          GlobInfo.setMinDistBW(Constants.getMinDistBwConfig());
          GlobInfo.setMinSharpness(Constants.getMinSharpnessConfig());
          GlobInfo.setMinIntensitive(Constants.getMinIntensitiveConfig());
          GlobInfo.setMinSNR(Constants.getMinSnrConfig());
          GlobInfo.setLGMaxZoom(Constants.getLgMaxZoom());
          GlobInfo.setLGMinZoom(Constants.getLgMinZoom());
          DeviceConfig deviceConfig = Constants.getDeviceConfigSafe();

          // On Android 10 and later, a device config whose name contains the fixed marker text
          // disables decoding and selects Camera2 when the client init carries a device config.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
              && deviceConfig != null
              && !TextUtils.isEmpty(deviceConfig.getName())
              && deviceConfig.getName().contains("通用")) {
            if (S2iClientManager.mClientInit != null
                && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
              S2iClientManager
                  .mClientInit
                  .getUniqueDevice()
                  .getDevice()
                  .getDeviceConfig()
                  .setDisableDecode(true);
              Constants.setCameraType("Camera2");
            }
          }

          // In pro builds a device config with id 1 that was not uploaded before is sent once with
          // these default thresholds; any other config only shows its name in a toast.
          if (GlobInfo.isPro() && Constants.getDeviceConfigSafe() != null) {
            if (Constants.getDeviceConfigSafe().getId() == 1
                && !GlobInfo.getConfigValue(
                "isUploadConfig", false)) {
              DeviceConfig uploadConfig = Constants.getDeviceConfigSafe();
              uploadConfig.setId(0L);
              uploadConfig.setName(Constants.getDeviceModelName());
              uploadConfig.setOpencvFrameWidth(400);
              uploadConfig.setOpencvMinSharpness(200);
              uploadConfig.setOpencvZoom((float) 4.5);
              uploadConfig.setOpencvMaxReflection(50);
              uploadConfig.setOpencvAutoZoom((float) 0.7);
              uploadConfig.setOpencvBorderSize(104);
              uploadConfig.setOpencvMaxBrightness(250);
              uploadConfig.setOpencvMaxSizeRatio((float) 1.5);
              uploadConfig.setOpencvMinBrightness(50);
              uploadConfig.setOpencvMinSizeRatio((float) 0.75);
              uploadConfig.setOpencvRescaleFactor((float) 0.015);
              uploadConfig.setOpencvResizeHeight(640);
              uploadConfig.setOpencvResizeWidth(640);
              uploadConfig.setTakePic(
                  GlobInfo.getConfigValue(
                      "takePic",
                      Constants.isTakePic()));
              uploadConfig.setFocusMode(
                  GlobInfo.getConfigValue(
                      "focusMode",
                      Constants.getFocusMode()));
              uploadConfig.setDisableDecode(
                  GlobInfo.getConfigValue(
                      "cameraVersion",
                      Constants.isDecodeDisabled()));

              UploadDeviceConfigRequest request =
                  new UploadDeviceConfigRequest(uploadConfig);
              S2iClientManager.runningRequestQueue.add(request);
              request.send(new DeviceConfigUploadCallback(this));
            } else {
              ToastUtil.showToast("使用设备配置 " + Constants.getDeviceConfigSafe().getName());
            }
          }

          checkUpdateVersion();
          // Unless the user picked a camera, isDecodeDisabled true means Camera2. When the running
          // type differs, preview sizes are cleared and this activity is replaced. The same flag
          // is persisted as "cameraVersion", which restartWithCamera, switchCaptureMode and
          // switchCameraApi read.
          if (!GlobInfo.getConfigValue("cameraChangeByUser", false)) {
            int cameraConfig = 0;
            Intent intent = new Intent();
            if (Constants.isDecodeDisabled()) {
              if (Constants.getCameraType().equals("Camera1")) {
                Constants.setCameraType("Camera2");
                cameraConfig = 1;
                intent.setClass(this, S2iCamera2Activity.class);
              }
            } else {
              if (Constants.getCameraType().equals("Camera2")) {
                RLog.i("ZQXCamereaVersion", "Camera1");
                Constants.setCameraType("Camera1");
                cameraConfig = 1;
                intent.setClass(this, S2iCameraActivity.class);
              }
            }
            GlobInfo.setConfigValue(
                "cameraVersion", Constants.isDecodeDisabled());
            GlobInfo.setConfigValue("focusMode", Constants.getFocusMode());
            GlobInfo.setConfigValue("takePic", Constants.isTakePic());
            GlobInfo.setLocalOpenCvSharpness(Constants.getOpencvMinSharpnessConfig());
            GlobInfo.setLocalOpenCvReflectionMax(Constants.getOpencvMaxReflectionConfig());
            GlobInfo.setCameraId(Constants.getCameraIdConfig());
            GlobInfo.setMinDistBW(Constants.getMinDistBwConfig());
            GlobInfo.setMinSharpness(Constants.getMinSharpnessConfig());
            GlobInfo.setMinIntensitive(Constants.getMinIntensitiveConfig());
            GlobInfo.setMinSNR(Constants.getMinSnrConfig());
            GlobInfo.setLGMaxZoom(Constants.getLgMaxZoom());
            GlobInfo.setLGMinZoom(Constants.getLgMinZoom());
            GlobInfo.setConfigValue(GlobInfo.S2I_CUSTOM_ZOOM_RATIO, 0);
            if (cameraConfig == 1) {
              GlobInfo.previewSizes = null;
              GlobInfo.setConfigValue("currentPreviewSize", null);
              startActivity(intent);
              finish();
            } else if (GlobInfo.getConfigValue("cameraChangeByUser", false)) {
              GlobInfo.setConfigValue("currentPreviewSize", null);
              setPreviewSize(Constants.getPreviewWidth() + "x" + Constants.getPreviewHeight());
            }
          }
          // Scan modes are rebuilt even when this activity is about to be replaced by another
          // camera screen.
          updateScanMode();
        });
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    handleTouchEvent(event);
    return super.onTouchEvent(event);
  }

  @Override
  public void pauseDetect() {
    currentScanMode.onPauseDetect();
  }

  /**
   * Rebuilds the modes from the latest client init and restarts the chosen one, in the same order
   * as the startup path but without the zoom and flash setup.
   */
  public void updateScanMode() {
    RLog.i(TAG, "updateScanMode");

    initScanModes();
    setupScanMode();
    rebuildScanIndicators();
    currentScanMode.onStart();
    currentScanMode.setZoomSeekBarListener();
    currentScanMode.setSkipDetectEnabled(GlobInfo.getConfigValue("skipPreviewDetect", false));
    setupSeekBar();
    currentScanMode.onDpiChanged(Constants.getDeviceStateCode());
  }

  /**
   * captureMode is 1 when pictures are taken and 2 otherwise. switchCaptureMode writes takePic as
   * captureMode != 1, so each restart toggles between the two.
   */
  @Override
  public void loadCaptureMode() {
    captureMode = 2;
    if (GlobInfo.getConfigValue("takePic", Constants.isTakePic())) {
      captureMode = 1;
    }
  }

  /**
   * Focus mode 0 shows one icon and every other value shows the other.
   */
  @Override
  public void switchFocusMode() {
    if (GlobInfo.getConfigValue("focusMode", Constants.getFocusMode()) == 0) {
      navigationSettingView.setButtonImage(NavigationSettingView.ButtonType.FOCUS_MODE,
          R.drawable.s2i_ic_dsdj);
    } else {
      navigationSettingView.setButtonImage(NavigationSettingView.ButtonType.FOCUS_MODE,
          R.drawable.s2i_ic_cxdj);
    }
  }

  /**
   * Capture is allowed only while enabled and neither the GPS dialog nor the GPS-off layout is
   * showing.
   */
  @Override
  public boolean isCaptureAllowed() {
    return captureEnabled
        && !gpsDialogShown
        && gpsLayout.getVisibility() != View.VISIBLE;
  }

  protected void attachScanModeView() {
    currentScanMode.initLayout(parentView);
  }

  /**
   * Converts the battery extras to a percentage and passes it to the current mode, with the
   * battery hint at 20% or less. Level 45 of scale 50 gives 90; missing extras default to 100 of
   * 100.
   */
  private void updateBatteryLevel(Intent intent) {
    int rawLevel = intent.getIntExtra("level", 100);
    int scale = intent.getIntExtra("scale", 100);
    int batteryLevel = (int) (rawLevel * 100.0F / scale);
    if (currentScanMode != null) {
      currentScanMode.setZoomMax(batteryLevel);
      currentScanMode.setBatteryHint(batteryLevel <= 20);
    }
  }

  /**
   * When errors are ignored, scanning just resumes. Otherwise each failure counts, except with
   * trace_callback on, and capture is re-armed until the limit. With a limit of 3 the third
   * failure resets the indicators and shows the failure screen.
   */
  private void handleDecodeFailure(NanogridDecodersResponseModel response) {
    if (Constants.isIgnoreErrorResult()) {
      uploading = false;
      requestInProgress = false;
      resumeScan();
      return;
    } else if (!allowRetry) {
      uploading = false;
      requestInProgress = false;
      return;
    } else if (!GlobInfo.getConfigValue("trace_callback", false)) {
      retryCount = retryCount + 1;
    }
    if (retryCount < Constants.getMaxDecodeErrorNum()) {
      prepareCapture(true, false);
    } else {
      currentScanMode.onFlashState(false);
      currentScanMode.onScoreUpdate(0, 0);
      currentScanMode.setRippleVisible(false);
      currentScanMode.onFocusUpdate(0, 0.5f, true);
      showDecodeResult(response);
    }
  }

  /**
   * Capture is enabled again here; the scanning flag pauses the stillness check and the skip flag
   * is what checkUpdateVersion reads as updateFlag.
   */
  @Override
  public void setScanningState(boolean isScanning, boolean shouldSkipDetect) {
    captureEnabled = true;
    detectPending = isScanning;
    updateFlag = shouldSkipDetect;
  }

  /**
   * One switch decides whether replies open screens in this app or go to the SDK result interface.
   */
  private void dispatchDecodeResult(NanogridDecodersResponseModel response) {
    if (Constants.shouldHandleResult()) {
      handleDecodeResult(response);
    } else {
      handleDecodeModel(response);
    }
  }

  @Override
  public void setCaptureEnabled(boolean captureEnabled) {
    this.captureEnabled = captureEnabled;
  }

  protected void setParentView(RelativeLayout parentView) {
    this.parentView = parentView;
  }

  /**
   * Builds and sends a nanogrid request on a new thread, so the caller returns at once and the
   * reply comes through nanogridCallback. The detection text is stored first so the callback can
   * pair it with the reply.
   */
  protected void submitDecodeRequest(String base64StrUpload, SlaviDetectResult s2iSlaviDetect,
                                     float zoomLevel, List evList,
                                     OpenCVDetectResult openCVDetectResult, String qrCodeVerify,
                                     boolean isShowFailResult,
                                     String thumbnailImageBase64) {
    new Thread(
        () -> {
          DecodeRequest request =
              new DecodeRequest(base64StrUpload, s2iSlaviDetect, currentScanMode.getLayoutId(),
                  zoomLevel, System.currentTimeMillis(), evList, "",
                  Constants.getDeviceDefaultZoom(), Constants.getFocusBoxWidth(),
                  !isShowFailResult,
                  thumbnailImageBase64);
          if (!TextUtils.isEmpty(qrCodeVerify)) {
            request.setQrCodeText(qrCodeVerify);
          }
          if (Constants.isDetectShape()) {
            request.setOpenCVDetectResult(openCVDetectResult);
          }
          S2iClientManager.runningRequestQueue.add(request);
          try {
            String string = request.getDetectResultString();
            // The key is the part of the upload string after its first comma, so "prefix,ABC"
            // stores "ABC"; an upload without a comma throws here, is printed, and only the
            // pairing is lost.
            string = base64StrUpload.split(",")[1] + ' ' +
                "slaviDetectResult" + ' ' + string;
            detectResults.add(string);
          } catch (Exception e) {
            e.printStackTrace();
          }
          request.sendNanogridDecode(request, nanogridCallback);
        })
        .start();
  }

  /**
   * In serial mode an error resets the flags, shows the poor-image toast and closes the dialog.
   * Scanning resumes in every case, and a taken picture sets uploading again so capture waits for
   * its reply.
   */
  private void prepareCapture(boolean isError, boolean isTakenPicture) {
    if (!Constants.shouldParallelDecode()
        && isError) {
      uploading = false;
      requestInProgress = false;
      ToastUtil.showToast(getString(R.string.s2i_msg_image_poor));
      if (loadingDialog != null) {
        loadingDialog.dismiss();
        loadingDialog = null;
      }
    }
    resumeScan();
    if (isTakenPicture) {
      uploading = true;
    }
  }

  /**
   * A finger down blocks capture and lifting it releases capture; a lift above the selector row is
   * also treated as a zoom gesture before the mode gets the event.
   */
  protected void handleTouchEvent(MotionEvent event) {
    RLog.i(TAG, "onTouchEvent");
    onTouchFocus(event);
    if (event.getAction() == MotionEvent.ACTION_UP) {
      RLog.i(TAG, "onTouchEvent ACTION_UP");
      touchActive = false;
      focusView.setDoubleChangeColor(false);
      touchY = (int) event.getY();
      uploading = false;
      if (touchY < viewRoot.getTop()) {
        onZoomGesture(event);
      }
    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
      RLog.i(TAG, "onTouchEvent ACTION_DOWN");
      uploading = true;
    }
    currentScanMode.onTouch(event, viewRoot, zoomSize);
  }

  /**
   * Checks in a fixed order; in debug builds with hand capture on, key code 8 bypasses every other
   * check. A null UUID also blocks capture.
   */
  protected boolean shouldBlockCapture(int keyCode) {
    if (GlobInfo.isDebug()
        && GlobInfo.getConfigValue(GlobInfo.STR_REG_ISHAND, false)
        && keyCode == 8) {
      return false;
    } else if (detectPending) {
      return true;
    } else if (requestInProgress) {
      return true;
    } else if (uploading) {
      return true;
    } else if (exitDialog != null
        || GlobInfo.isTipDialogShow()
        || noGpsDialog != null) {
      return true;
    } else if (currentScanMode == null) {
      return true;
    } else if (isLocationTipShown()) {
      return true;
    } else if (GlobInfo.getUUID(this, false) == null) {
      return true;
    }
    return false;
  }

  @Override
  public int getCaptureMode() {
    return captureMode;
  }

  @Override
  public void setFocusMode(int index) {

  }

  /**
   * The stored cameraVersion flag picks the Camera2 screen when true and the other camera screen
   * when false.
   */
  @Override
  public void restartWithCamera(int cameraId) {
    Intent intent =
        new Intent(
            this,
            GlobInfo.getConfigValue("cameraVersion", Constants.isDecodeDisabled())
                ? S2iCamera2Activity.class
                : S2iCameraActivity.class);
    intent.putExtra("camera_id", cameraId);
    startActivity(intent);
    finish();
  }

  /**
   * Saves the opposite capture mode and restarts the camera screen, so loadCaptureMode on the new
   * screen reads the new value.
   */
  @Override
  public void switchCaptureMode() {
    GlobInfo.setConfigValue("takePic", captureMode != 1);
    finish();
    startActivity(new Intent(this,
        GlobInfo.getConfigValue("cameraVersion", Constants.isDecodeDisabled())
            ? S2iCamera2Activity.class
            : S2iCameraActivity.class));
  }

  /**
   * With one mode or trace_callback on, the selector stays gone whatever is asked.
   */
  @Override
  public void setIndicatorVisible(boolean visible) {
    if (viewRoot != null) {
      if (scanModes.size() == 1
          || GlobInfo.getConfigValue("trace_callback", false)) {
        viewRoot.setVisibility(View.GONE);
      } else {
        viewRoot.setVisibility(visible ? View.VISIBLE : View.GONE);
      }
    }
  }

  @Override
  public void setSkipPreviewDetect(boolean enabled) {
    GlobInfo.setConfigValue("skipPreviewDetect", enabled);
  }

  @Override
  public void setCaptureMode(int level) {
    captureMode = level;
  }

  @Override
  public void setZoomSize(int size) {
    this.zoomSize = size;
  }

  /**
   * Records that the user picked the API, so onSuccess does not switch back, then flips
   * cameraVersion and restarts on the other camera screen with preview sizes and custom zoom
   * cleared.
   */
  @Override
  public void switchCameraApi() {
    GlobInfo.setConfigValue("cameraChangeByUser", true);
    int cameraConfig = 1;
    Intent intent = new Intent();
    if (GlobInfo.getConfigValue("cameraVersion", Constants.isDecodeDisabled())) {

      Constants.setCameraType("Camera1");
      navigationSettingView.setButtonImage(NavigationSettingView.ButtonType.CAMERA,
          R.drawable.s2i_ic_camera1);
      intent.setClass(this, S2iCameraActivity.class);
      cameraConfig = 0;
    } else {
      RLog.i("ZQXCamereaVersion", "Camera2");
      Constants.setCameraType("Camera2");
      navigationSettingView.setButtonImage(NavigationSettingView.ButtonType.CAMERA,
          R.drawable.s2i_ic_camera2);
      intent.setClass(this, S2iCamera2Activity.class);
    }
    GlobInfo.previewSizes = null;
    GlobInfo.setConfigValue("cameraVersion", cameraConfig == 1);
    GlobInfo.setConfigValue("currentPreviewSize", null);
    GlobInfo.setConfigValue(GlobInfo.S2I_CUSTOM_ZOOM_RATIO, 0);
    startActivity(intent);
    finish();
  }

  /**
   * The flag argument has no effect; shakeTriggered is cleared only when a timer was running, so
   * stillness can start a new countdown.
   */
  @Override
  public void cancelPowerSavingTimer(boolean ignored) {
    if (powerSavingTimer != null) {
      powerSavingTimer.cancel();
      powerSavingTimer = null;
      shakeTriggered = false;
    }
  }

  /**
   * Sends a datagrid request on a new thread with the code type and decode type; replies go to
   * datagridCallback.
   */
  protected void submitDecodeRequestByType(String sUploadCode, SlaviDetectResult s2iSlaviDetect,
                                           float zoomValue, List evList,
                                           OpenCVDetectResult openCVDetectResult,
                                           String qrCodeVerify,
                                           int codeType, int decodeType) {
    new Thread(
        () -> {
          DecodeRequest request =
              new DecodeRequest(sUploadCode, s2iSlaviDetect, currentScanMode.getLayoutId(),
                  zoomValue, System.currentTimeMillis(), evList, qrCodeVerify,
                  Constants.getDeviceDefaultZoom(), Constants.getFocusBoxWidth(), codeType,
                  decodeType);
          request.setOpenCVDetectResult(openCVDetectResult);
          S2iClientManager.runningRequestQueue.add(request);
          try {
            String string = request.getDetectResultString();
            // Here the whole upload string is the key, and datagridCallback matches it with equals.
            string = sUploadCode
                + " slaviDetectResult "
                + string;
            detectResults.add(string);
          } catch (Exception e) {
            e.printStackTrace();
          }
          request.sendDatagridDecode(request, datagridCallback);
        })
        .start();
  }

  /**
   * In SDK mode a retry code re-arms capture, and every other code is reported through
   * notifySdkResult.
   */
  private void handleDecodeModel(NanogridDecodersResponseModel responseModel) {
    if (responseModel.getResultCode() == 1) {
      handleCaptureRetry();
    } else {
      try {
        notifySdkResult(responseModel);
      } catch (Exception e) {
        Log.i("S2iCodeModule", "ErrorCode:0005\n" + e.getMessage());
      }
    }
  }

  /**
   * In strict mode the first reply with an epic value above 0.3 turns on rotation detection and
   * size-ratio checks and is dropped. Example: 0.35 drops that reply once; later replies pass
   * because improveUploadImage is now true.
   */
  private boolean shouldImproveUpload(double epicValue) {
    if (Constants.isBeStrict()
        && !GlobInfo.improveUploadImage
        && epicValue > 0.3) {
      if (S2iClientManager.mClientInit != null
          && S2iClientManager.mClientInit.getSoftware() != null) {
        S2iClientManager.mClientInit.getSoftware().setDetectRotate(true);
        GlobInfo.isValidateSizeRatio = true;
      }

      GlobInfo.improveUploadImage = true;
      return true;
    }
    return false;
  }

  /**
   * Gates a send: location readiness, send permission, no request in flight, valid GPS, network,
   * and the GPS dialog. It then routes code types 8, 25 and 27 to the datagrid decoder, answers QR
   * scans directly in trace mode, and sends everything else to the nanogrid decoder.
   */
  @Override
  public void onSendRequested(String base64StrUpload, SlaviDetectResult s2iSlaviDetect, List evList,
                              OpenCVDetectResult openCVDetectResult, boolean isTakenPicture,
                              String qrCodeVerify, int codeType, boolean isShowFailResult,
                              String thumbnailImageBase64) {
    RLog.i(TAG, "onSendBtn");
    // Without location readiness the upload is held and permissions are asked; sendPendingUpload
    // or the deny path sends it later.
    if (!isLocationReady()) {
      pendingUploadInfo = new S2iUploadInfo(base64StrUpload, s2iSlaviDetect, evList,
          openCVDetectResult, isTakenPicture, qrCodeVerify, codeType, isShowFailResult,
          thumbnailImageBase64);
      requestLocationAndPhonePermissions();
      return;
    }
    pendingUploadInfo = null;
    locationDenied = false;
    if (!sendAllowed) {
      return;
    }
    // Remembered before the in-flight check, so a send dropped below still sets the retry
    // behaviour of the request already running.
    allowRetry = isShowFailResult;
    sendPending = true;

    if (requestInProgress) {
      return;
    }
    requestInProgress = true;
    // With forced valid GPS and no restricted role, coordinates outside latitude -90..90 or
    // longitude -180..180 stop the send; for example latitude 91 or longitude -181.
    if (!Constants.hasRestrictedUserRole() && Constants.isForceUploadOfValidGps()
        && (GlobInfo.getLatitude() < -90
        || GlobInfo.getLatitude() > 90
        || GlobInfo.getLongitude() < -180
        || GlobInfo.getLongitude() > 180)) {
      if (!PermissionUtils.hasSelfPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
        showLocationTip(
            getString(R.string.s2i_permission_title_gps_android),
            getString(R.string.s2i_permission_location_android),
            Manifest.permission.ACCESS_FINE_LOCATION);
        uploading = false;
        requestInProgress = false;
        return;
      } else {
        GlobInfo.createLoupeTipDialog(this,
            getResources().getString(R.string.s2i_no_valid_gps_text), null);
        uploading = false;
        requestInProgress = false;
        return;
      }
    }
    prepareCapture(false, isTakenPicture);
    float zoomValue = getZoomValue();
    if (!NetUtil.checkNetworkState()) {
      GlobInfo.createLoupeTipDialog(this,
          getString(R.string.s2i_detect_permission_title),
          getString(R.string.s2i_net_error));
      currentScanMode.showHintText(null, true);
      releaseCamera();
      uploading = false;
      requestInProgress = false;
      return;
    }
    if (GlobInfo.isNotValidGps() && !gpsDialogShown) {
      gpsDialogShown =
          showLayoutDialog(R.layout.s2i_dialog_gps_invalid);
      uploading = false;
      requestInProgress = false;
      return;
    }
    if (codeType == 8
        || codeType == 25
        || codeType == 27) {
      showImageProcessingDialog();
      // Code types 8 and 27 use decode type 1 and code type 25 uses 4.
      int codeBasedType = (codeType == 8
          || codeType == 27)
          ? 1
          : 4;
      submitDecodeRequestByType(
          base64StrUpload,
          s2iSlaviDetect,
          zoomValue,
          evList,
          openCVDetectResult,
          qrCodeVerify,
          codeType,
          codeBasedType);
      return;
    }
    // In trace mode with the QR scan code saved, the image goes straight to the SDK interface with
    // result type 1 for "QR_CODE" and 3 for any other or null text.
    if (GlobInfo.getConfigValue("trace_callback", false)
        && BaseScanMode.ScanModel.ENUM_SCAN_STATE_QRCODE.toString()
        .equals(GlobInfo.getConfigValue(Constants.S2I_SCAN_CODE_KEY, ""))) {
      int resultType =
          !"QR_CODE".equals(qrCodeVerify)
              ? 3
              : 1;
      try {
        String response = Constants.buildCodeResult(base64StrUpload, resultType);
        SelvaRaModule.selvaRaResultInterface.onSelvaRaResult(response);
      } catch (Exception e) {
        ToastUtil.showToast(
            getResources().getString(R.string.s2i_uvc_callback_not_set_exception_android));
        uploading = false;
        Log.i("S2iCodeModule", "ErrorCode:0005");
      }
      uploading = false;
      requestInProgress = false;
      return;
    }
    if (isShowFailResult) showImageProcessingDialog();
    // Without failure results the flags are released before sending, so scanning goes on while the
    // reply is pending.
    if (!isShowFailResult) {
      uploading = false;
      requestInProgress = false;
    }
    submitDecodeRequest(
        base64StrUpload,
        s2iSlaviDetect,
        zoomValue,
        evList,
        openCVDetectResult,
        qrCodeVerify,
        isShowFailResult,
        thumbnailImageBase64);
  }

  /**
   * With an empty saved scan code the current mode is saved as the zoom mode; otherwise the given
   * mode is remembered as pending.
   */
  private void setPendingScanMode(BaseScanMode scanMode) {
    if ("".equals(GlobInfo.getConfigValue(Constants.S2I_SCAN_CODE_KEY, ""))) {
      GlobInfo.setConfigValue(Constants.ZOOM_MODE_KEY, currentScanMode.getScanModel().toString());
    } else {
      pendingScanMode = scanMode;
    }
  }

  /**
   * Returns the first offered mode with the given model, or the first offered mode when none
   * matches, which requires scanModes to be non-empty.
   */
  private BaseScanMode findScanMode(BaseScanMode.ScanModel key) {
    BaseScanMode mTemp = null;
    for (BaseScanMode scanMode : scanModes) {
      if (scanMode.getScanModel() == key) {
        mTemp = scanMode;
        break;
      }
    }
    if (mTemp == null) {
      mTemp = scanModes.get(0);
    }
    return mTemp;
  }

  @Override
  public void onCloseRequested() {
    finish();
  }


  /**
   * Passes a camera frame with the current zoom to the current mode's detection.
   */
  protected void decodeFrame(byte[] data, long length, int width, int height, int imageType, boolean takePic, List evList) {
    float zoomLevel = getZoomValue();

    currentScanMode.startDetect(data, length, width, height,
        imageType, takePic, evList, zoomLevel);
  }

  /**
   * Static so it can run from any context; it sets the shared exitDialog, which blocks capture
   * until OK is pressed. The content is set after show, once the dialog window exists.
   */
  public static void showExitConfirmDialog(Context context, int id) {
    RelativeLayout mExit =
        (RelativeLayout)
            LayoutInflater.from(context)
                .inflate(
                    R.layout.dialog_s2i_exit_confirm,
                    new RelativeLayout(context),
                    false)
                .findViewById(R.id.rl_exit);
    exitDialog = new AlertDialog.Builder(context).create();
    exitDialog.show();
    exitDialog.setContentView(mExit);
    exitDialog.setCanceledOnTouchOutside(false);
    exitDialog.setCancelable(false);
    Button grain_btn_ok = mExit.findViewById(R.id.grain_tip_btn_ok);
    LinearLayout btn_cancel_layout = mExit.findViewById(R.id.btn_cancel_layout);
    btn_cancel_layout.setVisibility(View.GONE);
    TextView grain_tip_tv_msg = mExit.findViewById(R.id.location_tip_tv_msg);
    grain_tip_tv_msg.setText(id);
    grain_btn_ok.setText(R.string.s2i_btn_confirm);

    // OK clears uploading and exitDialog together, so capture can run again.
    grain_btn_ok.setOnClickListener(
        v -> {
          exitDialog.dismiss();
          uploading = false;
          exitDialog = null;
        });
  }

  /**
   * The ripple shows only when asked and the animated background setting is on; otherwise it is
   * gone.
   */
  @Override
  public void setRippleVisible(boolean visible) {
    shapeRipple.setVisibility(
        visible
            ? GlobInfo.isAnimationBackground(this)
            ? View.VISIBLE
            : View.GONE
            : View.GONE);
  }

  /**
   * Removes the mode views so the tip covers an empty preview, and tags the layout with the
   * permission isPermissionMissing checks later.
   */
  private void showLocationTip(String title, String message, String permission) {
    updateScanModeViews();
    locationTipTitle.setText(title);
    locationTipMessage.setText(message);
    locationTipLayout.setVisibility(View.VISIBLE);
    locationTipLayout.setTag(permission);
  }

  /**
   * Always returns true, so the caller's gpsDialogShown becomes true until OK is pressed. For an
   * expired login OK opens the login page, and tokenExpired stays set when login is forced.
   */
  private boolean showLayoutDialog(int layout) {
    View view =
        LayoutInflater.from(this).inflate(layout, null);
    noGpsDialog = new AlertDialog.Builder(this).create();
    noGpsDialog.show();
    noGpsDialog.setContentView(view);
    noGpsDialog.setCanceledOnTouchOutside(false);
    noGpsDialog.setCancelable(false);
    Button okBtn = view.findViewById(R.id.location_tip_btn_ok);
    if (tokenExpired) {
      TextView grain_tip_tv_msg = view.findViewById(R.id.location_tip_tv_msg);
      grain_tip_tv_msg.setText(R.string.s2i_login_token_expired);
      okBtn.setOnClickListener(
          v -> {
            if (!Constants.isForceLogin()) {
              tokenExpired = false;
            }
            openLoginPage();
            noGpsDialog.dismiss();
          });
    } else {
      okBtn.setOnClickListener(
          v -> {
            noGpsDialog.dismiss();
            resumeScan();
            gpsDialogShown = false;
          });
    }
    return true;
  }

  /**
   * Turns taps and horizontal swipes on the selector row into mode switches; each switch removes
   * the old mode's views, saves the new scan code and restarts the new mode.
   */
  class ScanModeGestureListener implements GestureDetector.OnGestureListener {
    private long lastClick = 0;
    private boolean hasGesture = false;

    @Override
    public boolean onDown(MotionEvent e) {
      hasGesture = false;
      return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * Taps within 500 ms of the last accepted tap are ignored. The mode under the tap is found
     * from its x and half the icon width.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      long currentClick = Calendar.getInstance().getTimeInMillis(); // 获取当前系统时间
      if (currentClick - lastClick > 500) {
        lastClick = currentClick;
        BaseScanMode scanSelectMode =
            currentScanMode.scrollToMode(e.getX(), iconImage.getWidth() / 2, scanModePager, scanModes);
        for (int i = 0; i < scanModes.size(); i++) {
          if (scanSelectMode == scanModes.get(i)) {
            scanModePager.setCurrentItem(i);
            break;
          }
        }
        // A tap on the current mode only moves the pager and starts nothing.
        if (scanSelectMode != null && scanSelectMode != currentScanMode) {
          currentScanMode.removeViews(parentView);
          GlobInfo.setConfigValue(Constants.S2I_SCAN_CODE_KEY, scanSelectMode.getScanModel().name());
          currentScanMode = scanSelectMode;
          scanSelectMode.setZoomSeekBarListener();
          currentScanMode.setSkipDetectEnabled(GlobInfo.getConfigValue("skipPreviewDetect", false));
          currentScanMode.onStart();
          resetScanState();

          lupeCoverView.setVisibility(
              currentScanMode.getScanModel() == BaseScanMode.ScanModel.ENUM_SCAN_STATE_LUPE
                  ? View.VISIBLE : View.GONE);
          RLog.i("ZQXROOTVIEW", "end:onsign" + Constants.getFocusModuleCount());
          setPendingScanMode(scanSelectMode);
          initScanModeDisplay();
          setupSeekBar();
          switchToFocusView();
          currentScanMode.onDpiChanged(Constants.getDeviceStateCode());
          currentScanMode.onResumeDetect();
          currentScanMode.resumeScan();
        }
        return true;
      }
      return true;
    }

    /**
     * Only the first swipe of a touch is handled, since onDown clears hasGesture. A swipe counts
     * when it moves more than 15 px at under 30 degrees: a 40 px right move with 10 px down gives
     * about 14 degrees and scrolls right.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      if (hasGesture) {
        return false;
      }
      int scrollDir = -1;
      double angle =
          Math.atan(Math.abs((e2.getY() - e1.getY()) / (e2.getX() - e1.getX())))
              * 180
              / Math.PI;
      if ((e2.getX() - e1.getX()) > 15 && (angle < 30)) {
        scrollDir = 1;
        hasGesture = true;
        scanModePager.scrollRight(1);

      } else if ((e2.getX() - e1.getX()) < -15 && (angle < 30)) {
        scrollDir = 0;
        hasGesture = true;
        scanModePager.scrollLeft(1);
      }
      // With no direction found, -1 is passed to findModeByIndex.
      BaseScanMode scanSelectMode =
          currentScanMode.findModeByIndex(scrollDir, scanModes);
      for (int i = 0; i < scanModes.size(); i++) {
        if (scanSelectMode == scanModes.get(i)) {
          scanModePager.setCurrentItem(i);
          break;
        }
      }

      if (scanSelectMode != null && scanSelectMode != currentScanMode) {
        currentScanMode.removeViews(parentView);
        GlobInfo.setConfigValue(Constants.S2I_SCAN_CODE_KEY, scanSelectMode.getScanModel().name());
        currentScanMode = scanSelectMode;
        // Switching to the plain lupe mode turns the torch off first.
        if (scanSelectMode.getScanModel() == BaseScanMode.ScanModel.ENUM_SCAN_STATE_LUPE) {
          turnOffFlash();
        }
        setupSeekBar();
        setPendingScanMode(scanSelectMode);
        currentScanMode.setZoomSeekBarListener();
        currentScanMode.setSkipDetectEnabled(GlobInfo.getConfigValue("skipPreviewDetect", false));
        currentScanMode.onStart();
        resetScanState();
        initScanModeDisplay();
        switchToFocusView();
        currentScanMode.onDpiChanged(Constants.getDeviceStateCode());
        currentScanMode.onResumeDetect();
        currentScanMode.resumeScan();
      }
      return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      return false;
    }
  }
}
