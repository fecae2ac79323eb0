/*
 * Mutable set of camera and image-detection settings for one device: OpenCV thresholds, zoom
 * limits, preview and photo sizes, and focus and decode switches. Most fields have a getter and a
 * setter, so a received config can be edited locally before it is used or sent back. minDistBw,
 * minSharpness, defaultZoom, photoSizeWidth, photoSizeHeight, autoFocusInterval, dpi and
 * jpegQuality have getters only. No method checks ranges, so any value, including 0 or null,
 * passes through unchanged.
 */
package com.selvara.okhttp.nanogrid.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Device specific camera and detection thresholds. Id 1 is the service's default config; id 0
 * asks the service to create a new one when uploaded.
 */
public class DeviceConfig implements Serializable {
    /**
     * Fixed at 1L. Changing it makes instances serialized earlier fail to deserialize with
     * InvalidClassException, while adding a field keeps them readable, with the new field at its
     * default.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    /**
     * exposureValue, minSNR, maxZoom and minZoom are BigDecimal and may be null. Their equals also
     * compares scale, so 1.0 and 1.00 are unequal, and compareTo is the test for equal values.
     */
    private BigDecimal exposureValue;
    private int opencvFrameWidth;
    private int opencvMinSharpness;
    /**
     * The zoom, size-ratio and rescale settings are floats defaulting to 0.0f, while the pixel and
     * intensity thresholds beside them are ints.
     */
    private float opencvZoom;
    private int opencvMaxReflection;
    private float opencvAutoZoom;
    private int opencvBorderSize;
    /**
     * The brightness bounds are separate fields, and nothing keeps opencvMinBrightness at or below
     * opencvMaxBrightness; the same holds for the size ratios below.
     */
    private int opencvMaxBrightness;
    private int opencvMinBrightness;
    private float opencvMaxSizeRatio;
    private float opencvMinSizeRatio;
    private float opencvRescaleFactor;
    /**
     * Resize width and height are set one call at a time, so between the two setter calls the pair
     * can hold a mix of old and new values.
     */
    private int opencvResizeWidth;
    private int opencvResizeHeight;
    private int minIntensitive;
    private BigDecimal minSNR;
    private int minDistBw;
    /**
     * A value separate from opencvMinSharpness, and unlike it, read-only through this class.
     */
    private int minSharpness;
    /**
     * Nothing here checks this index against the cameras the device actually has.
     */
    private int cameraId;
    /**
     * The zoom limits are BigDecimal and defaultZoom is an int, so a bounds check needs
     * BigDecimal.valueOf(defaultZoom) with compareTo. Nothing here enforces minZoom <= defaultZoom
     * <= maxZoom.
     */
    private BigDecimal maxZoom;
    private BigDecimal minZoom;
    private int defaultZoom;
    /**
     * The preview size can be changed through setters while the photo size cannot; all four read 0
     * when unset.
     */
    private int previewSizeWidth;
    private int previewSizeHeight;
    private int photoSizeWidth;
    private int photoSizeHeight;
    /**
     * Booleans default to false, so takePic and disableDecode stay off unless the value arrives
     * set or a setter turns them on.
     */
    private boolean takePic;
    /**
     * A plain int code; this class defines no constants for its values.
     */
    private int focusMode;
    private int autoFocusInterval;
    private boolean disableDecode;
    private int dpi;
    private int jpegQuality;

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

    public BigDecimal getExposureValue() {
        return exposureValue;
    }

    public void setExposureValue(BigDecimal exposureValue) {
        this.exposureValue = exposureValue;
    }

    public int getOpencvFrameWidth() {
        return opencvFrameWidth;
    }

    public void setOpencvFrameWidth(int opencvFrameWidth) {
        this.opencvFrameWidth = opencvFrameWidth;
    }

    public int getOpencvMinSharpness() {
        return opencvMinSharpness;
    }

    public void setOpencvMinSharpness(int opencvMinSharpness) {
        this.opencvMinSharpness = opencvMinSharpness;
    }

    public float getOpencvZoom() {
        return opencvZoom;
    }

    public void setOpencvZoom(float opencvZoom) {
        this.opencvZoom = opencvZoom;
    }

    public int getOpencvMaxReflection() {
        return opencvMaxReflection;
    }

    public void setOpencvMaxReflection(int opencvMaxReflection) {
        this.opencvMaxReflection = opencvMaxReflection;
    }

    public float getOpencvAutoZoom() {
        return opencvAutoZoom;
    }

    public void setOpencvAutoZoom(float opencvAutoZoom) {
        this.opencvAutoZoom = opencvAutoZoom;
    }

    public int getOpencvBorderSize() {
        return opencvBorderSize;
    }

    public void setOpencvBorderSize(int opencvBorderSize) {
        this.opencvBorderSize = opencvBorderSize;
    }

    public int getOpencvMaxBrightness() {
        return opencvMaxBrightness;
    }

    public void setOpencvMaxBrightness(int opencvMaxBrightness) {
        this.opencvMaxBrightness = opencvMaxBrightness;
    }

    public int getOpencvMinBrightness() {
        return opencvMinBrightness;
    }

    public void setOpencvMinBrightness(int opencvMinBrightness) {
        this.opencvMinBrightness = opencvMinBrightness;
    }

    public float getOpencvMaxSizeRatio() {
        return opencvMaxSizeRatio;
    }

    public void setOpencvMaxSizeRatio(float opencvMaxSizeRatio) {
        this.opencvMaxSizeRatio = opencvMaxSizeRatio;
    }

    public float getOpencvMinSizeRatio() {
        return opencvMinSizeRatio;
    }

    public void setOpencvMinSizeRatio(float opencvMinSizeRatio) {
        this.opencvMinSizeRatio = opencvMinSizeRatio;
    }

    public float getOpencvRescaleFactor() {
        return opencvRescaleFactor;
    }

    public void setOpencvRescaleFactor(float opencvRescaleFactor) {
        this.opencvRescaleFactor = opencvRescaleFactor;
    }

    public int getOpencvResizeWidth() {
        return opencvResizeWidth;
    }

    public void setOpencvResizeWidth(int opencvResizeWidth) {
        this.opencvResizeWidth = opencvResizeWidth;
    }

    public int getOpencvResizeHeight() {
        return opencvResizeHeight;
    }

    public void setOpencvResizeHeight(int opencvResizeHeight) {
        this.opencvResizeHeight = opencvResizeHeight;
    }

    public int getMinIntensitive() {
        return minIntensitive;
    }

    public void setMinIntensitive(int minIntensitive) {
        this.minIntensitive = minIntensitive;
    }

    public BigDecimal getMinSNR() {
        return minSNR;
    }

    public void setMinSNR(BigDecimal minSNR) {
        this.minSNR = minSNR;
    }

    public int getMinDistBw() {
        return minDistBw;
    }

    public int getMinSharpness() {
        return minSharpness;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public BigDecimal getMaxZoom() {
        return maxZoom;
    }

    public void setMaxZoom(BigDecimal maxZoom) {
        this.maxZoom = maxZoom;
    }

    public BigDecimal getMinZoom() {
        return minZoom;
    }

    public void setMinZoom(BigDecimal minZoom) {
        this.minZoom = minZoom;
    }

    public int getDefaultZoom() {
        return defaultZoom;
    }

    public int getPreviewSizeWidth() {
        return previewSizeWidth;
    }

    public void setPreviewSizeWidth(int previewSizeWidth) {
        this.previewSizeWidth = previewSizeWidth;
    }

    public int getPreviewSizeHeight() {
        return previewSizeHeight;
    }

    public void setPreviewSizeHeight(int previewSizeHeight) {
        this.previewSizeHeight = previewSizeHeight;
    }

    public int getPhotoSizeWidth() {
        return photoSizeWidth;
    }

    public int getPhotoSizeHeight() {
        return photoSizeHeight;
    }

    public boolean isTakePic() {
        return takePic;
    }

    public void setTakePic(boolean takePic) {
        this.takePic = takePic;
    }

    public int getFocusMode() {
        return focusMode;
    }

    public void setFocusMode(int focusMode) {
        this.focusMode = focusMode;
    }

    public int getAutoFocusInterval() {
        return autoFocusInterval;
    }

    public boolean isDisableDecode() {
        return disableDecode;
    }

    public void setDisableDecode(boolean disableDecode) {
        this.disableDecode = disableDecode;
    }

    public int getDpi() {
        return dpi;
    }

    public int getJpegQuality() {
        return jpegQuality;
    }
}
