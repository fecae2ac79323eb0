/*
 * Builds, entirely in code, a full-screen RelativeLayout overlay and exposes setters that a scan
 * mode calls to show, fill and wire its parts. Every top-level child except the zoom bar starts
 * hidden. All children are created in the base constructor, before a subclass constructor body
 * runs, so subclasses can add their own views around them. The help animation keeps a running flag
 * so the gif listener hears starts and ends in turn, never two of the same in a row. Fixed labels
 * and the stored hint resource are re-applied by refreshLanguage, since text() picks a language
 * only at the moment it is called.
 */
package com.selvara.view.scan;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.BatteryManager;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selvara.util.DensityUtil;
import com.selvara.util.LanguageUtil;
import com.selvara.util.RLog;

/**
 * Overlay a scan mode lays over the camera preview (above its focus view). It holds the parts all
 * modes share: the zoom bar, the hint text and help animation, the scan tip, the low-battery hint,
 * the small-code indicator and the debug panel (detect state, detect values, detected image, skip
 * detect, thresholds button). Everything is built in code.
 */
public class BaseScanView extends RelativeLayout {
    /**
     * Tag passed to RLog for the exceptions caught and logged below.
     */
    private static final String TAG = "BaseScanView";

    /**
     * Called from startGif and stopGifAnim only when the running flag changes, so repeated starts
     * or stops do not notify twice.
     */
    public interface OnGifChangeListener {
        void onGifStart();

        void onGifEnd();
    }

    private LinearLayout zoomBar;
    private TextView zoomLeftText;
    private SeekBar zoomSeekBar;
    private TextView zoomRightText;
    private TextView hintText;
    /**
     * Kept so refreshLanguage can reload the hint in the new language; null means no hint, shown
     * as empty text.
     */
    private Integer hintResId;
    private ImageView gifView;
    /**
     * True from a notified start until the next notified end; it guards against duplicate listener
     * calls.
     */
    private boolean gifRunning;
    private OnGifChangeListener gifChangeListener;
    private TextView tipText;
    private TextView batteryText;
    private View smallCodeView;
    private LinearLayout debugLayout;
    private TextView detectStateText;
    private TextView detectResultText;
    private CheckBox skipDetectCheckBox;
    private Button changeDetectButton;
    private ImageView detectedImageView;
    /**
     * Read by setDetectedImage, so a detected bitmap only appears while the debug panel is on.
     */
    private boolean isDebug;

    public BaseScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Asks to fill the parent both ways; a parent that adds this view with its own params
        // replaces these.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Builds every child here, so they exist before any subclass constructor body places its
        // own views.
        initBaseViews(context);
    }

    /**
     * Chinese or English text, following the app language.
     */
    protected static String text(String zh, String en) {
        // Decided at call time, so text built once stays in the old language until it is set
        // again, as refreshLanguage does.
        return LanguageUtil.isCurrentChinese() ? zh : en;
    }

    protected int dp(float dp) {
        // Every margin and fixed size in the overlay goes through this density conversion for the
        // view's context.
        return DensityUtil.dp2px(getContext(), dp);
    }

    protected TextView newLabel(Context context, float sizeSp) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(sizeSp);
        // The black shadow keeps the white text readable over a bright camera preview.
        tv.setShadowLayer(2, 1, 1, Color.BLACK);
        return tv;
    }

    private void initBaseViews(Context context) {
        // Zoom bar: "-" [seek bar] "+" above the mode strip.
        zoomBar = new LinearLayout(context);
        zoomBar.setOrientation(LinearLayout.HORIZONTAL);
        zoomBar.setGravity(Gravity.CENTER_VERTICAL);
        // A generated id is needed because the hint text is positioned with the ABOVE rule against
        // this bar.
        zoomBar.setId(View.generateViewId());
        zoomLeftText = newLabel(context, 14);
        zoomLeftText.setText("-");
        zoomSeekBar = new SeekBar(context);
        // Default range 0..100 until setZoomSeekBarMax replaces it.
        zoomSeekBar.setMax(100);
        zoomRightText = newLabel(context, 14);
        zoomRightText.setText("+");
        zoomBar.addView(zoomLeftText);
        // Zero width with weight 1 lets the seek bar take all the space between the two labels.
        zoomBar.addView(zoomSeekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        zoomBar.addView(zoomRightText);
        LayoutParams zoomParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        zoomParams.addRule(ALIGN_PARENT_BOTTOM);
        zoomParams.bottomMargin = dp(110);
        zoomParams.leftMargin = dp(40);
        zoomParams.rightMargin = dp(40);
        addView(zoomBar, zoomParams);

        hintText = newLabel(context, 16);
        hintText.setGravity(Gravity.CENTER);
        hintText.setVisibility(View.GONE);
        LayoutParams hintParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Stacked directly above the zoom bar, so the hint follows the bar's position.
        hintParams.addRule(ABOVE, zoomBar.getId());
        hintParams.bottomMargin = dp(16);
        addView(hintText, hintParams);

        tipText = newLabel(context, 14);
        tipText.setGravity(Gravity.CENTER);
        tipText.setText(text("请将码置于框内", "Place the code inside the box"));
        tipText.setVisibility(View.GONE);
        LayoutParams tipParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipParams.addRule(ALIGN_PARENT_TOP);
        tipParams.topMargin = dp(90);
        addView(tipText, tipParams);

        gifView = new ImageView(context);
        gifView.setVisibility(View.GONE);
        // A fixed 160 dp square centred over the preview, whatever the drawable's own size.
        LayoutParams gifParams = new LayoutParams(dp(160), dp(160));
        gifParams.addRule(CENTER_IN_PARENT);
        addView(gifView, gifParams);

        batteryText = newLabel(context, 14);
        // Red, unlike the other white labels, so the battery warning stands out.
        batteryText.setTextColor(Color.RED);
        batteryText.setVisibility(View.GONE);
        LayoutParams batteryParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        batteryParams.addRule(ALIGN_PARENT_END);
        batteryParams.addRule(ALIGN_PARENT_TOP);
        batteryParams.topMargin = dp(64);
        batteryParams.rightMargin = dp(16);
        addView(batteryText, batteryParams);

        smallCodeView = new View(context);
        // A 10 dp green circle drawn from a GradientDrawable, so no image resource is needed.
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.GREEN);
        smallCodeView.setBackground(dot);
        smallCodeView.setVisibility(View.GONE);
        LayoutParams dotParams = new LayoutParams(dp(10), dp(10));
        dotParams.addRule(ALIGN_PARENT_START);
        dotParams.addRule(ALIGN_PARENT_TOP);
        dotParams.topMargin = dp(64);
        dotParams.leftMargin = dp(16);
        addView(smallCodeView, dotParams);

        // Debug panel, top left under the navigation bar.
        debugLayout = new LinearLayout(context);
        debugLayout.setOrientation(LinearLayout.VERTICAL);
        debugLayout.setVisibility(View.GONE);
        detectStateText = newLabel(context, 12);
        detectResultText = newLabel(context, 11);
        skipDetectCheckBox = new CheckBox(context);
        skipDetectCheckBox.setTextColor(Color.WHITE);
        skipDetectCheckBox.setText(text("跳过检测", "Skip detect"));
        // Both debug controls stay hidden inside the panel until the mode shows them, so turning
        // debug on first shows only the two texts.
        skipDetectCheckBox.setVisibility(View.GONE);
        changeDetectButton = new Button(context);
        changeDetectButton.setText(text("检测阈值", "Thresholds"));
        changeDetectButton.setVisibility(View.GONE);
        debugLayout.addView(detectStateText);
        debugLayout.addView(detectResultText);
        debugLayout.addView(skipDetectCheckBox);
        debugLayout.addView(changeDetectButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutParams debugParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        debugParams.addRule(ALIGN_PARENT_TOP);
        debugParams.topMargin = dp(80);
        debugParams.leftMargin = dp(8);
        // The 96 dp end margin leaves room for the 80 dp detected-image view and its 8 dp margin
        // at the top end.
        debugParams.rightMargin = dp(96);
        addView(debugLayout, debugParams);

        detectedImageView = new ImageView(context);
        detectedImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        detectedImageView.setVisibility(View.GONE);
        LayoutParams imageParams = new LayoutParams(dp(80), dp(80));
        imageParams.addRule(ALIGN_PARENT_END);
        imageParams.addRule(ALIGN_PARENT_TOP);
        imageParams.topMargin = dp(88);
        imageParams.rightMargin = dp(8);
        addView(detectedImageView, imageParams);
    }

    /**
     * Holds a single listener; a later call replaces it, and null turns the notifications off.
     */
    public void setOnGifChangeListener(OnGifChangeListener listener) {
        this.gifChangeListener = listener;
    }

    // ---- zoom bar ----

    public void setOnZoomSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        zoomSeekBar.setOnSeekBarChangeListener(listener);
    }

    public int getZoomSeekBarMax() {
        return zoomSeekBar.getMax();
    }

    public int getZoomSeekBarProgress() {
        return zoomSeekBar.getProgress();
    }

    public void setZoomSeekBarMax(int max) {
        // Clamped so the bar always has a range; for example 0 or -5 becomes 1.
        zoomSeekBar.setMax(Math.max(1, max));
    }

    public void setZoomSeekBarProgress(int progress) {
        // SeekBar keeps the progress inside 0..max by itself.
        zoomSeekBar.setProgress(progress);
    }

    /**
     * Takes a View visibility constant and applies it to the whole bar, labels included.
     */
    public void setZoomSeekBarVisible(int visibility) {
        zoomBar.setVisibility(visibility);
    }

    public void setZoomText(String left, String right) {
        zoomLeftText.setText(left);
        zoomRightText.setText(right);
    }

    public void setZoomRightText(String right) {
        zoomRightText.setText(right);
    }

    // ---- hint and help animation ----

    public void setHintText(Integer resId) {
        // Stored before the text is set so refreshLanguage can replay the same id.
        hintResId = resId;
        if (resId == null) {
            // null clears the text instead of passing it as a resource id.
            hintText.setText("");
        } else {
            hintText.setText(resId);
        }
    }

    public void setHintVisible(int visibility) {
        hintText.setVisibility(visibility);
    }

    public void setGifVisible(int visibility) {
        gifView.setVisibility(visibility);
        // VISIBLE starts the drawable and notifies; INVISIBLE and GONE both stop it, so a hidden
        // gif does not count as running.
        if (visibility == View.VISIBLE) {
            startGif();
        } else {
            stopGifAnim();
        }
    }

    public void setGifDrawable(int resId) {
        Drawable drawable = null;
        // A missing or bad resource is logged and leaves drawable null, which clears the image;
        // startGif then only updates the running flag.
        try {
            drawable = ContextCompat.getDrawable(getContext(), resId);
        } catch (Exception e) {
            RLog.e(TAG, "setGifDrawable: " + e.getMessage());
        }
        gifView.setImageDrawable(drawable);
        // A newly set drawable does not start on its own: it starts here if the view is already
        // showing, otherwise setGifVisible(VISIBLE) starts it later.
        if (gifView.getVisibility() == View.VISIBLE) {
            startGif();
        }
    }

    private void startGif() {
        Drawable drawable = gifView.getDrawable();
        // Only Animatable drawables move; a still image is shown as it is but still counts as
        // running for the listener.
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
        if (!gifRunning) {
            gifRunning = true;
            if (gifChangeListener != null) gifChangeListener.onGifStart();
        }
    }

    public void stopGifAnim() {
        Drawable drawable = gifView.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
        // Ends are reported only after a start, so the listener's calls always pair up.
        if (gifRunning) {
            gifRunning = false;
            if (gifChangeListener != null) gifChangeListener.onGifEnd();
        }
    }

    // ---- scan tip ----

    /**
     * Shows the scan tip as a fixed text.
     */
    public void setScanTipViewVisible() {
        // Clears any blink left by setScanTipAnimVisible; otherwise the fixed tip would keep
        // fading.
        tipText.clearAnimation();
        tipText.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the scan tip fading in and out.
     */
    public void setScanTipAnimVisible() {
        tipText.setVisibility(View.VISIBLE);
        // Alpha runs from 1 to 0.2 over 1.2 s and back, endlessly, so the tip never disappears
        // fully; only setScanTipViewVisible clears it.
        AlphaAnimation blink = new AlphaAnimation(1f, 0.2f);
        blink.setDuration(1200);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        tipText.startAnimation(blink);
    }

    // ---- battery hint ----

    /**
     * Shows the battery level, blinking, read from the sticky battery broadcast.
     */
    public void startBatteryHint() {
        int percent = -1;
        try {
            // Registering a null receiver for ACTION_BATTERY_CHANGED only returns the last sticky
            // broadcast without subscribing, so nothing needs unregistering.
            Intent battery = getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null) {
                int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Rules out missing extras (-1) and a zero scale that would divide by zero.
                if (level >= 0 && scale > 0) {
                    // Integer percent; for example level 37 on scale 50 gives 3700 / 50 = 74.
                    percent = level * 100 / scale;
                }
            }
        } catch (Exception e) {
            RLog.e(TAG, "startBatteryHint: " + e.getMessage());
        }
        // With no readable level the label stays as it was and no blink starts.
        if (percent < 0) {
            return;
        }
        batteryText.setText(text("电量 ", "Battery ") + percent + "%");
        batteryText.setVisibility(View.VISIBLE);
        // Fades fully out and back, 600 ms each way, faster and deeper than the tip blink.
        AlphaAnimation blink = new AlphaAnimation(1f, 0f);
        blink.setDuration(600);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        batteryText.startAnimation(blink);
    }

    public void stopBatteryHint() {
        // Stops the endless blink from startBatteryHint before the label is hidden.
        batteryText.clearAnimation();
        batteryText.setVisibility(View.GONE);
    }

    // ---- small code, focus box, language ----

    /**
     * Lights the small-code indicator while the mode looks for a small code.
     */
    public void setFindSmallCode(boolean findSmallCode) {
        smallCodeView.setVisibility(findSmallCode ? View.VISIBLE : View.GONE);
    }

    /**
     * Redraws after the focus box size changed.
     */
    public void updateFocusBox() {
        // invalidate redraws this overlay, while requestLayout re-measures and re-positions its
        // children after the size change.
        invalidate();
        requestLayout();
    }

    public void refreshLanguage() {
        // Replays the stored id; when it is null the hint stays empty.
        setHintText(hintResId);
        // Fixed strings were chosen once at construction, so they are rebuilt through text() here.
        tipText.setText(text("请将码置于框内", "Place the code inside the box"));
        skipDetectCheckBox.setText(text("跳过检测", "Skip detect"));
        changeDetectButton.setText(text("检测阈值", "Thresholds"));
    }

    // ---- debug ----

    public void setIsDebug(boolean debug) {
        this.isDebug = debug;
        debugLayout.setVisibility(debug ? View.VISIBLE : View.GONE);
        // Turning debug off also hides the detected image; turning it on again does not bring back
        // an old one until the next setDetectedImage.
        if (!debug) {
            hideDetectedImageView();
        }
    }

    public void setDetectState(String state) {
        detectStateText.setText(state);
    }

    public void setDetectResultTextView(SpannableStringBuilder span) {
        detectResultText.setText(span);
    }

    public void setDetectedImage(Bitmap bitmap) {
        detectedImageView.setImageBitmap(bitmap);
        // Needs both debug on and a non-null bitmap; a null bitmap clears and hides the image in
        // one call.
        detectedImageView.setVisibility(isDebug && bitmap != null ? View.VISIBLE : View.GONE);
    }

    public void hideDetectedImageView() {
        detectedImageView.setVisibility(View.GONE);
    }

    public void setChangeDetectButtonVisibility(int visibility) {
        changeDetectButton.setVisibility(visibility);
    }

    public void setChangeDetectListener(View.OnClickListener listener) {
        changeDetectButton.setOnClickListener(listener);
    }

    public void setSkipDetectChecked(boolean checked) {
        skipDetectCheckBox.setChecked(checked);
    }

    public void setOnSkipDetectCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        skipDetectCheckBox.setOnCheckedChangeListener(listener);
    }

    public void setSkipDetectCheckBoxVisibility(int visibility) {
        skipDetectCheckBox.setVisibility(visibility);
    }
}
