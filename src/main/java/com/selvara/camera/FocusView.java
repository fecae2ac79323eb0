package com.selvara.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.s2iopencv.OpenCVDetectParam;
import com.selvara.util.GlobInfo;
import com.selvara.util.RLog;

/**
 * Base of the focus (scan box) views laid over the camera preview. It keeps the state the scan
 * modes push into it (frame colour, corner state, detected points, SNR rect, touch state) and draws
 * the parts every box shares: the frame with its four corners, the detected points and the SNR rect
 * in debug mode, and a focus ring while the preview is touched. Subclasses draw their own box shape
 * on top in onDraw after calling super.
 */
public class FocusView extends View {
    private static final String TAG = "FocusView";

    /**
     * Corner colour states, see setCornerState.
     */
    public enum ScanState {
        NONE, CORRECT_SIZE, SUCCESS
    }

    protected Context context;
    /**
     * Screen density, used to turn dp sizes into pixels.
     */
    protected float density;
    /**
     * View centre, set on every size change; subclasses also overwrite it while drawing.
     */
    protected int centerX;
    protected int centerY;
    /**
     * Colour of the four corner arms.
     */
    protected int cornerColor = Color.WHITE;
    /**
     * Gap between the frame edge and the side elements drawn next to it.
     */
    protected int sideOffset;
    protected boolean touchDown;
    /**
     * Fill paint for partition tips.
     */
    protected Paint tipPaint;

    private Paint framePaint;
    private Paint cornerPaint;
    private Paint debugPaint;
    private int rectColor = Color.WHITE;
    private int rectAlpha = 128;
    private boolean drawRect = true;
    private boolean showDetect = true;
    private boolean doubleChangeColor;
    private Rect pointsRect;
    private Rect snrRect;

    public FocusView(Context context) {
        this(context, null);
    }

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
        sideOffset = (int) (12 * density);
        initPaints();
    }

    /**
     * Called once from the constructor. Subclasses that override it must call super first, since
     * tipPaint and the frame paints are created here.
     */
    protected void initPaints() {
        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(Math.max(1f, density));

        cornerPaint = new Paint();
        cornerPaint.setAntiAlias(true);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(4 * density);

        debugPaint = new Paint();
        debugPaint.setAntiAlias(true);
        debugPaint.setStyle(Paint.Style.STROKE);
        debugPaint.setStrokeWidth(2 * density);

        tipPaint = new Paint();
        tipPaint.setAntiAlias(true);
        tipPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (GlobInfo.isDebug() && showDetect) {
            if (pointsRect != null) {
                debugPaint.setColor(Color.CYAN);
                canvas.drawRect(pointsRect, debugPaint);
            }
            if (snrRect != null) {
                debugPaint.setColor(Color.WHITE);
                canvas.drawRect(snrRect, debugPaint);
            }
        }
        if (touchDown) {
            // A ring at the centre shows that a focus request is running while the finger is down.
            cornerPaint.setColor(doubleChangeColor ? Color.GREEN : cornerColor);
            cornerPaint.setAlpha(255);
            canvas.drawCircle(getMeasuredWidth() / 2f, getMeasuredHeight() / 2f, 24 * density, cornerPaint);
        }
    }

    /**
     * Draws the box outline in the frame colour and an L-shaped arm in cornerColor at each corner.
     */
    protected void drawFrame(Canvas canvas, float left, float top, float right, float bottom) {
        drawFrameWithAlpha(canvas, left, top, right, bottom, rectAlpha);
    }

    protected void drawFrameWithAlpha(Canvas canvas, float left, float top, float right, float bottom, int alpha) {
        if (!drawRect) {
            return;
        }
        framePaint.setColor(rectColor);
        framePaint.setAlpha(Math.max(0, Math.min(255, alpha)));
        canvas.drawRect(left, top, right, bottom, framePaint);

        float arm = Math.min(right - left, bottom - top) / 8f;
        cornerPaint.setColor(cornerColor);
        cornerPaint.setAlpha(Math.max(0, Math.min(255, alpha * 2)));
        canvas.drawLine(left, top, left + arm, top, cornerPaint);
        canvas.drawLine(left, top, left, top + arm, cornerPaint);
        canvas.drawLine(right, top, right - arm, top, cornerPaint);
        canvas.drawLine(right, top, right, top + arm, cornerPaint);
        canvas.drawLine(left, bottom, left + arm, bottom, cornerPaint);
        canvas.drawLine(left, bottom, left, bottom - arm, cornerPaint);
        canvas.drawLine(right, bottom, right - arm, bottom, cornerPaint);
        canvas.drawLine(right, bottom, right, bottom - arm, cornerPaint);
    }

    /**
     * With highlight the frame takes the given colour, otherwise it is white. The alpha is a
     * fraction, e.g. 0.5 gives 128.
     */
    public void setRectColor(int color, float alpha, boolean highlight) {
        rectColor = highlight ? color : Color.WHITE;
        rectAlpha = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
        postInvalidate();
    }

    public void setCornerState(ScanState state) {
        try {
            switch (state) {
                case SUCCESS:
                    cornerColor = Color.parseColor(GlobInfo.getFocusColor(getContext()));
                    break;
                case CORRECT_SIZE:
                    cornerColor = Color.parseColor(GlobInfo.getFocusAlphaColor(getContext()));
                    break;
                default:
                    cornerColor = Color.WHITE;
            }
        } catch (IllegalArgumentException e) {
            RLog.e(TAG, "setCornerState: bad colour " + e.getMessage());
            cornerColor = Color.WHITE;
        }
        postInvalidate();
    }

    public void setDetectParam(OpenCVDetectParam detectParam) {
    }

    public void setDetectResult(SlaviDetectResult detectResult) {
    }

    public void showDetectResult(SlaviDetectResult result) {
        postInvalidate();
    }

    public void setPoints(Rect points) {
        this.pointsRect = points;
        postInvalidate();
    }

    public void setSnrRect(Rect snrRect) {
        this.snrRect = snrRect;
        postInvalidate();
    }

    public void setPartitionTipIds(int[] partitionTipIds) {
        postInvalidate();
    }

    public void setDrawRect(boolean drawRect) {
        this.drawRect = drawRect;
        postInvalidate();
    }

    public void setTouchDown(boolean touchDown) {
        this.touchDown = touchDown;
    }

    public void setFocusBoxScale(float focusBoxScale) {
        postInvalidate();
    }

    public void animateScanBox(boolean out) {
        postInvalidate();
    }

    /**
     * True while the camera zooms in on a small code.
     */
    public void setZoomState(boolean zoomState) {
        postInvalidate();
    }

    /**
     * Whether detected points and rects are drawn.
     */
    public void setShowDetect(boolean showDetect) {
        this.showDetect = showDetect;
        postInvalidate();
    }

    /**
     * The mode name of this box, exposed as its content description.
     */
    public void setButtonName(String name) {
        setContentDescription(name);
    }

    /**
     * While set, the touch focus ring is drawn in green instead of the corner colour.
     */
    public void setDoubleChangeColor(boolean doubleChangeColor) {
        this.doubleChangeColor = doubleChangeColor;
        postInvalidate();
    }

    public void releaseAnimation() {
        clearAnimation();
    }

    public void release() {
        releaseAnimation();
        pointsRect = null;
        snrRect = null;
    }
}
