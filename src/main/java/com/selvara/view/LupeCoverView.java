package com.selvara.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.selvara.util.Constants;

/**
 * Cover of the loupe mode: dims the preview outside a round window over the focus box, like
 * looking through a loupe.
 */
public class LupeCoverView extends View {
    private final Paint coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public LupeCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        coverPaint.setColor(Color.BLACK);
        coverPaint.setAlpha(0xB0);
        coverPaint.setStyle(Paint.Style.FILL);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The window radius is 1.5 times half the focus box width, capped to the view.
        float radius = Math.min(Constants.getFocusBoxWidth() * 0.75f, Math.min(cx, cy));
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.drawPath(path, coverPaint);
        canvas.drawCircle(cx, cy, radius, ringPaint);
    }
}
