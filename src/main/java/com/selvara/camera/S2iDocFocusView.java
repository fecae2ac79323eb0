/*
 * Draws the document-capture overlay: a translucent 4×6 grid over the crop area and a small
 * crosshair box near the left edge. A green dot inside that box moves with sensor readings. An
 * outline rectangle set through setPoints and red fills over grid cells flagged in a tip array are
 * drawn on top. Every onDraw rebuilds the crop rectangle and the cell list before the tip fills
 * read them, and drawCenterBox stores the box edges that clamp the dot's position. The sensor and
 * tip setters do not request a redraw, so new values appear on the next invalidation.
 */
package com.selvara.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.selvara.util.Constants;
import com.selvara.util.DensityUtil;
import com.selvara.util.GlobInfo;

import java.util.ArrayList;
import java.util.List;

public class S2iDocFocusView extends FocusView {


    public S2iDocFocusView(Context context) {
        this(context, null);
    }

    public S2iDocFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Edges of the crosshair box. drawCenterBox writes them on every draw, and
     * indicatorX/indicatorY read them, so those must run after it.
     */
    private int left;
    private int top;
    private int bottom;
    private int right;
    /**
     * Latest tilt readings; each unit moves the dot by 1/15 of the box width or 1/18 of its
     * height.
     */
    private float sensorX;
    private float sensorY;
    private Paint framePaint;
    /**
     * Crop area rebuilt on each draw; null until the first draw.
     */
    private Rect cropRect;
    /**
     * Rectangle to outline with rectPaint; null means nothing is drawn.
     */
    private Rect points;




    @Override
    public void setPoints(Rect points) {
        this.points = points;
        invalidate();
    }


    /**
     * The crop rectangle is centered horizontally on the view but vertically on half of
     * GlobInfo.M_PREVIEWHEIGHT, not the view height. Its height comes from getDocFocusWidth and
     * its width from getDocSizeScale. For example, a 1000-px-wide view, preview height 1600, width
     * 600 and height 900 give the rectangle (200, 350, 800, 1250).
     */
    private void drawFocusFrame(Canvas canvas) {
        float centerX = getMeasuredWidth() / 2f;
        float centerY = GlobInfo.M_PREVIEWHEIGHT / 2f;
        float scaledFrameHeight = Constants.getDocFocusWidth();
        float scaledFrameWidth = Constants.getDocSizeScale();
        // framePaint is configured here, before drawCenterBox draws with it.
        framePaint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 1));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setAlpha(128);
        cropRect = new Rect((int) (centerX - scaledFrameWidth / 2), (int) (centerY - scaledFrameHeight / 2),
                (int) (centerX + scaledFrameWidth / 2), (int) (centerY + scaledFrameHeight / 2));
        // Order matters: drawGrid refills cells for drawPartitionTips, and drawCenterBox sets the
        // edges that drawIndicator clamps to.
        drawGrid(canvas, cropRect);
        drawCenterBox(canvas);
        drawIndicator(canvas);
    }

    private void drawIndicator(Canvas canvas) {
        Paint p = new Paint();
        p.setColor(Color.GREEN);
        float x = indicatorX();
        float y = indicatorY();
        canvas.drawCircle(x, y, 15, p);
    }

    /**
     * A zero reading puts the dot on the box's vertical center line, and positive readings move it
     * left. With a 120-px box from 60 to 180, sensorX 0 gives 180 − 0 − 60 = 120 and 4 gives 180 −
     * 32 − 60 = 88. Anything past ±7.5 is clamped to 60 or 180. The result is truncated to a whole
     * pixel.
     */
    private float indicatorX() {
        float w = right - left;
        float x = (int) (right - w / 15 * sensorX - w * 0.5f);
        if (x < left) x = left;
        if (x > right) x = right;
        return x;
    }

    /**
     * Same scheme vertically, with a step of 1/18 of the box height: positive readings move the
     * dot up, and ±9 reaches the top or bottom edge, where it is clamped.
     */
    private float indicatorY() {
        float h = bottom - top;
        float y = (int) (bottom - h / 18 * sensorY - h * 0.5f);
        if (y < top) y = top;
        if (y > bottom) y = bottom;
        return y;
    }

    public void setSensorX(float degX) {
        this.sensorX = degX;
    }

    public void setSensorY(float degY) {
        this.sensorY = degY;
    }

    /**
     * framePaint must exist before the first draw, because drawFocusFrame configures it with no
     * null check; rectPaint is the 10-px white stroke for the setPoints rectangle.
     */
    @Override
    protected void initPaints() {
        super.initPaints();
        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setColor(Color.WHITE);

        rectPaint = new Paint();
        rectPaint.setStrokeWidth(10);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setColor(Color.WHITE);
    }


    private int[] partitionTipIds;
    /**
     * Cell rectangles from drawGrid, ordered right column first and top to bottom within each
     * column; index i matches partitionTipIds[i].
     */
    private List cells;
    public Paint rectPaint;

    /**
     * Returns at once if either the flags or the cells are missing or empty. Each nonzero flag
     * fills its matching cell with tipPaint set to red at alpha 125, about half opacity.
     */
    public void drawPartitionTips(Canvas canvas) {
        if ((this.partitionTipIds == null) || (this.partitionTipIds.length == 0) || (this.cells == null) || (this.cells.size() == 0)) return;

        for (int ix = 0; ix < this.partitionTipIds.length; ix++) {



            if (this.partitionTipIds[ix] != 0) {
                this.tipPaint.setColor(Color.RED);
                this.tipPaint.setAlpha(125);
                canvas.drawRect((Rect) this.cells.get(ix), this.tipPaint);
            }
        }
    }

    /**
     * The box is 40 dp wide, starts 20 dp from the left edge and is 60 dp tall. It is centered on
     * the view's measured height, not the preview height used for the crop rectangle. The two
     * lines through its middle form a crosshair.
     */
    public void drawCenterBox(Canvas canvas) {
        this.centerX = (getMeasuredWidth() / 2);
        this.centerY = (getMeasuredHeight() / 2);
        this.top = (this.centerY - DensityUtil.dpToPx(this.context, 30));
        this.bottom = (this.centerY + DensityUtil.dpToPx(this.context, 30));
        this.left = DensityUtil.dpToPx(this.context, 20);
        this.right = (this.left + DensityUtil.dpToPx(this.context, 40));
        canvas.drawRect(this.left, this.top, this.right, this.bottom, this.framePaint);
        canvas.drawLine(this.left, (this.top + this.bottom) / 2f, this.right, (this.top + this.bottom) / 2f, this.framePaint);
        canvas.drawLine((this.left + this.right) / 2f, this.top, (this.left + this.right) / 2f, this.bottom, this.framePaint);
    }

    /**
     * Null until the first onDraw; after that, the rectangle from the latest draw.
     */
    public Rect getCropRect() {
        return this.cropRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFocusFrame(canvas);
        drawPoints(canvas);

        // Runs after drawFocusFrame, so it reads the cells rebuilt for this frame.
        drawPartitionTips(canvas);
    }

    @Override
    public void setPartitionTipIds(int[] partitionTipIds) {
        this.partitionTipIds = partitionTipIds;
    }

    public void drawPoints(Canvas canvas) {
        if (points == null) return;
        canvas.drawRect(points, this.rectPaint);
    }

    /**
     * 画网格
     *
     * @param canvas
     */
    private void drawGrid(Canvas canvas, Rect outRect) {
        // cells is replaced on every draw, so it always matches the current crop rectangle.
        cells = new ArrayList<>();
        int x_step = 4;
        int y_step = 6;
        Paint paint = new Paint();
        paint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 2));
        paint.setAlpha(128);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);

        // Integer division leaves any remainder at the bottom or right; for example, a height of
        // 100 gives a step of 16, so the last line sits at top + 96.
        int dist_h = outRect.height() / y_step;
        int dist_w = outRect.width() / x_step;

        for (int i = 0; i <= y_step; i++) {
            canvas.drawLine(outRect.left, outRect.top + i * dist_h, outRect.right, outRect.top + i * dist_h, paint);
        }

        for (int i = 0; i <= x_step; i++) {
            canvas.drawLine(outRect.left + i * dist_w, outRect.top, outRect.left + i * dist_w, outRect.bottom, paint);
        }

        // ix counts down from 4 to 1, walking the columns from the right edge leftwards; ix = 4
        // spans right − dist_w to right. Each column adds 6 cells from top to bottom, 24 in total.
        for (int ix = 4; ix > 0; ix--) {
            int left = outRect.right - dist_w * (5 - ix);
            int right = outRect.right - dist_w * (4 - ix);
            for (int iy = 0; iy < 6; iy++) {
                int top = outRect.top + dist_h * iy;
                int bottom = outRect.top + dist_h * (iy + 1);
                cells.add(new Rect(left, top, right, bottom));
            }
        }

    }
}
