package com.selvara.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.selvara.util.Constants;

/**
 * Scan box of the plain QR/barcode mode: a centred square of the QR focus width with its frame and
 * corners.
 */
public class QrFocusView extends FocusView {

    public QrFocusView(Context context) {
        this(context, null);
    }

    public QrFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Constants.getQrFocusWidth();
        float left = (getMeasuredWidth() - size) / 2f;
        float top = (getMeasuredHeight() - size) / 2f;
        drawFrame(canvas, left, top, left + size, top + size);
    }
}
