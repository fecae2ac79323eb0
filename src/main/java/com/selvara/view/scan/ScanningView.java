/*
 * Adds to the shared overlay a full-size MaskLayer drawn beneath every other child, plus controls
 * that all start hidden. The mask, ring and block setters only write MaskLayer fields and
 * invalidate; onDraw reads them on each frame, so the order of those calls does not matter. The
 * cut-out is either the centred scan box, sized from Constants at draw time, or a rect animated
 * towards a detected code, and resetCut, reached through reverseMask and updateFocusBox, returns
 * it to the scan box. setFirstOptimize switches between the optimize prompt, its button and the
 * cancel/confirm panel, and refreshLanguage re-applies every label.
 */
package com.selvara.view.scan;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;

/**
 * Overlay of the macro (code scanning) mode. On top of the shared overlay it has a mask layer
 * (dims the preview around the scan box, follows a detected code, shows the focus progress ring
 * and the partition blocks), the torch switch, the mini/normal DPI switch, the match score, the
 * debug focus-width bar and the "optimize" panel that lets the user fix the zoom ratio.
 */
public class ScanningView extends BaseScanView {
    private final MaskLayer maskLayer;
    private final CheckBox lightSwitch;
    private final S2iDpiSwitchView dpiSwitch;
    private final TextView scoreText;
    /**
     * A debug-only row that setIsDebug shows together with the base debug panel.
     */
    private final LinearLayout focusBar;
    private final SeekBar focusSeekBar;
    private final TextView focusRightText;
    /**
     * Column holding the prompt and the optimize button; it must be visible for either child to
     * show.
     */
    private final LinearLayout optimizeEntry;
    private final TextView optimizePrompt;
    private final Button optimizeButton;
    private final LinearLayout optimizePanel;
    private final Button confirmButton;
    private final Button cancelButton;
    private final TextView bottomText;

    public ScanningView(Context context) {
        this(context, null);
    }

    public ScanningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskLayer = new MaskLayer(context);
        // Index 0 keeps the mask under every control of the overlay.
        addView(maskLayer, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        scoreText = newLabel(context, 18);
        scoreText.setVisibility(View.GONE);
        LayoutParams scoreParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scoreParams.addRule(CENTER_HORIZONTAL);
        scoreParams.addRule(ALIGN_PARENT_TOP);
        scoreParams.topMargin = dp(120);
        addView(scoreText, scoreParams);

        lightSwitch = new CheckBox(context);
        lightSwitch.setTextColor(Color.WHITE);
        // Only a labelled check box; toggling it calls the listener set through
        // setLightChangeListener.
        lightSwitch.setText(text("手电筒", "Torch"));
        lightSwitch.setVisibility(View.GONE);
        LayoutParams lightParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lightParams.addRule(ALIGN_PARENT_BOTTOM);
        lightParams.addRule(ALIGN_PARENT_START);
        lightParams.bottomMargin = dp(160);
        lightParams.leftMargin = dp(16);
        addView(lightSwitch, lightParams);

        dpiSwitch = new S2iDpiSwitchView(context);
        dpiSwitch.setVisibility(View.GONE);
        LayoutParams dpiParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dpiParams.addRule(ALIGN_PARENT_BOTTOM);
        dpiParams.addRule(CENTER_HORIZONTAL);
        // Same 160 dp bottom offset as the torch switch, so they share a row: torch at the start,
        // DPI switch centred.
        dpiParams.bottomMargin = dp(160);
        addView(dpiSwitch, dpiParams);

        // Debug bar for the focus box width (progress = width / 10).
        focusBar = new LinearLayout(context);
        focusBar.setOrientation(LinearLayout.HORIZONTAL);
        focusBar.setGravity(Gravity.CENTER_VERTICAL);
        focusBar.setVisibility(View.GONE);
        TextView focusLeft = newLabel(context, 12);
        focusLeft.setText("W");
        focusSeekBar = new SeekBar(context);
        // Read once at construction and kept at least 1; for example a screen width of 1080 gives
        // a max of 108.
        focusSeekBar.setMax(Math.max(1, GlobInfo.M_NSCREENWIDTH / 10));
        focusRightText = newLabel(context, 12);
        focusBar.addView(focusLeft);
        focusBar.addView(focusSeekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        focusBar.addView(focusRightText);
        LayoutParams focusParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        focusParams.addRule(ALIGN_PARENT_BOTTOM);
        focusParams.bottomMargin = dp(140);
        focusParams.leftMargin = dp(40);
        focusParams.rightMargin = dp(40);
        addView(focusBar, focusParams);

        // Optimize entry: first-use prompt and the button that opens the panel.
        optimizeEntry = new LinearLayout(context);
        optimizeEntry.setOrientation(LinearLayout.VERTICAL);
        optimizeEntry.setGravity(Gravity.CENTER_HORIZONTAL);
        optimizeEntry.setVisibility(View.GONE);
        optimizePrompt = newLabel(context, 14);
        optimizeButton = new Button(context);
        optimizeEntry.addView(optimizePrompt);
        optimizeEntry.addView(optimizeButton);
        LayoutParams entryParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        entryParams.addRule(ALIGN_PARENT_BOTTOM);
        entryParams.addRule(ALIGN_PARENT_END);
        // The entry and the recommended-modules link both sit 200 dp up, the entry at the end edge
        // and the link centred.
        entryParams.bottomMargin = dp(200);
        entryParams.rightMargin = dp(16);
        addView(optimizeEntry, entryParams);

        // Optimize panel: cancel / confirm of the zoom ratio chosen on the zoom bar.
        optimizePanel = new LinearLayout(context);
        optimizePanel.setOrientation(LinearLayout.HORIZONTAL);
        optimizePanel.setGravity(Gravity.CENTER);
        optimizePanel.setVisibility(View.GONE);
        cancelButton = new Button(context);
        confirmButton = new Button(context);
        // Cancel and confirm take string resources rather than text().
        cancelButton.setText(R.string.s2i_btn_cancel);
        confirmButton.setText(R.string.s2i_btn_confirm);
        optimizePanel.addView(cancelButton);
        optimizePanel.addView(confirmButton);
        LayoutParams panelParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        panelParams.addRule(ALIGN_PARENT_BOTTOM);
        panelParams.bottomMargin = dp(60);
        addView(optimizePanel, panelParams);

        // Link to the list of recommended phones/modules.
        bottomText = newLabel(context, 13);
        bottomText.setText(R.string.s2i_recommended_modules);
        bottomText.setVisibility(View.GONE);
        LayoutParams bottomParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomParams.addRule(ALIGN_PARENT_BOTTOM);
        bottomParams.addRule(CENTER_HORIZONTAL);
        bottomParams.bottomMargin = dp(200);
        addView(bottomText, bottomParams);

        // Runs once all views exist; refreshLanguage reuses it.
        refreshOptimizeTexts();
    }

    private void refreshOptimizeTexts() {
        optimizePrompt.setText(text("首次使用请先优化", "Optimize before first use"));
        optimizeButton.setText(text("优化", "Optimize"));
    }

    @Override
    public void refreshLanguage() {
        super.refreshLanguage();
        lightSwitch.setText(text("手电筒", "Torch"));
        // The DPI switch rebuilds its own two labels.
        dpiSwitch.refreshTexts();
        refreshOptimizeTexts();
        cancelButton.setText(R.string.s2i_btn_cancel);
        confirmButton.setText(R.string.s2i_btn_confirm);
        bottomText.setText(R.string.s2i_recommended_modules);
    }

    @Override
    public void setIsDebug(boolean debug) {
        super.setIsDebug(debug);
        // Turning debug off hides the focus-width bar along with the base panel.
        focusBar.setVisibility(debug ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateFocusBox() {
        // Drops any cut-out moved onto a detected code so the mask lines up with the resized scan
        // box before the base redraw.
        maskLayer.resetCut();
        super.updateFocusBox();
    }

    // ---- mask ----

    /**
     * Puts the mask cut-out back on the scan box.
     */
    public void reverseMask() {
        maskLayer.resetCut();
    }

    public void hideMask() {
        // Only the flag is cleared and maskAlpha is kept; setMaskAlpha, reverseMask or
        // updateFocusBox turn the mask back on.
        maskLayer.maskVisible = false;
        maskLayer.invalidate();
    }

    /**
     * 0 clears the mask and 1 is full dimming; values above 1 are taken as 1.
     */
    public void setMaskAlpha(float alpha) {
        maskLayer.maskVisible = true;
        // For example 1.5 becomes 1 and -0.2 becomes 0; at 0 onDraw draws no mask.
        maskLayer.maskAlpha = Math.max(0f, Math.min(1f, alpha));
        maskLayer.invalidate();
    }

    public void hideFocusView() {
        maskLayer.progressVisible = false;
        maskLayer.invalidate();
    }

    /**
     * Shows the focus progress ring around the scan box, 0 to 100.
     */
    public void setFocusViewProgress(int progress) {
        maskLayer.progressVisible = true;
        // For example 150 becomes 100, a full circle.
        maskLayer.progress = Math.max(0, Math.min(100, progress));
        maskLayer.invalidate();
    }

    /**
     * Moves the mask cut-out onto the detected code's rect.
     */
    public void initAnim(Rect target) {
        // The rect is copied into a RectF in the same coordinates; the cut-out moves there over
        // 200 ms from wherever it is drawn now.
        maskLayer.animateCutTo(new RectF(target));
    }

    public void setRowAndCol(int widthNum, int heightNum) {
        // Kept at least 1 so onDraw never divides the scan box by zero cells.
        maskLayer.cols = Math.max(1, widthNum);
        maskLayer.rows = Math.max(1, heightNum);
        maskLayer.invalidate();
    }

    /**
     * One value per partition cell, row by row; a positive value marks the cell.
     */
    public void setS2iBlockAreaViewInfo(int[] blocks) {
        // The array reference is stored, not copied, so later changes by the caller show at the
        // next draw; values beyond rows times cols are ignored.
        maskLayer.blocks = blocks;
        maskLayer.invalidate();
    }

    /**
     * Shows or hides the partition blocks.
     */
    public void setVisible(boolean visible) {
        maskLayer.blocksVisible = visible;
        maskLayer.invalidate();
    }

    // ---- controls ----

    public void setDpi(int dpi) {
        // Any value other than 2000 selects NORMAL; notify is false so mirroring the current DPI
        // does not call the switch listener back.
        dpiSwitch.select(dpi == 2000 ? S2iDpiSwitchView.S2iSize.MINI : S2iDpiSwitchView.S2iSize.NORMAL, false);
    }

    public void setOnSwitchDpiListener(S2iDpiSwitchView.OnSwitchListener listener) {
        dpiSwitch.setOnSwitchListener(listener);
    }

    public void setSwitchDpiVisibility(int visibility) {
        dpiSwitch.setVisibility(visibility);
    }

    /**
     * Same units as the bar's max, the focus width divided by 10.
     */
    public void setFocusProgress(int progress) {
        focusSeekBar.setProgress(progress);
    }

    public void setFocusRightText(String text) {
        focusRightText.setText(text);
    }

    public void setOnFocusWidthChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        focusSeekBar.setOnSeekBarChangeListener(listener);
    }

    /**
     * A null text hides the score.
     */
    public void setScore(String score, int textColor) {
        // null hides the score and leaves its old text and colour in place.
        if (score == null) {
            scoreText.setVisibility(View.GONE);
            return;
        }
        scoreText.setText(score);
        scoreText.setTextColor(textColor);
        scoreText.setVisibility(View.VISIBLE);
    }

    public void setLightChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        lightSwitch.setOnCheckedChangeListener(listener);
    }

    public void setLightVisibility(int visibility) {
        lightSwitch.setVisibility(visibility);
    }

    // ---- optimize panel ----

    /**
     * showPrompt shows the first-use prompt, showEntry the optimize button, showPanel the
     * cancel/confirm panel with the zoom bar to pick the ratio on.
     */
    public void setFirstOptimize(boolean showPrompt, boolean showEntry, boolean showPanel) {
        optimizePrompt.setVisibility(showPrompt ? View.VISIBLE : View.GONE);
        // The button hides while the panel is open even if showEntry is true, and the column shows
        // when its prompt or its button does; for example (false, true, true) shows only the
        // panel.
        optimizeButton.setVisibility(showEntry && !showPanel ? View.VISIBLE : View.GONE);
        optimizeEntry.setVisibility(showPrompt || (showEntry && !showPanel) ? View.VISIBLE : View.GONE);
        optimizePanel.setVisibility(showPanel ? View.VISIBLE : View.GONE);
        if (showPanel) {
            // Opening the panel also shows the zoom bar the ratio is picked on; closing it leaves
            // the zoom bar as it was.
            setZoomSeekBarVisible(View.VISIBLE);
        }
    }

    public void setFirstOptimizeViewsVisibility(boolean visible) {
        // Toggles only the column, so the prompt and button choice from setFirstOptimize is kept
        // inside it.
        optimizeEntry.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBottomTextVisibility(int visibility) {
        bottomText.setVisibility(visibility);
    }

    public void setConfirmButtonListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    public void setCancelButtonListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setOptimizeListener(View.OnClickListener listener) {
        optimizeButton.setOnClickListener(listener);
    }

    public void setPhonesListListener(View.OnClickListener listener) {
        bottomText.setOnClickListener(listener);
        // Setting the listener also makes the link visible.
        bottomText.setVisibility(View.VISIBLE);
    }

    /**
     * Draws the dimmed preview around the cut-out, the focus progress ring and the partition
     * blocks.
     */
    private class MaskLayer extends View {
        /**
         * Starts visible but with alpha 0, so nothing is dimmed until setMaskAlpha gives a
         * positive value.
         */
        boolean maskVisible = true;
        float maskAlpha = 0f;
        boolean progressVisible;
        int progress;
        /**
         * Kept at least 1 by setRowAndCol.
         */
        int rows = 1;
        int cols = 1;
        int[] blocks;
        boolean blocksVisible;
        /**
         * null means the scan box is used; only the animator sets it, and resetCut clears it.
         */
        private RectF cut;
        private ValueAnimator cutAnimator;
        private final Paint maskPaint = new Paint();
        private final Paint ringPaint = new Paint();
        private final Paint blockPaint = new Paint();
        /**
         * Reused on every frame and reset before each use.
         */
        private final Path path = new Path();

        MaskLayer(Context context) {
            super(context);
            maskPaint.setColor(Color.BLACK);
            maskPaint.setStyle(Paint.Style.FILL);
            ringPaint.setAntiAlias(true);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(dp(4));
            blockPaint.setStyle(Paint.Style.FILL);
        }

        /**
         * Recomputed on each call from Constants and this view's size; for example a 1080x1920
         * view with a 600x400 box gives left 240, top 760, right 840, bottom 1160.
         */
        RectF scanBox() {
            float w = Constants.getScanWidth();
            float h = Constants.getScanHeight();
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            return new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        }

        void resetCut() {
            // Cancelling first stops a running animation from writing a new cut after it is
            // cleared.
            if (cutAnimator != null) {
                cutAnimator.cancel();
            }
            cut = null;
            // Also makes the mask visible again, undoing hideMask.
            maskVisible = true;
            invalidate();
        }

        void animateCutTo(RectF target) {
            // Starts from where the cut-out is drawn now, so a new detection mid-animation
            // continues smoothly instead of jumping back to the scan box.
            final RectF from = cut != null ? new RectF(cut) : scanBox();
            if (cutAnimator != null) {
                cutAnimator.cancel();
            }
            cutAnimator = ValueAnimator.ofFloat(0f, 1f);
            cutAnimator.setDuration(200);
            cutAnimator.addUpdateListener(animation -> {
                float f = (float) animation.getAnimatedValue();
                // Linear blend of each edge; for example left moving from 240 to 300 is 270 at f =
                // 0.5.
                cut = new RectF(from.left + (target.left - from.left) * f,
                        from.top + (target.top - from.top) * f,
                        from.right + (target.right - from.right) * f,
                        from.bottom + (target.bottom - from.bottom) * f);
                invalidate();
            });
            cutAnimator.start();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            RectF box = cut != null ? cut : scanBox();
            if (maskVisible && maskAlpha > 0f) {
                path.reset();
                // EVEN_ODD makes the inner rect a hole: the outer rect is filled, and the cut-out,
                // covered twice, stays clear.
                path.setFillType(Path.FillType.EVEN_ODD);
                path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
                path.addRect(box, Path.Direction.CW);
                // Full dimming is 0x99 out of 255; for example maskAlpha 0.5 gives round(76.5) =
                // 77.
                maskPaint.setAlpha(Math.round(0x99 * maskAlpha));
                canvas.drawPath(path, maskPaint);
            }
            if (progressVisible) {
                // The ring always surrounds the scan box, not the animated cut-out.
                RectF scan = scanBox();
                // Half the box diagonal plus 8 dp, so the circle clears the box corners; for
                // example a 600x800 box gives 500 px plus 8 dp.
                float radius = (float) Math.hypot(scan.width(), scan.height()) / 2f + dp(8);
                RectF oval = new RectF(scan.centerX() - radius, scan.centerY() - radius,
                        scan.centerX() + radius, scan.centerY() + radius);
                ringPaint.setColor(Color.WHITE);
                // A faint full circle as the track, then an opaque arc clockwise from the top;
                // progress 25 sweeps 90 degrees.
                ringPaint.setAlpha(80);
                canvas.drawOval(oval, ringPaint);
                ringPaint.setAlpha(255);
                canvas.drawArc(oval, -90, progress * 3.6f, false, ringPaint);
            }
            if (blocksVisible && blocks != null) {
                RectF scan = scanBox();
                // Cells split the scan box evenly, not the cut-out.
                float cellW = scan.width() / cols;
                float cellH = scan.height() / rows;
                blockPaint.setColor(Color.RED);
                blockPaint.setAlpha(100);
                // Stops at whichever is shorter, the array or the grid.
                for (int i = 0; i < blocks.length && i < rows * cols; i++) {
                    if (blocks[i] > 0) {
                        // Row by row; for example with 4 columns, index 6 is column 2 of row 1.
                        float l = scan.left + (i % cols) * cellW;
                        float t = scan.top + (i / cols) * cellH;
                        canvas.drawRect(l, t, l + cellW, t + cellH, blockPaint);
                    }
                }
            }
        }
    }
}
