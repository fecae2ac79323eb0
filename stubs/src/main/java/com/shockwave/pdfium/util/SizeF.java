/*
 * Stand-in for com.shockwave.pdfium.util.SizeF of com.github.mhiew:pdfium-android (see PdfiumCore).
 * Only the members android-pdf-viewer calls: a width and height in fractional units.
 */
package com.shockwave.pdfium.util;

public class SizeF {
    private final float width;
    private final float height;

    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
