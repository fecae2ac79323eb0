/*
 * Draws three QR-style finder marks in the top-left, top-right and bottom-left corners of a square
 * focus frame centered in the view; the frame's side comes from Constants.getQrFocusWidth(). The
 * frame is split into 25 units, and each mark is a 7-unit ring one unit thick with a filled 3-unit
 * square inside. setRectColor rebuilds the finder paint with the requested alpha and tint and asks
 * for a redraw.
 */
package com.selvara.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;

import com.selvara.util.Constants;

public class S2iQrcodeFocusView extends FocusView {


    /**
     * Shared by the rings and the filled squares; its style switches between them within each
     * draw.
     */
    private Paint finderPaint;
    private Paint basePaint;

    public S2iQrcodeFocusView(Context context) {
        this(context, null);
    }

    public S2iQrcodeFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void initPaints() {
        super.initPaints();
        basePaint = new Paint();
        basePaint.setAntiAlias(true);
        basePaint.setColor(Color.WHITE);

        finderPaint = new Paint();
        finderPaint.setColor(Color.WHITE);
        finderPaint.setAntiAlias(true);
        // Must come after finderPaint is created, since setRectColor resets it. The reset also
        // drops the white set above, so the marks take their white from the SRC_IN filter at half
        // opacity.
        setRectColor(Color.WHITE, 0.5f, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFinderCorners(canvas);
    }

    private void drawFinderCorners(Canvas canvas) {
        final float scaledFrameWidth = Constants.getQrFocusWidth();
        // For example, a 500-px frame gives a unit of 20, rings 140 px across and inner squares 60
        // px wide.
        float unit = scaledFrameWidth / 25;
        float edge1 = 7 * unit;
        float edge2 = 3 * unit;
        // The inset is half a unit because a stroke is centered on the rectangle edge; this keeps
        // each ring's outer edge on the frame's 7-unit corner.
        final float offset = unit / 2;

        float left = (getMeasuredWidth() - scaledFrameWidth) / 2;
        float top = (getMeasuredHeight() - scaledFrameWidth) / 2;
        float right = left + scaledFrameWidth;
        float bottom = top + scaledFrameWidth;

        //画三个定位角
        //定位角边框
        finderPaint.setStrokeWidth(unit);
        finderPaint.setStyle(Paint.Style.STROKE);
        //左上角
        canvas.drawRect(left + offset, top + offset, left + edge1 - offset, top + edge1 - offset, finderPaint);
        //右上角
        canvas.drawRect(right - edge1 + offset, top + offset, right - offset, top + edge1 - offset, finderPaint);
        //左下角
        canvas.drawRect(left + offset, bottom - edge1 + offset, left + edge1 - offset, bottom - offset, finderPaint);
        //角点
        finderPaint.setStrokeWidth(unit);
        // The inner squares start 2 units in, leaving a one-unit gap inside each ring's one-unit
        // stroke.
        finderPaint.setStyle(Paint.Style.FILL);
        //左上角
        canvas.drawRect(left + 2 * unit, top + 2 * unit, left + 2 * unit + edge2, top + 2 * unit + edge2, finderPaint);
        //右上角
        canvas.drawRect(right - 2 * unit - edge2, top + 2 * unit, right - 2 * unit, top + 2 * unit + edge2, finderPaint);
        //左下角
        canvas.drawRect(left + 2 * unit, bottom - 2 * unit - edge2, left + 2 * unit + edge2, bottom - 2 * unit, finderPaint);
    }

    @Override
    public void setRectColor(int color, float paintAlpha, boolean shouldHighlight) {
        super.setRectColor(color, paintAlpha, shouldHighlight);
        finderPaint.reset();
        finderPaint.setAntiAlias(true);
        int alpha = Math.round(paintAlpha * 255);
        finderPaint.setAlpha(alpha);
        if (shouldHighlight) {
            finderPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
        postInvalidate();
    }
}
