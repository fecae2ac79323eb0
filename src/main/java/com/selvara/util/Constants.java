package com.selvara.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.google.gson.JsonObject;
import com.selvara.activity.CameraEventListener;
import com.selvara.activity.S2iHelpActivity;
import com.selvara.main.S2iClientManager;
import com.selvara.main.SelvaRaModule;
import com.selvara.okhttp.nanogrid.model.Device;
import com.selvara.okhttp.nanogrid.model.DeviceConfig;
import com.selvara.okhttp.nanogrid.model.Nanogrid;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;
import com.selvara.okhttp.nanogrid.model.ShootingMode;
import com.selvara.okhttp.nanogrid.model.Software;
import com.selvara.okhttp.nanogrid.model.SoftwareShootingMode;
import com.selvara.okhttp.nanogrid.model.SoftwareVersion;
import com.selvara.s2idetect.SlaviDetectParam;
import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.s2iopencv.OpenCVDetectParam;
import com.selvara.s2iopencv.OpenCVDetectResult;
import com.selvara.s2iopencv.Rect;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Facade over the server configuration of the last client init (S2iClientManager.mClientInit):
 * the software record (feature switches, URLs, QR lists, shooting modes) and this device's
 * camera/detection config. Every value has a fallback for the time before client init.
 */
public final class Constants {

    private static final String TAG = "Constants";

    /** Config key: ScanModel name of the mode the launcher asked for ("" = none). */
    public static final String S2I_SCAN_CODE_KEY = "S2I_SCAN_CODE";
    /** Config key: ScanModel of the mode last used. */
    public static final String ZOOM_MODE_KEY = "S2I_ZOOM_MODE";
    /** Zoom (percent of the maximum) of the QR mode: no zoom. */
    public static final int QR_ZOOM = 1;

    /** Config key of the OTG mode (ordinal of otgMode) an app with an external camera sets. */
    private static final String OTG_MODE_KEY = "S2I_OTG_MODE";

    private static final int DEFAULT_FOCUS_BOX_WIDTH = 400;
    private static final int DEFAULT_PIC_BORDER = 104;
    private static final int DEFAULT_PIC_SIZE = 640;
    private static final float DEFAULT_OPENCV_ZOOM = 4.5f;
    private static final int DEFAULT_MIN_SHARPNESS = 200;
    private static final int DEFAULT_MAX_REFLECTION = 50;
    private static final int DEFAULT_MAX_DECODE_ERRORS = 3;
    private static final int DEFAULT_JPEG_QUALITY = 90;
    /** Code type of the nanogrid (Selvara) code sent to the detector. */
    private static final int CODE_TYPE_NANOGRID = 0x18;
    /** Block grid of the detector (OpenCVUtils: 4 columns x 6 rows of the landscape frame). */
    private static final int BLOCK_GRID_PORTRAIT_COLUMNS = 6;
    private static final int BLOCK_GRID_PORTRAIT_ROWS = 4;

    /** Camera API the running camera screen uses: "Camera1" or "Camera2". */
    private static volatile String cameraType = "Camera1";

    public enum otgMode {
        NO_OTG_MODE, HAS_OTG_MODE, ONLY_OTG_MODE
    }

    /** Partition of the scan box into blocks, as the detector reports them. */
    public static class PartitionCfg {
        public int partition_width_num;
        public int partition_height_num;

        PartitionCfg(int widthNum, int heightNum) {
            partition_width_num = widthNum;
            partition_height_num = heightNum;
        }
    }

    // =========================================================================================
    // Access to the client init answer
    // =========================================================================================

    public static Software getSoftware() {
        return S2iClientManager.mClientInit == null ? null : S2iClientManager.mClientInit.getSoftware();
    }

    public static Device getDeviceOrEmpty() {
        if (S2iClientManager.mClientInit != null && S2iClientManager.mClientInit.getUniqueDevice() != null
                && S2iClientManager.mClientInit.getUniqueDevice().getDevice() != null) {
            return S2iClientManager.mClientInit.getUniqueDevice().getDevice();
        }
        return new Device();
    }

    /** This device's config from client init; null before client init or when there is none. */
    public static DeviceConfig getDeviceConfigSafe() {
        return getDeviceOrEmpty().getDeviceConfig();
    }

    private static SoftwareVersion latestVersion() {
        Software sw = getSoftware();
        if (sw == null || sw.getSoftwareVersions() == null || sw.getSoftwareVersions().isEmpty()) {
            return null;
        }
        return sw.getSoftwareVersions().get(0);
    }

    /**
     * Records which camera feature summaries the service wants uploaded (Device.camera1Feature /
     * camera2Feature). A wanted summary is cleared, so the camera screen measures and stores it
     * again, and marked as not uploaded.
     */
    public static void enableUploadFeatures(boolean uploadCamera1Feature, boolean uploadCamera2Feature) {
        if (uploadCamera1Feature) {
            GlobInfo.setConfigValue(GlobInfo.STR_CAMERA1_FEATURE, (String) null);
        }
        if (uploadCamera2Feature) {
            GlobInfo.setConfigValue(GlobInfo.STR_CAMERA2_FEATURE, (String) null);
            GlobInfo.setConfigValue(GlobInfo.CAMERA2_FEATURE_UPLOAD, false);
        }
    }

    // =========================================================================================
    // Feature switches of the software record
    // =========================================================================================

    public static boolean isLogin() {
        Software sw = getSoftware();
        return sw != null && sw.isLogin();
    }

    public static boolean isForceLogin() {
        Software sw = getSoftware();
        return sw != null && sw.isForceLogin();
    }

    public static boolean isMobilePhoneLogin() {
        Software sw = getSoftware();
        return sw != null && sw.isMobilePhoneLogin();
    }

    public static boolean hasWechatUnionId() {
        Software sw = getSoftware();
        return sw != null && !TextUtils.isEmpty(sw.getWechatUnionId());
    }

    public static boolean isShowDeleteUser() {
        Software sw = getSoftware();
        return sw != null && sw.isShowDeleteUser();
    }

    /** True when the logged-in user's role is one the GPS rule does not apply to. */
    public static boolean hasRestrictedUserRole() {
        Software sw = getSoftware();
        if (sw == null || sw.getRestrictedUserRoles() == null) {
            return false;
        }
        return sw.getRestrictedUserRoles().contains(GlobInfo.getConfigValue(GlobInfo.USER_ROlE, 0));
    }

    public static boolean isForceUploadOfValidGps() {
        Software sw = getSoftware();
        return sw != null && sw.isForceUploadOfValidGps();
    }

    public static boolean isGpsEnabled() {
        Software sw = getSoftware();
        return sw != null && sw.isGpsEnabled();
    }

    /** Whether the camera screen watches for the location provider being switched off. */
    public static boolean isGpsStatusOff() {
        return isGpsEnabled();
    }

    public static boolean isUpdateBadge() {
        Software sw = getSoftware();
        return sw != null && sw.isUpdateBadge();
    }

    public static boolean isScanSettings() {
        Software sw = getSoftware();
        return sw == null || sw.isScanSettings();
    }

    public static boolean isMultiLanguage() {
        Software sw = getSoftware();
        return sw != null && sw.isMultiLanguage();
    }

    public static boolean isPro() {
        Software sw = getSoftware();
        return sw != null && sw.isPro();
    }

    public static boolean isFlash() {
        Software sw = getSoftware();
        return sw != null && sw.isFlash();
    }

    public static boolean isFlashState() {
        Software sw = getSoftware();
        return sw != null && sw.isFlashState();
    }

    public static boolean isForceUpload() {
        Software sw = getSoftware();
        return sw != null && sw.isForceUpload();
    }

    public static boolean isShowWarningDialog() {
        Software sw = getSoftware();
        return sw != null && sw.isShowWarningDialog();
    }

    public static boolean isUnsupportedFeatureCheck() {
        Software sw = getSoftware();
        return sw != null && sw.isUnsupportedFeatureCheck();
    }

    public static boolean isShowLevelBar() {
        Software sw = getSoftware();
        return sw != null && sw.isShowLevelBar();
    }

    public static boolean isScanBoxMode() {
        Software sw = getSoftware();
        return sw != null && sw.isScanBoxMode();
    }

    public static boolean isInspectionMode() {
        Software sw = getSoftware();
        return sw != null && sw.isInspectionMode();
    }

    public static int getInspectionSkipCountOr(int def) {
        Software sw = getSoftware();
        return sw != null && sw.getInspectionSkipCount() > 0 ? sw.getInspectionSkipCount() : def;
    }

    public static boolean isUploadThumbNail() {
        Software sw = getSoftware();
        return sw != null && sw.isUploadThumbNail();
    }

    public static boolean isBeStrict() {
        Software sw = getSoftware();
        return sw != null && sw.isBeStrict();
    }

    public static boolean isIgnoreErrorResult() {
        Software sw = getSoftware();
        return sw != null && sw.isIgnoreErrorResult();
    }

    /** Whether the headless (SDK) detect may capture; false makes it answer NOT_ALLOW. */
    public static boolean isSkipCamera2() {
        Software sw = getSoftware();
        return sw != null && sw.isSkipCamera2();
    }

    /**
     * In-app result screens (true) or the host's result callback (false). Without a registered
     * host callback the results are always shown in the app.
     */
    public static boolean shouldHandleResult() {
        Software sw = getSoftware();
        return SelvaRaModule.selvaRaResultInterface == null || (sw != null && sw.isHandleResult());
    }

    public static boolean shouldParallelDecode() {
        Software sw = getSoftware();
        return sw != null && sw.isParallelDecode();
    }

    public static boolean isDetectShape() {
        Software sw = getSoftware();
        return sw != null && sw.isDetectShape();
    }

    public static boolean isImproveHistogram() {
        Software sw = getSoftware();
        return sw != null && sw.isImproveHistogram();
    }

    public static boolean isAutoZoomActive() {
        Software sw = getSoftware();
        return sw != null && sw.isAutoZoom();
    }

    public static int getDetectBlockFlag() {
        Software sw = getSoftware();
        return sw != null && sw.getDetectBlock() == 1 ? 1 : 0;
    }

    public static int getKeepStableImage() {
        Software sw = getSoftware();
        return sw == null ? 0 : sw.getKeepStableImage();
    }

    public static int getMaxDecodeErrorNum() {
        Software sw = getSoftware();
        return sw != null && sw.getMaxDecodeErrorNum() > 0 ? sw.getMaxDecodeErrorNum() : DEFAULT_MAX_DECODE_ERRORS;
    }

    public static int getMaxDatagridDecodeErrorNum() {
        Software sw = getSoftware();
        return sw != null && sw.getMaxDatagridDecodeErrorNum() > 0
                ? sw.getMaxDatagridDecodeErrorNum() : DEFAULT_MAX_DECODE_ERRORS;
    }

    public static otgMode getOtgMode() {
        int mode = GlobInfo.getConfigValue(OTG_MODE_KEY, 0);
        otgMode[] values = otgMode.values();
        return mode >= 0 && mode < values.length ? values[mode] : otgMode.NO_OTG_MODE;
    }

    private static boolean hasShootingMode(long id) {
        Software sw = getSoftware();
        if (sw == null || sw.getSoftwareShootingMode() == null) {
            return false;
        }
        for (SoftwareShootingMode mode : sw.getSoftwareShootingMode()) {
            ShootingMode shootingMode = mode == null ? null : mode.getShootingMode();
            if (shootingMode != null && shootingMode.getId() == id) {
                return true;
            }
        }
        return false;
    }

    /** Macro mode offered (also when the server lists no mode at all: Macro is the default). */
    public static boolean hasShootingMode1() {
        Software sw = getSoftware();
        if (sw == null || sw.getSoftwareShootingMode() == null || sw.getSoftwareShootingMode().isEmpty()) {
            return true;
        }
        return hasShootingMode(1L);
    }

    public static boolean hasShootingMode2() {
        return hasShootingMode(2L);
    }

    public static boolean hasShootingMode7() {
        return hasShootingMode(7L);
    }

    public static boolean hasShootingMode9() {
        return hasShootingMode(9L);
    }

    // =========================================================================================
    // URLs and versions
    // =========================================================================================

    /** Version name of the newest software version. */
    public static String getAppVersion() {
        SoftwareVersion latest = latestVersion();
        if (latest != null && !TextUtils.isEmpty(latest.getVersionName())) {
            return latest.getVersionName();
        }
        Software sw = getSoftware();
        return sw == null || sw.getVersionName() == null ? "" : sw.getVersionName();
    }

    /** Version code of the newest software version; 0 when unknown. */
    static int getServerVersionCode() {
        SoftwareVersion latest = latestVersion();
        if (latest != null && latest.getVersionCode() > 0) {
            return latest.getVersionCode();
        }
        Software sw = getSoftware();
        return sw == null ? 0 : sw.getVersionCode();
    }

    /** Download page of the newest version. */
    public static String getVersionUrl() {
        SoftwareVersion latest = latestVersion();
        if (latest != null && !TextUtils.isEmpty(latest.getUrl())) {
            return latest.getUrl();
        }
        Software sw = getSoftware();
        return sw == null || sw.getVersionUrl() == null ? "" : sw.getVersionUrl();
    }

    public static String getFeedbackUrl() {
        Software sw = getSoftware();
        return sw == null || sw.getFeedbackUrl() == null ? "" : sw.getFeedbackUrl();
    }

    public static String getSupportDeviceUrlForDpi() {
        Software sw = getSoftware();
        return sw == null || sw.getSupportDeviceUrl() == null ? "" : sw.getSupportDeviceUrl();
    }

    /** ICP filing number; "" hides it. */
    public static String getRecordNumber() {
        Software sw = getSoftware();
        return sw == null || sw.getRecordNumber() == null ? "" : sw.getRecordNumber();
    }

    public static void startHelpActivity(Context context) {
        Intent intent = new Intent(context, S2iHelpActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // =========================================================================================
    // QR white list / black list
    // =========================================================================================

    /**
     * Checks a decoded QR text against the lists of the software record. An entry is a regular
     * expression, or a plain prefix when it is not a valid expression.
     *
     * @return 1 when allowed; -1 when a white list exists and the text matches none of it;
     * -2 when the text matches the black list
     */
    public static int checkQrCodeListMatch(Software software, String text) {
        if (software == null || text == null) {
            return 1;
        }
        List<String> white = software.getQrCodeWhiteList();
        if (white != null && !white.isEmpty() && !matchesAny(white, text)) {
            return -1;
        }
        List<String> black = software.getQrCodeBlackList();
        if (black != null && matchesAny(black, text)) {
            return -2;
        }
        return 1;
    }

    private static boolean matchesAny(List<String> entries, String text) {
        for (String entry : entries) {
            if (TextUtils.isEmpty(entry)) {
                continue;
            }
            try {
                if (Pattern.compile(entry).matcher(text).find()) {
                    return true;
                }
            } catch (PatternSyntaxException e) {
                if (text.startsWith(entry)) {
                    return true;
                }
            }
        }
        return false;
    }

    // =========================================================================================
    // Results for the host app (JSON)
    // =========================================================================================

    /**
     * Global serial number: client id and product id padded to 4 digits, serial number padded to
     * 8 digits.
     */
    public static String getGlobalSerialNumber(long clientId, Object serialNumber, long productId) {
        return NumberUtil.addZero(String.valueOf(clientId))
                + NumberUtil.addZero(String.valueOf(productId))
                + NumberUtil.addSerialNumberZero(serialNumber == null ? "" : serialNumber.toString());
    }

    public static String buildNanogridResult(NanogridDecodersResponseModel response) {
        JsonObject json = new JsonObject();
        json.addProperty("resultCode", response.getResultCode());
        json.addProperty("id", response.getId());
        json.addProperty("createTime", response.getCreateTime());
        json.addProperty("province", response.getProvince());
        json.addProperty("city", response.getCity());
        Nanogrid nanogrid = response.getNanogrid();
        if (nanogrid != null) {
            json.addProperty("globalSerialNumber", getGlobalSerialNumber(nanogrid.getClientId(),
                    nanogrid.getSerialNumber(), nanogrid.getProductId()));
            json.addProperty("clientId", nanogrid.getClientId());
            json.addProperty("productId", nanogrid.getProductId());
            json.addProperty("serialNumber", nanogrid.getSerialNumber());
            json.addProperty("brandOwnerName", nanogrid.getBrandOwnerName());
            json.addProperty("data", nanogrid.getData());
            json.addProperty("timestamp", nanogrid.getTimestamp());
        }
        return json.toString();
    }

    /** Failure payload: the decode service could not read the code. */
    public static String buildBaseResult() {
        JsonObject json = new JsonObject();
        json.addProperty("resultCode", 0);
        return json.toString();
    }

    /**
     * Payload of a plain code read on the device: resultType 1 = QR code, 3 = other code.
     */
    public static String buildCodeResult(String text, int resultType) {
        JsonObject json = new JsonObject();
        json.addProperty("resultCode", 2);
        json.addProperty("resultType", resultType);
        json.addProperty("codeType", resultType == 1 ? "QR_CODE" : "OTHER");
        json.addProperty("data", text);
        return json.toString();
    }

    // =========================================================================================
    // Camera and device config
    // =========================================================================================

    public static String getDeviceModelName() {
        return Build.MODEL;
    }

    public static String getCameraType() {
        return cameraType;
    }

    public static void setCameraType(String type) {
        cameraType = type;
    }

    /** true: use the Camera2 API (the config's disableDecode switch). */
    public static boolean isDecodeDisabled() {
        DeviceConfig config = getDeviceConfigSafe();
        return config != null && config.isDisableDecode();
    }

    public static boolean isTakePic() {
        DeviceConfig config = getDeviceConfigSafe();
        return config != null && config.isTakePic();
    }

    /** 1 = continuous auto focus, 0 = timed focus. */
    public static int getFocusMode() {
        DeviceConfig config = getDeviceConfigSafe();
        return config == null ? 1 : config.getFocusMode();
    }

    public static long getAutoFocusInterval() {
        DeviceConfig config = getDeviceConfigSafe();
        return config != null && config.getAutoFocusInterval() > 0 ? config.getAutoFocusInterval() : 2000L;
    }

    public static int getCameraIdConfig() {
        DeviceConfig config = getDeviceConfigSafe();
        return config == null ? 0 : config.getCameraId();
    }

    /** Configured preview width; 0 = chosen automatically. */
    public static int getPreviewWidth() {
        DeviceConfig config = getDeviceConfigSafe();
        return config == null ? 0 : config.getPreviewSizeWidth();
    }

    public static int getPreviewHeight() {
        DeviceConfig config = getDeviceConfigSafe();
        return config == null ? 0 : config.getPreviewSizeHeight();
    }

    /** Default camera zoom of the device (a zoom factor). */
    public static int getDeviceDefaultZoom() {
        DeviceConfig config = getDeviceConfigSafe();
        if (config == null) {
            return 1;
        }
        if (config.getDefaultZoom() > 0) {
            return config.getDefaultZoom();
        }
        return Math.max(1, (int) config.getOpencvZoom());
    }

    public static float getOpencvZoomFactor() {
        DeviceConfig config = getDeviceConfigSafe();
        return config != null && config.getOpencvZoom() > 0 ? config.getOpencvZoom() : DEFAULT_OPENCV_ZOOM;
    }

    /**
     * Adaptation state of this device: 0 = generic config (none, or the server default id 1),
     * 1 = adapted, DPI switchable, 2 = adapted to a fixed DPI of 2000 or more, 3 = adapted to a
     * lower fixed DPI.
     */
    public static int getDeviceStateCode() {
        DeviceConfig config = getDeviceConfigSafe();
        if (config == null || config.getId() == 1L) {
            return 0;
        }
        if (config.getDpi() <= 0) {
            return 1;
        }
        return config.getDpi() >= 2000 ? 2 : 3;
    }

    /** Default DPI of the device: 2000 or 1200. */
    public static int getDpiValue() {
        DeviceConfig config = getDeviceConfigSafe();
        return config != null && config.getDpi() > 0 && config.getDpi() < 2000 ? 1200 : 2000;
    }

    /**
     * Exposure compensation index of the config, clamped into [min, max] of the camera.
     */
    public static int clampExposureCompensation(int max, int min) {
        DeviceConfig config = getDeviceConfigSafe();
        int value = config == null || config.getExposureValue() == null ? 0 : config.getExposureValue().intValue();
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Zoom (percent of the camera's maximum, 1..100) for the configured zoom factor, or the
     * user's custom zoom when one is set.
     */
    public static int computeZoomPercent(CameraEventListener listener) {
        int custom = GlobInfo.getConfigValue(GlobInfo.S2I_CUSTOM_ZOOM_RATIO, 0);
        if (custom > 0) {
            return Math.min(100, custom);
        }
        float maxZoom;
        if (GlobInfo.getConfigValue("cameraVersion", isDecodeDisabled())) {
            maxZoom = GlobInfo.MAX_ZOOM;
        } else {
            maxZoom = GlobInfo.getConfigValue("max_zoom_ratio", 0) / 100f;
        }
        if (maxZoom <= 1f) {
            return 1;
        }
        int percent = Math.round(getOpencvZoomFactor() / maxZoom * 100f);
        return Math.max(1, Math.min(100, percent));
    }

    // ---- focus box and scan box sizes (px) ----

    public static int getFocusBoxWidth() {
        if (GlobInfo.getConfigValue("useLocalFocusBoxWidth", false) && GlobInfo.FOCUS_BOX_WIDTH > 0) {
            return GlobInfo.FOCUS_BOX_WIDTH;
        }
        DeviceConfig config = getDeviceConfigSafe();
        int width = config != null && config.getOpencvFrameWidth() > 0 ? config.getOpencvFrameWidth() : DEFAULT_FOCUS_BOX_WIDTH;
        if (GlobInfo.M_NSCREENWIDTH > 0 && width > GlobInfo.M_NSCREENWIDTH) {
            width = GlobInfo.M_NSCREENWIDTH;
        }
        return width;
    }

    /** Height of the (square) focus box. */
    public static int getFocusBoxWidthScaled() {
        return getFocusBoxWidth();
    }

    /** Lens focus distance (diopters) a frame must stay below to count as focused closely. */
    public static float getFocusLengthScaled() {
        return 10f;
    }

    public static int getScanWidth() {
        return getFocusBoxWidth();
    }

    public static int getScanHeight() {
        return getFocusBoxWidthScaled();
    }

    public static float getSealFocusWidth() {
        return getFocusBoxWidth();
    }

    public static float getQrFocusWidth() {
        return GlobInfo.M_NSCREENWIDTH > 0 ? GlobInfo.M_NSCREENWIDTH * 0.6f : DEFAULT_FOCUS_BOX_WIDTH;
    }

    /** Document frame height. */
    public static float getDocFocusWidth() {
        return getFocusBoxWidth() * 0.6f;
    }

    /** Document frame width. */
    public static float getDocSizeScale() {
        return getFocusBoxWidth();
    }

    /** Number of blocks (modules) of the focus box grid. */
    public static int getFocusModuleCount() {
        return BLOCK_GRID_PORTRAIT_COLUMNS * BLOCK_GRID_PORTRAIT_ROWS;
    }

    /** The block grid of the scan box; null when block detection is off. */
    public static PartitionCfg getPartitionConfig() {
        if (getDetectBlockFlag() != 1) {
            return null;
        }
        return new PartitionCfg(BLOCK_GRID_PORTRAIT_COLUMNS, BLOCK_GRID_PORTRAIT_ROWS);
    }

    // ---- detection geometry and thresholds ----

    public static int getPicBorder() {
        DeviceConfig config = getDeviceConfigSafe();
        return config != null && config.getOpencvBorderSize() > 0 ? config.getOpencvBorderSize() : DEFAULT_PIC_BORDER;
    }

    public static int getPicWidth() {
        DeviceConfig config = getDeviceConfigSafe();
        return config != null && config.getOpencvResizeWidth() > 0 ? config.getOpencvResizeWidth() : DEFAULT_PIC_SIZE;
    }

    public static int getPicHeight() {
        DeviceConfig config = getDeviceConfigSafe();
        return config != null && config.getOpencvResizeHeight() > 0 ? config.getOpencvResizeHeight() : DEFAULT_PIC_SIZE;
    }

    /** Image format of the upload encoders: 0 = JPEG. */
    public static int getImageFormat() {
        return 0;
    }

    public static int getJpegQuality() {
        Software sw = getSoftware();
        if (sw != null && sw.getJpegQuality() > 0) {
            return sw.getJpegQuality();
        }
        return getDeviceJpegCompress();
    }

    public static int getJpegCompressQuality() {
        return getJpegQuality();
    }

    public static int getDeviceJpegCompress() {
        DeviceConfig config = getDeviceConfigSafe();
        return config != null && config.getJpegQuality() > 0 ? config.getJpegQuality() : DEFAULT_JPEG_QUALITY;
    }

    public static int getOpencvMinSharpnessConfig() {
        DeviceConfig config = getDeviceConfigSafe();
        return config != null && config.getOpencvMinSharpness() > 0 ? config.getOpencvMinSharpness() : DEFAULT_MIN_SHARPNESS;
    }

    public static int getOpencvMaxReflectionConfig() {
        DeviceConfig config = getDeviceConfigSafe();
        return config != null && config.getOpencvMaxReflection() > 0 ? config.getOpencvMaxReflection() : DEFAULT_MAX_REFLECTION;
    }

    public static int getMinDistBwConfig() {
        DeviceConfig config = getDeviceConfigSafe();
        return config == null ? 0 : config.getMinDistBw();
    }

    public static int getMinSharpnessConfig() {
        DeviceConfig config = getDeviceConfigSafe();
        return config == null ? 0 : config.getMinSharpness();
    }

    public static int getMinIntensitiveConfig() {
        DeviceConfig config = getDeviceConfigSafe();
        return config == null ? 0 : config.getMinIntensitive();
    }

    public static float getMinSnrConfig() {
        DeviceConfig config = getDeviceConfigSafe();
        return config == null || config.getMinSNR() == null ? 0f : config.getMinSNR().floatValue();
    }

    public static int getLgMaxZoom() {
        DeviceConfig config = getDeviceConfigSafe();
        return config == null || config.getMaxZoom() == null ? 0 : config.getMaxZoom().intValue();
    }

    public static int getLgMinZoom() {
        DeviceConfig config = getDeviceConfigSafe();
        return config == null || config.getMinZoom() == null ? 0 : config.getMinZoom().intValue();
    }

    /**
     * Thresholds of the image check from the device config, with the local overrides of the
     * detect settings; null when there is no device config.
     */
    public static OpenCVDetectParam buildOpenCvDetectParam() {
        DeviceConfig config = getDeviceConfigSafe();
        if (config == null) {
            return null;
        }
        OpenCVDetectParam param = new OpenCVDetectParam();
        int localSharpness = GlobInfo.getLocalOpenCvSharpness();
        int localReflection = GlobInfo.getLocalOpenCvReflectionMax();
        param.min_sharpness = localSharpness > 0 ? localSharpness : config.getOpencvMinSharpness();
        param.max_reflection = localReflection > 0 ? localReflection : config.getOpencvMaxReflection();
        param.min_brightness = config.getOpencvMinBrightness();
        param.max_brightness = config.getOpencvMaxBrightness();
        param.min_size_ratio = config.getOpencvMinSizeRatio();
        param.max_size_ratio = config.getOpencvMaxSizeRatio();
        param.auto_zoom = config.getOpencvAutoZoom();
        param.rescale_factor = config.getOpencvRescaleFactor();
        param.border_size = getPicBorder();
        param.resize_width = getPicWidth();
        param.resize_height = getPicHeight();
        param.focus_length = 0f;
        param.is_auto_zoomed = isAutoZoomActive() ? 0 : 1;
        param.validate_size_ratio = GlobInfo.isValidateSizeRatio ? 1 : 0;
        param.is_allow_90_upload = isForceUpload() ? 1 : 0;
        Software sw = getSoftware();
        param.detect_rotate = sw != null && sw.isDetectRotate() ? 1 : 0;
        param.detect_block = getDetectBlockFlag();
        param.camera_zoom_state = isAutoZoomActive() ? 0 : 1;
        param.is_find_small_selvara = isAutoZoomActive() ? 1 : 0;
        param.frame_width = getFocusBoxWidth();
        param.current_dpi = getDpiValue();
        param.reduce_sharpness_ratio = 1f;
        return param;
    }

    /**
     * Crop and output geometry of the image check for the crop rect of getCropArea (portrait
     * coordinates of the landscape frame: its width is the frame's height extent).
     */
    public static SlaviDetectParam buildSlaviDetectParam(Rect crop) {
        SlaviDetectParam param = new SlaviDetectParam();
        param.image_rotate = 0;
        // -1: centred on the frame; callers that know the centre set it.
        param.crop_center_x = -1;
        param.crop_center_y = -1;
        if (crop != null) {
            param.crop_width = crop.height();
            param.crop_height = crop.width();
        }
        param.resize_width = getPicWidth();
        param.resize_height = getPicHeight();
        param.border_size = getPicBorder();
        param.offset_y = 0;
        param.detect_center = 1;
        param.min_dist_bw = GlobInfo.getMinDistBW();
        param.min_sharpness = GlobInfo.getMinSharpness();
        param.min_mseq_intensitive = GlobInfo.getMinIntensitive();
        param.min_mseq_snr = GlobInfo.getMinSNR();
        DeviceConfig config = getDeviceConfigSafe();
        if (config != null) {
            param.min_brightness = config.getOpencvMinBrightness();
            param.max_brightness = config.getOpencvMaxBrightness();
            param.rescale_factor = config.getOpencvRescaleFactor();
            param.min_rescale_factor = config.getOpencvMinSizeRatio();
            param.max_rescale_factor = config.getOpencvMaxSizeRatio();
        }
        param.improve_histogram = isImproveHistogram() ? 1 : 0;
        param.thumbnail = isUploadThumbNail() ? 1 : 0;
        Software sw = getSoftware();
        param.detect_rotate = sw != null && sw.isDetectRotate() ? 1 : 0;
        param.code_type = CODE_TYPE_NANOGRID;
        return param;
    }

    /** Debug text of an OpenCV check: measured values against their thresholds. */
    public static SpannableStringBuilder buildOpenCvDetectSpan(OpenCVDetectParam param, OpenCVDetectResult result,
                                                               SlaviDetectResult slaviResult) {
        if (param == null || result == null) {
            return null;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder();
        appendLine(sb, "state", slaviResult == null ? "-" : String.valueOf(slaviResult.detectState), false);
        appendLine(sb, "score", result.score + "%", result.score < 60);
        if (slaviResult != null) {
            appendLine(sb, "sharpness", slaviResult.sharpness + " / " + param.min_sharpness,
                    slaviResult.sharpness < param.min_sharpness);
            appendLine(sb, "brightness", slaviResult.brightness + " [" + param.min_brightness + ", "
                            + param.max_brightness + "]",
                    slaviResult.brightness < param.min_brightness || slaviResult.brightness > param.max_brightness);
        }
        appendLine(sb, "box", result.x + "," + result.y + " " + result.width + "x" + result.height
                + (result.valid_size != 0 ? " valid" : ""), result.valid_size == 0);
        appendLine(sb, "rescale", String.format(Locale.US, "%.3f", result.rescale_factor), false);
        appendLine(sb, "rotate", String.format(Locale.US, "%.1f", result.rotate_degree), false);
        return sb;
    }

    /** Debug text of the check without OpenCV thresholds. */
    public static SpannableStringBuilder buildSlaviDetectSpan(SlaviDetectResult result, SlaviDetectParam param) {
        if (result == null || param == null) {
            return null;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder();
        appendLine(sb, "state", String.valueOf(result.detectState), false);
        appendLine(sb, "sharpness", result.sharpness + " / " + param.min_sharpness,
                param.min_sharpness > 0 && result.sharpness < param.min_sharpness);
        appendLine(sb, "brightness", String.valueOf(result.brightness), false);
        appendLine(sb, "snr", String.format(Locale.US, "%.1f / %.1f (%.1f)", result.mseq_x1_snr,
                result.mseq_x2_snr, param.min_mseq_snr), false);
        appendLine(sb, "crop", param.crop_width + "x" + param.crop_height + " -> " + param.resize_width
                + "x" + param.resize_height, false);
        return sb;
    }

    private static void appendLine(SpannableStringBuilder sb, String key, String value, boolean failed) {
        sb.append(key).append(": ");
        int start = sb.length();
        sb.append(value);
        sb.setSpan(new ForegroundColorSpan(failed ? Color.RED : Color.WHITE), start, sb.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append("\n");
    }
}
