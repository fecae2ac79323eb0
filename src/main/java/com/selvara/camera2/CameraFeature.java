/*
 * Collects one camera's capability values in CameraFeatureInfo and turns them into a single text
 * line. Callers fill an instance through its setters, and toString is the only way the values are
 * read back, so a value only shows up in the text if its setter was called first. Boxed fields and
 * arrays print as null when unset, while primitives print false or 0.
 */
package com.selvara.camera2;

import android.util.Size;
import android.util.SizeF;

import java.util.Arrays;

/**
 * Camera2 capabilities of the device, collected per camera id when the camera opens and stored in
 * the config as text (one CameraFeatureInfo per camera).
 */
public class CameraFeature {

    /**
     * Static, so it can be created without an outer CameraFeature instance.
     */
    public static class CameraFeatureInfo {
        /**
         * A primitive, so it prints false unless setCurrent was called.
         */
        private boolean current;
        private String cameraId;
        /**
         * Boxed rather than boolean, so an unset value prints null instead of looking like false.
         */
        private Boolean flashSupported;
        /**
         * Kept as ready-made text and printed inside single quotes.
         */
        private String exposureCompensationRange;
        /**
         * The setter keeps the caller's array reference without copying it, so later changes to
         * that array show up in toString.
         */
        private Size[] jpegSizes;
        private Size[] yuvSizes;
        /**
         * Boxed, so each sensitivity bound prints null until set.
         */
        private Integer minSensitivity;
        private Integer maxSensitivity;
        /**
         * Each int array is printed by Arrays.toString, which yields null for a null array and,
         * for example, [0, 1] otherwise.
         */
        private int[] availableEffects;
        private int[] sceneModes;
        private int[] afModes;
        private int[] aeModes;
        private int[] capabilities;
        private int[] videoStabilizationModes;
        private int[] opticalStabilizationModes;
        /**
         * Boxed Float, so a missing value prints null rather than 0.0.
         */
        private Float minFocusDistance;
        private Integer hardwareLevel;
        /**
         * Printed through SizeF.toString, in width x height form.
         */
        private SizeF physicalSize;
        private Float maxDigitalZoom;
        /**
         * Printed through Size.toString, for example 4000x3000.
         */
        private Size activeArraySize;
        /**
         * A primitive count, printing 0 when never set.
         */
        private int cameraCount;

        public void setCurrent(boolean current) {
            this.current = current;
        }

        public void setCameraId(String cameraId) {
            this.cameraId = cameraId;
        }

        public void setFlashSupported(Boolean flashSupported) {
            this.flashSupported = flashSupported;
        }

        public void setExposureCompensationRange(String exposureCompensationRange) {
            this.exposureCompensationRange = exposureCompensationRange;
        }

        public void setJpegSizes(Size[] jpegSizes) {
            this.jpegSizes = jpegSizes;
        }

        public void setYuvSizes(Size[] yuvSizes) {
            this.yuvSizes = yuvSizes;
        }

        public void setMinSensitivity(Integer minSensitivity) {
            this.minSensitivity = minSensitivity;
        }

        public void setMaxSensitivity(Integer maxSensitivity) {
            this.maxSensitivity = maxSensitivity;
        }

        public void setAvailableEffects(int[] availableEffects) {
            this.availableEffects = availableEffects;
        }

        public void setSceneModes(int[] sceneModes) {
            this.sceneModes = sceneModes;
        }

        public void setAfModes(int[] afModes) {
            this.afModes = afModes;
        }

        public void setAeModes(int[] aeModes) {
            this.aeModes = aeModes;
        }

        public void setCapabilities(int[] capabilities) {
            this.capabilities = capabilities;
        }

        public void setVideoStabilizationModes(int[] videoStabilizationModes) {
            this.videoStabilizationModes = videoStabilizationModes;
        }

        public void setOpticalStabilizationModes(int[] opticalStabilizationModes) {
            this.opticalStabilizationModes = opticalStabilizationModes;
        }

        public void setMinFocusDistance(Float minFocusDistance) {
            this.minFocusDistance = minFocusDistance;
        }

        public void setHardwareLevel(Integer hardwareLevel) {
            this.hardwareLevel = hardwareLevel;
        }

        public void setPhysicalSize(SizeF physicalSize) {
            this.physicalSize = physicalSize;
        }

        public void setMaxDigitalZoom(Float maxDigitalZoom) {
            this.maxDigitalZoom = maxDigitalZoom;
        }

        public void setActiveArraySize(Size activeArraySize) {
            this.activeArraySize = activeArraySize;
        }

        public void setCameraCount(int cameraCount) {
            this.cameraCount = cameraCount;
        }

        /**
         * Formats every field in declaration order; for example, with cameraId "0" the text
         * contains cameraId='0', and unset jpegSizes print jpegSizes=null.
         */
        @Override
        public String toString() {
            return "CameraFeatureInfo{" +
                    "current=" + current +
                    ", cameraId='" + cameraId + '\'' +
                    ", flashSupported=" + flashSupported +
                    ", exposureCompensationRange='" + exposureCompensationRange + '\'' +
                    ", jpegSizes=" + Arrays.toString(jpegSizes) +
                    ", yuvSizes=" + Arrays.toString(yuvSizes) +
                    ", minSensitivity=" + minSensitivity +
                    ", maxSensitivity=" + maxSensitivity +
                    ", availableEffects=" + Arrays.toString(availableEffects) +
                    ", sceneModes=" + Arrays.toString(sceneModes) +
                    ", afModes=" + Arrays.toString(afModes) +
                    ", aeModes=" + Arrays.toString(aeModes) +
                    ", capabilities=" + Arrays.toString(capabilities) +
                    ", videoStabilizationModes=" + Arrays.toString(videoStabilizationModes) +
                    ", opticalStabilizationModes=" + Arrays.toString(opticalStabilizationModes) +
                    ", minFocusDistance=" + minFocusDistance +
                    ", hardwareLevel=" + hardwareLevel +
                    ", physicalSize=" + physicalSize +
                    ", maxDigitalZoom=" + maxDigitalZoom +
                    ", activeArraySize=" + activeArraySize +
                    ", cameraCount=" + cameraCount +
                    '}';
        }
    }
}
