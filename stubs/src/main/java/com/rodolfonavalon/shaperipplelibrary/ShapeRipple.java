/*
 * Stand-in for com.rodolfonavalon:ShapeRipple (the ripple background of the camera screen), which
 * no served repository carries. The app only inflates it and sets its visibility; this plain view
 * draws a few still concentric rings in place of the animated ripples.
 */
package com.rodolfonavalon.shaperipplelibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ShapeRipple extends View {
    private static final int RING_COUNT = 4;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShapeRipple(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeRipple(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float max = Math.min(cx, cy);
        for (int i = 1; i <= RING_COUNT; i++) {
            // Outer rings fade out.
            paint.setAlpha(160 - i * 30);
            canvas.drawCircle(cx, cy, max * i / RING_COUNT, paint);
        }
    }
}
