/*
 * Holds what the camera reports about itself. Each setter stores one value, and toString turns
 * them all into one line. Only exposureCompensationRange has a getter, so every other value is
 * read back only through that text.
 */
package camerasupport;

import android.util.Size;

import java.util.List;

/**
 * What the Camera1 device reports about itself. CameraBase fills one shared instance while it
 * configures the camera and stores its toString in the config once.
 */
public class CameraFeatures {
    /**
     * Size of the screen the preview is shown on.
     */
    private Size screenSize;
    /**
     * Kept as text, as the device gives it.
     */
    private String exposureCompensationRange;
    /**
     * Null until set, and then printed as "null".
     */
    private List<String> supportedSceneModes;
    private boolean videoStabilizationSupported;
    /**
     * Stays 0 until setMaxZoom is called.
     */
    private int maxZoom;
    private String previewFormat;
    /**
     * The supported picture sizes as one string, not parsed.
     */
    private String pictureSizeValues;
    /**
     * The supported preview sizes as one string, not parsed.
     */
    private String previewSizeValues;
    /**
     * The preview size that was chosen, not the list of those supported.
     */
    private Size previewSize;
    private List<String> supportedFocusModes;

    public void setScreenSize(Size screenSize) {
        this.screenSize = screenSize;
    }

    public String getExposureCompensationRange() {
        return exposureCompensationRange;
    }

    public void setExposureCompensationRange(String exposureCompensationRange) {
        this.exposureCompensationRange = exposureCompensationRange;
    }

    public void setSupportedSceneModes(List<String> supportedSceneModes) {
        this.supportedSceneModes = supportedSceneModes;
    }

    public void setVideoStabilizationSupported(boolean videoStabilizationSupported) {
        this.videoStabilizationSupported = videoStabilizationSupported;
    }

    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setPreviewFormat(String previewFormat) {
        this.previewFormat = previewFormat;
    }

    public void setPictureSizeValues(String pictureSizeValues) {
        this.pictureSizeValues = pictureSizeValues;
    }

    public void setPreviewSizeValues(String previewSizeValues) {
        this.previewSizeValues = previewSizeValues;
    }

    public void setPreviewSize(Size previewSize) {
        this.previewSize = previewSize;
    }

    public void setSupportedFocusModes(List<String> supportedFocusModes) {
        this.supportedFocusModes = supportedFocusModes;
    }

    /**
     * Fields that were never set appear as null, 0 or false, so the text shows which values were
     * filled in.
     */
    @Override
    public String toString() {
        // Strings are wrapped in single quotes. Sizes and lists use their own toString.
        return "CameraFeatures{" +
                "screenSize=" + screenSize +
                ", exposureCompensationRange='" + exposureCompensationRange + '\'' +
                ", supportedSceneModes=" + supportedSceneModes +
                ", videoStabilizationSupported=" + videoStabilizationSupported +
                ", maxZoom=" + maxZoom +
                ", previewFormat='" + previewFormat + '\'' +
                ", pictureSizeValues='" + pictureSizeValues + '\'' +
                ", previewSizeValues='" + previewSizeValues + '\'' +
                ", previewSize=" + previewSize +
                ", supportedFocusModes=" + supportedFocusModes +
                '}';
    }
}
