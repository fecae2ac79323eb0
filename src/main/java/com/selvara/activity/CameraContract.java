package com.selvara.activity;

import android.os.Message;
import android.view.MotionEvent;

/**
 * Contract between the face-capture camera (FaceCamera) and its screen. The screen implements
 * CameraCallback; the defaults hand each camera event on to the screen's names, and give the
 * scan-screen operations the face screen has no use for (zoom gesture, release, restart, preview
 * size) an empty body.
 */
public final class CameraContract {

    public interface CameraCallback extends camerasupport.CameraCallback, CameraEventListener {
        void onPictureCaptured(byte[] data);

        void configurePictureSize();

        void onPreviewFrame(byte[] data, int width, int height, float zoom);

        void applySceneMode();

        void handleMessage(Message message);

        @Override
        default void onCameraConfigured() {
            configurePictureSize();
        }

        @Override
        default void onCoderMessage(Message message) {
            handleMessage(message);
        }

        @Override
        default void onPictureData(byte[] data) {
            onPictureCaptured(data);
        }

        @Override
        default void onPreviewData(byte[] data, int width, int height, int zoom) {
            onPreviewFrame(data, width, height, zoom);
        }

        @Override
        default void onPreviewReady() {
            applySceneMode();
        }

        @Override
        default void onTouch(MotionEvent event) {
            onTouchFocus(event);
        }

        @Override
        default void onZoomGesture(MotionEvent event) {
        }

        @Override
        default void releaseCamera() {
        }

        @Override
        default void restartScan() {
        }

        @Override
        default void setPreviewSize(String size) {
        }
    }
}
