package com.selvara.util;

import android.content.Context;

import java.util.List;

public final class DensityUtil {

    private DensityUtil() {
    }

    public static int dpToPx(Context context, int dp) {
        return dip2px(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * New zoom (1..100 percent of the maximum) from the current zoom and the detector's rescale
     * factor, the ratio by which the code has to grow to reach its target size. Earlier zoom
     * values in the scan history (numbers, may be null) smooth the step.
     */
    public static int calculateZoom(int currentZoom, List scanHistory, float rescaleFactor) {
        int zoom = currentZoom;
        if (rescaleFactor > 0f && rescaleFactor < 10f) {
            zoom = Math.round(currentZoom * rescaleFactor);
        }
        if (scanHistory != null && !scanHistory.isEmpty()) {
            float sum = zoom;
            int n = 1;
            for (Object o : scanHistory) {
                if (o instanceof Number) {
                    sum += ((Number) o).floatValue();
                    n++;
                }
            }
            zoom = Math.round(sum / n);
        }
        return Math.max(1, Math.min(100, zoom));
    }
}
