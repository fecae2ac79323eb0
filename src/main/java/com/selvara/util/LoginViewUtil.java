package com.selvara.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Keeps the privacy check box of the login form above the soft keyboard: when the keyboard
 * covers it, the content is shifted up by the covered height; when the keyboard closes, it goes
 * back.
 */
public final class LoginViewUtil {

    private LoginViewUtil() {
    }

    public static void adjustLayout(Activity activity, View content, View privacyCheckBox) {
        if (activity == null || content == null || privacyCheckBox == null) {
            return;
        }
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int screenHeight = root.getHeight();
                int keyboardHeight = screenHeight - visible.bottom;
                if (keyboardHeight > screenHeight / 4) {
                    int[] location = new int[2];
                    privacyCheckBox.getLocationInWindow(location);
                    int bottom = location[1] - (int) content.getTranslationY() + privacyCheckBox.getHeight();
                    int covered = bottom - visible.bottom;
                    content.setTranslationY(covered > 0 ? -covered : 0);
                } else if (content.getTranslationY() != 0) {
                    content.setTranslationY(0);
                }
            }
        });
    }
}
