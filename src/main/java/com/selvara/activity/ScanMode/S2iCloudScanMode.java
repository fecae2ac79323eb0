/*
 * Singleton that runs the cloud scan flow. requestClientInit sends the client-init request with
 * this object as its callback, and either init callback marks init done, stores the returned
 * configuration and notifies the module's init listener. detect screens each camera frame through
 * a chain of gates, runs the OpenCV detector and, on a hit, compresses the cropped image and
 * uploads it. The ready flag blocks further detection while an upload is pending; the upload
 * callback clears it and passes the decode result to the module's result listener on the main
 * thread.
 */
package com.selvara.activity.ScanMode;

import com.S2i.s2i.R;
import com.selvara.callback.S2iClientInitBase;
import com.selvara.callback.S2iClientInitResult;
import com.selvara.callback.S2iParam;
import com.selvara.main.S2iClientManager;
import com.selvara.main.SelvaRaModule;
import com.selvara.net.ClientInitNewRequest;
import com.selvara.net.ClientInitResponseHandler;
import com.selvara.net.DecodeRequest;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.base.HttpClientCallbackForAndroid;
import com.selvara.okhttp.nanogrid.model.ClientinitResponseModel;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;
import com.selvara.s2idetect.SlaviDetectParam;
import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.s2iopencv.OpenCVDetectParam;
import com.selvara.s2iopencv.OpenCVDetectResult;
import com.selvara.s2iopencv.OpenCVUtils;
import com.selvara.s2iopencv.Rect;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.MainHandler;
import com.selvara.util.RLog;
import com.selvara.util.ToastUtil;

import java.lang.reflect.Field;
import java.util.Objects;

public class S2iCloudScanMode implements HttpClientCallback {

    protected static final String TAG = S2iCloudScanMode.class.getSimpleName();
    /**
     * Set to false by requestClientInit and to true by either init callback; until it is true,
     * detect reports not initialised.
     */
    private static boolean clientInitDone;
    static OpenCVUtils detector = new OpenCVUtils();
    private final static S2iCloudScanMode instance = new S2iCloudScanMode();
    private SlaviDetectResult detectResult;
    private OpenCVDetectParam detectParam;
    /**
     * False between the start of an upload and its callback; during that time detect returns the
     * networking code.
     */
    private boolean ready = true;

    private S2iCloudScanMode() {
    }

    public static S2iCloudScanMode getInstance() {
        return instance;
    }

    public enum ENUM_DETECT_RESULT {
        ENUM_DETECT_FAILURE("ENUM_DETECT_FAILURE", -1),
        ENUM_DETECT_NOT_ALLOW("ENUM_DETECT_NOT_ALLOW", 0),
        ENUM_DETECT_SUCCESS("ENUM_DETECT_SUCCESS", 1),
        ENUM_DETECT_NETWORKING("ENUM_DETECT_NETWORKING", 2),
        ENUM_DETECT_UN_INIT("ENUM_DETECT_UN_INIT", 3),
        ENUM_DETECT_NONE_GPS("ENUM_DETECT_NONE_GPS", 4);
        int code;
        String label;

        /**
         * Reflection overwrites the enum's ordinal with code and its name with enumName, so
         * ordinal() returns the codes -1 to 4 that detect hands back. If the write throws, the
         * exception is printed and ordinal() keeps the declaration position, for example 4 instead
         * of 3 for ENUM_DETECT_UN_INIT.
         */
        ENUM_DETECT_RESULT(String enumName, int code) {
            this.code = code;
            this.label = enumName;

            try {
                Field ordinal = Objects.requireNonNull(ENUM_DETECT_RESULT.class.getSuperclass()).getDeclaredField("ordinal");
                ordinal.setAccessible(true);
                ordinal.set(this, code);
                ordinal.setAccessible(false);

                Field name = ENUM_DETECT_RESULT.class.getSuperclass().getDeclaredField("name");
                name.setAccessible(true);
                name.set(this, enumName);
                name.setAccessible(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void requestClientInit() {
        clientInitDone = false;
        new ClientInitNewRequest().doClientInit(this, false);
    }

    /**
     * Uses the configured detect parameters unless none are built or their min_sharpness is 0. In
     * that case a fixed default set is used, with border and resize sizes taken from Constants.
     */
    public OpenCVDetectParam createDetectParam() {
        OpenCVDetectParam param = Constants.buildOpenCvDetectParam();
        if (param == null || param.min_sharpness == 0) {
            param = new OpenCVDetectParam();

            param.border_size = Constants.getPicBorder();
            param.max_brightness = 240;
            param.max_size_ratio = 1.5f;
            param.min_brightness = 30;
            param.max_reflection = 50;
            param.min_size_ratio = 0.8f;
            param.rescale_factor = 0.01f;

            param.min_sharpness = 200;
            param.resize_width = Constants.getPicWidth();
            param.resize_height = Constants.getPicHeight();

            param.auto_zoom = 0.8f;
            param.focus_length = 0.0f;
            param.is_auto_zoomed = 1;
        }
        //不管什么样的参数都必须设置的一些参数
        param.double_pixel = 0;
        param.image_color = 0;
        param.validate_size_ratio = 0;
        param.detect_rotate = 0;
        param.detect_block = 0;

        return param;
    }

    @Override
    public void onFailure(int errorCode, String errorString) {
        // 467: device not registered yet; resend with the flag set, as AbsBaseActivity does
        if (errorCode == 467) {
            new ClientInitNewRequest().doClientInit(this, true);
            return;
        }
        // Any other failure still marks init as done, so detect moves on to its client-init check
        // instead of reporting not initialised.
        clientInitDone = true;
        try {
            S2iClientInitBase s2iClientInitResult = new S2iClientInitBase();
            // Result 0 tells the init listener that the request failed; if the listener call
            // throws, for example when no listener has been set, a toast is shown instead.
            s2iClientInitResult.setResult(0);
            SelvaRaModule.s2iClientInitInterface.onS2iClientInitError(s2iClientInitResult);
        } catch (Exception e) {
            //抛出错误的时候提示
            ToastUtil.showToast(S2iClientManager.ThisApplication.getResources().getString(R.string.s2i_client_callback_not_set_exception_android));
        }
    }

    @Override
    public void onSuccess(Object object) {
        clientInitDone = true;
        ClientinitResponseModel model = (ClientinitResponseModel) object;
        S2iParam s2iParam;
        //保存图像采集器信息
        Constants.enableUploadFeatures(model.getUniqueDevice().getDevice().getCamera1Feature(), model.getUniqueDevice().getDevice().getCamera2Feature());
        //成功的返回需要更新 全局变量对象
        new ClientInitResponseHandler().handleResponse(model);
        try {

            s2iParam = new S2iParam();

            s2iParam.setFocusFrameHeight(Constants.getFocusBoxWidthScaled());
            s2iParam.setFocusFrameWidth(Constants.getFocusBoxWidth());
            s2iParam.setPreviewImageHeight(Constants.getPreviewHeight());
            s2iParam.setPreviewImageWidth(Constants.getPreviewWidth());
            s2iParam.setTakePic(Constants.isTakePic());//是否使用takepic方法
            s2iParam.setCameraId(Constants.getCameraIdConfig());//摄像头Id
            s2iParam.setCamera2Api(Constants.isDecodeDisabled());//是否支持camera2方法
            // Zoom stays at 1.0 unless OpenCV detect parameters are configured, in which case the
            // configured zoom factor is used.
            float zoomFactor = 1.0f;
            OpenCVDetectParam detectParam = Constants.buildOpenCvDetectParam();
            if (detectParam != null) {
                zoomFactor = Constants.getOpencvZoomFactor();
            }
            s2iParam.setZoom(zoomFactor);
            S2iClientInitResult s2iClientInitResult = new S2iClientInitResult();
            s2iClientInitResult.setResult(1);
            s2iClientInitResult.setS2iParam(s2iParam);

            SelvaRaModule.s2iClientInitInterface.onS2iClientInit(s2iClientInitResult);
        } catch (Exception e) {
            //抛出错误的时候提示
            ToastUtil.showToast(S2iClientManager.ThisApplication.getResources().getString(R.string.s2i_client_callback_not_set_exception_android));
            RLog.i("S2iCodeModule", "ErrorCode:0005");
        }
    }

    /**
     * Gates are checked in a fixed order, and the first one that fails decides the code: not
     * initialised, then not allowed (no client-init data or software, or isSkipCamera2 false),
     * then upload pending, then invalid GPS. The frame reaches the detector only when all of them
     * pass.
     */
    public int detect(byte[] imageData, int width, int height, int pixelFormat, boolean rotated) {
        if (!clientInitDone) {
            return ENUM_DETECT_RESULT.ENUM_DETECT_UN_INIT.ordinal();
        }

        // 如果客户端初始化失败，则不允许图像采集
        if (S2iClientManager.mClientInit == null
                || S2iClientManager.mClientInit.getSoftware() == null
                || !Constants.isSkipCamera2()) {
            return ENUM_DETECT_RESULT.ENUM_DETECT_NOT_ALLOW.ordinal();
        }

        if (!ready) {
            return ENUM_DETECT_RESULT.ENUM_DETECT_NETWORKING.ordinal();
        }

        // gps 无效时，返回 NONE_GPS
        if (GlobInfo.isNotValidGps()) {
            return ENUM_DETECT_RESULT.ENUM_DETECT_NONE_GPS.ordinal();
        }

        // The result and parameter objects are created once and reused for every later frame.
        if (detectResult == null) {
            detectResult = new SlaviDetectResult();
        }
        if (detectParam == null) {
            detectParam = createDetectParam();
        }
        // focus_length is forced to -1 on every frame, overriding whatever createDetectParam set.
        detectParam.focus_length = -1.0f;

        OpenCVDetectResult sdkParam = new OpenCVDetectResult();
        Rect rect = detector.getCropArea(height, width, GlobInfo.M_NSCREENHEIGHT,
                Constants.getFocusBoxWidth(), Constants.getPicBorder(), Constants.getPicWidth(), new Rect());

        SlaviDetectParam uviParam = Constants.buildSlaviDetectParam(rect);

        if (rotated) {
            uviParam.image_rotate = 1;
        } else {
            uviParam.image_rotate = 0;
        }
        // pixel format 8 passes the buffer length in place of the width
        if (pixelFormat == 8) {
            width = imageData.length;
        }

        // The output buffer holds one byte per pixel of the resized image, so 400 by 300 gives
        // 120000 bytes.
        byte[] picBuffer = new byte[uviParam.resize_width * uviParam.resize_height];
        detector.s2iOpencvSlaviDetect(imageData, width, height, pixelFormat, uviParam,
                detectResult, detectParam, sdkParam, picBuffer, "");
        // Only detect state 9 leads to an upload, and only when the device has a stored UUID.
        // Every other case returns the failure code.
        if (detectResult.detectState == 9) {
            if (GlobInfo.getUUID(S2iClientManager.ThisApplication, false) != null) {
                String pixelBase64 = detector.convertImagePixelBase64(picBuffer, uviParam.resize_width,
                        uviParam.resize_height, Constants.getJpegCompressQuality(), 0);
                uploadImage(pixelBase64, detectResult);
                return ENUM_DETECT_RESULT.ENUM_DETECT_SUCCESS.ordinal();
            }
        }
        return ENUM_DETECT_RESULT.ENUM_DETECT_FAILURE.ordinal();
    }

    /**
     * A null encoding returns without touching ready, so detection is not blocked. Otherwise ready
     * stays false until uploadCallback answers.
     */
    protected void uploadImage(String base64, SlaviDetectResult detectResult) {
        if (base64 == null) {
            return;
        }
        ready = false;
        DecodeRequest decodeRequest = new DecodeRequest(base64, detectResult, 1);
        decodeRequest.sendRequest(decodeRequest, uploadCallback);
    }

    /**
     * Both outcomes set ready back to true. A failure does so on the callback's thread after
     * recording the error; a success does so only after the decode result has been handled on the
     * main thread.
     */
    HttpClientCallbackForAndroid uploadCallback = new HttpClientCallbackForAndroid() {
        @Override
        public void onFailure(int errorCode, String errorString) {
            RLog.e(TAG, "onError=" + errorCode);
            GlobInfo.recordErrorMessage(errorCode, errorString);
            ready = true;
        }

        @Override
        public void onSuccess(Object obj, Object responseModel) {
            onDecodeSuccess(obj, (NanogridDecodersResponseModel) responseModel);
        }

        public void onDecodeSuccess(Object obj, NanogridDecodersResponseModel responseModel) {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    handleDecodeResult(responseModel);
                    ready = true;
                }
            });
        }
    };

    /**
     * Result code 2 delivers a built result to the result listener and code 0 delivers an error;
     * any other code triggers no callback. If the listener call throws, a toast is shown.
     */
    private void handleDecodeResult(NanogridDecodersResponseModel responseModel) {
        try {
            int result = responseModel.getResultCode();
            if (result == 2) {
                SelvaRaModule.selvaRaResultInterface.onSelvaRaResult(Constants.buildNanogridResult(responseModel));
            } else if (result == 0) {
                SelvaRaModule.selvaRaResultInterface.onSelvaRaError(Constants.buildBaseResult());
            }
        } catch (Exception e) {
            //抛出错误的时候提示
            ToastUtil.showToast(S2iClientManager.ThisApplication.getResources().getString(R.string.s2i_uvc_callback_not_set_exception_android));
            RLog.i("S2iCodeModule", "ErrorCode:0005");
        }
    }
}
