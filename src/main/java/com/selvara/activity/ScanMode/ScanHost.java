package com.selvara.activity.ScanMode;

import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.s2iopencv.OpenCVDetectResult;

import java.util.List;

/**
 * The camera screen as the scan modes see it. BaseS2iCameraActivity implements it; BaseScanMode
 * casts the host to a Context and an Activity, so every implementer must be an Activity.
 */
public interface ScanHost {

    /**
     * Switches the torch (flash button and the light switch of the scan view).
     *
     * @return the new torch state
     */
    boolean toggleFlash();

    /** Opens the settings screen. */
    void startSettingsPage();

    /** Leaves the camera screen. */
    void onCloseRequested();

    /** Stores the zoom value chosen on the mode's zoom bar. */
    void setZoomSize(int size);

    /**
     * @return 1 when frames are taken as pictures, 2 for the preview stream
     */
    int getCaptureMode();

    /**
     * @return whether a capture may start now (no GPS dialog or GPS tip in the way)
     */
    boolean isCaptureAllowed();

    /** Passes a new focus mode on to the camera. */
    void setFocusMode(int focusMode);

    /** Shows or hides the mode strip. */
    void setIndicatorVisible(boolean visible);

    /**
     * Uploads a checked frame. Code types 8, 25 and 27 go to the datagrid decode, everything else
     * to the nanogrid decode.
     */
    void onSendRequested(String base64StrUpload, SlaviDetectResult s2iSlaviDetect, List evList,
                         OpenCVDetectResult openCVDetectResult, boolean isTakenPicture,
                         String qrCodeVerify, int codeType, boolean isShowFailResult,
                         String thumbnailImageBase64);

    /**
     * The lens focus offset of the Camera2 path; the Camera1 path has none and reports -1.
     */
    default float getFocusOffset() {
        return -1;
    }

    /**
     * The value handed to detection as focus length and sent with the decode request. Camera1
     * answers -1 itself; by default it is the lens focus offset.
     */
    default float getZoomValue() {
        return getFocusOffset();
    }
}
