/*
 * Mutable bag of capture settings, written through setters and read through getters; no value is
 * checked, so an unset field reports 0, false or 0f.
 */
package com.selvara.callback;

/**
 * Capture parameters for a host app that feeds its own camera frames to the module.
 */
public class S2iParam {

    /**
     * Width and height are separate ints, so a reader sees 0 for any side whose setter was never
     * called.
     */
    private int focusFrameWidth;
    private int focusFrameHeight;
    /**
     * Set independently of the focus frame size; nothing here ties the two sizes together.
     */
    private int previewImageWidth;
    private int previewImageHeight;
    private boolean takePic;
    /**
     * An unset id reads 0, which cannot be told apart from an explicitly chosen camera 0.
     */
    private int cameraId;
    private boolean camera2Api;
    /**
     * A float with default 0f when unset, not 1f, so a reader must handle 0 itself.
     */
    private float zoom;

    public int getFocusFrameWidth() {
        return focusFrameWidth;
    }

    public void setFocusFrameWidth(int focusFrameWidth) {
        this.focusFrameWidth = focusFrameWidth;
    }

    public int getFocusFrameHeight() {
        return focusFrameHeight;
    }

    public void setFocusFrameHeight(int focusFrameHeight) {
        this.focusFrameHeight = focusFrameHeight;
    }

    public int getPreviewImageWidth() {
        return previewImageWidth;
    }

    public void setPreviewImageWidth(int previewImageWidth) {
        this.previewImageWidth = previewImageWidth;
    }

    public int getPreviewImageHeight() {
        return previewImageHeight;
    }

    public void setPreviewImageHeight(int previewImageHeight) {
        this.previewImageHeight = previewImageHeight;
    }

    public boolean isTakePic() {
        return takePic;
    }

    public void setTakePic(boolean takePic) {
        this.takePic = takePic;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public boolean isCamera2Api() {
        return camera2Api;
    }

    public void setCamera2Api(boolean camera2Api) {
        this.camera2Api = camera2Api;
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }
}
