/*
 * Declares the camera, gesture, flash, zoom and scan-state operations that an event source can
 * invoke on whatever object drives the camera, so callers depend on this contract and not on a
 * concrete camera class.
 */
package com.selvara.activity;

import android.view.MotionEvent;

import java.util.List;

public interface CameraEventListener {
    void onTouchFocus(MotionEvent event);
    void onZoomGesture(MotionEvent event);

    void takePicture();
    void loadCaptureMode();
    void turnOnFlash();
    void resumeScan();
    void finishScan();
    void releaseCamera();
    void switchCameraApi();
    void switchCamera();
    void restartScan();

    void setZoom(int zoom);

    void setScanningState(boolean scanning, boolean isTorch);
    void cancelPowerSavingTimer(boolean ignored);
    void setFullScreen(boolean isFullScreen);

    void setSkipPreviewDetect(boolean skip);
    void setCaptureMode(int captureMode);
    void setCaptureEnabled(boolean enabled);
    void setRippleVisible(boolean visible);

    void turnOffFlash();
    void switchCaptureMode();
    void switchFocusMode();
    void pauseDetect();

    /**
     * Returns a raw List, so callers must cast its elements themselves.
     */
    List getScanHistory();
    void setPreviewSize(String size);
    void restartWithCamera(int cameraId);
}
