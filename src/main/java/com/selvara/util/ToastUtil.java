package com.selvara.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.Toast;

import com.selvara.main.S2iClientManager;

/**
 * Toasts on the application context. Callable from any thread: the toast is posted to the main
 * looper. Only one toast is kept, a new one replaces the previous.
 */
public final class ToastUtil {

    private static Toast currentToast;

    public static void showToast(String message) {
        final Context context = S2iClientManager.ThisApplication;
        if (context == null || message == null) {
            RLog.w("ToastUtil", "toast dropped: " + message);
            return;
        }
        runOnMain(() -> {
            if (currentToast != null) {
                currentToast.cancel();
            }
            currentToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            currentToast.show();
        });
    }

    /**
     * Shows a string resource. A value that is not a string resource is shown as the number
     * itself (one caller passes a list size).
     */
    public static void showToast(int resId) {
        Context context = S2iClientManager.ThisApplication;
        if (context == null) {
            return;
        }
        String text;
        try {
            text = context.getString(resId);
        } catch (Resources.NotFoundException e) {
            text = String.valueOf(resId);
        }
        showToast(text);
    }

    public static void cancel() {
        runOnMain(() -> {
            if (currentToast != null) {
                currentToast.cancel();
                currentToast = null;
            }
        });
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MainHandler.getHandler().post(r);
        }
    }
}
