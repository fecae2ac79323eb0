/*
 * Draws a seal-scanning overlay: the seal picture scaled to the focus width, a white ring around
 * it with a theme-colored progress arc, and a dimmed area between the ring and a rectangular scan
 * window. Guide lines and four arrowheads pointing at the ring complete it. Sizes derive from
 * Constants.getSealFocusWidth(): the ring radius is 1.25 times that width, and the scan window is
 * as wide as it and 1/1.2 of it tall. setProgress animates the arc toward a percentage. onDraw's
 * order matters, because drawCutout's clip stays in force for everything drawn after it.
 */
package com.selvara.camera;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.S2i.s2i.R;
import com.selvara.util.Constants;
import com.selvara.util.DensityUtil;
import com.selvara.util.GlobInfo;

public class S2iSealModeView extends FocusView{
    /**
     * Ring radius as a multiple of the seal focus width; for example, a width of 240 gives a
     * 300-px radius.
     */
    private float ringScale = 1.25f;
    /**
     * Current arc sweep in degrees, updated by the animator.
     */
    private float progressAngle = 0;
    private int strokeWidth;
    private int tickBase;
    private int tickLength;
    private int tickGap;
    private Path tickPath;
    private Bitmap sealBitmap;
    /**
     * Target angle in degrees of the last animation started; the next animation begins from here.
     */
    private float lastProgress;
    /**
     * One paint serves every drawing step, so each step sets every property it relies on.
     */
    private final Paint paint = new Paint();
    private ValueAnimator progressAnimator;

    public S2iSealModeView(Context context) {
        this(context, null);
    }

    public S2iSealModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // Decoded as a mutable RGB_565 bitmap (no alpha channel, 2 bytes per pixel) at half the
        // width and height to cut memory.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = 2;
        sealBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.s2i_scan_box_seal, options);
        // Pixel sizes converted from dp: ring stroke, arrowhead base and length, and the gap
        // between arrow and ring.
        strokeWidth = DensityUtil.dpToPx(context, 8);
        tickBase = DensityUtil.dpToPx(context, 10);
        tickLength = DensityUtil.dpToPx(context, 9);
        tickGap = DensityUtil.dpToPx(context, 4);
        tickPath = new Path();
    }
    /**
     * Ignored while an animation is still running, so rapid updates are dropped rather than
     * queued. Percent maps to degrees: 25 gives 90 and 100 gives 360, and values outside 0–100 are
     * passed through as they are.
     */
    public void setProgress(int percent) {
        if (progressAnimator == null || !progressAnimator.isRunning()) {
            animateProgress(lastProgress, percent / 100f * 360);
        }
    }

    /**
     * Animates progressAngle linearly from start to end over 500 ms, redrawing on each frame.
     * lastProgress becomes end as soon as the animation starts, so the next call continues from
     * this target.
     */
    private void animateProgress(float start, float end) {
        progressAnimator = ValueAnimator.ofFloat(start, end);
        progressAnimator.setDuration(500);
        progressAnimator.setTarget(progressAngle);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(animation -> {
            progressAngle = (float) animation.getAnimatedValue();
            invalidate();
        });
        progressAnimator.start();
        lastProgress = end;
    }

    /**
     * The stroke is centered on the radius, so the ring covers radius ± strokeWidth/2.
     */
    private void drawRing(Canvas canvas) {
        paint.setColor(Color.WHITE);
        paint.setAlpha(255);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(getMeasuredWidth() / 2f, getMeasuredHeight() / 2f,
                Constants.getSealFocusWidth() * ringScale, paint);
    }


    /**
     * Four 1-dp lines run from the ring's inner edge (radius minus half the stroke) to the nearest
     * side of the scan window. The horizontal lines end at its left and right edges, the vertical
     * lines at its top and bottom edges.
     */
    private void drawTicks(Canvas canvas) {
        paint.setColor(Color.WHITE);
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 1));
        // 画直线
        canvas.drawLine((getMeasuredWidth() - Constants.getSealFocusWidth() * ringScale * 2 + strokeWidth) / 2, getMeasuredHeight() / 2f,
                (getMeasuredWidth() - Constants.getSealFocusWidth()) / 2f, getMeasuredHeight() / 2f, paint);
        canvas.drawLine((getMeasuredWidth() + Constants.getSealFocusWidth() * ringScale * 2 - strokeWidth) / 2, getMeasuredHeight() / 2f,
                (getMeasuredWidth() + Constants.getSealFocusWidth()) / 2f, getMeasuredHeight() / 2f, paint);
        canvas.drawLine(getMeasuredWidth() / 2f, (getMeasuredHeight() - Constants.getSealFocusWidth() * ringScale * 2 + strokeWidth) / 2,
                getMeasuredWidth() / 2f, (getMeasuredHeight() - Constants.getSealFocusWidth() / 1.2f) / 2, paint);
        canvas.drawLine(getMeasuredWidth() / 2f, (getMeasuredHeight() + Constants.getSealFocusWidth() * ringScale * 2 - strokeWidth) / 2,
                getMeasuredWidth() / 2f, (getMeasuredHeight() + Constants.getSealFocusWidth() / 1.2f) / 2, paint);
    }

    /**
     * clipOutRect excludes the scan window for the rest of this onDraw, since no save/restore
     * surrounds it, so the later lines and arrows cannot paint inside it either. The translucent
     * black circle reaches the ring's inner edge, dimming the seal image everywhere except the
     * window. clipOutRect needs API level 26.
     */
    private void drawCutout(Canvas canvas) {
        paint.setColor(Color.BLACK);
        paint.setAlpha(63);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 2));
        //裁剪底部扫描框
        canvas.clipOutRect((getMeasuredWidth() - Constants.getSealFocusWidth()) / 2f, (getMeasuredHeight() - Constants.getSealFocusWidth() / 1.2f) / 2,
                (getMeasuredWidth() + Constants.getSealFocusWidth()) / 2f, (getMeasuredHeight() + Constants.getSealFocusWidth() / 1.2f) / 2);
        //底部外圆标识
        canvas.drawCircle(getMeasuredWidth() / 2f, getMeasuredHeight() / 2f,
                Constants.getSealFocusWidth() * ringScale - strokeWidth / 2f, paint);
    }


    /**
     * Uses the same circle as the ring, so the arc covers it. Starting at −90° puts the arc's
     * start at 12 o'clock, and positive angles sweep clockwise. The theme color string is parsed
     * on every draw.
     */
    private void drawProgressArc(Canvas canvas) {
        paint.setColor(Color.parseColor(GlobInfo.getThemeColor(getContext())));
        paint.setAlpha(255);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawArc((getMeasuredWidth() / 2f) - Constants.getSealFocusWidth() * ringScale,
                (getMeasuredHeight() / 2f) - Constants.getSealFocusWidth() * ringScale,
                (getMeasuredWidth() / 2f) + Constants.getSealFocusWidth() * ringScale,
                (getMeasuredHeight() / 2f) + Constants.getSealFocusWidth() * ringScale,
                -90, progressAngle, false, paint);
    }

    /**
     * Scaling about the center by focus width over bitmap width makes the centered bitmap exactly
     * the focus width wide; for example, 240 / 480 gives 0.5. save/restore keeps the scale off the
     * ring and arrows.
     */
    private void drawSealImage(Canvas canvas) {
        float centerX = getMeasuredWidth() / 2f;
        float centerY = getMeasuredHeight() / 2f;
        float frameWidth = sealBitmap.getWidth();
        float frameHeight = sealBitmap.getHeight();
        canvas.save();
        float scaleX = Constants.getSealFocusWidth() / frameWidth;
        canvas.scale(scaleX, scaleX, centerX, centerY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(255);
        canvas.drawBitmap(sealBitmap, centerX - frameWidth / 2, centerY - frameHeight / 2, paint);
        canvas.restore();
    }

    /**
     * Each triangle's tip sits tickGap outside the ring's outer edge, and its base, tickBase wide,
     * lies tickLength farther out, so all four point at the ring. tickPath is reset before each
     * triangle is built.
     */
    private void drawArrows(Canvas canvas) {
        paint.setColor(Color.WHITE);
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.FILL);
        float x = getMeasuredWidth() / 2f;
        float y = getMeasuredHeight() / 2f - Constants.getSealFocusWidth() * ringScale - strokeWidth / 2f - tickGap;
        tickPath.reset();
        tickPath.moveTo(x, y);
        tickPath.lineTo(x + tickBase / 2f, y - tickLength);
        tickPath.lineTo(x - tickBase / 2f, y - tickLength);
        tickPath.close();
        canvas.drawPath(tickPath, paint);

        x = getMeasuredWidth() / 2f - Constants.getSealFocusWidth() * ringScale - strokeWidth / 2f - tickGap;
        y = getMeasuredHeight() / 2f;
        tickPath.reset();
        tickPath.moveTo(x, y);
        tickPath.lineTo(x - tickLength, y - tickBase / 2f);
        tickPath.lineTo(x - tickLength, y + tickBase / 2f);
        tickPath.close();
        canvas.drawPath(tickPath, paint);

        x = getMeasuredWidth() / 2f;
        y = getMeasuredHeight() / 2f + Constants.getSealFocusWidth() * ringScale + strokeWidth / 2f + tickGap;
        tickPath.reset();
        tickPath.moveTo(x, y);
        tickPath.lineTo(x - tickBase / 2f, y + tickLength);
        tickPath.lineTo(x + tickBase / 2f, y + tickLength);
        tickPath.close();
        canvas.drawPath(tickPath, paint);

        x = getMeasuredWidth() / 2f + Constants.getSealFocusWidth() * ringScale + strokeWidth / 2f + tickGap;
        y = getMeasuredHeight() / 2f;
        tickPath.reset();
        tickPath.moveTo(x, y);
        tickPath.lineTo(x + tickLength, y - tickBase / 2f);
        tickPath.lineTo(x + tickLength, y + tickBase / 2f);
        tickPath.close();
        canvas.drawPath(tickPath, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image comes first, then the ring and arc over it, then the dimming circle, which
        // also installs the clip, then the lines and arrows.
        super.onDraw(canvas);
        drawSealImage(canvas);
        drawRing(canvas);
        drawProgressArc(canvas);
        drawCutout(canvas);
        drawTicks(canvas);
        drawArrows(canvas);

    }
}
