/*
 * Builds a rounded, translucent pill holding two tappable text options, mini and normal, and marks
 * the chosen one white and the other grey. A tap calls select with notify true so the listener
 * hears the size, while code mirrors the current state with notify false. The view keeps no
 * selected-size field: the text colours are its only record, so tapping the option already chosen
 * notifies again. Labels come from BaseScanView.text and are rebuilt by refreshTexts when the
 * language changes.
 */
package com.selvara.view.scan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvara.util.DensityUtil;

/**
 * Two-way switch between a mini code (scanned at 2000 DPI) and a normal code (1200 DPI).
 */
public class S2iDpiSwitchView extends LinearLayout {

    public enum S2iSize {
        MINI, NORMAL
    }

    public interface OnSwitchListener {
        void onSwitch(S2iSize size);
    }

    private final TextView miniText;
    private final TextView normalText;
    private OnSwitchListener listener;

    public S2iDpiSwitchView(Context context) {
        this(context, null);
    }

    public S2iDpiSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        GradientDrawable bg = new GradientDrawable();
        // Translucent black as ARGB, behind both options.
        bg.setColor(0x66000000);
        bg.setCornerRadius(DensityUtil.dp2px(context, 16));
        setBackground(bg);
        miniText = newOption(context);
        normalText = newOption(context);
        addView(miniText);
        addView(normalText);
        miniText.setOnClickListener(v -> select(S2iSize.MINI, true));
        normalText.setOnClickListener(v -> select(S2iSize.NORMAL, true));
        // Texts are set before the first selection, which starts at NORMAL without notifying.
        refreshTexts();
        select(S2iSize.NORMAL, false);
    }

    private TextView newOption(Context context) {
        TextView tv = new TextView(context);
        int pad = DensityUtil.dp2px(context, 8);
        // Horizontal padding is twice the vertical, 16 dp against 8 dp, for a wider tap target.
        tv.setPadding(pad * 2, pad, pad * 2, pad);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(14);
        return tv;
    }

    void refreshTexts() {
        miniText.setText(BaseScanView.text("小码", "Mini"));
        normalText.setText(BaseScanView.text("标准", "Normal"));
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        this.listener = listener;
    }

    /**
     * Marks a size as chosen; notify tells the listener (a user tap), a set from code does not.
     */
    public void select(S2iSize newSize, boolean notify) {
        // Each option is set in full on every call, so exactly one ends up white.
        miniText.setTextColor(newSize == S2iSize.MINI ? Color.WHITE : Color.GRAY);
        normalText.setTextColor(newSize == S2iSize.NORMAL ? Color.WHITE : Color.GRAY);
        if (notify && listener != null) {
            listener.onSwitch(newSize);
        }
    }
}
