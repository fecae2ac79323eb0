package com.selvara.s2iopencv;

/**
 * Integer rectangle of the detector (frame, crop and output-buffer coordinates), converted to
 * android.graphics.Rect by the callers where a view needs one.
 */
public class Rect {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Rect() {
    }

    public Rect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int width() {
        return right - left;
    }

    public int height() {
        return bottom - top;
    }
}
