package camerasupport;

import android.os.Message;
import android.view.MotionEvent;

/**
 * Events the Camera1 surface (com.selvara.camera.CameraBase) reports to its screen.
 */
public interface CameraCallback {
    /**
     * The camera parameters have been applied after open or surface change.
     */
    void onCameraConfigured();

    /**
     * A message for the screen's handler, e.g. the video size after configuration.
     */
    void onCoderMessage(Message message);

    /**
     * JPEG bytes of a taken picture.
     */
    void onPictureData(byte[] data);

    /**
     * One preview frame (NV21) with its size and the camera's current zoom index.
     */
    void onPreviewData(byte[] data, int width, int height, int zoom);

    /**
     * The surface is set up and the preview is running.
     */
    void onPreviewReady();

    /**
     * The preview has just been started.
     */
    void onPreviewStarted();

    void onTouch(MotionEvent event);
}
