package com.selvara.okhttp.nanogrid.model;

import java.io.Serializable;
import java.util.List;

/**
 * The app's software record at the service: versions, offered shooting modes, QR lists and the
 * feature switches the app reads through Constants.
 */
public class Software implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private int versionCode;
    private String versionName;
    private String versionUrl;
    private boolean forceUpdate;
    private int gpsIntervalTime;
    private boolean detectRotate;
    private List<SoftwareVersion> softwareVersions;
    private List<SoftwareShootingMode> softwareShootingMode;
    private List<String> qrCodeWhiteList;
    private List<String> qrCodeBlackList;
    private boolean login;
    private boolean forceLogin;
    private boolean mobilePhoneLogin;
    private String wechatUnionId;
    private boolean showDeleteUser;
    private List<Integer> restrictedUserRoles;
    private boolean forceUploadOfValidGps;
    private boolean gpsEnabled;
    private boolean updateBadge;
    private boolean scanSettings;
    private boolean multiLanguage;
    private boolean pro;
    private boolean flash;
    private boolean flashState;
    private boolean forceUpload;
    private boolean showWarningDialog;
    private boolean unsupportedFeatureCheck;
    private boolean showLevelBar;
    private boolean scanBoxMode;
    private boolean inspectionMode;
    private int inspectionSkipCount;
    private boolean uploadThumbNail;
    private boolean beStrict;
    private boolean ignoreErrorResult;
    private boolean skipCamera2;
    private boolean handleResult;
    private boolean parallelDecode;
    private boolean detectShape;
    private boolean improveHistogram;
    private int detectBlock;
    private boolean autoZoom;
    private int keepStableImage;
    private int jpegQuality;
    private int maxDecodeErrorNum;
    private int maxDatagridDecodeErrorNum;
    private String feedbackUrl;
    private String supportDeviceUrl;
    private String recordNumber;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionUrl() {
        return versionUrl;
    }

    public void setVersionUrl(String versionUrl) {
        this.versionUrl = versionUrl;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public int getGpsIntervalTime() {
        return gpsIntervalTime;
    }

    public void setGpsIntervalTime(int gpsIntervalTime) {
        this.gpsIntervalTime = gpsIntervalTime;
    }

    public boolean isDetectRotate() {
        return detectRotate;
    }

    public void setDetectRotate(boolean detectRotate) {
        this.detectRotate = detectRotate;
    }

    public List<SoftwareVersion> getSoftwareVersions() {
        return softwareVersions;
    }

    public void setSoftwareVersions(List<SoftwareVersion> softwareVersions) {
        this.softwareVersions = softwareVersions;
    }

    public List<SoftwareShootingMode> getSoftwareShootingMode() {
        return softwareShootingMode;
    }

    public void setSoftwareShootingMode(List<SoftwareShootingMode> softwareShootingMode) {
        this.softwareShootingMode = softwareShootingMode;
    }

    public List<String> getQrCodeWhiteList() {
        return qrCodeWhiteList;
    }

    public void setQrCodeWhiteList(List<String> qrCodeWhiteList) {
        this.qrCodeWhiteList = qrCodeWhiteList;
    }

    public List<String> getQrCodeBlackList() {
        return qrCodeBlackList;
    }

    public void setQrCodeBlackList(List<String> qrCodeBlackList) {
        this.qrCodeBlackList = qrCodeBlackList;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean isForceLogin() {
        return forceLogin;
    }

    public void setForceLogin(boolean forceLogin) {
        this.forceLogin = forceLogin;
    }

    public boolean isMobilePhoneLogin() {
        return mobilePhoneLogin;
    }

    public void setMobilePhoneLogin(boolean mobilePhoneLogin) {
        this.mobilePhoneLogin = mobilePhoneLogin;
    }

    public String getWechatUnionId() {
        return wechatUnionId;
    }

    public void setWechatUnionId(String wechatUnionId) {
        this.wechatUnionId = wechatUnionId;
    }

    public boolean isShowDeleteUser() {
        return showDeleteUser;
    }

    public void setShowDeleteUser(boolean showDeleteUser) {
        this.showDeleteUser = showDeleteUser;
    }

    public List<Integer> getRestrictedUserRoles() {
        return restrictedUserRoles;
    }

    public void setRestrictedUserRoles(List<Integer> restrictedUserRoles) {
        this.restrictedUserRoles = restrictedUserRoles;
    }

    public boolean isForceUploadOfValidGps() {
        return forceUploadOfValidGps;
    }

    public void setForceUploadOfValidGps(boolean forceUploadOfValidGps) {
        this.forceUploadOfValidGps = forceUploadOfValidGps;
    }

    public boolean isGpsEnabled() {
        return gpsEnabled;
    }

    public void setGpsEnabled(boolean gpsEnabled) {
        this.gpsEnabled = gpsEnabled;
    }

    public boolean isUpdateBadge() {
        return updateBadge;
    }

    public void setUpdateBadge(boolean updateBadge) {
        this.updateBadge = updateBadge;
    }

    public boolean isScanSettings() {
        return scanSettings;
    }

    public void setScanSettings(boolean scanSettings) {
        this.scanSettings = scanSettings;
    }

    public boolean isMultiLanguage() {
        return multiLanguage;
    }

    public void setMultiLanguage(boolean multiLanguage) {
        this.multiLanguage = multiLanguage;
    }

    public boolean isPro() {
        return pro;
    }

    public void setPro(boolean pro) {
        this.pro = pro;
    }

    public boolean isFlash() {
        return flash;
    }

    public void setFlash(boolean flash) {
        this.flash = flash;
    }

    public boolean isFlashState() {
        return flashState;
    }

    public void setFlashState(boolean flashState) {
        this.flashState = flashState;
    }

    public boolean isForceUpload() {
        return forceUpload;
    }

    public void setForceUpload(boolean forceUpload) {
        this.forceUpload = forceUpload;
    }

    public boolean isShowWarningDialog() {
        return showWarningDialog;
    }

    public void setShowWarningDialog(boolean showWarningDialog) {
        this.showWarningDialog = showWarningDialog;
    }

    public boolean isUnsupportedFeatureCheck() {
        return unsupportedFeatureCheck;
    }

    public void setUnsupportedFeatureCheck(boolean unsupportedFeatureCheck) {
        this.unsupportedFeatureCheck = unsupportedFeatureCheck;
    }

    public boolean isShowLevelBar() {
        return showLevelBar;
    }

    public void setShowLevelBar(boolean showLevelBar) {
        this.showLevelBar = showLevelBar;
    }

    public boolean isScanBoxMode() {
        return scanBoxMode;
    }

    public void setScanBoxMode(boolean scanBoxMode) {
        this.scanBoxMode = scanBoxMode;
    }

    public boolean isInspectionMode() {
        return inspectionMode;
    }

    public void setInspectionMode(boolean inspectionMode) {
        this.inspectionMode = inspectionMode;
    }

    public int getInspectionSkipCount() {
        return inspectionSkipCount;
    }

    public void setInspectionSkipCount(int inspectionSkipCount) {
        this.inspectionSkipCount = inspectionSkipCount;
    }

    public boolean isUploadThumbNail() {
        return uploadThumbNail;
    }

    public void setUploadThumbNail(boolean uploadThumbNail) {
        this.uploadThumbNail = uploadThumbNail;
    }

    public boolean isBeStrict() {
        return beStrict;
    }

    public void setBeStrict(boolean beStrict) {
        this.beStrict = beStrict;
    }

    public boolean isIgnoreErrorResult() {
        return ignoreErrorResult;
    }

    public void setIgnoreErrorResult(boolean ignoreErrorResult) {
        this.ignoreErrorResult = ignoreErrorResult;
    }

    public boolean isSkipCamera2() {
        return skipCamera2;
    }

    public void setSkipCamera2(boolean skipCamera2) {
        this.skipCamera2 = skipCamera2;
    }

    public boolean isHandleResult() {
        return handleResult;
    }

    public void setHandleResult(boolean handleResult) {
        this.handleResult = handleResult;
    }

    public boolean isParallelDecode() {
        return parallelDecode;
    }

    public void setParallelDecode(boolean parallelDecode) {
        this.parallelDecode = parallelDecode;
    }

    public boolean isDetectShape() {
        return detectShape;
    }

    public void setDetectShape(boolean detectShape) {
        this.detectShape = detectShape;
    }

    public boolean isImproveHistogram() {
        return improveHistogram;
    }

    public void setImproveHistogram(boolean improveHistogram) {
        this.improveHistogram = improveHistogram;
    }

    public int getDetectBlock() {
        return detectBlock;
    }

    public void setDetectBlock(int detectBlock) {
        this.detectBlock = detectBlock;
    }

    public boolean isAutoZoom() {
        return autoZoom;
    }

    public void setAutoZoom(boolean autoZoom) {
        this.autoZoom = autoZoom;
    }

    public int getKeepStableImage() {
        return keepStableImage;
    }

    public void setKeepStableImage(int keepStableImage) {
        this.keepStableImage = keepStableImage;
    }

    public int getJpegQuality() {
        return jpegQuality;
    }

    public void setJpegQuality(int jpegQuality) {
        this.jpegQuality = jpegQuality;
    }

    public int getMaxDecodeErrorNum() {
        return maxDecodeErrorNum;
    }

    public void setMaxDecodeErrorNum(int maxDecodeErrorNum) {
        this.maxDecodeErrorNum = maxDecodeErrorNum;
    }

    public int getMaxDatagridDecodeErrorNum() {
        return maxDatagridDecodeErrorNum;
    }

    public void setMaxDatagridDecodeErrorNum(int maxDatagridDecodeErrorNum) {
        this.maxDatagridDecodeErrorNum = maxDatagridDecodeErrorNum;
    }

    public String getFeedbackUrl() {
        return feedbackUrl;
    }

    public void setFeedbackUrl(String feedbackUrl) {
        this.feedbackUrl = feedbackUrl;
    }

    public String getSupportDeviceUrl() {
        return supportDeviceUrl;
    }

    public void setSupportDeviceUrl(String supportDeviceUrl) {
        this.supportDeviceUrl = supportDeviceUrl;
    }

    public String getRecordNumber() {
        return recordNumber;
    }

    public void setRecordNumber(String recordNumber) {
        this.recordNumber = recordNumber;
    }
}
