/*
 * Draws a shape-outline bitmap over the camera preview, centered in the view and scaled so its
 * size follows the focus box width from Constants. The current MaskType picks one of five drawable
 * resources. Each shape is decoded on demand into its own field and decoded again if it was
 * recycled, so release() can free memory and a later draw still works. setRectColor rebuilds the
 * paint used for the bitmap and can tint it, and both setters request a redraw. When
 * GlobInfo.isDebug() is true, a blue rectangle marking the focus box is drawn on top.
 */
package com.selvara.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.S2i.s2i.R;
import com.selvara.s2iopencv.OpenCVDetectParam;
import com.selvara.util.Constants;
import com.selvara.util.DensityUtil;
import com.selvara.util.GlobInfo;
import com.selvara.view.scan.MaskScanView;
import com.selvara.view.scan.MaskScanView.MaskType;

public class MaskView extends FocusView{
    /**
     * Paint for the mask bitmap; setRectColor resets it, then sets its alpha and an optional tint.
     */
    private Paint maskPaint = new Paint();
    /**
     * Shape to draw; null makes onDraw skip the bitmap and draw only the base view and the debug
     * rectangle.
     */
    private MaskScanView.MaskType maskType = null;
    /**
     * Each shape's bitmap is decoded lazily; a null or recycled field means getMask must decode it
     * again before use.
     */
    private Bitmap starBitmap;
    private Bitmap hexagonBitmap;
    private Bitmap flowerBitmap;
    private Bitmap circleBitmap;
    private Bitmap barcodeBitmap;

    private final Paint debugPaint;
    private OpenCVDetectParam detectParam;

    public MaskView(Context context, MaskType maskType) {
        super(context, null);
        maskPaint.setAntiAlias(true);
        this.maskType = maskType;
        // Decodes only the starting shape; the other bitmap fields stay null until getMask needs
        // them.
        loadMask(maskType);
        debugPaint = new Paint();
        debugPaint.setAntiAlias(true);
        debugPaint.setStrokeWidth(DensityUtil.dpToPx(context, 3));
        debugPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Does nothing unless GlobInfo.isDebug() is true. The half-width comes from getFocusBoxWidth
     * and the half-height from getFocusBoxWidthScaled, both halved, so the rectangle is centered
     * on the view. For example, 600 and 400 give a box spanning center−300 to center+300
     * horizontally and center−200 to center+200 vertically.
     */
    private void drawDebugRect(OpenCVDetectParam detectParam, Canvas canvas) {
        if(GlobInfo.isDebug()) {
            float scaledFrameWidth = Constants.getFocusBoxWidth() / 2.0f;
            float scaledFrameHeight = Constants.getFocusBoxWidthScaled() / 2.0f;
            float centerX_ = getMeasuredWidth() / 2.0f;
            float centerY_ = getMeasuredHeight() / 2.0f;
            debugPaint.setColor(Color.BLUE);
            canvas.drawRect(centerX_ - scaledFrameWidth, centerY_ - scaledFrameHeight, centerX_ + scaledFrameWidth, centerY_ + scaledFrameHeight, debugPaint);
        }
    }

    /**
     * Decodes a new bitmap for the given shape from its drawable and stores it in that shape's
     * field. The recycled check only clears the field first. A shape with no case leaves every
     * field as it is.
     */
    private void loadMask(MaskType maskType) {
        switch (maskType) {
            case STAR:
                if (starBitmap != null && starBitmap.isRecycled()) {
                    starBitmap = null;
                }
                starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.s2i_scan_box_1001);
                break;
            case HEXAGON:
                if (hexagonBitmap != null && hexagonBitmap.isRecycled()) {
                    hexagonBitmap = null;
                }
                hexagonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.s2i_scan_box_1002);
                break;

            case FLOWER:
                if (flowerBitmap != null && flowerBitmap.isRecycled()) {
                    flowerBitmap = null;
                }
                flowerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.s2i_scan_box_1003);
                break;
            case CIRCLE:
                if (circleBitmap != null && circleBitmap.isRecycled()) {
                    circleBitmap = null;
                }
                circleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.s2i_scan_box_1004);
                break;
            case BARCODE:
                if (barcodeBitmap != null && barcodeBitmap.isRecycled()) {
                    barcodeBitmap = null;
                }
                barcodeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.s2i_scan_box_1005);
                break;

        }
    }

    /**
     * Only records the shape; getMask decodes the bitmap lazily during the next draw.
     * postInvalidate allows this to be called off the UI thread.
     */
    public void setMaskType(MaskType maskType) {
        this.maskType = maskType;
        postInvalidate();
    }

    /**
     * Recycles each decoded mask bitmap and clears its field, skipping any already recycled so
     * recycle() is not called twice on it. The view stays drawable, because getMask decodes the
     * current shape again on the next onDraw.
     */
    @Override
    public void release() {
        super.release();
        if (starBitmap != null) {
            if (!starBitmap.isRecycled()) {
                starBitmap.recycle();
            }
            starBitmap = null;
        }
        if (hexagonBitmap != null) {
            if (!hexagonBitmap.isRecycled()) {
                hexagonBitmap.recycle();
            }
            hexagonBitmap = null;
        }

        if (flowerBitmap != null) {
            if (!flowerBitmap.isRecycled()) {
                flowerBitmap.recycle();
            }
            flowerBitmap = null;
        }
        if (circleBitmap != null) {
            if (!circleBitmap.isRecycled()) {
                circleBitmap.recycle();
            }
            circleBitmap = null;
        }

        if (barcodeBitmap != null) {
            if (!barcodeBitmap.isRecycled()) {
                barcodeBitmap.recycle();
            }
            barcodeBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (maskType != null) {
            // getMask runs three times per draw; the first call caches the bitmap, so the later
            // calls return the same instance.
            float frameWidth = getMask(maskType).getWidth();
            float frameHeight = getMask(maskType).getHeight();
            // The scale factor is the focus box width over 432, applied on both axes; for example,
            // a focus box width of 648 gives 1.5.
            float scaleX = Constants.getFocusBoxWidth() / 432.0f;
            // save/restore keeps the scale from reaching the debug rectangle and anything drawn
            // later.
            canvas.save();
            // Scaling about the view center keeps the bitmap centered, since it is drawn centered
            // at its natural size.
            canvas.scale(scaleX, scaleX, getMeasuredWidth() / 2f, getMeasuredHeight() / 2f);
            canvas.drawBitmap(getMask(maskType), getMeasuredWidth() / 2f - frameWidth / 2, getMeasuredHeight() / 2f - frameHeight / 2, maskPaint);
            canvas.restore();
        }
        // Drawn after restore(), so the debug rectangle is not scaled.
        drawDebugRect(detectParam, canvas);
    }

    @Override
    public void setDetectParam(OpenCVDetectParam detectParam) {
        this.detectParam = detectParam;
    }

    @Override
    public void setRectColor(int color, float paintAlpha, boolean shouldHighlight) {
        super.setRectColor(color, paintAlpha, shouldHighlight);
        // reset() drops any earlier color filter, so a call with shouldHighlight false removes a
        // previous tint and the bitmap draws in its own colors.
        maskPaint.reset();
        maskPaint.setAntiAlias(true);
        // Maps 0–1 onto 0–255 with rounding; for example, 0.5 gives Math.round(127.5) = 128.
        int alpha = Math.round(paintAlpha * 255);
        maskPaint.setAlpha(alpha);

        if (shouldHighlight) {
            // SRC_IN keeps the bitmap's alpha shape and replaces its pixels with the given color,
            // so the outline is drawn in one solid color.
            maskPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
        postInvalidate();
    }

    /**
     * Returns the bitmap for the shape, decoding it first if its field is null or recycled, so a
     * draw after release() still gets a usable bitmap. Any shape not handled by the switch falls
     * back to the star bitmap.
     */
    private Bitmap getMask(MaskType maskType) {
        switch (maskType) {
            case STAR:
                if (starBitmap == null || starBitmap.isRecycled()) {
                    starBitmap = null;
                    loadMask(MaskType.STAR);
                }
                return starBitmap;
            case HEXAGON:
                if (hexagonBitmap == null || hexagonBitmap.isRecycled()) {
                    hexagonBitmap = null;
                    loadMask(MaskType.HEXAGON);
                }
                return hexagonBitmap;

            case FLOWER:
                if (flowerBitmap == null || flowerBitmap.isRecycled()) {
                    flowerBitmap = null;
                    loadMask(MaskType.FLOWER);
                }
                return flowerBitmap;

            case CIRCLE:
                if (circleBitmap == null || circleBitmap.isRecycled()) {
                    circleBitmap = null;
                    loadMask(MaskType.CIRCLE);
                }
                return circleBitmap;
            case BARCODE:
                if (barcodeBitmap == null || barcodeBitmap.isRecycled()) {
                    barcodeBitmap = null;
                    loadMask(MaskType.BARCODE);
                }
                return barcodeBitmap;

        }
        // Reached only for a shape with no case above; the star mask serves as the default.
        if (starBitmap == null || starBitmap.isRecycled()) {
            starBitmap = null;
            loadMask(MaskType.STAR);
        }
        return starBitmap;
    }
}
