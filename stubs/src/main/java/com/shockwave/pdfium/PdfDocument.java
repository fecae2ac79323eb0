/*
 * Stand-in for com.shockwave.pdfium.PdfDocument of com.github.mhiew:pdfium-android (see PdfiumCore).
 * An opened document: its bytes, the size of each page in points, and the file descriptor it was
 * read from (if any). The nested types are those android-pdf-viewer names.
 */
package com.shockwave.pdfium;

import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import java.util.List;

public class PdfDocument {
    final byte[] bytes;
    final List<Size> pageSizes;
    ParcelFileDescriptor fileDescriptor;

    PdfDocument(byte[] bytes, List<Size> pageSizes, ParcelFileDescriptor fileDescriptor) {
        this.bytes = bytes;
        this.pageSizes = pageSizes;
        this.fileDescriptor = fileDescriptor;
    }

    /**
     * Document information. The stand-in reads none, so every entry is an empty string.
     */
    public static class Meta {
        public String getTitle() {
            return "";
        }

        public String getAuthor() {
            return "";
        }

        public String getSubject() {
            return "";
        }

        public String getKeywords() {
            return "";
        }

        public String getCreator() {
            return "";
        }

        public String getProducer() {
            return "";
        }

        public String getCreationDate() {
            return "";
        }

        public String getModDate() {
            return "";
        }
    }

    /**
     * A table-of-contents entry; the viewer only names the type (the stand-in's table of contents is
     * empty).
     */
    public static class Bookmark {
    }

    /**
     * A link on a page: its area in page coordinates and either a target page or a URI.
     */
    public static class Link {
        private final RectF bounds;
        private final Integer destPageIdx;
        private final String uri;

        public Link(RectF bounds, Integer destPageIdx, String uri) {
            this.bounds = bounds;
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        public RectF getBounds() {
            return bounds;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }
    }
}
