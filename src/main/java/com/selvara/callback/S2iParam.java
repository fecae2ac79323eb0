package com.selvara.callback;

/**
 * Capture parameters for a host app that feeds its own camera frames to the module.
 */
public class S2iParam {

    private int focusFrameWidth;
    private int focusFrameHeight;
    private int previewImageWidth;
    private int previewImageHeight;
    private boolean takePic;
    private int cameraId;
    private boolean camera2Api;
    private float zoom;

    public void setFocusFrameWidth(int focusFrameWidth) {
        this.focusFrameWidth = focusFrameWidth;
    }

    public void setFocusFrameHeight(int focusFrameHeight) {
        this.focusFrameHeight = focusFrameHeight;
    }

    public void setPreviewImageWidth(int previewImageWidth) {
        this.previewImageWidth = previewImageWidth;
    }

    public void setPreviewImageHeight(int previewImageHeight) {
        this.previewImageHeight = previewImageHeight;
    }

    public void setTakePic(boolean takePic) {
        this.takePic = takePic;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setCamera2Api(boolean camera2Api) {
        this.camera2Api = camera2Api;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }
}
