package com.selvara.view.scan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.selvara.util.DensityUtil;
import com.selvara.util.GlobInfo;
import com.selvara.util.RLog;

import java.util.EnumMap;
import java.util.Map;

/**
 * Tool bar at the top of the scan screen. Each ButtonType gets an image button, placed in a slot:
 * LEFT at the start edge, RIGHT1 at the end edge, and each higher RIGHT number one button further
 * in. A mode calls reset, places the buttons it wants, then sets their images, listeners and
 * visibility. Each button sits in its own FrameLayout so a BadgeView can be laid over it.
 */
public class NavigationSettingView extends RelativeLayout {
    private static final String TAG = "NavigationSettingView";

    public enum ButtonType {
        BACK, SETTING, HELP, SOUND, DPI, FLASH, REFRESH, CAMERA, FOCUS_MODE, TAKE_PIC, RESOLUTION
    }

    public enum ButtonLocation {
        LEFT, RIGHT1, RIGHT2, RIGHT3, RIGHT4, RIGHT5, RIGHT6, RIGHT7, RIGHT8, RIGHT9, RIGHT10
    }

    private final Map<ButtonType, ImageButton> buttons = new EnumMap<>(ButtonType.class);
    private final Map<ButtonType, FrameLayout> slots = new EnumMap<>(ButtonType.class);
    private final Map<ButtonType, Integer> images = new EnumMap<>(ButtonType.class);
    private final int buttonSize;
    private final int edgeMargin;

    public NavigationSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buttonSize = DensityUtil.dp2px(context, 40);
        edgeMargin = DensityUtil.dp2px(context, 8);
        setMinimumHeight(DensityUtil.dp2px(context, 56));
    }

    private ImageButton getButton(ButtonType type) {
        ImageButton button = buttons.get(type);
        if (button == null) {
            button = new ImageButton(getContext());
            button.setBackgroundColor(Color.TRANSPARENT);
            int pad = DensityUtil.dp2px(getContext(), 8);
            button.setPadding(pad, pad, pad, pad);
            button.setScaleType(ImageButton.ScaleType.FIT_CENTER);
            button.setContentDescription(type.name());
            FrameLayout slot = new FrameLayout(getContext());
            slot.addView(button, new FrameLayout.LayoutParams(buttonSize, buttonSize, Gravity.CENTER));
            buttons.put(type, button);
            slots.put(type, slot);
        }
        return button;
    }

    /**
     * Creates the button of a type if needed and puts it in the given slot.
     */
    public void initImageButton(ButtonType type, ButtonLocation location) {
        getButton(type);
        FrameLayout slot = slots.get(type);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_VERTICAL);
        if (location == ButtonLocation.LEFT) {
            params.addRule(ALIGN_PARENT_START);
            params.setMarginStart(edgeMargin);
        } else {
            // RIGHT1 is ordinal 1, so it sits at the edge; each further slot is one button in.
            params.addRule(ALIGN_PARENT_END);
            params.setMarginEnd(edgeMargin + (location.ordinal() - 1) * buttonSize);
        }
        if (slot.getParent() == null) {
            addView(slot, params);
        } else {
            slot.setLayoutParams(params);
        }
    }

    public void setButtonImage(ButtonType type, int drawableRes) {
        try {
            getButton(type).setImageResource(drawableRes);
            images.put(type, drawableRes);
        } catch (Exception e) {
            RLog.e(TAG, "setButtonImage " + type + ": " + e.getMessage());
        }
    }

    public void setButtonListener(ButtonType type, View.OnClickListener listener) {
        getButton(type).setOnClickListener(listener);
    }

    public void setButtonVisibility(ButtonType type, int visibility) {
        getButton(type);
        slots.get(type).setVisibility(visibility);
    }

    /**
     * The settings button, e.g. as the target of an update badge.
     */
    public View getSettingButton() {
        return getButton(ButtonType.SETTING);
    }

    /**
     * Hides every placed button that has no image, i.e. that the current mode does not use.
     */
    public void hideUseLessButton() {
        for (Map.Entry<ButtonType, FrameLayout> entry : slots.entrySet()) {
            if (!images.containsKey(entry.getKey())) {
                entry.getValue().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removes all buttons, so the next mode places its own; a button placed again keeps its image.
     */
    public void reset() {
        for (FrameLayout slot : slots.values()) {
            if (slot.getParent() == this) {
                removeView(slot);
            }
        }
    }

    /**
     * Tints the icons with the title text colour the server configured.
     */
    public void setButtonColorByServer() {
        int color;
        try {
            color = Color.parseColor(GlobInfo.getTitleTextColor(getContext()));
        } catch (Exception e) {
            RLog.e(TAG, "setButtonColorByServer: " + e.getMessage());
            return;
        }
        for (ImageButton button : buttons.values()) {
            button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
