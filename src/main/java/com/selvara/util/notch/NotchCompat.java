package com.selvara.util.notch;

import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Display cutout (notch) handling, used as NotchCompat.INSTANCE.
 */
public final class NotchCompat {

    public static final NotchCompat INSTANCE = new NotchCompat();

    private NotchCompat() {
    }

    /**
     * Lets the window draw into the cutout area on the short edges (full-screen splash).
     */
    public void immersiveDisplayCutout(Window window) {
        setCutoutMode(window, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
    }

    /**
     * Keeps the window content out of the cutout area.
     */
    public void blockDisplayCutout(Window window) {
        setCutoutMode(window, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER);
    }

    /**
     * True when the screen has a cutout. Needs the window insets, i.e. a view that is attached.
     */
    public boolean hasDisplayCutout(Window window) {
        if (window == null) {
            return false;
        }
        View decor = window.getDecorView();
        WindowInsets insets = decor.getRootWindowInsets();
        if (insets == null) {
            return false;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }

    private void setCutoutMode(Window window, int mode) {
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.layoutInDisplayCutoutMode = mode;
        window.setAttributes(lp);
    }
}
