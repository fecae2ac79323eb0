/*
 * Draws the camera scan overlay on top of FocusView. onDraw picks one of three layouts: a custom
 * focus box with three square corner markers, a scaled sample scan-box bitmap with an optional
 * fading and shrinking frame, or a plain scan rectangle with L-shaped corner lines. It can also
 * draw a vertical level bar and a dot whose height follows the last sensor Y value, and in debug
 * mode it adds detection-size, points and SNR rectangles. Setters store state in fields and
 * request a redraw. drawLevelBar recomputes zoneTop, zoneBottom, fadeRange and offsetAdjust, which
 * getScanLineY and getLineAlpha then read, so the bar is drawn before the dot.
 */
package com.selvara.camera;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.S2i.s2i.R;
import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.s2iopencv.OpenCVDetectParam;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.DensityUtil;

public class ScanCodeView extends FocusView {

    private Bitmap scanBoxBitmap;
    private Paint greenPaint = null;
    private Paint grayPaint;

    /**
     * Half the level bar's width and the radius of its rounded ends; also used as an extra margin
     * in the fade and zone tests.
     */
    private final int scanMargin = 15;
    /**
     * Raw sensor Y set by setSensorY; getScanLineY maps it onto the bar's height.
     */
    private float sensorY = 0;
    protected int redAlpha = 255;

    /**
     * The zone, fade and offset values below start at their defaults and are overwritten on each
     * drawLevelBar call.
     */
    private int zoneBottom;
    private int zoneTop;
    private int fadeRange;

    /**
     * Pixel lift applied to the line position; drawLevelBar rescales it as 46 px per 102 px of the
     * bar's middle segment.
     */
    private float offsetAdjust = 46;
    private final float defaultOffset = 15;

    private final int edgeGap = 8;
    private final int edgeGapY = 8;

    private boolean customDrawEnabled = false;

    private float focusBoxScale = 1;
    private boolean drawRectEnabled = true;
    private boolean drawScanBox = true;
    private boolean scanBoxOn;
    private ValueAnimator scaleAnimator;//缩放动画
    private ValueAnimator alphaAnimator;//透明度动画
    /**
     * Alpha of the animated frame; animateScanBox sets it between 0 and 127.
     */
    private int boxAlpha = 128;//动画透明度
    private SlaviDetectResult detectResult;
    private OpenCVDetectParam detectParam;

    private final Paint cornerPaint = new Paint();
    private final Paint redPaint;

    //测试检测到的结果
    private final Paint pointsPaint;
    private final Paint debugPaint;
    private Rect pointsRect;
    private final Paint bitmapPaint;

    private final Paint framePaint;

    //SNR区域框
    private final Paint snrPaint;
    private Rect snrRect;

    public ScanCodeView(Context context) {
        this(context, null);
    }

    public ScanCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        redPaint = new Paint();
        redPaint.setAntiAlias(true);
        redPaint.setColor(Color.RED);
        redPaint.setStrokeWidth(DensityUtil.dp2px(getContext(), 3f));

        framePaint = new Paint();
        framePaint.setColor(Color.WHITE);
        framePaint.setAntiAlias(true);

        pointsPaint = new Paint();
        pointsPaint.setStrokeWidth(10);
        pointsPaint.setStyle(Paint.Style.STROKE);
        pointsPaint.setColor(Color.parseColor("#58B2DC"));

        snrPaint = new Paint();
        snrPaint.setStrokeWidth(10);
        snrPaint.setStyle(Paint.Style.STROKE);
        snrPaint.setColor(Color.WHITE);

        debugPaint = new Paint();
        debugPaint.setAntiAlias(true);
        debugPaint.setStrokeWidth(DensityUtil.dp2px(context, 3f));
        debugPaint.setStyle(Paint.Style.STROKE);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = 2;
        // Decoded at half resolution, so drawScanBoxBitmap scales by the scan width over the
        // decoded width to restore the full size.
        scanBoxBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.s2i_scan_box, options);
        // Must run after bitmapPaint is created, because the override below resets and configures
        // it.
        setRectColor(Color.WHITE, 0.5f, false);
    }

    /**
     * 检测调试图框
     */
    private void drawDetectDebug(OpenCVDetectParam param, Canvas canvas) {
        // detectResult is only checked for null here; the rectangles come from param alone.
        if (GlobInfo.isDebug() && param != null && detectResult != null) {
            // Half the scaled scan box size, so a ratio of 1 draws a box equal to the scaled scan
            // box. Example: width 600, scale 1, min_size_ratio 0.5 gives a half width of 150, so a
            // 300 px wide blue box centred on the view.
            float minWidth = (float) (Constants.getScanWidth() * GlobInfo.getScanBoxScale(getContext()) / 2f);
            float minHeight = (float) (Constants.getScanHeight() * GlobInfo.getScanBoxScale(getContext()) / 2f);
            float centerX = getMeasuredWidth() / 2f;
            float centerY = getMeasuredHeight() / 2f;
            float left;
            float top;
            float right;
            float bottom;

            //最小检测尺寸
            debugPaint.setColor(Color.BLUE);
            left = minWidth * param.min_size_ratio;
            top = minHeight * param.min_size_ratio;
            canvas.drawRect(centerX - left, centerY - top,
                    centerX + left, centerY + top, debugPaint);

            //自动变焦
            debugPaint.setColor(Color.GREEN);
            left = minWidth * param.auto_zoom;
            top = minHeight * param.auto_zoom;
            canvas.drawRect(centerX - left, centerY - top,
                    centerX + left, centerY + top, debugPaint);

            //最大检测尺寸
            debugPaint.setColor(Color.MAGENTA);
            left = minWidth * param.max_size_ratio;
            top = minHeight * param.max_size_ratio;
            canvas.drawRect(centerX - left, centerY - top,
                    centerX + left, centerY + top, debugPaint);

        }
    }

    /**
     * 扫描框边框
     */
    private void drawCorners(Canvas canvas) {
        // Recomputes the shared centre from the current size, because other draw methods also use
        // centerX and centerY.
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;
        float strokeWidth = 8 * density;
        float cornerLength = 50 * density;
        cornerPaint.setAntiAlias(true);
        cornerPaint.setColor(cornerColor);
        cornerPaint.setStyle(Paint.Style.FILL);
        cornerPaint.setStrokeWidth(strokeWidth);

        // Vertical strokes are centred 1.5 stroke widths outside the scan edge. The horizontal
        // strokes start one stroke width out, so with the default butt cap the two strokes of each
        // corner meet flush in an L.
        float rectLine = centerX - Constants.getScanWidth() / 2f - strokeWidth / 2 - strokeWidth;
        // The vertical stroke starts two stroke widths above the scan edge, which is the outer
        // edge of the horizontal stroke centred 1.5 widths above.
        float top = centerY - Constants.getScanHeight() / 2f - strokeWidth - strokeWidth;

        canvas.drawLine(rectLine, top, rectLine, top + cornerLength, cornerPaint);
        canvas.drawLine(centerX - Constants.getScanWidth() / 2f - strokeWidth, centerY - Constants.getScanHeight() / 2f - strokeWidth / 2 - strokeWidth, centerX - Constants.getScanWidth() / 2f + cornerLength - strokeWidth, centerY - Constants.getScanHeight() / 2f - strokeWidth / 2 - strokeWidth, cornerPaint);


        float bottom = centerY + Constants.getScanHeight() / 2f + strokeWidth + strokeWidth;
        canvas.drawLine(rectLine, bottom, rectLine, bottom - cornerLength, cornerPaint);
        canvas.drawLine(centerX - Constants.getScanWidth() / 2f - strokeWidth, centerY + Constants.getScanHeight() / 2f + strokeWidth / 2 + strokeWidth, centerX - Constants.getScanWidth() / 2f + cornerLength - strokeWidth, centerY + Constants.getScanHeight() / 2f + strokeWidth / 2 + strokeWidth, cornerPaint);

        float rightRectLine = centerX + Constants.getScanWidth() / 2f + strokeWidth + strokeWidth / 2;
        canvas.drawLine(rightRectLine, top, rightRectLine, top + cornerLength, cornerPaint);
        canvas.drawLine(centerX + Constants.getScanWidth() / 2f + strokeWidth, centerY - Constants.getScanHeight() / 2f - strokeWidth / 2 - strokeWidth, centerX + Constants.getScanWidth() / 2f - cornerLength + strokeWidth, centerY - Constants.getScanHeight() / 2f - strokeWidth / 2 - strokeWidth, cornerPaint);

        canvas.drawLine(rightRectLine, bottom, rightRectLine, bottom - cornerLength, cornerPaint);
        canvas.drawLine(centerX + Constants.getScanWidth() / 2f + strokeWidth, centerY + Constants.getScanHeight() / 2f + strokeWidth / 2 + strokeWidth, centerX + Constants.getScanWidth() / 2f - cornerLength + strokeWidth, centerY + Constants.getScanHeight() / 2f + strokeWidth / 2 + strokeWidth, cornerPaint);
    }

    private void drawMovingDot(Canvas canvas) {
        // The dot fades with the same alpha as the level bar, so it disappears together with the
        // bar outside the zone.
        Paint dotPaint = new Paint();
        dotPaint.setColor(Color.WHITE);

        dotPaint.setAlpha(getLineAlpha()); // 设置透明度

        // Integer arithmetic, the same formula as the level bar centre. Example: centerX 540, scan
        // width 600, sideOffset 0 gives 240 / 3 * 2 = 160. The radius of 15 matches the bar's half
        // width.
        int dotX = (centerX - Constants.getScanWidth() / 2 - sideOffset) / 3 * 2; // 移动点的X坐标设为左边框X坐标的2/3
        int dotY = (int) getScanLineY(); // 移动点的Y坐标与扫描线同步

        canvas.drawCircle(dotX, dotY, 15, dotPaint);
    }

    private void drawScanRect(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        drawFrame(canvas,
                (width - Constants.getScanWidth()) / 2f,
                (height - Constants.getScanHeight()) / 2f,
                (width + Constants.getScanWidth()) / 2f,
                (height + Constants.getScanHeight()) / 2f);
    }

    private int getLineAlpha() {    // 动态计算透明度实现淡入淡出
        // Three bands around the zone. Full alpha from zoneTop to zoneBottom + scanMargin. A
        // linear ramp above the zone down to 0 at zoneTop - fadeRange - scanMargin, which equals
        // the bar's top. A ramp below the zone computed from the scan rectangle's bottom edge.
        // Otherwise 0.
        float alphaRate = 255f / (fadeRange + scanMargin);
        if (getScanLineY() >= zoneTop && getScanLineY() <= zoneBottom + scanMargin) {
            return 255;
        } else if (getScanLineY() < zoneTop && getScanLineY() >= zoneTop - fadeRange - scanMargin) {
            // Example with zoneTop 917, fadeRange 234: the rate is 255 / 249 ≈ 1.02, and a line at
            // y 792 gives about 1.02 * 124 ≈ 127.
            return (int) (alphaRate * (getScanLineY() - (zoneTop - fadeRange - scanMargin)));
        } else if (getScanLineY() > zoneBottom && getScanLineY() <= zoneBottom + fadeRange + scanMargin) {
            return (int) (alphaRate * ((centerY + Constants.getScanHeight() / 2 + sideOffset - scanMargin) - getScanLineY()));
        } else {
            return 0;
        }
    }

    private float getScanLineY() {
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;

        // The scanned span runs from the scan box's top to its bottom, each widened by sideOffset.
        int upperBound = centerY - Constants.getScanHeight() / 2 - sideOffset;
        int lowerBound = centerY + Constants.getScanHeight() / 2 + sideOffset;

        int distance = lowerBound - upperBound;

        // Maps sensorY linearly so that 0 sits at lowerBound and 9.4 at upperBound, both shifted
        // up by offsetAdjust. Example: bounds 700 and 1300, sensorY 4.7, offsetAdjust 46 gives
        // 1300 - 300 - 46 = 954. Larger values move the line up.
        int updateY = (int) (lowerBound - (distance / 9.4f * sensorY) - offsetAdjust);

        return updateY;
    }

    private void drawFocusBox(Canvas canvas) {
        float width = getMeasuredWidth();
        float height = getMeasuredHeight();
        // A square built from twelfths of the scan width: 21 units inside plus one unit on each
        // side, so 23 units per side. drawFrameCorners fills the same 21-unit area.
        float out = Constants.getScanWidth() * 1f / 12;
        float inner = 21 * out;
        drawFrame(canvas, (width - inner) / 2 - out, (height - inner) / 2 - out, (width + inner) / 2 + out, (height + inner) / 2 + out);
    }

    private void drawScanBoxBitmap(Canvas canvas) {
        // When the banner is shown, the paint keeps the alpha set by setRectColor; otherwise
        // drawRectEnabled switches the bitmap between opaque and hidden.
        if (!GlobInfo.isShowScanBoxBanner(getContext()))
            bitmapPaint.setAlpha(drawRectEnabled ? 0xFF : 0);
        float cx = getMeasuredWidth() / 2f;
        float cy = getMeasuredHeight() / 2f;
        float w = scanBoxBitmap.getWidth();
        float h = scanBoxBitmap.getHeight();
        // save and restore keep the scale from affecting anything drawn after the bitmap.
        canvas.save();
        //缩放scale
        float scale = Constants.getScanWidth() / w * focusBoxScale;
        canvas.scale(scale, scale,
                cx, cy);
        canvas.drawBitmap(scanBoxBitmap, cx - w / 2, cy - h / 2, bitmapPaint);
        canvas.restore();
    }

    private void drawAnimatedFrame(Canvas canvas) {//缩放动画
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // focusBoxScale and boxAlpha are driven by animateScanBox, so the frame grows or shrinks
        // and fades in step with the animators.
        float animatedWidth = Constants.getScanWidth() * focusBoxScale;
        float animatedHeight = Constants.getScanHeight() * focusBoxScale;
        drawFrameWithAlpha(canvas, (width - animatedWidth) / 2, (height - animatedHeight) / 2, (width + animatedWidth) / 2, (height + animatedHeight) / 2,
                boxAlpha);
    }

    private void drawSnrRect(Canvas canvas) {
        if (snrRect == null) return;
        canvas.drawRect(snrRect, snrPaint);
    }

    public void drawLevelBar(Canvas canvas) {
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;
        int cornerUpperBound = centerY - Constants.getScanHeight() / 2;//左右框上下边界
        // Pushes the bar ends two gaps beyond the scan box top and bottom; density converts the dp
        // gaps to pixels.
        cornerUpperBound = cornerUpperBound - (int) (edgeGapY * density) - (int) (edgeGapY * density);//调整顶部边距
        int cornerLowerBound = centerY + Constants.getScanHeight() / 2;
        cornerLowerBound = cornerLowerBound + (int) (edgeGap * density) + (int) (edgeGap * density);//调整底部边距
        int x = (centerX - Constants.getScanWidth() / 2 - sideOffset) / 3 * 2; // 矩形中心x坐标

        int rectLeft = x - scanMargin;//矩形左右边界
        int rectRight = x + scanMargin;

        // The bar is split into four equal parts, and the green zone is one part centred on the
        // view. Example: centerY 1000, scan height 600, density 2 gives bounds 668 and 1332,
        // perSegment 166, zoneTop 917, zoneBottom 1083, fadeRange 234 and offsetAdjust ≈ 74.9.
        int perSegment = (cornerLowerBound - cornerUpperBound) / 4; // 矩形每部分的长度
        int middleSegmentLength = perSegment; // 中间部分长度
        offsetAdjust = (middleSegmentLength / 102f) * 46;// 根据中间部分长度动态调整

        zoneTop = centerY - 1 * perSegment / 2; // 中间部分的上边界
        zoneBottom = centerY + 1 * perSegment / 2; // 中间部分的下边界
        fadeRange = zoneTop - cornerUpperBound - scanMargin;

        // The paints are created once and reuse the configured colours; a colour string that fails
        // to parse falls back to the fixed hex value.
        if (grayPaint == null) {
            grayPaint = new Paint();
            try {
                grayPaint.setColor(Color.parseColor(GlobInfo.getJsonGray(getContext())));
            } catch (Exception e) {
                grayPaint.setColor(Color.parseColor("#494949"));
            }
        }
        // Alpha is reapplied on every draw because the line position changes with each sensor
        // value.
        grayPaint.setAlpha(getLineAlpha());

        if (greenPaint == null) {
            greenPaint = new Paint();//中间绿色
            try {
                greenPaint.setColor(Color.parseColor(GlobInfo.getFrameLocalGreen(getContext())));
            } catch (Exception e) {
                greenPaint.setColor(Color.parseColor("#28af63"));
            }
        }
        greenPaint.setAlpha(getLineAlpha());

        // 绘制灰色矩形
        Paint grayPaintWithAlpha = grayPaint;
        // Half circles of radius scanMargin cap both ends; the gray rectangles start and stop
        // scanMargin inside the bounds so they join the arcs.
        canvas.drawArc(rectLeft,
                cornerUpperBound,
                rectRight,
                cornerUpperBound + 2 * scanMargin,
                180f, 180, true, grayPaintWithAlpha);
        canvas.drawRect(rectLeft, cornerUpperBound + scanMargin, rectRight, zoneTop, grayPaintWithAlpha);
        canvas.drawRect(rectLeft, zoneTop, rectRight, zoneBottom, greenPaint);
        canvas.drawRect(rectLeft, zoneBottom, rectRight, cornerLowerBound - scanMargin, grayPaintWithAlpha);
        canvas.drawArc(rectLeft,
                cornerLowerBound - 2 * scanMargin,
                rectRight,
                cornerLowerBound,
                0f, 180, true, grayPaintWithAlpha);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Debug rectangles are drawn first so the overlay is painted over them.
        drawDetectDebug(detectParam, canvas);

        if (customDrawEnabled) {
            drawFocusBox(canvas);
            drawFrameCorners(canvas);
        } else if (Constants.isScanBoxMode()) {    //样例图标框
            if (drawScanBox) {
                drawScanBoxBitmap(canvas);
                if (scanBoxOn) drawAnimatedFrame(canvas);
            }
        } else {
            drawScanRect(canvas);
            drawCorners(canvas);
        }

        if (GlobInfo.isDebug()) {
            drawPointsRect(canvas);
            drawSnrRect(canvas);
        }
        // The level bar and dot are skipped in custom draw mode even when the bar is enabled.
        if (Constants.isShowLevelBar() && !customDrawEnabled) {
            drawLevelBar(canvas);
            drawMovingDot(canvas);
        }
    }

    @Override
    public void setCornerState(ScanState state) {
        // Only custom draw mode picks colours here: SUCCESS and CORRECT_SIZE use configured
        // colours, and any other state uses a translucent black.
        if (!customDrawEnabled) {
            super.setCornerState(state);
        } else {
            switch (state) {
                case SUCCESS:
                    cornerColor = Color.parseColor(GlobInfo.getFocusColor(getContext()));
                    break;
                case CORRECT_SIZE:
                    cornerColor = Color.parseColor(GlobInfo.getFocusAlphaColor(getContext()));
                    break;
                default:
                    cornerColor = Color.parseColor("#99000000");
            }
        }
        postInvalidate();
    }

    @Override
    public void setDetectParam(OpenCVDetectParam detectParam) {
        this.detectParam = detectParam;
    }

    @Override
    public void setDrawRect(boolean drawRect) {
        this.drawRectEnabled = drawRect;
        postInvalidate();
    }

    /**
     * @param drawScanBox 是否绘制box
     */
    public void setDrawScanBox(boolean drawScanBox) {
        this.drawScanBox = drawScanBox;
        postInvalidate();
    }


    @Override
    public void setFocusBoxScale(float focusBoxScale) {
        this.focusBoxScale = focusBoxScale;
        postInvalidate();
    }

    @Override
    public void setPoints(Rect pointsRect) {
        this.pointsRect = pointsRect;
        // invalidate, unlike postInvalidate in the other setters, must be called on the UI thread.
        invalidate();
    }

    private void drawPointsRect(Canvas canvas) {
        if (pointsRect == null) return;
        canvas.drawRect(
                pointsRect,
                pointsPaint
        );
    }

    @Override
    public void setRectColor(int color, float alpha, boolean filter) {
        super.setRectColor(color, alpha, filter);
        // reset drops any earlier colour filter, so a call with filter false removes a previous
        // tint. Example: alpha 0.5 rounds to 128.
        bitmapPaint.reset();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setAlpha(Math.round(255 * alpha));
        if (filter)
            bitmapPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        postInvalidate();
    }

    //toggles the animated frame drawn over the scan box
    public void setScanBoxState(boolean on) {
        this.scanBoxOn = on;
        postInvalidate();
    }


    /**
     * 设置Sensor值
     *
     * @param y Y轴值
     */
    public void setSensorY(float y) {
        sensorY = y;
    }

    @Override
    public void setSnrRect(Rect snrRect) {
        this.snrRect = snrRect;
        invalidate();
    }

    @Override
    public void setTouchDown(boolean down) {
        touchDown = down;
    }

    /**
     * 红色视图透明度设置
     *
     * @param redAlpha 透明度
     */
    public void setViewRedAlpha(int redAlpha) {
        this.redAlpha = redAlpha;
    }


    private void drawFrameCorners(Canvas canvas) {
        // With scan width 600, unit is 50, each corner is 350 px and the whole frame is 1050,
        // which matches drawFocusBox's inner size.
        float unit = Constants.getScanWidth() / 12f;

        float frameLength = 7 * unit;//框长
        float mWidth = 3 * unit;//宽
        float partWidth = frameLength * 3;

        float strokeWidth = unit / 2f;

        float l = (getMeasuredWidth() - partWidth) / 2f;
        float t = (getMeasuredHeight() - partWidth) / 2f;
        float r = l + partWidth;
        float b = t + partWidth;

        framePaint.setStrokeWidth(unit);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(cornerColor);

        // Three corner squares only: top-left, top-right and bottom-left; none is drawn
        // bottom-right.
        canvas.drawRect(l + strokeWidth, t + strokeWidth, l + frameLength - strokeWidth, t + frameLength - strokeWidth, framePaint);
        canvas.drawRect(r - frameLength + strokeWidth, t + strokeWidth, r - strokeWidth, t + frameLength - strokeWidth, framePaint);//右上
        canvas.drawRect(l + strokeWidth, b - frameLength + strokeWidth, l + frameLength - strokeWidth, b - strokeWidth, framePaint);

        framePaint.setStrokeWidth(unit);
        framePaint.setStyle(Paint.Style.FILL);
        framePaint.setColor(cornerColor);

        // Each filled square is 3 units wide and starts 2 units inside its corner. With unit 50
        // this leaves a 50 px gap between the 50 px ring and the 150 px centre.
        float startX = l + 2 * unit;
        float startY = t + 2 * unit;

        canvas.drawRect(startX, startY, startX + mWidth, startY + mWidth, framePaint);
        canvas.drawRect(r - 2 * unit - mWidth, startY, r - 2 * unit, startY + mWidth, framePaint);
        canvas.drawRect(startX, b - 2 * unit - mWidth, startX + mWidth, b - 2 * unit, framePaint);

    }

    @Override
    public void setDetectResult(SlaviDetectResult detectResult) {
        this.detectResult = detectResult;
    }

    @Override
    public void animateScanBox(boolean out) {
        // An animator is replaced only when it is idle, so a call during the 300 ms run does not
        // restart that animation. out fades boxAlpha from 0 to 127 and shrinks the scale from the
        // configured value to 0.5; the other direction reverses both.
        if (alphaAnimator == null || !alphaAnimator.isRunning()) {
            try {
                if (out)
                    alphaAnimator = ValueAnimator.ofFloat(0, 0.5f);
                else alphaAnimator = ValueAnimator.ofFloat(0.5f, 0);
                alphaAnimator.setDuration(300);
                //修改插值器
                alphaAnimator.setInterpolator(new LinearInterpolator());
                //添加监听器
                alphaAnimator.addUpdateListener(animation -> {
                    // The float cast is required because ofFloat yields Float values; the maximum
                    // of 0.5 times 255 truncates to 127.
                    boxAlpha = (int) ((float) animation.getAnimatedValue() * 255);
                    postInvalidate();
                });
                alphaAnimator.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (scaleAnimator == null || !scaleAnimator.isRunning()) {
            try {
                if (out)
                    scaleAnimator = ValueAnimator.ofFloat((float) GlobInfo.getScanBoxScale(getContext()), 0.5f);
                else
                    scaleAnimator = ValueAnimator.ofFloat(0.5f, (float) GlobInfo.getScanBoxScale(getContext()));
                scaleAnimator.setDuration(300);
                //修改插值器
                scaleAnimator.setInterpolator(new LinearInterpolator());
                //添加监听器
                scaleAnimator.addUpdateListener(animation -> {
                    focusBoxScale = (float) animation.getAnimatedValue();
                    postInvalidate();
                });
                scaleAnimator.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isLineInZone() {
        // Smaller y is higher on screen, so this is true whenever the line is above a point
        // scanMargin above the zone's bottom, including when it is above the zone. Example:
        // zoneBottom 1083 gives a threshold of 1068.
        return getScanLineY() < zoneBottom - scanMargin;
    }

    @Override
    public void release() {
        super.release();
        // Recycles the decoded bitmap and drops the reference; the isRecycled check keeps a second
        // call from recycling it again.
        if (scanBoxBitmap != null && !scanBoxBitmap.isRecycled()) {
            scanBoxBitmap.recycle();
            scanBoxBitmap = null;
        }
    }
}
