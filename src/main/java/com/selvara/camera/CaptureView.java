package com.selvara.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a region of a loaded picture (the source rect) in a destination rect on screen and draws
 * the crop frame over it. Dragging and pinching move and scale the source rect relative to the
 * last committed one, so the caller passes the total offset or ratio since the gesture started and
 * calls commit when it ends.
 */
public class CaptureView extends View {
    private Bitmap loadPic;
    private Bitmap capturePic;
    /**
     * Region of the picture currently shown, and the one fixed by the last commit.
     */
    private final Rect capRectSrc = new Rect();
    private final Rect committedSrc = new Rect();
    private Rect dstRect;
    private Rect frameRect;
    private boolean locked;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint();

    public CaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(Color.BLACK);
        maskPaint.setAlpha(128);
        maskPaint.setStyle(Paint.Style.FILL);
        framePaint.setAntiAlias(true);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setLoadPic(Bitmap bitmap) {
        this.loadPic = bitmap;
        invalidate();
    }

    public void setCapturePic(Bitmap bitmap) {
        this.capturePic = bitmap;
    }

    public void setCapRectSrc(int left, int top, int right, int bottom) {
        capRectSrc.set(left, top, right, bottom);
        committedSrc.set(capRectSrc);
        invalidate();
    }

    public void setDstRect(int left, int top, int right, int bottom) {
        dstRect = new Rect(left, top, right, bottom);
        invalidate();
    }

    /**
     * The crop frame drawn on screen.
     */
    public void setRect(int left, int top, int right, int bottom) {
        frameRect = new Rect(left, top, right, bottom);
        invalidate();
    }

    /**
     * True draws the frame green (crop locked on a detected code), false white.
     */
    public void setScore(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /**
     * Fixes the current source rect as the base for the next move or zoom.
     */
    public void commit() {
        committedSrc.set(capRectSrc);
    }

    /**
     * Moves the source rect by a screen offset, converted to picture pixels.
     */
    public void moveBy(int dx, int dy) {
        if (committedSrc.isEmpty()) return;
        Rect dst = getDst();
        float scaleX = dst.width() > 0 ? committedSrc.width() / (float) dst.width() : 1f;
        float scaleY = dst.height() > 0 ? committedSrc.height() / (float) dst.height() : 1f;
        capRectSrc.set(committedSrc);
        capRectSrc.offset(Math.round(dx * scaleX), Math.round(dy * scaleY));
        clampToPicture();
    }

    /**
     * Scales the source rect about its centre; a ratio above 1 zooms in (a smaller region).
     */
    public void zoomBy(float scale) {
        if (committedSrc.isEmpty() || scale <= 0) return;
        int w = Math.max(1, Math.round(committedSrc.width() / scale));
        int h = Math.max(1, Math.round(committedSrc.height() / scale));
        Bitmap pic = picture();
        if (pic != null) {
            w = Math.min(w, pic.getWidth());
            h = Math.min(h, pic.getHeight());
        }
        int cx = committedSrc.centerX();
        int cy = committedSrc.centerY();
        capRectSrc.set(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
        clampToPicture();
    }

    public void refresh() {
        invalidate();
    }

    public void release() {
        loadPic = null;
        capturePic = null;
        capRectSrc.setEmpty();
        committedSrc.setEmpty();
    }

    private Bitmap picture() {
        return loadPic != null ? loadPic : capturePic;
    }

    private Rect getDst() {
        return dstRect != null ? dstRect : new Rect(0, 0, getWidth(), getHeight());
    }

    private void clampToPicture() {
        Bitmap pic = picture();
        if (pic == null) return;
        int dx = 0;
        int dy = 0;
        if (capRectSrc.left < 0) dx = -capRectSrc.left;
        else if (capRectSrc.right > pic.getWidth()) dx = pic.getWidth() - capRectSrc.right;
        if (capRectSrc.top < 0) dy = -capRectSrc.top;
        else if (capRectSrc.bottom > pic.getHeight()) dy = pic.getHeight() - capRectSrc.bottom;
        capRectSrc.offset(dx, dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap pic = picture();
        if (pic != null && !pic.isRecycled() && !capRectSrc.isEmpty()) {
            canvas.drawBitmap(pic, capRectSrc, getDst(), bitmapPaint);
        }
        if (frameRect != null) {
            int w = getWidth();
            int h = getHeight();
            // Dim everything outside the crop frame.
            canvas.drawRect(0, 0, w, frameRect.top, maskPaint);
            canvas.drawRect(0, frameRect.bottom, w, h, maskPaint);
            canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom, maskPaint);
            canvas.drawRect(frameRect.right, frameRect.top, w, frameRect.bottom, maskPaint);
            framePaint.setColor(locked ? Color.GREEN : Color.WHITE);
            canvas.drawRect(frameRect, framePaint);
        }
    }
}
