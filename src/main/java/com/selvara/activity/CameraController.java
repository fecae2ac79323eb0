package com.selvara.activity;

import android.os.Message;
import android.view.MotionEvent;

import java.util.List;

/**
 * Connects the Camera1 surface (CameraBase) to the camera screen: the screen implements
 * CameraCallback under its own names, and the defaults below hand each CameraBase event on to them.
 * The Camera1 screen stops everything under the name stopScanAll (restartScan, which the
 * power-saving timer calls, leads there) and takes the zoom gesture as onCameraGesture.
 */
public final class CameraController {

    public interface CameraCallback extends camerasupport.CameraCallback, CameraEventListener {
        void postToHandler(Message message);

        void onCameraTouch(MotionEvent event);

        List getZoomRatios();

        float getZoomValue();

        void refreshScanMode();

        void stopScanAll();

        void refreshCameraView();

        void onCameraSettingDone();

        void onPreviewFrame(byte[] data, int width, int height, float scaleValue);

        void onPictureTaken(byte[] data);

        void onCameraGesture(MotionEvent event);

        @Override
        default void restartScan() {
            stopScanAll();
        }

        @Override
        default void onZoomGesture(MotionEvent event) {
            onCameraGesture(event);
        }

        @Override
        default void onCameraConfigured() {
            onCameraSettingDone();
        }

        @Override
        default void onCoderMessage(Message message) {
            postToHandler(message);
        }

        @Override
        default void onPictureData(byte[] data) {
            onPictureTaken(data);
        }

        @Override
        default void onPreviewData(byte[] data, int width, int height, int zoom) {
            onPreviewFrame(data, width, height, zoom);
        }

        @Override
        default void onPreviewReady() {
            refreshCameraView();
        }

        @Override
        default void onPreviewStarted() {
            refreshScanMode();
        }

        @Override
        default void onTouch(MotionEvent event) {
            onCameraTouch(event);
        }
    }
}
