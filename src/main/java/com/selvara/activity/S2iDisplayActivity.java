/*
 * Displays a picture loaded from the intent URI, runs native detection on it in a background task,
 * and then either locks the capture rectangle onto the detected region or lets the user drag and
 * pinch it. DetectTask writes imageBytes, cropRect, slaviDetectResult and openCvDetectResult into
 * the activity. Tapping the upload button later reads those fields back to build a Base64 image
 * and send a decode request. The decode callback posts a sticky EventBus message and opens the
 * failure or success screen. onCreate must look up captureView and the screen size before init
 * runs, and layoutCaptureView runs after it.
 */
package com.selvara.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.selvara.activity.ScanMode.BaseScanMode;
import com.selvara.camera.CaptureView;
import com.selvara.eventbus.message.DecodeBaseMessage;
import com.selvara.main.S2iClientManager;
import com.selvara.net.DecodeRequest;
import com.selvara.okhttp.base.HttpClientCallbackForAndroid;
import com.selvara.okhttp.nanogrid.model.ClientinitResponseModel;
import com.selvara.okhttp.nanogrid.model.DeviceConfig;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;
import com.selvara.s2idetect.SlaviDetectParam;
import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.s2idetect.SlaviDetectState;
import com.selvara.s2iopencv.OpenCVDetectResult;
import com.selvara.s2iopencv.OpenCVUtils;
import com.selvara.s2iopencv.Rect;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.NetUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import dialog.LoadingDialogs;

public class S2iDisplayActivity extends AbsBaseActivity implements View.OnClickListener {
	/**
	 * Scaled by screenScale, this inset is taken off the top and the bottom of the crop rectangle
	 * inside the square destination box in layoutCaptureView.
	 */
	private static final int WD_CROP_TOP_OFFSET = 50;
	public static String bmpPathKey = "BmpPath";

	/**
	 * Subtracted from the smaller screen side to size the square destination box; for example, a
	 * 1080x1920 screen gives an 880-pixel box.
	 */
	private final int WD_FOCUS_BOX_MARGIN = 200;

	/**
	 * Output buffer of resize_width × resize_height bytes that the native detector fills;
	 * requestDecode later turns it into Base64, so it stays null until DetectTask has run.
	 */
	private byte[] imageBytes;
	/**
	 * Region of the source bitmap handed to detection and shown as the capture rectangle when
	 * detection succeeds.
	 */
	private Rect cropRect;
	private SlaviDetectResult slaviDetectResult;
	private OpenCVDetectResult openCvDetectResult;
	private OpenCVUtils openCvUtils;

	/**
	 * Holds the constructor default until init replaces it with the intent extra; image loading
	 * happens only for FROMLOAD, and dragging is ignored in that state.
	 */
	private CameraViewState viewState;
	private Bitmap sourceBitmap = null;

	// Touch Operations
	private final PointF touchStartPoint = new PointF();
	private final PointF zoomMidPoint = new PointF();
	/**
	 * Distance between the fingers when the second finger landed; the zoom factor is the current
	 * spacing divided by this one.
	 */
	private float zoomStartSpacing = 0;

	/**
	 * Created and shown by startDecode, then dismissed and set to null by the decode callbacks.
	 */
	private Dialog progressDialog;

	private TouchState touchState;
	private final LoadingDialogs loadingDialogs = new LoadingDialogs(this);

	private TextView debugTextView;

	/**
	 * Screen width divided by GlobInfo.M_NXIAOMI2SWIDTH; with a stored width of 0 this is 0, and
	 * the crop inset disappears.
	 */
	protected float screenScale = 0.0f;
	private int screenWidth, screenHeight;

	/**
	 * Set to true when detection succeeds; while it is true, onTouchEvent skips gesture handling,
	 * so the rectangle cannot be moved.
	 */
	private boolean isCropLocked = false;

	private Bitmap resultBitmap, cropBitmap = null;

	private CaptureView captureView;
	/**
	 * Kept so the decode callback can forward exactly the string that was uploaded.
	 */
	private String base64Image;

	public S2iDisplayActivity() {
		this.viewState = S2iDisplayActivity.CameraViewState.CAMERAVIEWSTATE_FROMCAMERAVIEW;
		this.touchState = S2iDisplayActivity.TouchState.TOUCHSTATE_NONE;
	}

	public enum CameraViewState {
		CAMERAVIEWSTATE_FROMLOAD,
		CAMERAVIEWSTATE_FROMRESULT,
		CAMERAVIEWSTATE_FROMCAMERAVIEW,
		CAMERAVIEWSTATE_FROMCAMERA2;
	}

	private enum TouchState {
		TOUCHSTATE_NONE,
		TOUCHSTATE_DRAG,
		TOUCHSTATE_ZOOM;
	}

	/**
	 * Decodes in two passes. The first reads only the bounds, and the second halves both sides
	 * when the width exceeds 5000, so a 6000x4000 image decodes as 3000x2000. It then starts
	 * detection and shows the whole bitmap.
	 */
	private void loadImageFromIntent() {
		Uri uri = this.getIntent().getData();
		if (uri != null) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Reading bounds only fills outWidth and outHeight without allocating pixels; the
				// first stream is consumed, so a second one is opened for the real decode.
				options.inJustDecodeBounds = true;
				try (InputStream boundsStream = getContentResolver().openInputStream(uri)) {
					BitmapFactory.decodeStream(boundsStream, null, options);
				}

				if (options.outWidth > 5000) {
					options.inSampleSize = 2;
				}
				options.inJustDecodeBounds = false;
				try (InputStream imageStream = getContentResolver().openInputStream(uri)) {
					sourceBitmap = BitmapFactory.decodeStream(imageStream, null, options);
				}
			} catch (IOException e) {
				// A failed read leaves sourceBitmap null, so the check below closes the screen.
				e.printStackTrace();
			}

		}

		// Without a decoded bitmap there is nothing to check or upload, so the screen closes.
		if (sourceBitmap == null) {
			finish();
			return;
		}
		// This local PNG buffer is the detector's input and is separate from the imageBytes field,
		// which receives the detector's output.
		byte[] imageBytes = compressToPng(sourceBitmap);
		new DetectTask(this, imageBytes).execute();

		// The capture rectangle first spans the whole bitmap; onPostExecute replaces it once
		// detection finishes.
		captureView.setLoadPic(sourceBitmap);
		captureView.setCapturePic(sourceBitmap);
		captureView.setCapRectSrc(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
	}

	/**
	 * Runs native detection off the main thread, stores its results in the activity's fields, then
	 * shows metrics and positions the capture rectangle on the main thread.
	 */
	private static class DetectTask extends AsyncTask<String, Void, SlaviDetectResult> {
		private final WeakReference<S2iDisplayActivity> activityRef;
		private final byte[] imageData;

		//以弱引用的方式来引用外部类的activity
		DetectTask(S2iDisplayActivity activity, byte[] imageData) {
			activityRef = new WeakReference<>(activity);
			this.imageData = imageData;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Keeps the capture view hidden until a detection result decides where the rectangle
			// goes.
			activityRef.get().captureView.setVisibility(View.INVISIBLE);
		}

		@Override
		protected SlaviDetectResult doInBackground(String... params) {
			// Back may have destroyed the activity and released its bitmap before this runs.
			S2iDisplayActivity activity = activityRef.get();
			Bitmap sourceBitmap = activity == null ? null : activity.sourceBitmap;
			if (sourceBitmap == null) {
				return null;
			}
			activity.slaviDetectResult = new SlaviDetectResult();
			activity.cropRect = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
			// If either side exceeds 1000, the region becomes a fixed 1000x1000 square at the
			// origin; for example, a 1200x800 bitmap gets (0,0,1000,1000), even though its height
			// is only 800.
			if (sourceBitmap.getWidth() > 1000 || sourceBitmap.getHeight() > 1000) {
				activity.cropRect = new Rect(0, 0, 1000, 1000);
			}
			// Detection parameters come from the crop region, and rotation is forced to 0.
			SlaviDetectParam detectParam = Constants.buildSlaviDetectParam(activity.cropRect);
			detectParam.image_rotate = 0;
			activity.openCvDetectResult = new OpenCVDetectResult();
			// Sized at one byte per pixel of the detector's resize dimensions.
			activity.imageBytes = new byte[detectParam.resize_width * detectParam.resize_height];

			activity.openCvUtils.s2iOpencvSlaviDetect(imageData, imageData.length, sourceBitmap.getHeight(), 8, detectParam,
					activity.slaviDetectResult, Constants.buildOpenCvDetectParam(), activity.openCvDetectResult,
					activity.imageBytes, "");
			// Returns the same object that was stored in the field, so requestDecode and
			// onPostExecute see identical data.
			return activity.slaviDetectResult;
		}

		@Override
		protected void onPostExecute(SlaviDetectResult result) {
			// The whole body is wrapped, so any exception, including field reads on a null result
			// from doInBackground, is printed instead of crashing the UI thread.
			try {
				StringBuilder sb = new StringBuilder();
				ClientinitResponseModel mClientInit = S2iClientManager.mClientInit;
				// Thresholds come from the server's device config only when the whole chain is
				// non-null; otherwise fixed 200 and 50 are shown if the native-setting flag is on,
				// and the debug text is left empty if it is not.
				if (mClientInit != null && mClientInit.getUniqueDevice() != null && mClientInit.getUniqueDevice().getDevice() != null && mClientInit.getUniqueDevice().getDevice().getDeviceConfig() != null) {
					DeviceConfig config = mClientInit.getUniqueDevice().getDevice().getDeviceConfig();
					sb.append(String.format(Locale.CHINA, "sharpness: %d > %d", result.sharpness, config.getOpencvMinSharpness())).append(" ");
					sb.append(String.format(Locale.CHINA, "brightness: %d > %d", result.brightness, config.getOpencvMinBrightness())).append(" ");
					sb.append(String.format(Locale.CHINA, "detected_color_channel: %d", result.detected_color_channel)).append(" ");
					sb.append(String.format(Locale.CHINA, "detectState: %d", result.detectState));

				} else {
					boolean isNativeSetting = GlobInfo.getConfigValue(GlobInfo.STR_REG_ISNATIVESETTING, false);
					if (isNativeSetting) {
						sb.append(String.format(Locale.CHINA, "sharpness: %d > %d", result.sharpness, 200)).append(" ");
						sb.append(String.format(Locale.CHINA, "brightness: %d > %d", result.brightness, 50)).append(" ");
						sb.append(String.format(Locale.CHINA, "detected_color_channel: %d", result.detected_color_channel)).append(" ");
						sb.append(String.format(Locale.CHINA, "detectState: %d", result.detectState));
					}
				}
				activityRef.get().debugTextView.setText(sb);

				// On success the rectangle is locked onto cropRect. Otherwise it is centred at pic
				// width × height, so a 3000x2000 bitmap with an 800x800 pic size gets
				// (1100,600,1900,1400).
				if (result.detectState == SlaviDetectState.DetectState.ENUM_DETECT_S2I_SUCCESS.ordinal()) {
					activityRef.get().isCropLocked = true;

					activityRef.get().showCropRect(activityRef.get().cropRect);
				} else {
					activityRef.get().isCropLocked = false;
					activityRef.get().captureView.setVisibility(View.VISIBLE);
					activityRef.get().captureView.setCapRectSrc((activityRef.get().sourceBitmap.getWidth() - Constants.getPicWidth()) / 2, (activityRef.get().sourceBitmap.getHeight() - Constants.getPicHeight()) / 2, (activityRef.get().sourceBitmap.getWidth() - Constants.getPicWidth()) / 2 + Constants.getPicWidth(), Constants.getPicHeight() + (activityRef.get().sourceBitmap.getHeight() - Constants.getPicHeight()) / 2);
				}
				// The view's score indicator reflects whether the crop is locked.
				activityRef.get().captureView.setScore(activityRef.get().isCropLocked);
				activityRef.get().progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Releases any previous crop bitmap before showing the rectangle, so only one is held at a
	 * time.
	 */
	private void showCropRect(Rect rect) {
		if (cropBitmap != null) {
			cropBitmap.recycle();
			cropBitmap = null;
		}

		captureView.setVisibility(View.VISIBLE);
		captureView.setCapRectSrc(rect.left, rect.top, rect.right, rect.bottom);
	}

	/**
	 * Masks the action so that pointer events are seen. One finger drags, two fingers more than 10
	 * pixels apart zoom, and lifting a finger commits the change.
	 */
	private void handleTouchEvent(MotionEvent motionEvent) {
		switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				this.touchStartPoint.set(motionEvent.getX(), motionEvent.getY());
				this.touchState = S2iDisplayActivity.TouchState.TOUCHSTATE_DRAG;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				this.zoomStartSpacing = GlobInfo.spacing(motionEvent);
				// Spacing of 10 pixels or less leaves the state as it was, avoiding a division by
				// a near-zero start spacing.
				if (this.zoomStartSpacing > 10.0f) {
					GlobInfo.midPoint(this.zoomMidPoint, motionEvent);
					this.touchState = S2iDisplayActivity.TouchState.TOUCHSTATE_ZOOM;
					return;
				}
				return;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				if (this.touchState == S2iDisplayActivity.TouchState.TOUCHSTATE_DRAG || this.touchState == S2iDisplayActivity.TouchState.TOUCHSTATE_ZOOM) {
					// A commit happens only after a drag or zoom; a lift in the NONE state just
					// resets.
					this.captureView.commit();
				}
				this.touchState = S2iDisplayActivity.TouchState.TOUCHSTATE_NONE;
				return;
			case MotionEvent.ACTION_MOVE:
				if (this.viewState != S2iDisplayActivity.CameraViewState.CAMERAVIEWSTATE_FROMLOAD && this.touchState == S2iDisplayActivity.TouchState.TOUCHSTATE_DRAG) {
					// Deltas are negated, so a finger moving 30 pixels right calls moveBy(-30, …).
					moveCropRect(-(int) (motionEvent.getX() - touchStartPoint.x), -(int) (motionEvent.getY() - this.touchStartPoint.y));
				} else if (this.touchState == S2iDisplayActivity.TouchState.TOUCHSTATE_ZOOM) {
					float zoomScale = GlobInfo.spacing(motionEvent);
					if (zoomScale > 10.0f) {
						// The ratio is taken against the starting spacing, so 200 pixels growing
						// to 300 passes 1.5.
						zoomCropRect(zoomScale / zoomStartSpacing);
					}
				}
			default:
				return;
		}
	}

	private void init() {
		// OpenCVUtils is created before loadImageFromIntent, because DetectTask uses it.
		this.openCvUtils = new OpenCVUtils();
		bindViews();
		enableBackBtn();
		this.viewState = (S2iDisplayActivity.CameraViewState) getIntent().getSerializableExtra(S2iCameraActivity.viewStateKey);
		if (this.viewState == S2iDisplayActivity.CameraViewState.CAMERAVIEWSTATE_FROMLOAD) {
			loadImageFromIntent();
		}
	}

	private void requestDecode() {
		this.viewState = (S2iDisplayActivity.CameraViewState) getIntent().getSerializableExtra(S2iCameraActivity.viewStateKey);

		int threshold = 80;
		// Depends on DetectTask having filled imageBytes and slaviDetectResult; it encodes them at
		// the pic width and height with a threshold of 80.
		this.base64Image = openCvUtils.convertImagePixelBase64(imageBytes, Constants.getPicWidth(), Constants.getPicHeight(), threshold, 0);
		DecodeRequest request = new DecodeRequest(base64Image, slaviDetectResult, 1, 0.0f, System.currentTimeMillis(),
				null, "", Constants.getDeviceDefaultZoom(), Constants.getFocusBoxWidth());
		// The shape-detection result is attached only when shape detection is enabled.
		if (Constants.isDetectShape()) {
			request.setOpenCVDetectResult(openCvDetectResult);
		}
		request.sendNanogridDecode(request, this.decodeCallback);
	}

	private void bindViews() {
		RelativeLayout rlayoutPai = findViewById(R.id.capture_rlayout_pai);
		RelativeLayout rlayoutRePai = findViewById(R.id.capture_rlayout_repai);
		rlayoutPai.setOnClickListener(this);
		rlayoutRePai.setOnClickListener(this);
		this.debugTextView = findViewById(R.id.debugTextView);
	}

	private void layoutCaptureView() {
		// Centres a square box; on a 1080x1920 screen this gives a box of 880 pixels at
		// (100,520,980,1400), and the crop rectangle is then inset vertically by 50 × screenScale.
		int miniSize = Math.min(this.screenWidth, this.screenHeight) - WD_FOCUS_BOX_MARGIN;
		int left = (this.screenWidth - miniSize) / 2;
		int top = (this.screenHeight - miniSize) / 2;
		int right = left + miniSize;
		int bottom = top + miniSize;
		this.captureView.setDstRect(left, top, right, bottom);
		this.captureView.setRect(left, (int) (top + WD_CROP_TOP_OFFSET * this.screenScale), right, (int) (bottom - WD_CROP_TOP_OFFSET * this.screenScale));
	}

	/**
	 * The progress dialog is shown before the request goes out; without a network, no request is
	 * made and a failure dialog is shown instead.
	 */
	protected void startDecode() {
		if(NetUtil.checkNetworkState()) {
			progressDialog = loadingDialogs.createLoadingDialog(getString(R.string.s2i_msg_image_processing));
			progressDialog.show();
			requestDecode();
		}else {
			if(progressDialog!=null) {
				progressDialog.dismiss();
			}
			showResultFailDialog(getString(R.string.s2i_net_error));
		}
	}
	/**
	 * onSuccess casts and delegates to onDecodeSuccess; both outcomes dismiss the dialog and clear
	 * it, and only the failure path posts its dialog through runOnUiThread.
	 */
	HttpClientCallbackForAndroid decodeCallback = new HttpClientCallbackForAndroid() {
		public void onDecodeSuccess(Object obj, NanogridDecodersResponseModel responseModel) {
			if (progressDialog != null){
				progressDialog.dismiss();
				progressDialog = null;
			}
			DecodeRequest request = (DecodeRequest)obj;
			showDecodeResult(base64Image, responseModel, request.getDetectResult());
		}

		@Override
        public void onFailure(int statusCode, String errorMessage) {
			if (progressDialog != null){
				progressDialog.dismiss();
				progressDialog = null;
			}
			runOnUiThread(() -> showResultFailDialog(statusCode));
        }

		@Override
		public void onSuccess(Object obj, Object responseModel) {
			onDecodeSuccess(obj, (NanogridDecodersResponseModel) responseModel);
		}
	};

	@Override
	public void onClick(View v) {
		// One button starts the upload and the other closes this screen.
		if (v.getId() == R.id.capture_rlayout_pai) {
			startDecode();
		} else if (v.getId() == R.id.capture_rlayout_repai) {
			S2iDisplayActivity.this.finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_s2i_capture);

		// Both sizes default to 0 when not stored.
		this.screenWidth = GlobInfo.getConfigValue("ScreenWidth", 0);
		this.screenHeight = GlobInfo.getConfigValue("ScreenHeight", 0);

		this.screenScale = (float) this.screenWidth / GlobInfo.M_NXIAOMI2SWIDTH;
		this.captureView = findViewById(R.id.captureView);
		// captureView must be looked up before init, because loading the image writes into it;
		// layoutCaptureView then sets its on-screen rectangles.
		init();
		layoutCaptureView();
	}

	@Override
	protected void onDestroy() {
		// The field is cleared after recycling, so a DetectTask still running sees null.
		if (this.sourceBitmap != null) {
			this.sourceBitmap.recycle();
			this.sourceBitmap = null;
		}

		if (this.cropBitmap != null) {
			this.cropBitmap.recycle();
			this.cropBitmap = null;
		}

		if (this.resultBitmap != null) {
			this.resultBitmap.recycle();
			this.resultBitmap = null;
		}

		captureView.release();
		captureView.setCapturePic(null);
		captureView.setLoadPic(null);

		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back dismisses a visible dialog and closes the screen; other keys return false so
		// default handling continues.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			finish();
		} else {
			ret = false;
		}
		return ret;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A locked crop ignores gestures, but the event still reaches the superclass.
		if (!this.isCropLocked) {
			handleTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Only acts when Constants.shouldHandleResult() is true. The sticky message is posted before
	 * the next activity starts, so it can receive the message on subscribing. The target is the
	 * failure screen unless the response has a nanogrid and result code 2.
	 */
	protected void showDecodeResult(String imageDataUrl, NanogridDecodersResponseModel responseModel, String detectResultStr) {
		if (Constants.shouldHandleResult()) {
			Intent intent = new Intent();
			intent.setClass(this, S2iDecodeFailureActivity.class);
			DecodeBaseMessage messageModel = new DecodeBaseMessage();
			messageModel.setImageBase64String(imageDataUrl);
			if (GlobInfo.isDebug() && !TextUtils.isEmpty(detectResultStr)) {
				messageModel.setDetectResult(detectResultStr);
			}
			messageModel.setDecodersResponseModel(responseModel);
			EventBus.getDefault().postSticky(messageModel);
			intent.putExtra("fromCapture", true);
			intent.putExtra("uploadImage", imageDataUrl);
			intent.putExtra(S2iDecodeBaseActivity.EXTRA_RESULT_VIEW_STATE, S2iDecodeBaseActivity.ResultViewState.VIEW_STATE_FROM_CAPTURE);
			intent.putExtra("scan_mode_name", BaseScanMode.ScanModel.ENUM_SCAN_STATE_MACRO.ordinal());
			if (responseModel.getNanogrid() != null && responseModel.getResultCode() == 2) {
				intent.setClass(this, S2iDecodeSuccessActivity.class);
			}
			startActivity(intent);
			this.finish();
		}
	}

	private void moveCropRect(int dx, int dy) {
		captureView.moveBy(dx, dy);
		captureView.refresh();
	}

	private void zoomCropRect(float scale) {
		captureView.zoomBy(scale);
		captureView.refresh();
	}

	/**
	 * PNG is lossless, so the quality value of 100 has no effect on the output.
	 */
	public byte[] compressToPng(Bitmap bitmap) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
		return byteArrayOutputStream.toByteArray();
	}
}
