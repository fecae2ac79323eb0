package com.selvara.camera2;

import android.util.Size;

import java.util.Comparator;

/**
 * Orders large-enough preview sizes so that the best one comes first: least ratio distortion
 * against the view, then the area closest to the view's area. chooseOptimalSize takes the first
 * element after sorting.
 */
public class PreviewSizeComparator2 implements Comparator<Size> {
    private final int height;
    private final int width;

    public PreviewSizeComparator2(int height, int width) {
        this.height = height;
        this.width = width;
    }

    @Override
    public int compare(Size o1, Size o2) {
        int byRatio = Double.compare(PreviewSizeComparator.distortion(o1, width, height),
                PreviewSizeComparator.distortion(o2, width, height));
        if (byRatio != 0) {
            return byRatio;
        }
        return Long.compare(PreviewSizeComparator.areaGap(o1, width, height),
                PreviewSizeComparator.areaGap(o2, width, height));
    }
}
