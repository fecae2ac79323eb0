/*
 * Read-only snapshot of the app's software record: the current version and update URL, the version
 * history, offered shooting modes, QR white and black lists, login options, and many feature
 * switches and limits. detectRotate is the only field with a setter, so it is the one switch that
 * can be changed locally after the record arrives. Unset booleans read false and unset ints read
 * 0, while the List and String fields stay null, so a missing list must be null-checked before
 * iterating.
 */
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
    /**
     * Compare versions by this int rather than by versionName, which is free text.
     */
    private int versionCode;
    private String versionName;
    private String versionUrl;
    /**
     * The history entries in softwareVersions carry no such flag; this single flag sits beside the
     * current version fields.
     */
    private boolean forceUpdate;
    private int gpsIntervalTime;
    private boolean detectRotate;
    private List<SoftwareVersion> softwareVersions;
    /**
     * Each entry wraps a ShootingMode, so a mode id is read as getShootingMode().getId(), and a
     * missing inner object makes that chain throw NullPointerException.
     */
    private List<SoftwareShootingMode> softwareShootingMode;
    /**
     * Either QR list may be null or empty, and nothing keeps an entry out of both lists at once.
     */
    private List<String> qrCodeWhiteList;
    private List<String> qrCodeBlackList;
    private boolean login;
    private boolean forceLogin;
    private boolean mobilePhoneLogin;
    private String wechatUnionId;
    private boolean showDeleteUser;
    /**
     * Role ids are Integer here, but Role.getId returns a long. A boxed Long never equals a boxed
     * Integer, so contains(role.getId()) is always false, and the id must be cast to int first.
     */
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
    /**
     * detectBlock and keepStableImage are ints, not switches like their boolean neighbours; both
     * read 0 when unset.
     */
    private int detectBlock;
    private boolean autoZoom;
    private int keepStableImage;
    /**
     * Independent of DeviceConfig.jpegQuality; nothing in either class chooses between the two.
     */
    private int jpegQuality;
    /**
     * An unset limit is 0, which any failure count, even 0, already meets under a >= test.
     */
    private int maxDecodeErrorNum;
    private int maxDatagridDecodeErrorNum;
    /**
     * feedbackUrl, supportDeviceUrl and recordNumber are plain Strings, null when the record lacks
     * them.
     */
    private String feedbackUrl;
    private String supportDeviceUrl;
    private String recordNumber;

    public String getName() {
        return name;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVersionUrl() {
        return versionUrl;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public int getGpsIntervalTime() {
        return gpsIntervalTime;
    }

    public boolean isDetectRotate() {
        return detectRotate;
    }

    public void setDetectRotate(boolean detectRotate) {
        this.detectRotate = detectRotate;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that sorts or edits it changes the
     * record.
     */
    public List<SoftwareVersion> getSoftwareVersions() {
        return softwareVersions;
    }

    public List<SoftwareShootingMode> getSoftwareShootingMode() {
        return softwareShootingMode;
    }

    public List<String> getQrCodeWhiteList() {
        return qrCodeWhiteList;
    }

    public List<String> getQrCodeBlackList() {
        return qrCodeBlackList;
    }

    public boolean isLogin() {
        return login;
    }

    public boolean isForceLogin() {
        return forceLogin;
    }

    public boolean isMobilePhoneLogin() {
        return mobilePhoneLogin;
    }

    public String getWechatUnionId() {
        return wechatUnionId;
    }

    public boolean isShowDeleteUser() {
        return showDeleteUser;
    }

    public List<Integer> getRestrictedUserRoles() {
        return restrictedUserRoles;
    }

    public boolean isForceUploadOfValidGps() {
        return forceUploadOfValidGps;
    }

    public boolean isGpsEnabled() {
        return gpsEnabled;
    }

    public boolean isUpdateBadge() {
        return updateBadge;
    }

    public boolean isScanSettings() {
        return scanSettings;
    }

    public boolean isMultiLanguage() {
        return multiLanguage;
    }

    public boolean isPro() {
        return pro;
    }

    public boolean isFlash() {
        return flash;
    }

    public boolean isFlashState() {
        return flashState;
    }

    public boolean isForceUpload() {
        return forceUpload;
    }

    public boolean isShowWarningDialog() {
        return showWarningDialog;
    }

    public boolean isUnsupportedFeatureCheck() {
        return unsupportedFeatureCheck;
    }

    public boolean isShowLevelBar() {
        return showLevelBar;
    }

    public boolean isScanBoxMode() {
        return scanBoxMode;
    }

    public boolean isInspectionMode() {
        return inspectionMode;
    }

    public int getInspectionSkipCount() {
        return inspectionSkipCount;
    }

    public boolean isUploadThumbNail() {
        return uploadThumbNail;
    }

    public boolean isBeStrict() {
        return beStrict;
    }

    public boolean isIgnoreErrorResult() {
        return ignoreErrorResult;
    }

    public boolean isSkipCamera2() {
        return skipCamera2;
    }

    public boolean isHandleResult() {
        return handleResult;
    }

    public boolean isParallelDecode() {
        return parallelDecode;
    }

    public boolean isDetectShape() {
        return detectShape;
    }

    public boolean isImproveHistogram() {
        return improveHistogram;
    }

    public int getDetectBlock() {
        return detectBlock;
    }

    public boolean isAutoZoom() {
        return autoZoom;
    }

    public int getKeepStableImage() {
        return keepStableImage;
    }

    public int getJpegQuality() {
        return jpegQuality;
    }

    public int getMaxDecodeErrorNum() {
        return maxDecodeErrorNum;
    }

    public int getMaxDatagridDecodeErrorNum() {
        return maxDatagridDecodeErrorNum;
    }

    public String getFeedbackUrl() {
        return feedbackUrl;
    }

    public String getSupportDeviceUrl() {
        return supportDeviceUrl;
    }

    public String getRecordNumber() {
        return recordNumber;
    }
}
