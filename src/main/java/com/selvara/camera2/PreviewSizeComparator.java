package com.selvara.camera2;

import android.util.Size;

import java.util.Comparator;

/**
 * Orders preview sizes whose ratio already fits the view so that the best one comes last: more
 * ratio distortion first, then by how far the area is from the view's area (farther first).
 * chooseOptimalSize takes the last element after sorting.
 */
public class PreviewSizeComparator implements Comparator<Size> {
    private final int height;
    private final int width;

    public PreviewSizeComparator(int height, int width) {
        this.height = height;
        this.width = width;
    }

    @Override
    public int compare(Size o1, Size o2) {
        int byRatio = Double.compare(distortion(o2, width, height), distortion(o1, width, height));
        if (byRatio != 0) {
            return byRatio;
        }
        return Long.compare(areaGap(o2, width, height), areaGap(o1, width, height));
    }

    /**
     * The preview is rotated against the view, so the size's height/width is compared with the
     * view's width/height.
     */
    static double distortion(Size size, int width, int height) {
        if (size.getWidth() == 0 || height == 0) {
            return Double.MAX_VALUE;
        }
        return Math.abs((double) size.getHeight() / size.getWidth() - (double) width / height);
    }

    static long areaGap(Size size, int width, int height) {
        return Math.abs((long) size.getWidth() * size.getHeight() - (long) width * height);
    }
}
