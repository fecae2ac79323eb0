package com.selvara.view.scan;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.selvara.camera.FocusView;
import com.selvara.util.Constants;

/**
 * Overlay of the plain QR/barcode mode: the shared overlay plus a torch switch placed under the
 * QR box, shown when the scene is dark.
 */
public class QrView extends BaseScanView {
    private final CheckBox lightSwitch;

    public QrView(Context context) {
        this(context, null);
    }

    public QrView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lightSwitch = new CheckBox(context);
        lightSwitch.setTextColor(Color.WHITE);
        lightSwitch.setText(text("轻触照亮", "Tap to light up"));
        lightSwitch.setVisibility(View.GONE);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_HORIZONTAL);
        params.addRule(ALIGN_PARENT_TOP);
        addView(lightSwitch, params);
    }

    public void setLightChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        lightSwitch.setOnCheckedChangeListener(listener);
    }

    public void setLightVisibility(int visibility) {
        lightSwitch.setVisibility(visibility);
    }

    /**
     * Puts the torch switch just below the QR box of the given focus view.
     */
    public void setLightPosition(FocusView focusView) {
        int boxBottom = (int) (focusView.getHeight() / 2f + Constants.getQrFocusWidth() / 2f);
        LayoutParams params = (LayoutParams) lightSwitch.getLayoutParams();
        params.topMargin = boxBottom + dp(16);
        lightSwitch.setLayoutParams(params);
    }

    @Override
    public void refreshLanguage() {
        super.refreshLanguage();
        lightSwitch.setText(text("轻触照亮", "Tap to light up"));
    }
}
