package com.selvara.activity.ScanMode;

import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.selvara.s2idetect.SlaviDetectResult;

/**
 * The events a scan mode receives from the camera screen and from its own detection. BaseScanMode
 * implements every method; the modes override the ones they react to.
 */
public interface ScanEventListener {

    /** The mode became the current one. */
    void onStart();

    /** Sets the camera zoom and flash for this mode; returns the new uploading state. */
    boolean initZoomAndFlash(int zoomSize);

    /** A touch on the preview. */
    void onTouch(MotionEvent event, RelativeLayout parent, int screenHeight);

    /** The torch or scan-box animation state changed. */
    void onFlashState(boolean open);

    /** The focus-box state and score of the last frame. */
    void onScoreUpdate(int state, int score);

    /** The focus-box colour, alpha and whether the score passed the threshold. */
    void onFocusUpdate(int color, float alpha, boolean isThreshold);

    /** A frame was checked. */
    void onDetectDone(SlaviDetectResult result);

    /** An image of the current frame for the inspection upload. */
    void uploadInspectionImage(String base64Image);

    /** The brightness check asks to show (true) or hide the torch switch. */
    void showLightSwitch(boolean show);

    /** A hint sound was played. */
    void onSoundPlayed(int soundId);

    /** The state index (focus mode) changed. */
    void onIndexChanged(int index);
}
