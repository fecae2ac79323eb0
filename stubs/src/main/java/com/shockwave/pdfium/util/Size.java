/*
 * Stand-in for com.shockwave.pdfium.util.Size of com.github.mhiew:pdfium-android (see PdfiumCore).
 * Only the members android-pdf-viewer calls: a width and height in whole units.
 */
package com.shockwave.pdfium.util;

public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
